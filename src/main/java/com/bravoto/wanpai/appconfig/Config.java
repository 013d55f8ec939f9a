package com.bravoto.wanpai.appconfig;

import android.content.Context;

import com.bravoto.wanpai.WanPaiApplication;

/**
 * The login state, kept in the "config" preferences so that it outlives a restart.
 */
public class Config {

    public static boolean isLogin() {
        return WanPaiApplication.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getBoolean("isLogin", false);
    }

    public static void setLoginState(boolean isLogin) {
        WanPaiApplication.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putBoolean("isLogin", isLogin).commit();
    }
}
