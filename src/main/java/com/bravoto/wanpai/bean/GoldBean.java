/*
 * Holds the gold coin records. Each entry has a remark, createTime, amount and status, all
 * strings. amount must be parsed before summing, and nothing here fixes its sign.
 */
package com.bravoto.wanpai.bean;

import java.util.List;

/**
 * user.gold.coin.list 的返回
 */
public class GoldBean {

    private List<GoldInfoModelListBean> goldInfoModelList;

    public List<GoldInfoModelListBean> getGoldInfoModelList() {
        return goldInfoModelList;
    }

    public static class GoldInfoModelListBean {
        private String remark;
        private String createTime;
        private String amount;
        private String status;

        public String getRemark() {
            return remark;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getAmount() {
            return amount;
        }

        public String getStatus() {
            return status;
        }
    }
}
