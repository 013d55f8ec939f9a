package com.bravoto.wanpai;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.bravoto.wanpai.activity.CityActivity;
import com.bravoto.wanpai.activity.ForecastActivity;
import com.bravoto.wanpai.activity.LoginActivity;
import com.bravoto.wanpai.activity.NoticeActivity;
import com.bravoto.wanpai.activity.PayActivity;
import com.bravoto.wanpai.ui.details.DetailActivity;
import com.bravoto.wanpai.util.Constant;
import com.bravoto.wanpai.utils.MD5Tools;
import com.bravoto.wanpai.utils.PreferencesUtils;
import com.hejunlin.superindicatorlibray.LoopViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import wanpaiserver.StandIn;
import wanpaiserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5, home: today's auctions, city, banner, check-in, preview and signing up from the list. */
public class HomeTest extends AppTestBase {

    /** MainActivity with its home tab loaded. */
    static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("元"));
        return main;
    }

    /** The shown list row that holds this lot name. */
    static View row(View root, String name) {
        View[] hit = new View[1];
        waitFor(() -> (hit[0] = findRow(root, name)) != null);
        return hit[0];
    }

    private static View findRow(View v, String name) {
        if (v instanceof RecyclerView && v.isShown()) {
            for (int i = 0; i < ((RecyclerView) v).getChildCount(); i++) {
                View child = ((RecyclerView) v).getChildAt(i);
                if (texts(child).startsWith(name + "\n")) {
                    return child;
                }
            }
        } else if (v instanceof ViewGroup && v.isShown()) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = findRow(((ViewGroup) v).getChildAt(i), name);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Starts the activity the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static String startedClass(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** The progress cover of BaseActivity is up. */
    static boolean busy(Activity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 1;
    }

    static State.User user(String phone) {
        synchronized (State.get()) {
            return State.get().userByPhone(phone);
        }
    }

    static void depositPaid(String phone) {
        synchronized (State.get()) {
            user(phone).bondPaid = true;
        }
    }

    static void pickCity(MainActivity main, String city) {
        main.findViewById(R.id.tv_city).performClick();
        CityActivity picker = next(main, CityActivity.class);
        String[] cities = picker.getResources().getStringArray(R.array.city);
        shadowOf((ListView) picker.findViewById(R.id.lv_city)).performItemClick(Arrays.asList(cities).indexOf(city));
        assertTrue(picker.isFinishing());
    }

    /** The banner page in view. */
    static View bannerPage(LoopViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The user signs up for the lot on another device. */
    static void signUpElsewhere(String phone, String lot) {
        String id = user(phone).id, token;
        synchronized (State.get()) {
            token = State.get().tokens.get(id);
        }
        post("command", "auction.bidding.apply", "auctionId", lot, "userId", id, "token", token);
    }

    @Test
    public void browsesTodaysAuctionsAndRefreshes() throws Exception {
        String phone = logInNewUser();
        depositPaid(phone);
        MainActivity main = home();
        View root = main.getWindow().getDecorView();
        assertTrue(texts(root).startsWith("天津市\n签到\n拍卖预告\n"));
        assertTrue(texts(root).contains("拍卖中"));
        String start;
        synchronized (State.get()) {
            start = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(State.get().lot("101").start));
        }
        assertEquals("蓝牙耳机\n" + start + "\n增价拍\n3小时\n￥399.00\n当前价\n100.00元\n报名参拍\n", texts(row(root, "蓝牙耳机")));
        waitFor(() -> ((LoopViewPager) main.findViewById(R.id.viewpager2)).getAdapter() != null);   // the banner
        assertNull(ShadowAlertDialog.getLatestAlertDialog());   // the update check is silent: no newer version

        signUpElsewhere(phone, "101");
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);   // what the layout calls when a pull is let go
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        waitFor(() -> texts(row(root, "蓝牙耳机")).endsWith("\n出价\n"));
    }

    @Test
    public void switchesCityAndShowsACityWithoutAuctionsAsEmpty() {
        MainActivity main = home();
        View root = main.getWindow().getDecorView();
        pickCity(main, "北京市");
        row(root, "烤鸭双人餐");
        assertTrue(texts(root).startsWith("北京市\n"));
        assertFalse(texts(root).contains("蓝牙耳机"));
        assertEquals("北京市", PreferencesUtils.getString(main, "city_now"));

        pickCity(main, "广州市");
        waitFor(() -> texts(root).contains("暂无数据，点击重试"));
        assertFalse(main.findViewById(R.id.viewpager).isShown());
        assertFalse(main.findViewById(R.id.sliding_tabs).isShown());
    }

    @Test
    public void bannerOpensANoticeOrALot() {
        MainActivity main = home();
        LoopViewPager pager = main.findViewById(R.id.viewpager2);
        waitFor(() -> pager.getAdapter() != null);
        bannerPage(pager).performClick();
        NoticeActivity notice = next(main, NoticeActivity.class);
        assertEquals("http://wan.app.example/notice.html",
                shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl());
        clickText(notice.getWindow().getDecorView(), "返回");
        assertTrue(notice.isFinishing());

        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        bannerPage(pager).performClick();
        DetailActivity detail = next(main, DetailActivity.class);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("蓝牙耳机"));
    }

    @Test
    public void checksInOnceADay() {
        MainActivity main = home();
        main.findViewById(R.id.iv_sign).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(main));

        String phone = logInNewUser();
        main.findViewById(R.id.iv_sign).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("签到成功\n获得金币+10\n", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertTrue(Constant.MY_INFO_STATUS);

        ShadowToast.reset();
        main.findViewById(R.id.iv_sign).performClick();
        waitFor(() -> "今天已经签到过了".equals(lastToast()));
        assertEquals(10, user(phone).gold);
    }

    @Test
    public void previewsTomorrowsSessions() {
        MainActivity main = home();
        main.findViewById(R.id.linlay_min).performClick();
        ForecastActivity forecast = next(main, ForecastActivity.class);
        View root = forecast.getWindow().getDecorView();
        assertTrue(texts(row(root, "机械键盘")).contains("报名参拍"));
        assertTrue(texts(root).contains("即将开拍"));
        assertFalse(texts(root).contains("蓝牙耳机"));
    }

    @Test
    public void signsUpFromTheListOnceTheDepositIsPaid() {
        MainActivity main = home();
        View root = main.getWindow().getDecorView();
        row(root, "蓝牙耳机").findViewById(R.id.tv_bidden).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(main));

        String phone = logInNewUser();
        row(root, "蓝牙耳机").findViewById(R.id.tv_bidden).performClick();   // 1023: no deposit
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("" + user(phone).bondId, pay.getStringExtra("id"));
        assertEquals("500.00", pay.getStringExtra("money"));
        assertEquals("1", pay.getStringExtra("orderType"));
        assertFalse(user(phone).applied.contains("101"));

        depositPaid(phone);
        row(root, "蓝牙耳机").findViewById(R.id.tv_bidden).performClick();   // 0
        waitFor(() -> "报名成功".equals(lastToast()));
        assertTrue(texts(row(root, "蓝牙耳机")).endsWith("\n出价\n"));
        assertTrue(user(phone).applied.contains("101"));
    }

    @Test
    public void signingUpAgainOrWithAnOldLoginIsRefused() {
        String phone = logInNewUser();
        depositPaid(phone);
        MainActivity main = home();
        View root = main.getWindow().getDecorView();
        signUpElsewhere(phone, "101");
        row(root, "蓝牙耳机").findViewById(R.id.tv_bidden).performClick();   // 2011
        waitFor(() -> "不能重复报名".equals(lastToast()));

        post("command", "user.login", "phone", phone, "password", MD5Tools.md5("123456"));   // another device
        row(root, "双人火锅套餐").findViewById(R.id.tv_bidden).performClick();   // 9003
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), startedClass(main));
        assertFalse(user(phone).applied.contains("102"));
    }

    /** Stops the stand-in's servers (their keeper thread); StandIn.start() brings them back. */
    static void serverDown() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("wanpaiserver keeper")) {
                t.interrupt();
                t.join();
            }
        }
    }

    @Test
    public void aFailedLoadIsRetried() throws Exception {
        serverDown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("加载失败，点击重试"));
        assertFalse(main.findViewById(R.id.sliding_tabs).isShown());

        // The sessions come back, then the network drops before their lots do.
        StandIn.start();
        main.findViewById(R.id.loadingtip).performClick();
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(android.os.Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(1000);
        serverDown();
        waitFor(() -> texts(root).contains("拍卖中") && texts(root).contains("加载失败，点击重试"));

        StandIn.start();
        while (texts(root).contains("加载失败")) {
            clickText(root, "加载失败，点击重试");
        }
        row(root, "蓝牙耳机").performClick();
        assertEquals(DetailActivity.class.getName(), startedClass(main));
        row(root, "蓝牙耳机").findViewById(R.id.tv_bidden).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(main));
    }
}
