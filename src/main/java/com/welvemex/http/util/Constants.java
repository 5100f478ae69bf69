package com.welvemex.http.util;

public class Constants {
    public static final boolean DEBUG = false;

    public static class Url {
        /**
         * The three %s slots take, in order, the account sid, the signature and the timestamp, as
         * filled by RestHttpUtils.getFitUrl.
         */
        private static final String BASE = System.getProperty("welvemex.rest.url", "https://api.qingmayun.com") + "/20141029/accounts/%s/";
        private static final String PARAM = "?sig=%s&timestamp=%s";

        public static final String CLINET_LIST = BASE + "clientList" + PARAM;
        public static final String CARD_RECHARGE = BASE + "cardRecharge" + PARAM;
        public static final String ALIPAY_RECHARGE = BASE + "alipayCharge" + PARAM;
        public static final String BILL = BASE + "call/cdrMonth" + PARAM;
    }
}
