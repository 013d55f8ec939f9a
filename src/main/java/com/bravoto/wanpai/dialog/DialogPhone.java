/*
 * Full-width dialog that shows the phone number passed in and offers two buttons. 呼叫 hands that
 * same number to the CallPhoneListen given at construction, then closes the dialog; cancel only
 * closes it. The number is set once in onCreate, so it stays fixed for the dialog's life.
 */
package com.bravoto.wanpai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravoto.wanpai.R;

/**
 * Shows the seller's phone number; 呼叫 hands it to the listener, which places the call.
 */
public class DialogPhone extends Dialog implements View.OnClickListener {

    private CallPhoneListen callPhoneListen;
    private String phone;

    public DialogPhone(Context context, CallPhoneListen callPhoneListen, String phone) {
        super(context, R.style.dialog);
        this.callPhoneListen = callPhoneListen;
        this.phone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_phone);
        // Sizing the window after setContentView lets the dialog span the screen width while its
        // height follows the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.tv_phone)).setText(phone);
        findViewById(R.id.tv_phone_call).setOnClickListener(this);
        findViewById(R.id.tv_phone_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_phone_call:
                // The listener runs before dismiss, so it still gets the number as the dialog
                // closes; callPhoneListen must not be null, or this click throws.
                callPhoneListen.call(phone);
                dismiss();
                break;
            case R.id.tv_phone_cancel:
                dismiss();
                break;
        }
    }

    public interface CallPhoneListen {
        void call(String phone);
    }
}
