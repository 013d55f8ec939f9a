package com.bravoto.wanpai.appconfig;

/**
 * RxBus event names.
 */
public class AppConstant {
    /** Payload Boolean: whether the home lists may load more. */
    public static final String scroll_loadmore = "scroll_loadmore";
    /** Payload String: the kind of the WeChat payment under way. */
    public static final String PAY_TYPE = "PAY_TYPE";
}
