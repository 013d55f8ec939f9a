/*
 * Each test creates or logs in a user through the AppTestBase helpers and drives the real screens
 * by clicking text and views. It then checks both what the screens show and the records that State
 * holds. Most screens load data asynchronously, so their results are polled with waitFor rather
 * than read at once. Screens return to one another by being paused and resumed, because Mine and
 * Settings reload the user only on resume.
 */
package com.bravoto.wanpai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bravoto.wanpai.activity.LoginActivity;
import com.bravoto.wanpai.activity.LoginPassWordTwoActivity;
import com.bravoto.wanpai.activity.MyHeaderSetActivity;
import com.bravoto.wanpai.activity.NextActivity;
import com.bravoto.wanpai.activity.RegisterActivity;
import com.bravoto.wanpai.activity.RevisePhoneOneActivity;
import com.bravoto.wanpai.activity.SettingActivity;
import com.bravoto.wanpai.activity.UserNameActivity;
import com.bravoto.wanpai.appconfig.Config;
import com.bravoto.wanpai.ui.mine.AboutAty;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.MD5Tools;
import com.bravoto.wanpai.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import wanpaiserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register and the settings screen's jobs, each from MainActivity. Native graphics: avatars are read by their pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTestBase {

    /**
     * Set by mine(); back(main) later resumes this same MainActivity after a child screen has
     * closed.
     */
    private ActivityController<MainActivity> main;

    /** MainActivity on its 我的 tab. */
    private View mine() {
        // Each call builds a new MainActivity and replaces main with it.
        main = mainOn("我的");
        return root(main.get());
    }

    /** Mine's 设置 row, once Mine has loaded the user. */
    private ActivityController<SettingActivity> settings(String phone) {
        View root = mine();
        // Waiting for the nickname before clicking 设置 makes sure Mine has loaded the user;
        // Settings then waits for its own copy.
        waitFor(() -> texts(root).contains(nick(phone)));
        root.findViewById(R.id.rl_setting).performClick();
        ActivityController<SettingActivity> set = open(SettingActivity.class);
        waitFor(() -> texts(root(set.get())).contains(nick(phone)));
        return set;
    }

    private static void back(ActivityController<?> under) {
        // Pausing and then resuming mimics coming back to a screen, which is when Mine and
        // Settings reload the user.
        under.pause().resume();
    }

    private static String nick(String phone) {
        // The default nickname: 玩拍 plus the last four digits, so 13800138000 gives 玩拍8000.
        return "玩拍" + phone.substring(7);
    }

    /** Clicks "获取验证码" and waits until the stand-in has "sent" the code. */
    private static String sendCode(Activity a, String phone) {
        clickText(root(a), "获取验证码");
        // Waiting for the toast first means smsCode reads the code issued by this click.
        waitFor(() -> "验证码已发送".equals(lastToast()));
        return smsCode(phone);
    }

    private static int centreColour(View v) {
        // Renders the view into a bitmap and reads its centre pixel, which for a round avatar lies
        // inside the circle.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    @Test
    public void logInFromMineThenMineShowsTheUser() {
        String phone = newUser();
        View root = mine();
        clickText(root, "登录/注册");
        LoginActivity login = open(LoginActivity.class).get();
        logInWith(login, phone, "123456");
        // A successful login finishes LoginActivity and stores the user id, the token and the
        // phone locally.
        assertTrue(login.isFinishing());
        assertTrue(Config.isLogin());
        assertEquals(user(phone).id, UserUtil.getUserId(login));
        assertEquals(State.get().tokens.get(user(phone).id), UserUtil.getToken(login));
        assertEquals(phone, PreferencesUtils.getString(login, "phone"));
        // Mine shows the user only after it has resumed.
        back(main);
        waitFor(() -> texts(root).contains(nick(phone)));
    }

    @Test
    public void registerThenLogInWithTheNewPassword() {
        View root = mine();
        clickText(root, "登录/注册");
        LoginActivity login = open(LoginActivity.class).get();
        clickText(root(login), "还没有账号？立即注册");
        RegisterActivity register = open(RegisterActivity.class).get();
        String phone = freshPhone();
        type(register, R.id.et_phone, phone);
        type(register, R.id.et_code, sendCode(register, phone));
        clickText(root(register), "下一步");
        NextActivity next = open(NextActivity.class).get();
        assertEquals(phone, next.getIntent().getStringExtra("phone"));
        type(next, R.id.et_usename, "abc789");
        type(next, R.id.et_userpassword, "abc789");
        clickText(root(next), "完成注册");
        waitFor(next::isFinishing);
        assertTrue(register.isFinishing());
        assertEquals("注册成功", lastToast());
        // The server keeps the MD5 hex of the password, so the test checks it with the same helper
        // the app uses.
        assertEquals(MD5Tools.md5("abc789"), user(phone).password);

        // The LoginActivity opened at the start is still showing once the register screens have
        // finished, so it is reused here.
        logInWith(login, phone, "abc789");
        assertTrue(login.isFinishing());
        back(main);
        waitFor(() -> texts(root).contains(nick(phone)));
    }

    @Test
    public void settingsShowsAvatarNicknameAndPhone() {
        String phone = logInNewUser();
        SettingActivity set = settings(phone).get();
        // Settings shows the phone as its first three digits, four stars and its last four digits.
        assertTrue(texts(root(set)).contains(phone.substring(0, 3) + "****" + phone.substring(7)));
        // The avatar loads asynchronously, so its centre pixel is polled until it shows the
        // default head's colour.
        waitFor(() -> centreColour(set.findViewById(R.id.circleImageView)) == 0xff90a4ae);   // seed.json defaultHead
    }

    @Test
    public void changeNicknameShowsInSettingsAndMine() {
        String phone = logInNewUser();
        ActivityController<SettingActivity> set = settings(phone);
        set.get().findViewById(R.id.rl_username).performClick();
        UserNameActivity name = open(UserNameActivity.class).get();
        assertEquals(nick(phone), ((TextView) name.findViewById(R.id.et_name)).getText().toString());
        // A blank name is refused with a toast; 新 昵称 is then saved with its inner space removed,
        // as the stored 新昵称 shows.
        type(name, R.id.et_name, "   ");
        clickText(root(name), "保存");
        assertEquals("请输入用户名", lastToast());
        type(name, R.id.et_name, "新 昵称");
        clickText(root(name), "保存");
        waitFor(name::isFinishing);
        assertEquals("新昵称", user(phone).nickName);
        // Settings and then Mine each update only on resume, so Settings is resumed and finished
        // before Mine is resumed.
        back(set);
        waitFor(() -> texts(root(set.get())).contains("新昵称"));
        set.get().finish();
        back(main);
        waitFor(() -> texts(root(main.get())).contains("新昵称"));
    }

    @Test
    public void changeAvatarShowsInSettingsAndMine() throws Exception {
        String phone = logInNewUser();
        ActivityController<SettingActivity> set = settings(phone);
        set.get().findViewById(R.id.rl_headimage).performClick();
        MyHeaderSetActivity head = open(MyHeaderSetActivity.class).get();
        waitFor(() -> centreColour(head.findViewById(R.id.iv_head)) == 0xff90a4ae);
        clickText(root(head), "从相册选择");
        // The picker intent is captured rather than launched. The picked content uri is then given
        // the bytes of /img/4caf50.png, whose centre colour the later checks expect.
        Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        try (InputStream in = new URL(State.get().url("/img/4caf50.png")).openStream()) {
            shadowOf(head.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(in.readAllBytes()));
        }
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(head::isFinishing);
        // The upload is confirmed by the new head image path containing /up/.
        assertTrue(user(phone).headImage.contains("/up/"));
        back(set);
        waitFor(() -> centreColour(set.get().findViewById(R.id.circleImageView)) == 0xff4caf50);
        set.get().finish();
        back(main);
        waitFor(() -> centreColour(main.get().findViewById(R.id.circleImageView)) == 0xff4caf50);
    }

    @Test
    public void changePhoneShowsInSettings() {
        String phone = logInNewUser();
        ActivityController<SettingActivity> set = settings(phone);
        set.get().findViewById(R.id.rl_revisephone).performClick();
        RevisePhoneOneActivity revise = open(RevisePhoneOneActivity.class).get();
        String newPhone = freshPhone();
        type(revise, R.id.et_phone, newPhone);
        type(revise, R.id.et_code, sendCode(revise, newPhone));
        clickText(root(revise), "确定");
        waitFor(revise::isFinishing);
        // Changing the phone moves the user record, leaving nothing under the old number.
        assertNull(user(phone));
        assertEquals(newPhone, user(newPhone).phone);
        assertEquals(newPhone, PreferencesUtils.getString(revise, "phone"));
        back(set);
        waitFor(() -> texts(root(set.get())).contains(newPhone.substring(0, 3) + "****" + newPhone.substring(7)));
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() {
        String phone = logInNewUser();
        ActivityController<SettingActivity> set = settings(phone);
        set.get().findViewById(R.id.relay_forgetpass).performClick();
        LoginPassWordTwoActivity reset = open(LoginPassWordTwoActivity.class).get();
        type(reset, R.id.et_code, sendCode(reset, phone));
        type(reset, R.id.et_password, "654321");
        clickText(root(reset), "确定");
        waitFor(reset::isFinishing);

        // A fresh LoginActivity is used; the old password must now fail while the new one
        // succeeds.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logInWith(login, phone, "123456");
        assertEquals("手机号或密码错误", lastToast());
        logInWith(login, phone, "654321");
        assertTrue(login.isFinishing());
    }

    @Test
    public void checkVersionOpensAboutAndDropsTheProgress() {
        String phone = logInNewUser();
        SettingActivity set = settings(phone).get();
        set.findViewById(R.id.relay_about).performClick();
        AboutAty about = open(AboutAty.class).get();
        // busy(set) being false shows that Settings dropped its progress once About opened.
        assertFalse(busy(set));
        assertTrue(texts(root(about)).contains("玩拍\n版本号：1.0"));
    }

    @Test
    public void logOutThenMineAndOrdersAskToLogIn() {
        String phone = logInNewUser();
        View root = mine();
        clickText(root, "订单");
        waitFor(() -> texts(root).contains("待支付"));
        // While logged in, the 订单 tab shows order states instead of the login prompt.
        assertFalse(texts(root).contains("您还没有登录"));
        clickText(root, "我的");
        waitFor(() -> texts(root).contains(nick(phone)));
        root.findViewById(R.id.rl_setting).performClick();
        SettingActivity set = open(SettingActivity.class).get();
        set.findViewById(R.id.relay_exit).performClick();
        // Logging out finishes Settings at once; after resuming, both Mine and 订单 ask the user to
        // log in.
        assertTrue(set.isFinishing());
        back(main);
        assertTrue(texts(root).contains("登录/注册"));
        clickText(root, "订单");
        assertTrue(texts(root).contains("您还没有登录，点击登录/注册"));
    }

    @Test
    public void expiredSessionSendsToLoginAndBack() {
        String phone = logInNewUser();
        // Logging in elsewhere ends this session, so opening Mine leads to LoginActivity with the
        // local login cleared.
        logInElsewhere(phone);
        mine();
        LoginActivity login = open(LoginActivity.class).get();
        assertFalse(Config.isLogin());
        logInWith(login, phone, "123456");
        back(main);
        waitFor(() -> texts(root(main.get())).contains(nick(phone)));
    }

    // ---- branches ----

    @Test
    public void loginRefusesBadInputAndAWrongPassword() {
        String phone = newUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入手机号", lastToast());
        // Ten digits pass the empty check but fail the number format check.
        type(login, R.id.et_phone, "1380013800");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入正确的手机号", lastToast());
        type(login, R.id.et_phone, phone);
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入密码", lastToast());
        logInWith(login, phone, "000000");
        assertEquals("手机号或密码错误", lastToast());
        assertFalse(login.isFinishing());
        assertFalse(Config.isLogin());
    }

    @Test
    public void registerRefusesAMissingOrWrongCode() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = freshPhone();
        type(register, R.id.et_phone, phone);
        clickText(root(register), "下一步");
        assertEquals("请输入验证码", lastToast());
        String code = sendCode(register, phone);
        // Only the first digit is changed, so the typed code always differs from the sent one:
        // 123456 becomes 223456, and any code starting with 1 becomes one starting with 2.
        type(register, R.id.et_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        // Clearing the toasts lets waitFor see only the asynchronous reply to this click.
        ShadowToast.reset();
        clickText(root(register), "下一步");
        waitFor(() -> lastToast() != null);
        assertEquals("验证码错误", lastToast());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void nextRefusesMismatchedOrEmptyPasswordsAndCloses() {
        String phone = freshPhone();
        NextActivity next = Robolectric.buildActivity(NextActivity.class,
                new Intent().putExtra("phone", phone).putExtra("token", "t")).setup().get();
        type(next, R.id.et_usename, "abc789");
        type(next, R.id.et_userpassword, "abc788");
        clickText(root(next), "完成注册");
        assertEquals("密码不一致，请重新输入", lastToast());
        type(next, R.id.et_userpassword, "");
        clickText(root(next), "完成注册");
        assertEquals("密码不能为空", lastToast());
        assertFalse(next.isFinishing());
        // A refused form registers no one under this phone.
        assertNull(user(phone));
        // The close view finishes the screen without registering.
        next.findViewById(R.id.iv_close).performClick();
        assertTrue(next.isFinishing());
    }
}
