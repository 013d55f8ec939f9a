// Stand-in for Umeng's com.umeng.weixin.callback.WXCallbackActivity, which takes WeChat's login and share
// replies. No WeChat app or Umeng service is here, so there is nothing to hand on: it closes at once.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
