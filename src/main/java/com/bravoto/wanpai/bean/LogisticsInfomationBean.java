/*
 * Holds one parcel's tracking: a state string and a list of traces. Each trace pairs acceptStation
 * text with an acceptTime string. The class imposes no order on the traces, so they come in the
 * list's own order.
 */
package com.bravoto.wanpai.bean;

import java.util.List;

/**
 * auction.order.logistics 的返回
 */
public class LogisticsInfomationBean {

    private LogisticsInfoBean logisticsInfo;

    public LogisticsInfoBean getLogisticsInfo() {
        return logisticsInfo;
    }

    public static class LogisticsInfoBean {
        private String state;
        private List<TracesBean> traces;

        public String getState() {
            return state;
        }

        public List<TracesBean> getTraces() {
            return traces;
        }

        public static class TracesBean {
            private String acceptStation;
            private String acceptTime;

            public String getAcceptStation() {
                return acceptStation;
            }

            public String getAcceptTime() {
                return acceptTime;
            }
        }
    }
}
