package com.bravoto.wanpai;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void switchesThroughItsThreeTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("拍卖预告"));

        clickText(root, "订单");
        waitFor(() -> texts(root).contains("待支付"));
        assertTrue(texts(root).contains("您还没有登录"));

        clickText(root, "我的");
        waitFor(() -> texts(root).contains("登录/注册"));
        assertTrue(!texts(root).contains("待支付"));

        clickText(root, "首页");
        assertTrue(texts(root).contains("拍卖预告"));
    }
}
