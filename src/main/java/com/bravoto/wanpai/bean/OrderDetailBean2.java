/*
 * Wraps the order detail in one OrderDetailBean. It holds ids, times, money, the auction link,
 * codes, the courier number and the receiver's data.
 */
package com.bravoto.wanpai.bean;

/**
 * auction.order.detail 的返回
 */
public class OrderDetailBean2 {

    private OrderDetailBean orderDetail;

    public OrderDetailBean getOrderDetail() {
        return orderDetail;
    }

    public static class OrderDetailBean {
        private int id;
        private String orderNumber;
        private String addTime;
        private String payTime;
        private String orderMoney;
        /**
         * postage is a double while orderMoney is a string, so a total needs orderMoney parsed
         * first. A postage never set reads as 0.0.
         */
        private double postage;
        private String auctionType;
        private String payRemainTime;
        /**
         * An int here, though the order list gives auctionId as a string, so convert when going
         * between the two.
         */
        private int auctionId;
        private String auctionName;
        /**
         * Both auctionImageUrl and imageUrl exist, and the class does not tie either to a
         * particular screen.
         */
        private String auctionImageUrl;
        private String imageUrl;
        private String cdkey;
        private String billId;
        private String courierNumber;
        /**
         * An int, like ReceiveAddressModelListBean.getId(), so it can be matched against the
         * address list. It reads as 0 if never set.
         */
        private int receiveAddressId;
        private String reviceName;
        private String reviceAddress;
        private String phone;

        public int getId() {
            return id;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getAddTime() {
            return addTime;
        }

        public String getPayTime() {
            return payTime;
        }

        public String getOrderMoney() {
            return orderMoney;
        }

        public double getPostage() {
            return postage;
        }

        public String getAuctionType() {
            return auctionType;
        }

        public String getPayRemainTime() {
            return payRemainTime;
        }

        public int getAuctionId() {
            return auctionId;
        }

        public String getAuctionName() {
            return auctionName;
        }

        public String getAuctionImageUrl() {
            return auctionImageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getCdkey() {
            return cdkey;
        }

        public String getBillId() {
            return billId;
        }

        public String getCourierNumber() {
            return courierNumber;
        }

        public int getReceiveAddressId() {
            return receiveAddressId;
        }

        public String getReviceName() {
            return reviceName;
        }

        public String getReviceAddress() {
            return reviceAddress;
        }

        public String getPhone() {
            return phone;
        }
    }
}
