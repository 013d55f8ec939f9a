/*
 * Wraps the deposit query in one BondModelBean with an int id and string deposit and orderType.
 * Parse deposit before comparing amounts.
 */
package com.bravoto.wanpai.bean;

/**
 * user.deposit.query 的返回
 */
public class QuryBean {

    private BondModelBean bondModel;

    public BondModelBean getBondModel() {
        return bondModel;
    }

    public static class BondModelBean {
        private int id;
        private String deposit;
        private String orderType;

        public int getId() {
            return id;
        }

        public String getDeposit() {
            return deposit;
        }

        public String getOrderType() {
            return orderType;
        }
    }
}
