package com.bravoto.wanpai;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import wanpaiserver.StandIn;
import wanpaiserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The texts of the dialog shown last. */
    public static String dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Waits until a shown view under the root has exactly this text, and clicks it. */
    public static void clickText(final View root, final String text) {
        final View[] found = new View[1];
        waitFor(() -> (found[0] = find(root, text)) != null);
        found[0].performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The first shown text view under the view with exactly this text. */
    public static View find(View view, String text) {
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

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** BaseActivity's progress cover is up. */
    public static boolean busy(Activity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 1;
    }

    /** Waits for the next screen the app starts, and checks it is of this class. */
    public static Intent started(Class<?> cls) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The next screen the app starts, of this class, started as Android would. */
    public static <T extends Activity> ActivityController<T> open(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup();
    }

    /** MainActivity on the bottom tab with this title. */
    public static ActivityController<MainActivity> mainOn(String tab) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        clickText(root(main.get()), tab);
        return main;
    }

    /** MainActivity with its home tab loaded. */
    public static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(root(main)).contains("元"));
        return main;
    }

    /** Waits for the shown list row that starts with this lot name. */
    public static View row(View root, String name) {
        View[] hit = new View[1];
        waitFor(() -> (hit[0] = findRow(root, name)) != null);
        return hit[0];
    }

    private static View findRow(View v, String name) {
        if (!v.isShown() || !(v instanceof ViewGroup)) {
            return null;
        }
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            View hit = v instanceof RecyclerView ? (texts(child).startsWith(name + "\n") ? child : null) : findRow(child, name);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /**
     * Pulls the list down as a finger does. The layout calls its listener only from its spinner's
     * View.onAnimationEnd, which Robolectric's animation runner never calls, and has no public way to it: reflection.
     */
    public static void pull(SwipeRefreshLayout view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 600; y += 90) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(view.isRefreshing());
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(view, "mListener").onRefresh();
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

    /** Posts a command for the user, with the session of the user's last login. */
    public static JsonObject postAs(String phone, String... namesAndValues) {
        String[] all = Arrays.copyOf(namesAndValues, namesAndValues.length + 4);
        synchronized (State.get()) {
            String id = user(phone).id;
            System.arraycopy(new String[]{"userId", id, "token", State.get().tokens.get(id)}, 0, all, namesAndValues.length, 4);
        }
        return post(all);
    }

    /** The user logs in on another device: the app's session expires. */
    public static JsonObject logInElsewhere(String phone) {
        return post("command", "user.login", "phone", phone, "password", MD5Tools.md5("123456"));
    }

    public static String smsCode(String phone) {
        synchronized (State.get()) {
            return State.get().smsCodes.get(phone);
        }
    }

    public static State.User user(String phone) {
        synchronized (State.get()) {
            return State.get().userByPhone(phone);
        }
    }

    /** Test code alone marks a deposit paid; nothing in the app or the stand-in does. */
    public static void depositPaid(String phone) {
        synchronized (State.get()) {
            user(phone).bondPaid = true;
        }
    }

    private static int phones;

    /** A phone number no one has used in this run. */
    public static String freshPhone() {
        return "1390000" + String.format("%04d", ++phones);
    }

    /** Registers a new user with the stand-in (password 123456) through its commands; returns the phone. */
    public static String newUser() {
        String phone = freshPhone();
        post("command", "user.sms.send", "phone", phone);
        String token = post("command", "user.sms.check", "phone", phone, "verifyCode", smsCode(phone))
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
        logInWith(login, phone, password);
        assertTrue(login.isFinishing());
    }

    /** Types into the login screen and clicks 登录; waits for the reply's toast. */
    public static void logInWith(LoginActivity login, String phone, String password) {
        ShadowToast.reset();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> lastToast() != null);
    }

    /** A copy of seeded lot `from` under a new id, in no city's list, from `startIn` seconds from now for `seconds`. */
    public static State.Lot newLot(String from, long startIn, long seconds) {
        synchronized (State.get()) {
            State.Lot s = State.get().lot(from), l = new State.Lot();
            l.id = 9000 + State.get().lots.size();
            l.city = "";
            l.name = s.name;
            l.auctionWay = s.auctionWay;
            l.auctionType = s.auctionType;
            l.cover = s.cover;
            l.data = s.data;
            l.startPrice = s.startPrice;
            l.step = s.step;
            l.lowPrice = s.lowPrice;
            l.marketPrice = s.marketPrice;
            l.postage = s.postage;
            l.start = System.currentTimeMillis() + startIn * 1000;
            l.end = l.start + seconds * 1000;
            State.get().lots.put("" + l.id, l);
            return l;
        }
    }
}
