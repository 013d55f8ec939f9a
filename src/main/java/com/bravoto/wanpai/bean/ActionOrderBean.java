/*
 * Holds the order list as AuctionOrderModelListBean rows. Each row has an int id and strings for
 * name, price, allPrice, image, auctionId, cdkey, payRemainTime and status. The classes expose
 * getters only.
 */
package com.bravoto.wanpai.bean;

import java.util.List;

/**
 * auction.order.list 的返回
 */
public class ActionOrderBean {

    private List<AuctionOrderModelListBean> auctionOrderModelList;

    public List<AuctionOrderModelListBean> getAuctionOrderModelList() {
        return auctionOrderModelList;
    }

    /**
     * price and allPrice are strings, so they must be parsed before any sum or comparison.
     */
    public static class AuctionOrderModelListBean {
        private int id;
        private String name;
        private String price;
        private String allPrice;
        private String imageUrl;
        /**
         * A string here, while the order detail gives auctionId as an int, so convert when
         * matching the two.
         */
        private String auctionId;
        private String cdkey;
        private String payRemainTime;
        private String status;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getAllPrice() {
            return allPrice;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getAuctionId() {
            return auctionId;
        }

        public String getCdkey() {
            return cdkey;
        }

        public String getPayRemainTime() {
            return payRemainTime;
        }

        public String getStatus() {
            return status;
        }
    }
}
