/*
 * Drives MainActivity under Robolectric through its home, 订单 and 我的 tabs, matching the texts each
 * tab shows. It also checks that destroying the activity while the tabs' requests are still open
 * ends without an error. That second test holds the State.get() monitor while it builds the
 * activity, switches tabs and destroys it. It then waits until answered reports no request in
 * flight and idles the main looper, so the late replies reach the destroyed tabs.
 */
package com.bravoto.wanpai;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import wanpaiserver.State;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void switchesThroughItsThreeTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("拍卖预告"));

        clickText(root, "订单");
        waitFor(() -> texts(root).contains("待支付"));
        // Logged out, the orders tab shows its login prompt next to the tab labels.
        assertTrue(texts(root).contains("您还没有登录"));

        clickText(root, "我的");
        waitFor(() -> texts(root).contains("登录/注册"));
        assertTrue(!texts(root).contains("待支付"));

        clickText(root, "首页");
        assertTrue(texts(root).contains("拍卖预告"));
    }

    @Test
    public void leavingWhileTheTabsLoadEndsQuietly() {
        OrdersTest.win(logInNewUser(), "101", "台灯");
        ActivityController<MainActivity> main;
        synchronized (State.get()) {   // the stand-in answers only after the user has left
            main = Robolectric.buildActivity(MainActivity.class).setup();
            clickText(root(main.get()), "订单");
            clickText(root(main.get()), "我的");
            main.pause().stop().destroy();
        }
        waitFor(MainActivityTest::answered);
        shadowOf(Looper.getMainLooper()).idle();   // the replies reach the tabs' fragments, gone
    }

    /** No request of the app is waiting for its reply. */
    static boolean answered() {
        // Scans the stack of every live thread; any frame from org.xutils.http.HttpManager counts
        // as a request still waiting, so the result stays false until each such thread has left
        // it.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("org.xutils.http.HttpManager")) return false;
            }
        }
        return true;
    }
}
