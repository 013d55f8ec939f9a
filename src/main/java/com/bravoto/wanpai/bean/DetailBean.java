/*
 * Wraps the auction detail: an outer object with nowTime and one AuctionDetailBean. That bean
 * carries prices, counts, auction way and cycle, timing, media, location, usage terms, gold and
 * cdkey fields. The nested ImageListBean and RichTextListBean hold the picture list and the
 * description blocks. Only status can be written; everything else is read through getters.
 */
package com.bravoto.wanpai.bean;

import java.util.List;

/**
 * auction.detail 的返回
 */
public class DetailBean {

    /**
     * A string sitting beside the detail, not inside it; its format is not fixed by this class.
     */
    private String nowTime;
    private AuctionDetailBean auctionDetail;

    public String getNowTime() {
        return nowTime;
    }

    public AuctionDetailBean getAuctionDetail() {
        return auctionDetail;
    }

    /**
     * Every field except id is a string, prices and counts included. nowPrice, for example, must
     * be parsed before any arithmetic.
     */
    public static class AuctionDetailBean {
        private int id;
        private String name;
        private String nowPrice;
        private String marketPrice;
        private String lowerPrice;
        private String postage;
        /**
         * sumNum, auctionWay, auctionCycle and number are the strings DialogGoods shows. There an
         * auctionWay of "1" reads as the falling-price auction.
         */
        private String sumNum;
        private String auctionWay;
        private String auctionCycle;
        private String number;
        private String status;
        private String startTime;
        /**
         * The start comes both as startTime and as startTimeStamp, the end only as endTimeStamp,
         * and all of them are strings.
         */
        private String startTimeStamp;
        private String endTimeStamp;
        private String mainVideoUrl;
        /**
         * Both lists start null and stay null if never filled, so check them before iterating.
         */
        private List<ImageListBean> imageList;
        private List<RichTextListBean> richTextList;
        private String address;
        /**
         * The coordinates are strings and need parsing before any map or distance code uses them.
         */
        private String latitude;
        private String longitude;
        private String linkPhone;
        private String useStartTime;
        private String useEndTime;
        private String useRule;
        private String isGold;
        private String goldNumber;
        private String coverImage;
        private String cdkey;
        private String auctionType;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getNowPrice() {
            return nowPrice;
        }

        public String getMarketPrice() {
            return marketPrice;
        }

        public String getLowerPrice() {
            return lowerPrice;
        }

        public String getPostage() {
            return postage;
        }

        public String getSumNum() {
            return sumNum;
        }

        public String getAuctionWay() {
            return auctionWay;
        }

        public String getAuctionCycle() {
            return auctionCycle;
        }

        public String getNumber() {
            return number;
        }

        public String getStatus() {
            return status;
        }

        /**
         * The one setter, so a shown lot's state can be changed locally without fetching the
         * detail again.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getStartTimeStamp() {
            return startTimeStamp;
        }

        public String getEndTimeStamp() {
            return endTimeStamp;
        }

        public String getMainVideoUrl() {
            return mainVideoUrl;
        }

        public List<ImageListBean> getImageList() {
            return imageList;
        }

        public List<RichTextListBean> getRichTextList() {
            return richTextList;
        }

        public String getAddress() {
            return address;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLinkPhone() {
            return linkPhone;
        }

        public String getUseStartTime() {
            return useStartTime;
        }

        public String getUseEndTime() {
            return useEndTime;
        }

        public String getUseRule() {
            return useRule;
        }

        public String getIsGold() {
            return isGold;
        }

        public String getGoldNumber() {
            return goldNumber;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public String getCdkey() {
            return cdkey;
        }

        public String getAuctionType() {
            return auctionType;
        }

        /**
         * One picture URL in the image list.
         */
        public static class ImageListBean {
            private String url;

            public String getUrl() {
                return url;
            }
        }

        /**
         * One description block, pairing an image URL with its words.
         */
        public static class RichTextListBean {
            private String imgUrl;
            private String words;

            public String getImgUrl() {
                return imgUrl;
            }

            public String getWords() {
                return words;
            }
        }
    }
}
