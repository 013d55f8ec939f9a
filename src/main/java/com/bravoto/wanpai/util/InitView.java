/*
 * Helpers that place a dialog's window at the bottom or center and set its animation style. The
 * dialog must already have a window, because getWindow() is dereferenced without a check.
 */
package com.bravoto.wanpai.util;

import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;

import com.bravoto.wanpai.R;

public class InitView
{


    public static void initBottomDialog(Dialog dialog)
    {
        Window window = dialog.getWindow();

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_anim);
    }


    public static void initCenterDialog(Dialog dialog)
    {
        Window window = dialog.getWindow();

        window.setGravity(Gravity.CENTER);
        // The center variant reuses the bottom-dialog animation; initCenterDialog2 uses
        // SignAnimation instead.
        window.setWindowAnimations(R.style.dialog_bottom_anim);

    }

    public static void initCenterDialog2(Dialog dialog)
    {
        Window window = dialog.getWindow();

        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.SignAnimation);
    }

}
