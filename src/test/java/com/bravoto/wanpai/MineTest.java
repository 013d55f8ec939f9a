package com.bravoto.wanpai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoto.wanpai.activity.GoldActivity;
import com.bravoto.wanpai.activity.LoginActivity;
import com.bravoto.wanpai.activity.PayActivity;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.utils.MD5Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.Consumer;

import wanpaiserver.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the 我的 tab and the screens it opens, driven from MainActivity. */
public class MineTest extends AppTestBase {
    private MainActivity main;
    private View mine;

    /** MainActivity on its 我的 tab; logged in, waits until the person centre has loaded. */
    private void openMine(boolean loggedIn) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickText(main.getWindow().getDecorView(), "我的");
        mine = main.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        if (loggedIn) {
            waitFor(() -> shown(R.id.fragment_mine_tv_2).startsWith("玩拍"));
        }
    }

    private String shown(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    /** Clicks a row of the tab and returns the intent it started. */
    private Intent click(int id) {
        mine.findViewById(id).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** Pulls the list down, as a user's swipe does: the layout calls its refresh listener. */
    private static void pull(View layout) {
        ((SwipeRefreshLayout) layout).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    private static State.User user(String phone) {
        synchronized (State.get()) {
            return State.get().userByPhone(phone);
        }
    }

    private static void change(String phone, Consumer<State.User> change) {
        synchronized (State.get()) {
            change.accept(State.get().userByPhone(phone));
        }
    }

    private static String[] session() {
        return new String[]{"userId", UserUtil.getUserId(RuntimeEnvironment.getApplication()),
                "token", UserUtil.getToken(RuntimeEnvironment.getApplication())};
    }

    @Test
    public void personalCentreShowsTheUserAndPullReloadsIt() {
        String phone = logInNewUser();
        openMine(true);
        ImageView icon = mine.findViewById(R.id.circleImageView);
        Drawable placeholder = icon.getDrawable();
        assertEquals(user(phone).nickName, shown(R.id.fragment_mine_tv_2));
        assertEquals("0", shown(R.id.tv_gold));
        assertEquals("", shown(R.id.tv_deposit));
        waitFor(() -> icon.getDrawable() != placeholder);

        change(phone, u -> {
            u.gold = 35;
            u.nickName = "老王";
        });
        View swipe = mine.findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        waitFor(() -> shown(R.id.tv_gold).equals("35"));
        assertEquals("老王", shown(R.id.fragment_mine_tv_2));
        assertFalse(((SwipeRefreshLayout) swipe).isRefreshing());
    }

    @Test
    public void checkInShowsTheGoldGainedOnceADay() {
        logInNewUser();
        openMine(true);
        mine.findViewById(R.id.iv_count).performClick();
        waitFor(() -> shown(R.id.tv_gold).equals("10"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("获得金币+10"));
        dialog.findViewById(R.id.imgv_sign_canle).performClick();

        mine.findViewById(R.id.iv_count).performClick();
        waitFor(() -> "今天已经签到过了".equals(lastToast()));
        assertEquals("10", shown(R.id.tv_gold));
    }

    @Test
    public void goldShowsTheBalanceTheRecordsAndTheGoldPage() throws Exception {
        logInNewUser();
        post(asUser("command", "user.sign.in"));
        post(asUser("command", "user.share.gold.gain", "type", "1", "shareId", "107"));
        openMine(true);
        waitFor(() -> shown(R.id.tv_gold).equals("15"));
        Intent intent = click(R.id.rl_gold);
        assertEquals(GoldActivity.class.getName(), intent.getComponent().getClassName());
        Activity gold = start(intent);
        View root = gold.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("每日签到"));
        assertTrue(texts(root).matches("(?s).*15\n.*分享奖励\n[-0-9: ]+\n5\n每日签到\n[-0-9: ]+\n10\n.*"));

        clickText(root, "赚金币");
        Activity page = start(shadowOf(gold).getNextStartedActivity());
        assertEquals("http://auction.example/useGold/index.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        clickText(page.getWindow().getDecorView(), "返回");
        assertTrue(page.isFinishing());
    }

    @Test
    public void depositUnpaidOpensPaymentPaidIsRefunded() {
        String phone = logInNewUser();
        openMine(true);
        Intent pay = click(R.id.rl_deposit);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("" + user(phone).bondId, pay.getStringExtra("id"));
        assertEquals("500.00", pay.getStringExtra("money"));
        assertEquals("1", pay.getStringExtra("orderType"));

        change(phone, u -> u.bondPaid = true);
        pull(mine.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> shown(R.id.tv_deposit).equals("500.00"));
        mine.findViewById(R.id.rl_deposit).performClick();
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(confirm).contains("确认要进行退款吗？"));
        clickText(confirm, "确定");
        waitFor(() -> !user(phone).bondPaid && shown(R.id.tv_deposit).isEmpty());

        assertEquals(PayActivity.class.getName(), click(R.id.rl_deposit).getComponent().getClassName());
    }

    @Test
    public void messagesListTheSignUpsAndPullAsksAgain() throws Exception {
        String phone = logInNewUser();
        change(phone, u -> u.bondPaid = true);
        post(asUser("command", "auction.bidding.apply", "auctionId", "107"));
        openMine(true);
        Activity messages = start(click(R.id.relay_message));
        View root = messages.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("机械键盘"));
        assertTrue(texts(root).matches("(?s).*报名成功\n[-0-9: ]+\n您已报名「机械键盘」.*"));
        assertFalse(texts(root).contains("暂无数据"));

        post(asUser("command", "auction.bidding.apply", "auctionId", "108"));
        View layout = messages.findViewById(R.id.refreshLayout);
        pull(layout);
        waitFor(() -> texts(root).contains("咖啡兑换券"));
        assertEquals(2, ((RecyclerView) messages.findViewById(R.id.recylv)).getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) layout).isRefreshing());
    }

    @Test
    public void feedbackIsSentWithTheLoginPhone() throws Exception {
        String phone = logInNewUser();
        openMine(true);
        Activity feedback = start(click(R.id.rl_suggestion));
        assertEquals(phone, ((TextView) feedback.findViewById(R.id.et_phone)).getText().toString());
        ((TextView) feedback.findViewById(R.id.et_content)).setText("希望多上些家电");
        clickText(feedback.getWindow().getDecorView(), "提交");
        waitFor(feedback::isFinishing);
        assertEquals("提交成功", lastToast());
        synchronized (State.get()) {
            assertArrayEquals(new String[]{user(phone).id, phone, "希望多上些家电"},
                    State.get().opinions.get(State.get().opinions.size() - 1));
        }
    }

    @Test
    public void businessAndRequestAreTitledScreensWithBack() throws Exception {
        logInNewUser();
        openMine(true);
        for (int row : new int[]{R.id.rl_business, R.id.rl_request}) {
            Activity screen = start(click(row));
            View root = screen.getWindow().getDecorView();
            assertEquals(row == R.id.rl_business ? "返回\n商家合作\n" : "返回\n我的需求\n", texts(root));
            clickText(root, "返回");
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void loggedOutEveryEntryOpensLogin() {
        openMine(false);
        assertEquals("登录/注册", shown(R.id.fragment_mine_tv_2));
        for (int id : new int[]{R.id.fragment_mine_tv_2, R.id.circleImageView, R.id.relay_message, R.id.iv_count,
                R.id.rl_gold, R.id.rl_deposit, R.id.rl_address, R.id.rl_request, R.id.rl_business,
                R.id.rl_suggestion, R.id.rl_setting}) {
            assertEquals(LoginActivity.class.getName(), click(id).getComponent().getClassName());
        }
    }

    @Test
    public void feedbackChecksItsFieldsAndTheSession() throws Exception {
        String phone = logInNewUser();
        openMine(true);
        Activity feedback = start(click(R.id.rl_suggestion));
        View root = feedback.getWindow().getDecorView();
        TextView et_phone = feedback.findViewById(R.id.et_phone);
        TextView et_content = feedback.findViewById(R.id.et_content);
        int kept;
        synchronized (State.get()) {
            kept = State.get().opinions.size();
        }
        String[][] cases = {{"", "好", "请输入您的手机号"}, {"12345", "好", "请输入正确的手机号"}, {phone, " ", "请输入您的意见"}};
        for (String[] c : cases) {
            et_phone.setText(c[0]);
            et_content.setText(c[1]);
            clickText(root, "提交");
            assertEquals(c[2], lastToast());
        }

        post("command", "user.login", "phone", phone, "password", MD5Tools.md5("123456"));
        et_content.setText("好");
        clickText(root, "提交");
        waitFor(() -> "登录失效".equals(lastToast()));
        assertFalse(feedback.isFinishing());
        synchronized (State.get()) {
            assertEquals(kept, State.get().opinions.size());
        }
    }

    @Test
    public void emptyMessageListSaysSo() throws Exception {
        logInNewUser();
        openMine(true);
        Activity messages = start(click(R.id.relay_message));
        waitFor(() -> texts(messages.getWindow().getDecorView()).contains("暂无数据"));
        assertEquals(0, ((RecyclerView) messages.findViewById(R.id.recylv)).getAdapter().getItemCount());
    }

    /** The command's names and values with the logged-in user's session. */
    private static String[] asUser(String... kv) {
        String[] all = Arrays.copyOf(kv, kv.length + 4);
        System.arraycopy(session(), 0, all, kv.length, 4);
        return all;
    }
}
