/*
 * Holds the banner list. Each banner has an imageUrl, a clickUrl and a type, all strings, with
 * getters only.
 */
package com.bravoto.wanpai.bean;

import java.util.List;

/**
 * auction.banner.list 的返回
 */
public class HomeViewPagerBean {

    private List<BannerInfoListBean> bannerInfoList;

    public List<BannerInfoListBean> getBannerInfoList() {
        return bannerInfoList;
    }

    public static class BannerInfoListBean {
        private String imageUrl;
        private String clickUrl;
        private String type;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public String getType() {
            return type;
        }
    }
}
