/*
 * Each test starts from a freshly logged-in user, or from none, and opens MainActivity on the 我的
 * tab through openMine. It then clicks rows, pulls to refresh or fills in forms, and waits on the
 * shown texts, toasts, dialogs and started intents. Server data is seeded either by changing the
 * user record under the State.get() monitor or by postAs commands. Server-side records are also
 * checked under that monitor. openMine sets main and mine, so it must run before shown or click.
 */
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

import com.bravoto.wanpai.activity.BusinessActivity;
import com.bravoto.wanpai.activity.GoldActivity;
import com.bravoto.wanpai.activity.LoginActivity;
import com.bravoto.wanpai.activity.PayActivity;
import com.bravoto.wanpai.activity.RequestActivity;
import com.bravoto.wanpai.activity.SuggestionActivity;
import com.bravoto.wanpai.ui.mine.AdDetailsAty;
import com.bravoto.wanpai.ui.mine.MessageAty;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import wanpaiserver.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab and the screens it opens, driven from MainActivity. */
public class MineTest extends AppTestBase {
    private MainActivity main;
    /**
     * Root view of the child fragment tagged tab2; shown and click look up their ids under it.
     */
    private View mine;

    /** MainActivity on its 我的 tab; logged in, waits until the person centre has loaded. */
    private void openMine(boolean loggedIn) {
        main = mainOn("我的").get();
        mine = main.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        if (loggedIn) {
            // Loading is detected by the name field beginning with 玩拍, so a new user's nickname
            // must carry that prefix for the wait to end.
            waitFor(() -> shown(R.id.fragment_mine_tv_2).startsWith("玩拍"));
        }
    }

    private String shown(int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // tab has no such view.
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    /** Clicks a row of the tab and opens the screen it starts, of this class. */
    private <T extends Activity> T click(int id, Class<T> screen) {
        // performClick runs the click listener at once, so the start request exists before
        // open(screen) builds that screen.
        mine.findViewById(id).performClick();
        return open(screen).get();
    }

    @Test
    public void personalCentreShowsTheUserAndPullReloadsIt() {
        String phone = logInNewUser();
        openMine(true);
        ImageView icon = mine.findViewById(R.id.circleImageView);
        // Keeps the drawable shown before the avatar arrives; the later wait compares by identity,
        // so any new drawable ends it.
        Drawable placeholder = icon.getDrawable();
        assertEquals(user(phone).nickName, shown(R.id.fragment_mine_tv_2));
        assertEquals("0", shown(R.id.tv_gold));
        // A new user has 0 gold and no deposit; the missing deposit is shown as an empty string.
        assertEquals("", shown(R.id.tv_deposit));
        waitFor(() -> icon.getDrawable() != placeholder);

        // Both fields change inside one synchronized block, so no other code synchronizing on
        // State sees only one of them.
        synchronized (State.get()) {
            user(phone).gold = 35;
            user(phone).nickName = "老王";
        }
        SwipeRefreshLayout swipe = mine.findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        // Only the gold is waited on and the name is asserted straight after, so both must arrive
        // in the same reload.
        waitFor(() -> shown(R.id.tv_gold).equals("35"));
        assertEquals("老王", shown(R.id.fragment_mine_tv_2));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void checkInShowsTheGoldGainedOnceADay() {
        logInNewUser();
        openMine(true);
        // The first check-in gives 10 gold and opens a dialog that announces it.
        mine.findViewById(R.id.iv_count).performClick();
        waitFor(() -> shown(R.id.tv_gold).equals("10"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("获得金币+10"));
        dialog.findViewById(R.id.imgv_sign_canle).performClick();

        // A second check-in on the same day is refused with a toast and leaves the balance at 10.
        mine.findViewById(R.id.iv_count).performClick();
        waitFor(() -> "今天已经签到过了".equals(lastToast()));
        assertEquals("10", shown(R.id.tv_gold));
    }

    @Test
    public void goldShowsTheBalanceTheRecordsAndTheGoldPage() {
        String phone = logInNewUser();
        // Signing in gives 10 gold and the share reward for lot 107 gives 5, so the tab should
        // show 10 + 5 = 15.
        postAs(phone, "command", "user.sign.in");
        postAs(phone, "command", "user.share.gold.gain", "type", "1", "shareId", "107");
        openMine(true);
        waitFor(() -> shown(R.id.tv_gold).equals("15"));
        Activity gold = click(R.id.rl_gold, GoldActivity.class);
        View root = root(gold);
        waitFor(() -> texts(root).contains("每日签到"));
        // The pattern expects the balance 15, then the records newest first: the share reward of
        // 5, then the sign-in of 10. Each record carries a time made only of digits, dashes,
        // colons and spaces.
        assertTrue(texts(root).matches("(?s).*15\n.*分享奖励\n[-0-9: ]+\n5\n每日签到\n[-0-9: ]+\n10\n.*"));

        clickText(root, "赚金币");
        Activity page = open(AdDetailsAty.class).get();
        assertEquals("http://auction.example/useGold/index.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        clickText(root(page), "返回");
        assertTrue(page.isFinishing());
    }

    @Test
    public void depositUnpaidOpensPaymentPaidIsRefunded() {
        String phone = logInNewUser();
        openMine(true);
        mine.findViewById(R.id.rl_deposit).performClick();
        // Without a paid deposit, the row starts payment with the user's bondId as id, the amount
        // 500.00 and order type 1.
        Intent pay = started(PayActivity.class);
        assertEquals("" + user(phone).bondId, pay.getStringExtra("id"));
        assertEquals("500.00", pay.getStringExtra("money"));
        assertEquals("1", pay.getStringExtra("orderType"));

        depositPaid(phone);
        // The tab only shows the paid deposit after the pull reloads it.
        pull(mine.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> shown(R.id.tv_deposit).equals("500.00"));
        mine.findViewById(R.id.rl_deposit).performClick();
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(confirm).contains("确认要进行退款吗？"));
        clickText(confirm, "确定");
        // Waits on both the server flag and the cleared field, so the refund must reach the server
        // and the tab must also reload.
        waitFor(() -> !user(phone).bondPaid && shown(R.id.tv_deposit).isEmpty());

        mine.findViewById(R.id.rl_deposit).performClick();
        // Once refunded, the row leads to payment again.
        started(PayActivity.class);
    }

    @Test
    public void messagesListTheSignUpsAndPullAsksAgain() {
        String phone = logInNewUser();
        depositPaid(phone);
        // The deposit is paid first, then the user signs up for lot 107, whose name appears in a
        // 报名成功 message.
        postAs(phone, "command", "auction.bidding.apply", "auctionId", "107");
        openMine(true);
        Activity messages = click(R.id.relay_message, MessageAty.class);
        View root = root(messages);
        waitFor(() -> texts(root).contains("机械键盘"));
        assertTrue(texts(root).matches("(?s).*报名成功\n[-0-9: ]+\n您已报名「机械键盘」.*"));
        assertFalse(texts(root).contains("暂无数据"));

        // A second sign-up, for lot 108, only shows after the pull, which must leave exactly two
        // rows.
        postAs(phone, "command", "auction.bidding.apply", "auctionId", "108");
        SwipeRefreshLayout layout = messages.findViewById(R.id.refreshLayout);
        pull(layout);
        waitFor(() -> texts(root).contains("咖啡兑换券"));
        assertEquals(2, ((RecyclerView) messages.findViewById(R.id.recylv)).getAdapter().getItemCount());
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void feedbackIsSentWithTheLoginPhone() {
        String phone = logInNewUser();
        openMine(true);
        Activity feedback = click(R.id.rl_suggestion, SuggestionActivity.class);
        // The phone field is filled in advance with the login phone.
        assertEquals(phone, ((TextView) feedback.findViewById(R.id.et_phone)).getText().toString());
        type(feedback, R.id.et_content, "希望多上些家电");
        clickText(root(feedback), "提交");
        waitFor(feedback::isFinishing);
        assertEquals("提交成功", lastToast());
        synchronized (State.get()) {
            // The last stored opinion must be the user id, the phone and the text, in that order.
            assertArrayEquals(new String[]{user(phone).id, phone, "希望多上些家电"},
                    State.get().opinions.get(State.get().opinions.size() - 1));
        }
    }

    @Test
    public void businessAndRequestAreTitledScreensWithBack() {
        logInNewUser();
        openMine(true);
        Activity business = click(R.id.rl_business, BusinessActivity.class);
        Activity request = click(R.id.rl_request, RequestActivity.class);
        for (Activity screen : new Activity[]{business, request}) {
            View root = root(screen);
            // texts ends each text with a newline, so each screen shows exactly its back button
            // and title and nothing else.
            assertEquals(screen == business ? "返回\n商家合作\n" : "返回\n我的需求\n", texts(root));
            clickText(root, "返回");
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void loggedOutEveryEntryOpensLogin() {
        openMine(false);
        assertEquals("登录/注册", shown(R.id.fragment_mine_tv_2));
        // Each of these eleven entries, tapped while logged out, must start LoginActivity; started
        // is checked after every click, so each entry is counted on its own.
        for (int id : new int[]{R.id.fragment_mine_tv_2, R.id.circleImageView, R.id.relay_message, R.id.iv_count,
                R.id.rl_gold, R.id.rl_deposit, R.id.rl_address, R.id.rl_request, R.id.rl_business,
                R.id.rl_suggestion, R.id.rl_setting}) {
            mine.findViewById(id).performClick();
            started(LoginActivity.class);
        }
    }

    @Test
    public void feedbackChecksItsFieldsAndTheSession() {
        String phone = logInNewUser();
        openMine(true);
        Activity feedback = click(R.id.rl_suggestion, SuggestionActivity.class);
        View root = root(feedback);
        TextView et_phone = feedback.findViewById(R.id.et_phone);
        TextView et_content = feedback.findViewById(R.id.et_content);
        int kept;
        synchronized (State.get()) {
            // Counts the stored opinions so that the end of the test can show none was added.
            kept = State.get().opinions.size();
        }
        // Each case lists a phone, a content and the expected toast: an empty phone, a five-digit
        // phone, and content of one space, which counts as empty.
        String[][] cases = {{"", "好", "请输入您的手机号"}, {"12345", "好", "请输入正确的手机号"}, {phone, " ", "请输入您的意见"}};
        for (String[] c : cases) {
            et_phone.setText(c[0]);
            et_content.setText(c[1]);
            clickText(root, "提交");
            assertEquals(c[2], lastToast());
        }

        // Once the login is replaced elsewhere, a valid submit is refused with 登录失效, the screen
        // stays open and nothing is stored.
        logInElsewhere(phone);
        et_content.setText("好");
        clickText(root, "提交");
        waitFor(() -> "登录失效".equals(lastToast()));
        assertFalse(feedback.isFinishing());
        synchronized (State.get()) {
            assertEquals(kept, State.get().opinions.size());
        }
    }

    @Test
    public void emptyMessageListSaysSo() {
        logInNewUser();
        openMine(true);
        Activity messages = click(R.id.relay_message, MessageAty.class);
        waitFor(() -> texts(root(messages)).contains("暂无数据"));
        // With no messages, the list shows 暂无数据 and its adapter holds zero rows.
        assertEquals(0, ((RecyclerView) messages.findViewById(R.id.recylv)).getAdapter().getItemCount());
    }
}
