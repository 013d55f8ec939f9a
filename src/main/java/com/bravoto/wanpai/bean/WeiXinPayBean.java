/*
 * Holds the WeChat payment parameters as a list of OrderInfoJsonBean. Each entry has partnerid,
 * prepayid, noncestr, timestamp and sign, all strings. Because it is a list, callers pick an entry
 * themselves, and an empty list leaves nothing to pay with.
 */
package com.bravoto.wanpai.bean;

import java.util.List;

/**
 * order.auction.pay 微信支付的返回
 */
public class WeiXinPayBean {

    private List<OrderInfoJsonBean> orderInfoJson;

    public List<OrderInfoJsonBean> getOrderInfoJson() {
        return orderInfoJson;
    }

    public static class OrderInfoJsonBean {
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
