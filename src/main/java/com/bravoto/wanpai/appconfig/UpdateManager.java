/*
 * A version check starts from checkUpdate or check, which read versionCode and versionName from
 * the installed package and hand them to Courier2. Courier2's answer returns through the
 * ApiListener callbacks here. Every callback except onExceptionType reports to the single listener
 * set with setCheckVersionListen. A new-version dialog needs an activity on top of AppManager's
 * stack.
 */
package com.bravoto.wanpai.appconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.bravoto.wanpai.Base.AppManager;
import com.bravoto.wanpai.WanPaiApplication;
import com.bravoto.wanpai.interfaces.Courier2;
import com.bravoto.wanpai.net.ApiListener;
import com.bravoto.wanpai.utils.JSONUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Sends the app's version to the server (config.app.update.check, through Courier2) and shows a
 * prompt when a newer one exists. The listener hears every outcome: "0" when the app is the
 * newest, "1" when it is not, the responseCode of a refusal, "" when the check failed.
 */
public class UpdateManager implements ApiListener {

    /**
     * Receives the outcome code of one check as a string.
     */
    public interface checkVersionListen {
        void checkVerssion(String str);
    }

    /**
     * This stays null until setCheckVersionListen is called, and answer then skips the call.
     * Instances made by checkUpdate therefore tell no one.
     */
    private checkVersionListen listen;

    /**
     * The new instance never gets a listener, so the result shows only as a toast or dialog.
     */
    public static void checkUpdate(String url, boolean flag) {
        new UpdateManager().check(url, flag);
    }

    public void setCheckVersionListen(checkVersionListen listen) {
        this.listen = listen;
    }

    /** Courier2 picks the server, so url and flag are not used. */
    public void check(String url, boolean flag) {
        // Uses the application context, so reading the package info needs no activity.
        Context context = WanPaiApplication.getApplication();
        JSONObject pubsJson = new JSONObject();
        // If the package lookup or a put fails, the trace is printed and the request still goes
        // out with whatever fields were set, possibly just {}.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            pubsJson.put("versionCode", info.versionCode);
            pubsJson.put("versionName", info.versionName);
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            e.printStackTrace();
        }
        // This instance is the ApiListener, so the reply arrives in onComplete or one of the
        // failure callbacks below.
        new Courier2().checkVersion(pubsJson.toString(), this);
    }

    private void answer(String str) {
        if (listen != null) {
            listen.checkVerssion(str);
        }
    }

    private void toast(String text) {
        Toast.makeText(WanPaiApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(RequestParams params, String result, String method) {
        // A result without a responseCode key, such as a body that won't parse, is treated as a
        // network failure.
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(result);
        String code = map.get("responseCode");
        if (code == null) {
            toast("网络异常");
            answer("");
        } else if (!code.equals("0")) {
            toast(map.get("errorMsg"));
            answer(code);
        } else {
            // Only the exact string "1" means a newer version. A null value, "0" or anything else
            // becomes "0".
            String isUpdate = TextUtils.equals(map.get("isUpdate"), "1") ? "1" : "0";
            // With no activity on top, the dialog is skipped, but the listener still hears "1".
            Activity top = AppManager.getInstance().getTopActivity();
            if (isUpdate.equals("1") && top != null) {
                // The OK button has no handler, so the prompt only informs the user.
                new AlertDialog.Builder(top)
                        .setTitle("发现新版本 " + map.get("versionName"))
                        .setMessage(map.get("updateInfo"))
                        .setPositiveButton("确定", null)
                        .show();
            }
            answer(isUpdate);
        }
    }

    @Override
    public void onException(Throwable ex, RequestParams params) {
        toast("网络异常");
        answer("");
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        // Cancellation and onError report "" without a toast, unlike onException.
        answer("");
    }

    @Override
    public void onError(Map<String, String> map, RequestParams params) {
        answer("");
    }

    /**
     * Empty, so this path reaches neither the listener nor the user.
     */
    @Override
    public void onExceptionType(Throwable ex, RequestParams params, String type) {
    }
}
