package com.welvetro.mindor.share;

/**
 * Reply to a stand-by power update.
 */
public class ElectricityUpdateResultBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public static class DataBean {
        /**
         * status has no getter; only code is exposed.
         */
        private int status;
    }
}
