/*
 * getLayoutId is the only override, so all other behaviour comes unchanged from NoticeActivity.
 */
package com.bravoto.wanpai.ui.mine;

import com.bravoto.wanpai.R;
import com.bravoto.wanpai.activity.NoticeActivity;

/**
 * 作用：在WebView中显示"url"（金币页的说明），同NoticeActivity，只是布局（标题）不同
 */
public class AdDetailsAty extends NoticeActivity {

    @Override
    public int getLayoutId() {
        return R.layout.aty_ad_details;
    }
}
