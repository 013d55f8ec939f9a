/*
 * Drives the lot detail screens under Robolectric against the in-process server held in State and
 * served by StandIn. The tests cover opening a lot from a list row, its information, phone and map
 * dialogs, the web variant and its JavaScript bridge, and the bid record dialog with
 * pull-to-refresh and paging. They also cover signing up, the deposit payment, the countdown to
 * the start, and sharing. Tests that edit shared server data do so inside a block synchronized on
 * State.get(), and put the data back in a finally block. StandIn.stop and StandIn.start make
 * requests fail and then succeed again within one test.
 */
package com.bravoto.wanpai;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.bravoto.wanpai.Base.MyTwinklingRefreshLayout;
import com.bravoto.wanpai.activity.MapActivity;
import com.bravoto.wanpai.activity.PayActivity;
import com.bravoto.wanpai.biddenanim.BiddenAcitivity;
import com.bravoto.wanpai.biddenanim.RiseAcitivity;
import com.bravoto.wanpai.ui.details.Detail2Activity;
import com.bravoto.wanpai.ui.details.DetailActivity;
import com.bravoto.wanpai.utils.PreferencesUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.hejunlin.superindicatorlibray.LoopViewPager;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wanpaiserver.StandIn;
import wanpaiserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lot: its detail, signing up and bidding there, paying the deposit, sharing. */
public class DetailTest extends AppTestBase {

    /** The lot's detail, opened from its row in a list of lots. */
    static DetailActivity detail(android.app.Activity list, String name) {
        // Clicking the row is expected to start DetailActivity, which open builds. The wait then
        // holds until the name stands as a whole line, so a longer name that merely contains it
        // cannot satisfy the check before the lot has loaded.
        row(root(list), name).performClick();
        DetailActivity detail = open(DetailActivity.class).get();
        waitFor(() -> texts(root(detail)).contains(name + "\n"));
        return detail;
    }

    @Test
    public void showsALotWithItsDialogsAndMap() {
        DetailActivity detail = detail(home(), "双人火锅套餐");
        // The carousel of this seeded lot has exactly one page.
        assertEquals(1, ((LoopViewPager) detail.findViewById(R.id.viewpager2)).getAdapter().getCount());
        String shown = texts(root(detail));
        // The full screen text is the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(shown, shown.contains("双人火锅套餐\n运费￥0.00元/保留价:有/市场价￥398.00元\n"));
        assertTrue(shown, shown.contains("地址\n天津市河西区友谊路20号\n联系商家\n使用时间\n2024-01-01至2030-12-31\n"
                + "使用规则\n凭兑换码到店使用，每桌限用一张。\n拍品详情\n锅底任选，含肥牛、羊肉、时蔬拼盘。\n报名\n"));

        detail.findViewById(R.id.rl_infomation).performClick();
        // The current price and bid count change with time and with other bids, so only their
        // shape is matched. The auction type, cycle and quantity are matched exactly.
        assertTrue(dialogTexts().matches("竞拍信息\n当前价\n[0-9.]+元\n出价次数\n\\d+\n竞拍方式\n降价拍\n竞拍周期\n3小时\n数量\n1\n关闭\n"));

        detail.findViewById(R.id.rl_phone).performClick();
        // Without CALL_PHONE granted, choosing to call asks for the permission. Robolectric
        // records that request as a started activity whose action ends in REQUEST_PERMISSIONS.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫");
        assertTrue(shadowOf(detail).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        detail.onRequestPermissionsResult(101, new String[0], new int[0]);   // the request cancelled: no answer
        // An empty permission result starts no call.
        assertNull(shadowOf(detail).getNextStartedActivity());
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission granted, the dialog shows the shop's number, and confirming starts
        // ACTION_CALL with a tel: URI.
        detail.findViewById(R.id.rl_phone).performClick();
        assertEquals("022-34567890\n呼叫\n取消\n", dialogTexts());
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫");
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:022-34567890", call.getDataString());

        detail.findViewById(R.id.rl_address).performClick();
        // The address row opens the map at the lot's latitude and longitude.
        MapActivity map = open(MapActivity.class).get();
        assertEquals("返回\n位置\n纬度：39.1003\n经度：117.2156\n", texts(root(map)));
    }

    @Test
    public void showsALotWithNoPicturesVideoOrAdvertisement() {
        State.Lot l = newLot("107", 3600, 1800);
        // kept is a deep copy of the ads array, taken before the first ad is removed.
        JsonArray ads = State.get().seed.getAsJsonArray("ads"), kept = ads.deepCopy();
        synchronized (State.get()) {
            // The data is deep-copied before images is removed and richText is added, so the edits
            // stay on this lot's own JsonObject.
            l.data = l.data.deepCopy();
            l.data.remove("images");
            // One rich-text entry with an empty imgUrl and only words: the words are shown under
            // the detail heading.
            l.data.add("richText", JsonParser.parseString("[{\"imgUrl\": \"\", \"words\": \"九成新，带原包装。\"}]"));
            ads.remove(0);
        }
        try {
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                    new Intent().putExtra("id", "" + l.id)).setup().get();
            waitFor(() -> texts(root(detail)).contains("机械键盘\n"));
            assertTrue(texts(root(detail)).contains("\n拍品详情\n九成新，带原包装。\n报名\n"));
            // With no images and the ad removed, the pager is given no adapter at all.
            assertNull(((LoopViewPager) detail.findViewById(R.id.viewpager2)).getAdapter());   // no empty video page
        } finally {
            synchronized (State.get()) {
                ads.addAll(kept);
            }
        }
    }

    /** The web page version: the lot it was opened for, its buttons, and the page's calls on its bridge thread. */
    @Test
    public void webDetailShowsItsLotAndAnswersThePage() throws Exception {
        Detail2Activity detail = Robolectric.buildActivity(Detail2Activity.class,
                new Intent().putExtra("id", "102")).setup().get();
        // The page URL carries the auctionId from the intent's id extra. The rest of the query is
        // not fixed, so only the prefix is compared.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith("https://auction.example/auctionDetail/index.html?auctionId=102&"));
        // A click before the lot's data arrives opens no dialog, so the click is repeated inside
        // the wait until one appears.
        waitFor(() -> {
            detail.findViewById(R.id.rl_infomation).performClick();   // once the lot's detail has come
            return ShadowDialog.getLatestDialog() != null;
        });
        assertTrue(dialogTexts().startsWith("竞拍信息\n当前价\n"));

        // The call is made off the main thread, as a page's bridge call would be. join makes sure
        // it has returned before the test checks that it started the bidding screen for the same
        // lot.
        Thread page = new Thread(() -> detail.showInfoFromJs("102", "500", "1"));   // the page's countdown ends
        page.start();
        page.join();
        assertEquals("102", started(BiddenAcitivity.class).getStringExtra("id"));
    }

    @Test
    public void showsTheBidRecord() {
        // A lot sold two hours ago, opened by id as the order screens do.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("id", "105")).setup().get();
        // The deal price line appears only once the sold lot has loaded.
        waitFor(() -> texts(root(detail)).contains("成交价\n45.00元\n"));
        detail.findViewById(R.id.relay_record).performClick();
        // The record dialog fills asynchronously, so the wait is for the header with three bids.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().startsWith("出价次数(3)\n"));
        // (?s) lets .* run across the update time and the lines between entries. The bidders'
        // numbers are masked with four asterisks, and the prices appear in the order 45, 35, 30.
        assertTrue(dialogTexts().matches("(?s)出价次数\\(3\\)\n更新时间.*\n139\\*\\*\\*\\*2233\n￥45\\.0\n.*"
                + "186\\*\\*\\*\\*5566\n￥35\\.0\n.*139\\*\\*\\*\\*2233\n￥30\\.0\n.*关闭\n"));
    }

    /** The old detail screen, which nothing starts: the reserve price as it is, and no ads to play. */
    @Test
    public void oldDetailShowsTheReservePriceWithNoAds() {
        // The seed's ads array is swapped for an empty one and put back in the finally block.
        JsonArray ads;
        synchronized (State.get()) {
            ads = State.get().seed.getAsJsonArray("ads");
            State.get().seed.add("ads", new JsonArray());
        }
        try {
            // Each pair is a lot id and the reserve text expected for it: 101 has no reserve and
            // 102 has one.
            for (String[] lot : new String[][]{{"101", "/保留价:无/"}, {"102", "/保留价:有/"}}) {
                // The class is fully qualified because the imported DetailActivity is the one in
                // ui.details.
                android.app.Activity old = Robolectric.buildActivity(com.bravoto.wanpai.activity.DetailActivity.class,
                        new Intent().putExtra("id", lot[0])).setup().get();
                waitFor(() -> texts(root(old)).contains("保留价"));
                assertTrue(texts(root(old)), texts(root(old)).contains(lot[1]));
            }
        } finally {
            synchronized (State.get()) {
                State.get().seed.add("ads", ads);
            }
        }
    }

    @Test
    public void bidRecordShowsNewBidsOnAPullAndPagesOnAfterAFailure() {
        State.Lot l = newLot("101", -1, 600);   // live, no bids yet
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("id", "" + l.id)).setup().get();
        // The record entry is shown only after the lot has loaded.
        waitFor(() -> detail.findViewById(R.id.relay_record).isShown());
        detail.findViewById(R.id.relay_record).performClick();
        // With no bids, the dialog holds only the header and the close button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && "出价次数(0)\n关闭\n".equals(dialogTexts()));
        synchronized (State.get()) {   // eleven bids since: a page of ten and one more
            for (int i = 1; i <= 11; i++) {
                State.Bid b = new State.Bid();
                b.userNum = "No." + i;
                // Prices are kept in hundredths of the shown amount: for i=11, 10000+11000=21000,
                // which shows as ￥210.0, and for i=1 it shows as ￥110.0.
                b.price = 10000 + 1000 * i;
                b.time = System.currentTimeMillis();
                l.bids.add(b);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        MyTwinklingRefreshLayout refresh = dialog.findViewById(R.id.refreshLayout);
        RecyclerView list = dialog.findViewById(R.id.recylv);
        // A pull reloads the first page: the header count becomes 11 and No.11 is among the first
        // ten.
        pull(refresh);
        waitFor(() -> dialogTexts().startsWith("出价次数(11)\n") && dialogTexts().contains("No.11\n￥210.0\n"));

        StandIn.stop();   // a pull and a page asked while the server is down
        // With the server stopped, the pull ends its refreshing state and toasts the failure.
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing() && "请求失败".equals(lastToast()));
        // The toast is reset so that the next match can only come from the page request.
        ShadowToast.reset();
        // Scrolling to the end asks for page two, which also fails.
        list.scrollBy(0, 10000);
        waitFor(() -> "请求失败".equals(lastToast()));
        StandIn.start();
        // Scrolling back and down again asks for page two once more after the failure. It now
        // loads, bringing the list to 11 rows.
        list.scrollBy(0, -10000);
        list.scrollBy(0, 10000);   // page 2 again
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollBy(0, 10000);
        // No.1 at ￥110.0 is the eleventh bid, the one on page two.
        assertTrue(dialogTexts().contains("No.1\n￥110.0\n"));
    }

    @Test
    public void signsUpAndBidsFromTheDetail() {
        String phone = logInNewUser();
        MainActivity main = home();
        DetailActivity detail = detail(main, "双人火锅套餐");
        detail.findViewById(R.id.imgv_bao).performClick();   // 1023: to the deposit
        // Without a deposit, the sign-up button leads to the payment screen.
        started(PayActivity.class);

        depositPaid(phone);
        detail.findViewById(R.id.imgv_bao).performClick();
        // Once the deposit is paid, signing up hides the sign-up button, shows the bid button, and
        // records lot 102 for the user on the server.
        waitFor(() -> "报名成功".equals(lastToast()) && detail.findViewById(R.id.imgv_chui).isShown());
        assertFalse(detail.findViewById(R.id.imgv_bao).isShown());
        assertTrue(user(phone).applied.contains("102"));

        detail.findViewById(R.id.imgv_chui).performClick();   // 出价: 2011, straight to the falling-price bidding
        assertEquals("102", started(BiddenAcitivity.class).getStringExtra("id"));
    }

    @Test
    public void countdownOpensTheBiddingScreenAtTheStart() {
        String phone = logInNewUser();
        depositPaid(phone);
        State.Lot l = newLot("107", 60, 1800);   // rising price, in a minute
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("id", "" + l.id)).setup().get();
        // The text must still hold the sign-up line on its own, which shows the lot has loaded and
        // the user has not signed up.
        waitFor(() -> texts(root(detail)).matches("(?s).*机械键盘\n.*\n报名\n.*"));   // loaded, not signed up
        detail.findViewById(R.id.imgv_bao).performClick();
        // Signing up removes that line.
        waitFor(() -> "报名成功".equals(lastToast()) && !texts(root(detail)).contains("\n报名\n"));

        // Advancing the main looper past the minute lets the countdown reach the start, which
        // opens the rising-price bidding screen for the lot.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));   // the start comes
        assertEquals("" + l.id, started(RiseAcitivity.class).getStringExtra("id"));
    }

    @Test
    public void depositPaymentStaysUnpaidAndTheCheckHolds() {
        String phone = logInNewUser();
        MainActivity main = home();
        View root = root(main);
        // The row's button, for a user without a deposit, opens the deposit payment at ￥500.00.
        row(root, "蓝牙耳机").findViewById(R.id.tv_bidden).performClick();
        PayActivity pay = open(PayActivity.class).get();
        assertEquals("返回\n支付保证金\n保证金\n￥500.00\n微信支付\n支付宝支付\n立即支付\n", texts(root(pay)));

        pay.findViewById(R.id.tv_pay).performClick();   // WeChat, not installed here
        waitFor(() -> !busy(pay));
        // PAY_TYPE is saved as the deposit even though the WeChat attempt goes nowhere.
        assertEquals("保证金", PreferencesUtils.getString(pay, "PAY_TYPE"));
        pay.findViewById(R.id.iv_apli).performClick();
        pay.findViewById(R.id.tv_pay).performClick();   // Alipay answers unpaid
        // Waiting for busy and then for not busy keeps the second wait from passing before the
        // request has begun.
        waitFor(() -> busy(pay));
        waitFor(() -> !busy(pay));
        // An unpaid answer leaves the payment screen open and the deposit unpaid on the server.
        assertFalse(pay.isFinishing());
        assertFalse(user(phone).bondPaid);

        clickText(root(pay), "返回");
        // After going back, signing up still leads to payment, and no sign-up is recorded.
        row(root, "蓝牙耳机").findViewById(R.id.tv_bidden).performClick();
        started(PayActivity.class);
        assertFalse(user(phone).applied.contains("101"));
    }

    /**
     * WeChat as installed: the package, signed with the certificate that the served SDK checks it against. No API
     * gives that certificate: it is read from the constant in the SDK's class.
     */
    static void installWeChat(android.content.Context context) throws Exception {
        // ISO_8859_1 maps each byte to one char, so the regex can search the raw class bytes as
        // text. It finds the first run of lowercase hex digits that starts with the shown prefix
        // and is at least 1004 characters long.
        byte[] sdk = IWXAPI.class.getResourceAsStream("WXApiImplComm.class").readAllBytes();
        Matcher signature = Pattern.compile("3082[0-9a-f]{1000,}").matcher(new String(sdk, StandardCharsets.ISO_8859_1));
        assertTrue(signature.find());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The matched hex string becomes the package's only signature, and installPackage makes
        // the package manager report the package as installed.
        weChat.signatures = new Signature[]{new Signature(signature.group())};
        shadowOf(context.getPackageManager()).installPackage(weChat);
    }

    @Test
    public void sharesALotToWeChatWhenInstalled() throws Exception {
        String phone = logInNewUser();
        DetailActivity detail = detail(home(), "蓝牙耳机");
        detail.findViewById(R.id.imgv_share).performClick();
        // Without the package, sharing only toasts.
        assertEquals("未安装微信", lastToast());

        installWeChat(detail);
        detail.findViewById(R.id.imgv_share).performClick();
        Dialog grid = ShadowDialog.getLatestDialog();
        assertEquals("分享到\n微信好友\n朋友圈\n取消\n", dialogTexts());
        clickText(grid.getWindow().getDecorView(), "微信好友");
        // Choosing a friend starts an activity in the WeChat package. The success toast follows,
        // and the new user's gold then reads 5.
        assertEquals("com.tencent.mm", shadowOf(detail).getNextStartedActivity().getComponent().getPackageName());
        waitFor(() -> "分享成功".equals(lastToast()));
        assertEquals(5, user(phone).gold);
    }
}
