/*
 * Reuses all of BusinessActivity's behavior and swaps in only the activity_request layout.
 */
package com.bravoto.wanpai.activity;

import com.bravoto.wanpai.R;

/**
 * 作用：我的需求（只有标题和返回），同BusinessActivity，只是布局（标题）不同
 */
public class RequestActivity extends BusinessActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_request;
    }
}
