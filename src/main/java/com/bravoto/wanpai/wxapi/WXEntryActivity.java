/*
 * Declares the WeChat callback activity, inheriting all behaviour from WXCallbackActivity.
 */
package com.bravoto.wanpai.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
