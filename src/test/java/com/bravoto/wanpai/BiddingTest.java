package com.bravoto.wanpai;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravoto.wanpai.activity.PayOrderActivity;
import com.bravoto.wanpai.biddenanim.BiddenAcitivity;
import com.bravoto.wanpai.biddenanim.RiseAcitivity;
import com.bravoto.wanpai.netty.SocketClient;
import com.bravoto.wanpai.ui.details.DetailActivity;
import com.bravoto.wanpai.util.UrlCollect;
import com.bravoto.wanpai.util.UserUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.autolayout.utils.AutoUtils;

import cn.iwgang.countdownview.CountdownView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Pattern;

import wanpaiserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The falling- and rising-price screens against the stand-in's bidding socket. */
public class BiddingTest extends AppTestBase {

    /**
     * Marks the end of each message on the bidding socket, in both directions; Phone splits what
     * it reads on it and appends it to what it sends.
     */
    private static final String DELIM = "$254bba3c93de7515f137883b117f1977$";

    @After
    public void closeSocket() {
        SocketClient.instance().shutDown();
    }

    /** A copy of seeded lot `from`, live since a second ago for `seconds` more. */
    static State.Lot lot(String from, int seconds) {
        // Starts the lot one second in the past and lasts one second longer, so it ends `seconds`
        // from now: with 60, start is now - 1000 ms and end is now + 60000 ms.
        return newLot(from, -1, seconds + 1);
    }

    static void endNow(State.Lot l) {
        synchronized (State.get()) {
            l.end = System.currentTimeMillis();
        }
    }

    static long price(State.Lot l) {
        synchronized (State.get()) {
            return State.get().price(l, System.currentTimeMillis());
        }
    }

    /**
     * A new user logs in, gets the deposit paid (test code), signs up on the lot's detail (报名) and presses 出价,
     * which opens the lot's bidding screen.
     */
    static <T extends Activity> ActivityController<T> bidding(Class<T> screen, State.Lot l) {
        // The deposit is marked paid before the sign-up, since only test code can mark it.
        depositPaid(logInNewUser());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("id", "" + l.id);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        waitFor(() -> !shown(detail, R.id.imgv_chui));   // loaded: 报名 only
        detail.findViewById(R.id.imgv_bao).performClick();
        waitFor(() -> !shown(detail, R.id.imgv_bao));    // signed up: 出价 only
        detail.findViewById(R.id.imgv_chui).performClick();
        // Checks that 出价 started the expected screen class, and reuses that intent, so the screen
        // gets whatever extras the detail put in it.
        Intent next = started(screen);
        ValueAnimator.setDurationScale(0);   // else an idle runs the radar's whole sweep, moving the clock to its end
        return Robolectric.buildActivity(screen, next).setup();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    /** The countdown draws its digits itself, so whether it shows hours is read from its state: reflection. */
    static boolean showsHours(Activity a) {
        // mCountdown is the view's drawing state, and isShowHour is its flag for drawing an hours
        // field.
        Object drawn = ReflectionHelpers.getField(a.findViewById(R.id.cv_countdownView), "mCountdown");
        return ReflectionHelpers.<Boolean>getField(drawn, "isShowHour");
    }

    /** A finger on the bid button, up by more than the 600 design px the screens bid at, and off. */
    static void swipeUp(View button) {
        // The design height is scaled to this screen's pixels, and 20 more makes the move clearly
        // pass it; the finger goes down at y 400 and lifts at 400 - up, all at x 100.
        float up = AutoUtils.getPercentHeightSize(600) + 20;
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400 - up, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400 - up, 0));
    }

    /** Waits for the pay dialog, checks it shows the order's price and time, and presses its button. */
    static State.Order pay(Activity screen, State.Lot l) {
        // Other dialogs may be the latest one first, so this waits until the latest one has the
        // pay button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        State.Order order = null;
        synchronized (State.get()) {
            // Each test's lot is new, so this finds that lot's one order; if several matched, the
            // last one seen is kept.
            for (State.Order o : State.get().orders.values()) if (o.auctionId.equals("" + l.id)) order = o;
        }
        assertEquals(UserUtil.getUserId(screen), order.userId);
        assertEquals("0", order.status);
        String shown = texts(dialog.getWindow().getDecorView());
        // Prices are in cents: an order price of 13000 must appear as 130.00元.
        assertTrue(shown, shown.contains(String.format("%d.%02d元", order.price / 100, order.price % 100)));
        assertTrue(shown, shown.contains("成交时间"));
        dialog.findViewById(R.id.btn_pay).performClick();
        // The pay screen is given the order's id as its string extra "id".
        assertEquals("" + order.id, started(PayOrderActivity.class).getStringExtra("id"));
        assertTrue(screen.isFinishing());
        return order;
    }

    /** Another user's phone on the lot's bidding socket, signed up for the lot. */
    static class Phone {
        /**
         * Taken from this user's own login reply and put into every message the phone sends.
         */
        final String userId, token, auctionId;
        final Socket socket;
        final Scanner in;

        Phone(State.Lot l) throws IOException {
            String phone = newUser();
            // Logs the new user in by a direct post rather than the app's screen, so the app stays
            // logged in as its own user.
            JsonObject login = logInElsewhere(phone);
            userId = login.get("userId").getAsString();
            token = login.get("token").getAsString();
            auctionId = "" + l.id;
            depositPaid(phone);
            postAs(phone, "command", "auction.bidding.apply", "auctionId", auctionId);
            socket = new Socket(UrlCollect.SOCKET_HOST, UrlCollect.PORT_NUMBER);
            // Reads fail after ten seconds instead of blocking forever when no message comes.
            socket.setSoTimeout(10000);
            in = new Scanner(socket.getInputStream(), "UTF-8").useDelimiter(Pattern.quote(DELIM));
            send("auction.bidding.price.query", "");
            next("auction.bidding.price.query");
        }

        void send(String command, String price) throws IOException {
            // Each message is one JSON object followed by DELIM; price is empty for the query and
            // for a falling-price bid.
            String json = "{\"command\":\"" + command + "\",\"auctionId\":\"" + auctionId + "\",\"userId\":\"" + userId
                    + "\",\"token\":\"" + token + "\",\"price\":\"" + price + "\"}" + DELIM;
            socket.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }

        /** The next message with this command (earlier ones skipped). */
        JsonObject next(String command) {
            while (true) {
                // Messages for other commands, such as pushes, are read and dropped.
                JsonObject m = JsonParser.parseString(in.next()).getAsJsonObject();
                if (m.get("command").getAsString().equals(command)) return m;
            }
        }

        JsonObject bid(String price) throws IOException {
            send("auction.bidding.bid", price);
            return next("auction.bidding.bid");
        }
    }

    @Test
    public void fallingPriceShowsTheStandInsPriceAndTheFirstBidWins() throws Exception {
        // 3 * 3600 - 120 = 10680 seconds, so the countdown's hours field must read 2.
        State.Lot l = lot("102", 3 * 3600 - 120);   // 2 h 58 min left
        // The price only falls, so `before`, taken before the screen opens, is the highest price
        // the screen can show.
        long before = price(l), opened = System.currentTimeMillis(), ticks = SystemClock.uptimeMillis();
        BiddenAcitivity screen = bidding(BiddenAcitivity.class, l).get();
        waitFor(() -> text(screen, R.id.tv_money).endsWith("元"));
        // The shown price in cents, for example "123.45元" becomes 12345; rounding removes the
        // double's error.
        long shown = Math.round(Double.parseDouble(text(screen, R.id.tv_money).replace("元", "")) * 100);
        assertTrue(shown + " not in the stand-in's range", price(l) <= shown && shown <= before);
        long remain = ((CountdownView) screen.findViewById(R.id.cv_countdownView)).getRemainTime();
        // Idles can move the looper's clock ahead of the wall clock; subtracting the uptime that
        // has passed gives the lowest remaining time the countdown may show.
        long earliest = l.end - System.currentTimeMillis() - (SystemClock.uptimeMillis() - ticks);   // less the looper's time
        assertTrue(remain + " not to the lot's end", earliest <= remain && remain <= l.end - opened);
        assertTrue(showsHours(screen) && ((CountdownView) screen.findViewById(R.id.cv_countdownView)).getHour() == 2);

        Thread.sleep(1100);   // the price falls each second, as the screen shows it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        long later = Math.round(Double.parseDouble(text(screen, R.id.tv_money).replace("元", "")) * 100);
        // After one more second the shown price must have fallen by at least one step.
        assertTrue(later + " after " + shown, later <= shown - l.step);

        swipeUp(screen.findViewById(R.id.bt_bidden));
        State.Order order = pay(screen, l);
        // The won price is no higher than the last shown price and no lower than the lot's floor.
        assertTrue(order.price <= later && order.price >= l.lowPrice);
    }

    @Test
    public void fallingPriceEndsWithAnotherBuyerOrNone() throws Exception {
        State.Lot sold = lot("102", 60), unsold = lot("102", 60);
        ActivityController<BiddenAcitivity> first = bidding(BiddenAcitivity.class, sold);
        BiddenAcitivity screen = first.get();
        waitFor(() -> text(screen, R.id.tv_money).endsWith("元"));
        Phone other = new Phone(sold);
        // The other user's falling-price bid with no price is accepted (code "0"), and the screen
        // must learn of it by a push.
        assertEquals("0", other.bid("").get("responseCode").getAsString());
        waitFor(() -> shown(screen, R.id.tv_sign_01));
        assertEquals("很遗憾！此拍品被隔壁家老王拍走了~", text(screen, R.id.tv_sign_01));
        assertTrue(text(screen, R.id.tv_sign_02).startsWith("成交时间"));
        assertTrue(!shown(screen, R.id.bt_bidden));
        first.pause();

        BiddenAcitivity next = bidding(BiddenAcitivity.class, unsold).get();
        waitFor(() -> text(next, R.id.tv_money).endsWith("元"));
        // With no bid made, ending the lot must bring up the unsold message instead.
        endNow(unsold);
        waitFor(() -> shown(next, R.id.tv_sign_01));
        assertEquals("手慢无！此拍品拍卖结束了哦～", text(next, R.id.tv_sign_01));
        assertTrue(!shown(next, R.id.bt_bidden));
    }

    @Test
    public void risingPricePushesEachHighBidToEveryWatcherAndTheHighestWins() throws Exception {
        State.Lot l = lot("101", 60);   // starts at 100.00, step 10.00
        RiseAcitivity screen = bidding(RiseAcitivity.class, l).get();
        waitFor(() -> text(screen, R.id.tv_money).equals("100.0元"));
        assertTrue(showsHours(screen));
        assertEquals("100.0元", text(screen, R.id.tv_bidden));   // the first bid may be the start price
        // The first reduce stays at the 100.00 floor; then 110, 120, and back to 110.
        for (int button : new int[]{R.id.imgv_rise_reduce, R.id.imgv_rise_add, R.id.imgv_rise_add, R.id.imgv_rise_reduce}) {
            screen.findViewById(button).performClick();
        }
        assertEquals("110.0元", text(screen, R.id.tv_bidden));
        screen.findViewById(R.id.imgv_rise_reduce).performClick();
        screen.findViewById(R.id.imgv_rise_reduce).performClick();
        assertEquals("100.0元", text(screen, R.id.tv_bidden));   // never below the floor

        Phone other = new Phone(l);
        long bid = System.currentTimeMillis(), ticks = SystemClock.uptimeMillis();
        swipeUp(screen.findViewById(R.id.relay_bidden));
        waitFor(() -> shown(screen, R.id.relay_rise_des));
        long left = Long.parseLong(text(screen, R.id.tv_rise_des_time).replace("s", ""));
        // Whole seconds, minus one to allow for the countdown's rounding.
        long earliest = (l.end - System.currentTimeMillis() - (SystemClock.uptimeMillis() - ticks)) / 1000 - 1;
        assertTrue(left + "s not to the pushed end",   // whole seconds from the push to the end, less the looper's time
                earliest <= left && left <= (l.end - bid) / 1000);
        assertEquals("110.0元", text(screen, R.id.tv_bidden));

        // A higher bid from the other user is pushed to the screen: the high bid shows as 120.0
        // and the next bid as 130.0, one step above it.
        assertEquals("0", other.bid("120.0").get("responseCode").getAsString());
        waitFor(() -> shown(screen, R.id.relay_rise_des2));
        assertEquals("120.0元", text(screen, R.id.tv_money));
        assertEquals("130.0元", text(screen, R.id.tv_bidden));

        swipeUp(screen.findViewById(R.id.relay_bidden));
        waitFor(() -> shown(screen, R.id.relay_rise_des));
        endNow(l);
        // The screen's second swipe bid 130.0, which wins: 13000 cents.
        assertEquals(13000, pay(screen, l).price);
    }

    @Test
    public void refusedBidShowsWhyAndGivesTheControlsBackThenAnotherBuyerWins() {
        State.Lot l = lot("101", 60);
        RiseAcitivity screen = bidding(RiseAcitivity.class, l).get();
        waitFor(() -> text(screen, R.id.tv_money).equals("100.0元"));
        String otherPhone = newUser();
        synchronized (State.get()) {   // another buyer's bid, its push not here yet
            State.Bid b = new State.Bid();
            b.userId = user(otherPhone).id;
            b.userNum = otherPhone;
            b.price = 15000;
            b.time = System.currentTimeMillis();
            l.bids.add(b);
        }
        swipeUp(screen.findViewById(R.id.relay_bidden));
        // The bid controls hide as soon as the swipe sends, before any reply.
        assertTrue(!shown(screen, R.id.relay_rise_bottom));
        waitFor(() -> "出价不能低于160.00元".equals(lastToast()));
        // After the refusal the bid button and the add control are shown again.
        assertTrue(shown(screen, R.id.relay_bidden) && shown(screen, R.id.imgv_rise_add));

        endNow(l);
        // The other user's 150.00 bid is still the highest when the lot ends, so the screen shows
        // it was sold to someone else.
        waitFor(() -> shown(screen, R.id.tv_sign_01));
        assertEquals("很遗憾！此拍品被隔壁家老王拍走了~", text(screen, R.id.tv_sign_01));
        assertTrue(shown(screen, R.id.tv_sign_02) && text(screen, R.id.tv_sign_02).startsWith("成交时间"));
        assertTrue(!shown(screen, R.id.relay_rise_bottom));
    }

    @Test
    public void leavingAndComingBackShowsTheCurrentStateAndStillWins() {
        State.Lot l = lot("101", 60);
        ActivityController<RiseAcitivity> controller = bidding(RiseAcitivity.class, l);
        RiseAcitivity screen = controller.get();
        waitFor(() -> text(screen, R.id.tv_money).equals("100.0元"));
        screen.findViewById(R.id.imgv_rise_add).performClick();
        swipeUp(screen.findViewById(R.id.relay_bidden));
        waitFor(() -> shown(screen, R.id.relay_rise_des));
        screen.findViewById(R.id.imgv_rise_add).performClick();
        assertEquals("130.0元", text(screen, R.id.tv_bidden));

        // Pausing disconnects the app's socket, which the next line checks.
        controller.pause();
        assertTrue(!SocketClient.instance().isConnect());
        String leadFor = text(screen, R.id.tv_rise_des_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // away, nothing counts on
        assertEquals(leadFor, text(screen, R.id.tv_rise_des_time));
        controller.resume();
        waitFor(() -> text(screen, R.id.tv_bidden).equals("120.0元"));   // the stand-in's next bid again
        String back = text(screen, R.id.tv_rise_des_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // back, the lead's seconds count on
        String later = text(screen, R.id.tv_rise_des_time);
        assertTrue(back + " then " + later, Long.parseLong(later.replace("s", "")) < Long.parseLong(back.replace("s", "")));
        assertEquals("110.0元", text(screen, R.id.tv_money));
        endNow(l);
        // No one outbid the screen's 110.0, so its order is for 11000 cents.
        assertEquals(11000, pay(screen, l).price);
    }
}
