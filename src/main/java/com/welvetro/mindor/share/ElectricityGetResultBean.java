/*
 * Maps a reply that holds a code, a message and a plug's stand-by settings. At the top level only
 * data can be read; inside it, status is an int while delay and power arrive as text.
 */
package com.welvetro.mindor.share;

/**
 * Stand-by power setting of a plug.
 */
public class ElectricityGetResultBean {
    private int code;
    private String message;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;
        private String delay;
        private String standbyPower;

        public int getStatus() {
            return status;
        }

        public String getDelay() {
            return delay;
        }

        public String getStandbyPower() {
            return standbyPower;
        }
    }
}
