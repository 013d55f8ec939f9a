/*
 * Drives the home screen and the preview of tomorrow's sessions under Robolectric against the
 * shared State. The tests cover city choice, session tabs, the banner, the daily check-in, signing
 * up from list rows, and retrying after failed loads. Tests that add a lot or change a cover make
 * the change inside a block synchronized on State.get() and undo it in a finally block. The
 * helpers act through views as a user would: picking a city from the list, finding the banner page
 * in view, and moving across session tabs and back. The server's answer to a sign-up decides
 * whether the row goes to login, to payment, to a refusal toast, or to the bid button.
 */
package com.bravoto.wanpai;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravoto.wanpai.activity.CityActivity;
import com.bravoto.wanpai.activity.ForecastActivity;
import com.bravoto.wanpai.activity.LoginActivity;
import com.bravoto.wanpai.activity.NoticeActivity;
import com.bravoto.wanpai.activity.PayActivity;
import com.baidu.location.LocationClient;
import com.bravoto.wanpai.ui.details.DetailActivity;
import com.bravoto.wanpai.ui.home.HomeFragment;
import com.bravoto.wanpai.util.Constant;
import com.bravoto.wanpai.utils.PreferencesUtils;
import com.hejunlin.superindicatorlibray.LoopViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import wanpaiserver.StandIn;
import wanpaiserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: today's auctions, city, banner, check-in, preview and signing up from the list. */
public class HomeTest extends AppTestBase {

    static void pickCity(MainActivity main, String city) {
        main.findViewById(R.id.tv_city).performClick();
        CityActivity picker = open(CityActivity.class).get();
        // The item clicked is the index of the city in R.array.city. The picker is expected to
        // finish once a city is chosen.
        String[] cities = picker.getResources().getStringArray(R.array.city);
        shadowOf((ListView) picker.findViewById(R.id.lv_city)).performItemClick(Arrays.asList(cities).indexOf(city));
        assertTrue(picker.isFinishing());
    }

    /** The banner page in view. */
    static View bannerPage(LoopViewPager pager) {
        // The page in view is the child whose left edge equals the pager's scroll offset. If none
        // lines up, for example while a scroll is still running, the result is null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The first session, the last (two or more tabs away, so the pager lets the first page's view go) and back,
     * where the first page still shows the lot's row.
     */
    static void firstLastFirst(View root, String name) {
        // The click goes to the parent of each tab's custom view, which is the tab's own view.
        TabLayout tabs = root.findViewById(R.id.sliding_tabs);
        ViewPager pager = root.findViewById(R.id.viewpager);
        // The tabs are visited in the order first, last, first.
        for (int i : new int[]{0, tabs.getTabCount() - 1, 0}) {
            ((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the pager's scroll time
            pager.computeScroll();   // its last two frames, which Robolectric doesn't draw: to the page, then settled
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After returning to the first tab, the row must still be there.
        row(root, name);
    }

    @Test
    public void browsesTodaysAuctionsAndRefreshes() {
        String phone = logInNewUser();
        depositPaid(phone);
        State.Lot later = newLot("103", 3 * 3600 - 60, 600);   // a session three hours after the live one
        synchronized (State.get()) {
            // Setting the city to 天津市 puts this lot in the home list alongside the live session.
            later.city = "天津市";
        }
        try {
            browseAndRefresh(phone);
        } finally {
            synchronized (State.get()) {
                // Lots are keyed by the id as a string.
                State.get().lots.remove("" + later.id);
            }
        }
    }

    private void browseAndRefresh(String phone) {
        MainActivity main = home();
        View root = root(main);
        // The screen text opens with the city, the check-in and the preview entries.
        assertTrue(texts(root).startsWith("天津市\n签到\n拍卖预告\n"));
        assertTrue(texts(root).contains("拍卖中"));
        String start;
        synchronized (State.get()) {
            // The start time is formatted as HH:mm in the default time zone, the same way the row
            // is expected to show it.
            start = new SimpleDateFormat("HH:mm").format(new Date(State.get().lot("101").start));
        }
        // A row reads: name, start, type, cycle, market price, current price, button.
        assertEquals("蓝牙耳机\n" + start + "\n增价拍\n3小时\n￥399.00\n当前价\n100.00元\n报名参拍\n", texts(row(root, "蓝牙耳机")));
        waitFor(() -> ((LoopViewPager) main.findViewById(R.id.viewpager2)).getAdapter() != null);   // the banner
        assertNull(ShadowAlertDialog.getLatestAlertDialog());   // the update check is silent: no newer version

        firstLastFirst(root, "护眼台灯");
        postAs(phone, "command", "auction.bidding.apply", "auctionId", "101");   // signed up on another device
        pull(main.findViewById(R.id.swipeRefreshLayout));
        // After a pull, the sign-up made elsewhere turns the row's button into the bid button.
        waitFor(() -> texts(row(root, "蓝牙耳机")).endsWith("\n出价\n"));
    }

    @Test
    public void locationStopsOnceTheCityIsKnown() throws Exception {
        MainActivity main = home();
        // Reflection reads the home fragment's private location client, which should be stopped
        // once the city is known.
        Field client = HomeFragment.class.getDeclaredField("mLocClient");
        client.setAccessible(true);
        Object home = main.getSupportFragmentManager().getFragments().stream()
                .filter(HomeFragment.class::isInstance).findFirst().get();
        assertFalse(((LocationClient) client.get(home)).isStarted());
    }

    @Test
    public void switchesCityAndShowsACityWithoutAuctionsAsEmpty() {
        MainActivity main = home();
        View root = root(main);
        // After picking 北京市, the Beijing lots replace the Tianjin ones and the choice is saved
        // under city_now.
        pickCity(main, "北京市");
        row(root, "烤鸭双人餐");
        assertTrue(texts(root).startsWith("北京市\n"));
        assertFalse(texts(root).contains("蓝牙耳机"));
        assertEquals("北京市", PreferencesUtils.getString(main, "city_now"));

        pickCity(main, "广州市");
        // A city with no auctions shows the retry text and hides both the pager and the tabs.
        waitFor(() -> texts(root).contains("暂无数据，点击重试"));
        assertFalse(main.findViewById(R.id.viewpager).isShown());
        assertFalse(main.findViewById(R.id.sliding_tabs).isShown());
    }

    @Test
    public void bannerOpensANoticeOrALot() {
        MainActivity main = home();
        LoopViewPager pager = main.findViewById(R.id.viewpager2);
        // The banner gets its adapter once the ads have loaded.
        waitFor(() -> pager.getAdapter() != null);
        bannerPage(pager).performClick();
        NoticeActivity notice = open(NoticeActivity.class).get();
        assertEquals("http://wan.app.example/notice.html",
                shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl());
        clickText(root(notice), "返回");
        assertTrue(notice.isFinishing());

        // The pager moves to the next page without smooth scrolling, and the looper is idled so
        // the page has settled before bannerPage looks for it.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        bannerPage(pager).performClick();
        DetailActivity detail = open(DetailActivity.class).get();
        waitFor(() -> texts(root(detail)).contains("蓝牙耳机"));
    }

    @Test
    public void checksInOnceADay() {
        MainActivity main = home();
        main.findViewById(R.id.iv_sign).performClick();
        // Without a login, check-in goes to the login screen.
        started(LoginActivity.class);

        String phone = logInNewUser();
        main.findViewById(R.id.iv_sign).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The first check-in of the day opens a dialog granting 10 gold and sets MY_INFO_STATUS to
        // true.
        assertEquals("签到成功\n获得金币+10\n关闭\n", dialogTexts());
        assertTrue(Constant.MY_INFO_STATUS);

        ShadowToast.reset();
        main.findViewById(R.id.iv_sign).performClick();
        // A second check-in the same day only toasts, and the gold stays at 10.
        waitFor(() -> "今天已经签到过了".equals(lastToast()));
        assertEquals(10, user(phone).gold);
    }

    @Test
    public void previewsTomorrowsSessions() {
        State.Lot later = newLot("107", 86400 + 2 * 3600, 600);   // a third session tomorrow
        synchronized (State.get()) {
            later.city = "天津市";
            // day=1 puts the lot into tomorrow's preview.
            later.day = 1;
        }
        try {
            MainActivity main = home();
            main.findViewById(R.id.linlay_min).performClick();
            View root = root(open(ForecastActivity.class).get());
            assertTrue(texts(row(root, "机械键盘")).contains("报名参拍"));
            assertTrue(texts(root).contains("即将开拍"));
            assertFalse(texts(root).contains("蓝牙耳机"));
            // The preview shows three session tabs.
            assertEquals(3, ((TabLayout) root.findViewById(R.id.sliding_tabs)).getTabCount());
            firstLastFirst(root, "机械键盘");
        } finally {
            synchronized (State.get()) {
                State.get().lots.remove("" + later.id);
            }
        }
    }

    @Test
    public void aPulledPreviewRowShowsItsLotsOwnCoverAndButton() {
        String phone = logInNewUser();
        depositPaid(phone);
        MainActivity main = home();
        main.findViewById(R.id.linlay_min).performClick();
        ForecastActivity forecast = open(ForecastActivity.class).get();
        View root = root(forecast);
        ImageView cover = row(root, "机械键盘").findViewById(R.id.iv_cover);
        // getCreatedFromResId returning -1 means the drawable was not made from a resource, so the
        // loaded picture is showing.
        waitFor(() -> cover.getDrawable() != null && shadowOf(cover.getDrawable()).getCreatedFromResId() == -1);   // its picture
        String picture;
        synchronized (State.get()) {
            picture = State.get().lot("107").cover;
            // With the cover emptied, the refreshed row must show the hoder placeholder instead of
            // the picture left over in the reused row.
            State.get().lot("107").cover = "";
        }
        try {
            postAs(phone, "command", "auction.bidding.apply", "auctionId", "107");   // signed up on another device
            View list = row(root, "机械键盘");
            // The loop climbs from the row to the SwipeRefreshLayout that holds its list.
            while (!(list instanceof SwipeRefreshLayout)) {
                list = (View) list.getParent();
            }
            pull((SwipeRefreshLayout) list);
            waitFor(() -> texts(row(root, "机械键盘")).endsWith("\n已报名\n"));
            View row = row(root, "机械键盘");
            assertEquals(R.drawable.hoder, shadowOf(((ImageView) row.findViewById(R.id.iv_cover)).getDrawable()).getCreatedFromResId());
            row.findViewById(R.id.tv_bidden).performClick();   // 已报名 sends no sign-up (a reused row sent its old one: 不能重复报名)
            // The screen is not busy afterwards, which shows no request was started.
            assertFalse(busy(forecast));
        } finally {
            synchronized (State.get()) {
                State.get().lot("107").cover = picture;
            }
        }
    }

    @Test
    public void signsUpFromTheListOnceTheDepositIsPaid() {
        MainActivity main = home();
        View root = root(main);
        row(root, "蓝牙耳机").findViewById(R.id.tv_bidden).performClick();
        // Without a login, the row's button goes to the login screen.
        started(LoginActivity.class);

        String phone = logInNewUser();
        row(root, "蓝牙耳机").findViewById(R.id.tv_bidden).performClick();   // 1023: no deposit
        Intent pay = started(PayActivity.class);
        // The payment intent carries the user's bond id, the amount 500.00 and order type 1.
        assertEquals("" + user(phone).bondId, pay.getStringExtra("id"));
        assertEquals("500.00", pay.getStringExtra("money"));
        assertEquals("1", pay.getStringExtra("orderType"));
        assertFalse(user(phone).applied.contains("101"));

        depositPaid(phone);
        row(root, "蓝牙耳机").findViewById(R.id.tv_bidden).performClick();   // 0
        waitFor(() -> "报名成功".equals(lastToast()));
        // Once the sign-up succeeds, the row's button becomes the bid button and the server
        // records lot 101 for the user.
        assertTrue(texts(row(root, "蓝牙耳机")).endsWith("\n出价\n"));
        assertTrue(user(phone).applied.contains("101"));
    }

    @Test
    public void signingUpAgainOrWithAnOldLoginIsRefused() {
        String phone = logInNewUser();
        depositPaid(phone);
        MainActivity main = home();
        View root = root(main);
        postAs(phone, "command", "auction.bidding.apply", "auctionId", "101");   // signed up on another device
        row(root, "蓝牙耳机").findViewById(R.id.tv_bidden).performClick();   // 2011
        waitFor(() -> "不能重复报名".equals(lastToast()));

        // A login on another device makes this device's login stale, so the next sign-up goes to
        // the login screen and records nothing.
        logInElsewhere(phone);
        row(root, "双人火锅套餐").findViewById(R.id.tv_bidden).performClick();   // 9003
        started(LoginActivity.class);
        assertFalse(user(phone).applied.contains("102"));
    }

    @Test
    public void aFailedLoadIsRetried() {
        // The server is stopped before the activity is built, so the first load fails, shows the
        // retry text and hides the tabs.
        StandIn.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(root(main)).contains("加载失败，点击重试"));
        assertFalse(main.findViewById(R.id.sliding_tabs).isShown());
        StandIn.start();
        // Clicking the retry text reloads the lists once the server is back.
        clickText(root(main), "加载失败，点击重试");
        row(root(main), "蓝牙耳机");

        // A list's own load failing: the preview's lists refresh when pulled.
        main.findViewById(R.id.linlay_min).performClick();
        View root = root(open(ForecastActivity.class).get());
        View list = row(root, "机械键盘");
        while (!(list instanceof SwipeRefreshLayout)) {
            list = (View) list.getParent();
        }
        StandIn.stop();
        // The pull fails while the server is down, and the list shows the retry text in place of
        // its rows.
        pull((SwipeRefreshLayout) list);
        waitFor(() -> texts(root).contains("加载失败，点击重试"));
        assertFalse(texts(root).contains("机械键盘"));
        StandIn.start();
        clickText(root, "加载失败，点击重试");
        // After the retry, the row opens the detail. With no one logged in, its button goes to the
        // login screen.
        row(root, "机械键盘").performClick();
        started(DetailActivity.class);
        row(root, "机械键盘").findViewById(R.id.tv_bidden).performClick();
        started(LoginActivity.class);
    }
}
