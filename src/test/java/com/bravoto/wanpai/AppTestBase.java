package com.bravoto.wanpai;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravoto.wanpai.Base.AppManager;
import com.bravoto.wanpai.activity.LoginActivity;
import com.bravoto.wanpai.util.Constant;
import com.bravoto.wanpai.util.UrlCollect;
import com.bravoto.wanpai.utils.MD5Tools;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import wanpaiserver.StandIn;
import wanpaiserver.State;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the server stand-in runs, the app's shared flags start clear, and the main looper
 * (paused) is idled until what a test waits for has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServer() {
        StandIn.start();
        Constant.LOGIN_STATUS = false;
        Constant.MY_INFO_STATUS = false;
        Constant.MY_INFO_STATUS_set = false;
        Constant.ISDEPOSIT = false;
    }

    @After
    public void forgetActivities() {
        for (Activity top = AppManager.getInstance().getTopActivity(); top != null;
             top = AppManager.getInstance().getTopActivity()) {
            AppManager.getInstance().removeActivity(top);
        }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Every shown text under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Waits until a shown view under the root has exactly this text, and clicks it. */
    public static void clickText(final View root, final String text) {
        final View[] found = new View[1];
        waitFor(() -> (found[0] = find(root, text)) != null);
        found[0].performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Posts one command to the server stand-in, as the app does, and returns its reply. */
    public static JsonObject post(String... namesAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < namesAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection http = (HttpURLConnection) new URL(UrlCollect.HOST).openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static int users;

    /** Registers a new user with the stand-in (password 123456) through its commands; returns the phone. */
    public static String newUser() {
        String phone = "1390000" + String.format("%04d", ++users);
        post("command", "user.sms.send", "phone", phone);
        String code;
        synchronized (State.get()) {
            code = State.get().smsCodes.get(phone);
        }
        String token = post("command", "user.sms.check", "phone", phone, "verifyCode", code)
                .get("successToken").getAsString();
        post("command", "user.register", "phone", phone, "password", MD5Tools.md5("123456"), "successToken", token);
        return phone;
    }

    /** A new user, logged in through the app's login screen. */
    public static String logInNewUser() {
        String phone = newUser();
        logIn(phone, "123456");
        return phone;
    }

    /** Logs in through the app's login screen, as a user does. */
    public static void logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
    }
}
