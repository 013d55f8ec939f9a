/*
 * Exercises the order screens on server data made by two helpers. win copies a seed lot, gives it
 * a single bid from the user and settles it into an order. status then moves that order through
 * its states directly in State. Tests open MainActivity on the 订单 tab, or a detail screen from an
 * intent, and find the tab's child pages with page. They tap shown texts with tap and check texts,
 * toasts, started intents and the server records, always touching State under its own monitor.
 * paying reports when the app's payment request has reached the server.
 */
package com.bravoto.wanpai;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bravoto.wanpai.activity.AddressActivity;
import com.bravoto.wanpai.activity.CountryActivity;
import com.bravoto.wanpai.activity.EditAddressActivity;
import com.bravoto.wanpai.activity.LoginActivity;
import com.bravoto.wanpai.activity.LogisticsInFomationActivity;
import com.bravoto.wanpai.activity.PayOrderActivity;
import com.bravoto.wanpai.activity.orderdetail.DaiFahuoActivity;
import com.bravoto.wanpai.activity.orderdetail.DaiFuKuanActivity;
import com.bravoto.wanpai.activity.orderdetail.DaiShouHuoActivity;
import com.bravoto.wanpai.activity.orderdetail.DaishiyongActivity;
import com.bravoto.wanpai.activity.orderdetail.YiwanchengActivity;
import com.bravoto.wanpai.appconfig.Config;
import com.bravoto.wanpai.fragment.order.TotalFragment;
import com.bravoto.wanpai.fragment.order.UnDeliverFragment;
import com.bravoto.wanpai.fragment.order.UnPayFragment;
import com.bravoto.wanpai.fragment.order.UnReceiveFragment;
import com.bravoto.wanpai.fragment.order.UnUseFragment;
import com.bravoto.wanpai.ui.details.DetailActivity;
import com.bravoto.wanpai.ui.order.PayShareAty;
import com.bravoto.wanpai.util.UserUtil;
import com.bravoto.wanpai.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import wanpaiserver.StandIn;
import wanpaiserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders, order detail by status, paying, after payment, receipt, logistics and addresses. */
public class OrdersTest extends AppTestBase {

    /** The user wins a new lot like the seed lot `like`: it ends with the user's bid, and the stand-in settles it. */
    static State.Order win(String phone, String like, String name) {
        // The lot is made outside the lock; its name, auction way and bid are then set under the
        // State monitor, before settle reads it.
        State.Lot l = newLot(like, -61, 60);
        synchronized (State.get()) {
            l.name = name;
            l.auctionWay = "0";
            State.Bid b = new State.Bid();
            b.userId = user(phone).id;
            // A bid of 12300 is shown as ￥123.0 on the order screens; with ￥10.0 freight, that
            // gives the ￥133.00 the tests expect.
            b.price = 12300;
            l.bids.add(b);
            // After settle with the current time, the order whose auctionId equals the lot id as a
            // string is returned; if none exists, the test fails.
            State.get().settle(System.currentTimeMillis());
            for (State.Order o : State.get().orders.values()) if (o.auctionId.equals("" + l.id)) return o;
            throw new AssertionError("no order");
        }
    }

    /** Test code alone sets an order paid, shipped, received ... */
    static void status(State.Order o, String status) {
        // Sets the status and a pay time of now. Status 2 also gets courier number SF100 plus the
        // order id and a ship time equal to the pay time; for id 7, that is SF1007. Status 3 gets
        // cdkey 8800 plus the id. The detail, share and logistics tests read these values back.
        synchronized (State.get()) {
            o.status = status;
            o.payTime = System.currentTimeMillis();
            if (status.equals("2")) {
                o.courierNumber = "SF100" + o.id;
                o.shipTime = o.payTime;
            }
            if (status.equals("3")) o.cdkey = "8800" + o.id;
        }
    }

    /**
     * Searches the child fragments of the fragment tagged tab1 for the first instance of cls and
     * returns its view; with no match, it fails with the class name.
     */
    static View page(MainActivity main, Class<? extends Fragment> cls) {
        Fragment orders = main.getSupportFragmentManager().findFragmentByTag("tab1");
        for (Fragment f : orders.getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        throw new AssertionError(cls.getSimpleName());
    }

    static void waitText(View root, String text) {
        waitFor(() -> texts(root).contains(text));
    }

    /** Taps the shown text: its list row, or its nearest clickable view. */
    static void tap(View root, String text) {
        // A one-element array lets the lambda hand back the found view, since the lambda can only
        // capture effectively final locals.
        View[] hit = new View[1];
        waitFor(() -> (hit[0] = find(root, text)) != null);
        // The view then climbs its parents until it is clickable or is a direct child of an
        // AbsListView.
        View v = hit[0];
        while (!v.isClickable() && !(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
        // A list row goes through performItemClick with its own position, so the list's item click
        // listener sees it; any other view gets performClick.
        if (v.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else {
            v.performClick();
        }
        // Idling the main looper runs whatever work the tap posted before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The app's payment request has reached the stand-in. */
    static boolean paying(Activity a) {
        synchronized (State.get()) {
            // pendingPay is keyed by the user id that UserUtil reads from the app's storage
            // through the activity.
            return State.get().pendingPay.containsKey(UserUtil.getUserId(a));
        }
    }

    @Test
    public void myOrdersListsByTabAskLoginAndRefresh() {
        MainActivity main = mainOn("订单").get();
        // Logged out, the all-orders page shows a login prompt, and tapping it starts
        // LoginActivity.
        tap(page(main, TotalFragment.class), "您还没有登录，点击登录/注册");
        started(LoginActivity.class);

        String phone = logInNewUser();
        // Two orders: 台灯 keeps the status settle gave it, shown as 待付款, while 水杯 is set to status
        // 1, shown as 待发货.
        State.Order unpaid = win(phone, "101", "台灯"), paid = win(phone, "101", "水杯");
        status(paid, "1");
        // MainActivity is built again after the login and the new orders, so the tab loads them.
        main = mainOn("订单").get();
        View all = page(main, TotalFragment.class);
        waitText(all, "水杯");
        // Both rows show 133.00, the 123 bid plus 10 freight; only the unpaid row adds the
        // remaining-time text.
        assertTrue(texts(all).contains("待发货\n水杯\n合计：￥\n133.00"));
        assertTrue(texts(all).contains("待付款\n台灯\n合计：￥\n133.00\n剩余支付时间"));
        tap(root(main), "待支付");
        View unPay = page(main, UnPayFragment.class);
        waitText(unPay, "台灯");
        assertFalse(texts(unPay).contains("水杯"));
        // The 待发货 page must not hold the unpaid lot.
        assertFalse(texts(page(main, UnDeliverFragment.class)).contains("台灯"));

        status(unpaid, "5");   // the pay time ran out
        SwipeRefreshLayout refresh = unPay.findViewById(R.id.refreshLayout);
        pull(refresh);
        // An emptied page shows the retry text after the pull, and its spinner stops.
        waitText(unPay, "暂无数据，点击重试");
        assertFalse(refresh.isRefreshing());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1600dp")   // all eight rows on one screen
    public void eachStatusHasItsRowAndDetailScreen() {
        String phone = logInNewUser();
        String[][] cases = {   // status, row label, a text the screen shows
                {"0", "待付款", "等待付款，剩余"}, {"1", "待发货", "等待商家发货"}, {"2", "待收货", "商家已发货"},
                {"3", "待使用", "兑换码"}, {"4", "已完成", "已完成"}, {"5", "已失效", "已失效"},
                {"7", "竞拍中", "竞拍中"}, {"8", "支付中", "支付中"}};
        // Statuses 4, 5, 7 and 8 share YiwanchengActivity; the first four statuses each have their
        // own screen.
        Class<?>[] screens = {DaiFuKuanActivity.class, DaiFahuoActivity.class, DaiShouHuoActivity.class,
                DaishiyongActivity.class, YiwanchengActivity.class, YiwanchengActivity.class, YiwanchengActivity.class,
                YiwanchengActivity.class};
        State.Order[] orders = new State.Order[cases.length];
        for (int i = 0; i < cases.length; i++) {
            // The status 3 order, the one that shows a cdkey, is copied from lot 102; every other
            // order comes from 101, and order 0 keeps the status settle gave it.
            orders[i] = win(phone, cases[i][0].equals("3") ? "102" : "101", "拍品" + i);
            if (i > 0) status(orders[i], cases[i][0]);
        }
        MainActivity main = mainOn("订单").get();
        View all = page(main, TotalFragment.class);
        for (int i = 0; i < cases.length; i++) {
            // The row text runs label, newline, lot name, newline, so the wait ties each label to
            // its own order.
            waitText(all, cases[i][1] + "\n拍品" + i + "\n");
            tap(all, "拍品" + i);
            Intent intent = started(screens[i]);
            assertEquals("" + orders[i].id, intent.getStringExtra("id"));
            // Robolectric only records started intents, so the screen is built from the recorded
            // intent to follow the tap.
            Activity screen = (Activity) Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            waitText(root(screen), orders[i].orderNumber);
            assertTrue(texts(root(screen)).contains(cases[i][2]));
            // Only the first three screens are checked for the price breakdown 123.0 + 10.0 =
            // 133.00.
            if (i < 3) assertTrue(texts(root(screen)).contains("商品金额\n￥123.0\n运费\n￥10.0\n实付款\n￥133.00\n"));
            tap(root(screen), "拍品" + i);   // the goods row
            assertEquals(orders[i].auctionId, started(DetailActivity.class).getStringExtra("id"));
            if (i == 0) {
                // Only the unpaid screen offers 立即支付, which starts PayOrderActivity with the order
                // id.
                tap(root(screen), "立即支付");
                assertEquals("" + orders[0].id, started(PayOrderActivity.class).getStringExtra("id"));
            }
            // The cdkey shown is 8800 plus the order id, as status set it.
            if (i == 3) assertTrue(texts(root(screen)).contains("兑换码\n8800" + orders[3].id));
            screen.findViewById(R.id.back).performClick();
            // The row label is the assertion message, so a failure names its status.
            assertTrue(cases[i][1], screen.isFinishing());
        }
    }

    @Test
    public void payingPicksAnAddressAndStaysUnpaid() {
        String phone = logInNewUser();
        State.Order order = win(phone, "101", "耳机");
        MainActivity main = mainOn("订单").get();
        tap(page(main, TotalFragment.class), "立即支付");
        PayOrderActivity pay = open(PayOrderActivity.class).get();
        waitText(root(pay), "耳机");
        assertTrue(texts(root(pay)).contains("商品金额\n￥123.0\n运费\n￥10.0\n合计\n￥133.00\n"));
        // Without an address, paying is refused with a toast and no request is sent.
        tap(root(pay), "立即支付");
        assertEquals("请填写收货地址", lastToast());

        // The address is added through a server command; the test later expects areaId 110105 to
        // be shown as 北京市市辖区朝阳区.
        postAs(phone, "command", "user.receive.address.update", "receiveName", "王五", "phone", "13900002222",
                "areaId", "110105", "addressDetail", "建国路8号", "isDefault", "0", "receiveAddressId", "");
        tap(root(pay), "请填写收货地址");
        // The address screen is started for a result, and its intent is kept so the result can be
        // handed back.
        ShadowActivity.IntentForResult forResult = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals("pay_address", started(AddressActivity.class).getStringExtra("sign"));
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, forResult.intent).setup().get();
        tap(root(address), "北京市市辖区朝阳区建国路8号");
        assertTrue(address.isFinishing());
        // The pay screen only receives the chosen address once the result code and intent that
        // AddressActivity set before finishing are passed to it here.
        shadowOf(pay).receiveResult(forResult.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertTrue(texts(root(pay)).contains("王五\n13900002222\n北京市市辖区朝阳区"));

        tap(root(pay), "立即支付");   // WeChat, not installed here
        waitFor(() -> paying(pay) && !busy(pay));   // no progress left
        // iv_apli switches the payment way before the next tap.
        pay.findViewById(R.id.iv_apli).performClick();
        tap(root(pay), "立即支付");   // Alipay answers unpaid
        waitFor(() -> !busy(pay));
        // Neither attempt changes the order's status of 0, but the chosen address is stored on the
        // order.
        synchronized (State.get()) {
            assertEquals("0", order.status);
            assertEquals("北京市市辖区朝阳区建国路8号", order.reviceAddress);
        }
        assertFalse(pay.isFinishing());
        // No screen was started, so nothing reported the order as paid.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        StandIn.stop();   // the pay request fails: the progress goes
        tap(root(pay), "立即支付");
        waitFor(() -> !busy(pay));
        // The server is started again for the tests that follow.
        StandIn.start();
    }

    @Test
    public void paidOrderShowsItsCdkeyOrShippingNote() {
        String phone = logInNewUser();
        State.Order ticket = win(phone, "102", "电影票"), cup = win(phone, "101", "保温杯");
        // The pay screen is built directly from an intent holding the order id and orderType 0.
        ActivityController<PayOrderActivity> pay = Robolectric.buildActivity(PayOrderActivity.class,
                new Intent().putExtra("id", "" + ticket.id).putExtra("orderType", "0")).setup();
        waitText(root(pay.get()), "电影票");
        tap(root(pay.get()), "立即支付");   // no address needed for a cdkey lot; WeChat takes over
        waitFor(() -> paying(pay.get()) && !busy(pay.get()));
        status(ticket, "3");   // WeChat's payment, confirmed to the server
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        // A new PayResp has errCode 0, which counts as success: the callback must finish both the
        // pay screen and itself, and open PayShareAty.
        wx.onResp(paid);
        assertTrue(pay.get().isFinishing() && wx.isFinishing());
        PayShareAty share = open(PayShareAty.class).get();
        waitText(root(share), "8800" + ticket.id);
        assertTrue(texts(root(share)).contains("请您尽快去商家处兑换拍品"));

        // For a status 1 order, the share screen shows the wait-for-shipping note instead of a
        // cdkey.
        status(cup, "1");
        share = Robolectric.buildActivity(PayShareAty.class, new Intent().putExtra("id", "" + cup.id)).setup().get();
        waitText(root(share), "请耐心等待商家发货");

        wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        paid.errCode = -2;   // cancelled
        wx.onResp(paid);
        assertTrue(wx.isFinishing());
        // A cancelled payment starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void confirmReceiptMovesTheOrderToDone() {
        String phone = logInNewUser();
        State.Order order = win(phone, "101", "键盘");
        status(order, "2");
        ActivityController<MainActivity> main = mainOn("订单");
        View all = page(main.get(), TotalFragment.class);
        waitText(all, "待收货\n键盘");
        tap(all, "键盘");
        DaiShouHuoActivity detail = open(DaiShouHuoActivity.class).get();
        // The shipped detail shows the courier number SF100 plus the order id.
        waitText(root(detail), "SF100" + order.id);
        logInElsewhere(phone);   // a refused receipt is not reported done
        tap(root(detail), "确认收货");
        waitFor(() -> !busy(detail));
        // The refused receipt only shows 登录失效 and keeps the screen open.
        assertEquals("登录失效", lastToast());
        assertFalse(detail.isFinishing());
        // Logging in again with the same phone and 123456 gives a valid session for the second
        // try.
        logIn(phone, "123456");
        tap(root(detail), "确认收货");
        waitFor(detail::isFinishing);
        assertEquals("已完成", lastToast());
        synchronized (State.get()) {
            // The server record has moved to status 4, done.
            assertEquals("4", order.status);
        }
        // Pausing and resuming makes the orders page load again, now showing the order as done.
        main.pause().resume();
        waitText(all, "已完成\n键盘");
    }

    @Test
    public void logisticsShowsTheTraces() {
        String phone = logInNewUser();
        State.Order order = win(phone, "101", "背包");
        status(order, "2");
        MainActivity main = mainOn("订单").get();
        // 查看物流 is offered on the shipped row.
        tap(page(main, TotalFragment.class), "查看物流");
        LogisticsInFomationActivity logistics = open(LogisticsInFomationActivity.class).get();
        // The traces run from shipping back to creation, the newest carrying the courier number.
        waitText(root(logistics), "商家已发货，快递单号：SF100" + order.id);
        assertTrue(texts(root(logistics)).contains("订单已支付，等待商家发货"));
        assertTrue(texts(root(logistics)).contains("订单已生成"));

        status(order, "4");   // the order screens pass the order's id too
        Activity done = Robolectric.buildActivity(YiwanchengActivity.class,
                new Intent().putExtra("id", "" + order.id).putExtra("type", "已完成")).setup().get();
        waitText(root(done), order.orderNumber);
        tap(root(done), "查看物流");
        // The done and the shipped screens both pass the order's id to the logistics screen.
        assertEquals("" + order.id, started(LogisticsInFomationActivity.class).getStringExtra("id"));
        Activity shipped = Robolectric.buildActivity(DaiShouHuoActivity.class, new Intent().putExtra("id", "" + order.id)).setup().get();
        waitText(root(shipped), order.orderNumber);
        tap(root(shipped), "查看物流");
        assertEquals("" + order.id, started(LogisticsInFomationActivity.class).getStringExtra("id"));
    }

    @Test
    public void addressesAreAddedWithTheRegionPickerAndEdited() {
        String phone = logInNewUser();
        // 收货地址 is tapped on the 我的 tab and opens the address list, which is empty for a new user.
        tap(root(mainOn("我的").get()), "收货地址");
        ActivityController<AddressActivity> list = open(AddressActivity.class);
        waitText(root(list.get()), "暂无数据，点击重试");
        tap(root(list.get()), "新增收货地址");
        EditAddressActivity edit = open(EditAddressActivity.class).get();
        edit.findViewById(R.id.et_country).performClick();
        // The region field starts the region picker with type 1.
        assertEquals("1", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("type"));
        CountryActivity country = open(CountryActivity.class).get();
        // Picking a region leads to a new EditAddressActivity with the region filled in.
        tap(root(country), "天津市市辖区南开区");
        edit = open(EditAddressActivity.class).get();
        type(edit, R.id.et_name, "赵六");
        type(edit, R.id.et_phone, "13900003333");
        type(edit, R.id.et_detailAdress, "鞍山西道1号");
        tap(root(edit), "保存");
        waitFor(edit::isFinishing);
        // Pausing and resuming the list reloads it from the server.
        list.pause().resume();
        waitText(root(list.get()), "天津市市辖区南开区鞍山西道1号");

        // The row text is the name, two spaces, then the phone.
        tap(root(list.get()), "赵六  13900003333");
        edit = open(EditAddressActivity.class).get();
        assertEquals("鞍山西道1号", ((TextView) edit.findViewById(R.id.et_detailAdress)).getText().toString());
        type(edit, R.id.et_name, "赵七");
        tap(root(edit), "保存");
        waitFor(edit::isFinishing);
        list.pause().resume();
        waitText(root(list.get()), "赵七  13900003333");
        synchronized (State.get()) {
            // Saving an edited address updates it in place, so the user still has exactly one.
            assertEquals(1, State.get().userByPhone(phone).addresses.size());
        }
    }

    @Test
    public void addressChecksEachFieldInTurn() {
        // The extras give a preset region, shown as its three names joined.
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, new Intent()
                .putExtra("country", "北京市").putExtra("city", "市辖区").putExtra("area", "东城区").putExtra("id", "110101"))
                .setup().get();
        TextView name = edit.findViewById(R.id.et_name), phone = edit.findViewById(R.id.et_phone),
                region = edit.findViewById(R.id.et_country), detail = edit.findViewById(R.id.et_detailAdress);
        assertEquals("北京市市辖区东城区", region.getText().toString());
        String[] toasts = {"请输入姓名", "请输入手机号", "请选着城市", "请输入详细地址"};
        TextView[] fields = {name, phone, region, detail};
        name.setText("赵六");
        phone.setText("13900003333");
        detail.setText("东四1号");
        // Each field in turn is set to a single space, which counts as empty, while the others
        // keep valid values. The toast must name that field, and the value is then restored.
        for (int i = 0; i < fields.length; i++) {
            CharSequence kept = fields[i].getText().toString();
            fields[i].setText(" ");
            tap(root(edit), "保存");
            assertEquals(toasts[i], lastToast());
            fields[i].setText(kept);
        }
        assertFalse(edit.isFinishing());
    }

    @Test
    public void anExpiredLoginInTheListAsksToLogInAgain() {
        String phone = logInNewUser();
        win(phone, "101", "旧订单");
        // After the session is replaced elsewhere, the list shows the login prompt instead of the
        // order, and Config.isLogin() turns false.
        logInElsewhere(phone);
        MainActivity main = mainOn("订单").get();
        waitText(page(main, TotalFragment.class), "您还没有登录，点击登录/注册");
        assertFalse(texts(page(main, TotalFragment.class)).contains("旧订单"));
        assertFalse(Config.isLogin());

        logIn(phone, "123456");   // back in, with an order in each tab; the session then expires while they show
        // Orders in statuses 3, 1 and 2 are added next to the earlier unpaid 旧订单, so each of the
        // five pages has an order before the session expires.
        for (String st : new String[]{"3", "1", "2"}) status(win(phone, st.equals("3") ? "102" : "101", "订单" + st), st);
        main = mainOn("订单").get();
        String[] tabs = {"全部", "待支付", "待使用", "待发货", "待收货"};
        Class<?>[] pages = {TotalFragment.class, UnPayFragment.class, UnUseFragment.class, UnDeliverFragment.class,
                UnReceiveFragment.class};
        // Waits until every page shows a 合计 total, so each one has loaded its orders.
        for (Class<?> c : pages) waitText(page(main, c.asSubclass(Fragment.class)), "合计");
        logInElsewhere(phone);
        for (int i = 0; i < tabs.length; i++) {   // each tab, pulled: asks to log in again and stops spinning
            tap(root(main), tabs[i]);
            View page = page(main, pages[i].asSubclass(Fragment.class));
            SwipeRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
            pull(refresh);
            waitText(page, "您还没有登录，点击登录/注册");
            // The tab label is the assertion message, so a failure names the page.
            assertFalse(tabs[i], refresh.isRefreshing());
        }
    }
}
