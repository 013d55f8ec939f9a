/*
 * Holds one hour's schedule: the hour string and its items. Each item has an int id and string
 * cover, name, prices, start time, cycle, auction way, status and apply flag.
 */
package com.bravoto.wanpai.bean;

import java.util.List;

/**
 * auction.arrange.list 的返回(带 hour 参数时)
 */
public class ArrangeListBean {

    private String hour;
    private List<ArrangeItemListBean> arrangeItemList;

    public String getHour() {
        return hour;
    }

    public List<ArrangeItemListBean> getArrangeItemList() {
        return arrangeItemList;
    }

    /**
     * Every field but id is a string, prices and times included, so compare or sum them only after
     * parsing.
     */
    public static class ArrangeItemListBean {
        private int id;
        private String coverImage;
        private String name;
        private String nowPrice;
        private String startTime;
        private String marketPrice;
        private String auctionCycle;
        private String auctionWay;
        private String status;
        /**
         * isApply is the only field with a setter, so an item's apply state can change in place
         * while the rest stays as received.
         */
        private String isApply;

        public int getId() {
            return id;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public String getName() {
            return name;
        }

        public String getNowPrice() {
            return nowPrice;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getMarketPrice() {
            return marketPrice;
        }

        public String getAuctionCycle() {
            return auctionCycle;
        }

        public String getAuctionWay() {
            return auctionWay;
        }

        public String getStatus() {
            return status;
        }

        public String getIsApply() {
            return isApply;
        }

        /**
         * Changes only this object; the list holding it is not rebuilt, so a view showing it needs
         * refreshing.
         */
        public void setIsApply(String isApply) {
            this.isApply = isApply;
        }
    }

    /**
     * arrangeTimeList 的场次(hour, time, state),页面用 JSONUtils 读取
     */
    public static class ArrangeTimeListBean {
    }
}
