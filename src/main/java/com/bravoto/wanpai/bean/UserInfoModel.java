/*
 * Wraps the personal center data in one UserInfoModelBean: nickName, goldCoin, deposit, headImage,
 * isDeposit and phone. Every field is a string, so goldCoin and deposit need parsing for
 * arithmetic, and isDeposit is compared as text.
 */
package com.bravoto.wanpai.bean;

/**
 * user.person.center 的返回
 */
public class UserInfoModel {

    private UserInfoModelBean userInfoModel;

    public UserInfoModelBean getUserInfoModel() {
        return userInfoModel;
    }

    public static class UserInfoModelBean {
        private String nickName;
        private String goldCoin;
        private String deposit;
        private String headImage;
        private String isDeposit;
        private String phone;

        public String getNickName() {
            return nickName;
        }

        public String getGoldCoin() {
            return goldCoin;
        }

        public String getDeposit() {
            return deposit;
        }

        public String getHeadImage() {
            return headImage;
        }

        public String getIsDeposit() {
            return isDeposit;
        }

        public String getPhone() {
            return phone;
        }
    }
}
