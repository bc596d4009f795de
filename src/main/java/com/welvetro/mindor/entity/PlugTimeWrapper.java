/*
 * Holds a server reply split into an Integer code, a message and a nested PlugTime payload.
 * Callers read the timing values through the getters on data. The code and message are wrapper
 * types, so they stay null when never set.
 */
package com.welvetro.mindor.entity;

public class PlugTimeWrapper {
    private Integer code;
    private java.lang.String message;
    /**
     * Null until setData runs, so callers must check it before reading any PlugTime value.
     */
    private PlugTime data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public java.lang.String getMessage() {
        return message;
    }

    public void setMessage(java.lang.String message) {
        this.message = message;
    }

    public PlugTime getData() {
        return data;
    }

    public void setData(PlugTime data) {
        this.data = data;
    }

    /**
     * Holds the timer and delay settings together with the two long timestamps. The Integer and
     * String fields are null when unset; serverTime and delayCreateTime are primitives and read as
     * 0.
     */
    public static class PlugTime{
        /**
         * Public as well as exposed by getters, so it can be written directly without going
         * through setCountDownTime.
         */
        public String countDownTime;
        private Integer delayExecuteSwitch;
        private Integer havaTime;
        private Integer havaDelay;
        private String delayHint;
        private Integer delayTime;
        private String timeHint;
        /**
         * Primitive long, so a reply without this value leaves it at 0 rather than null.
         */
        public long serverTime;

        public long getServerTime() {
            return serverTime;
        }

        public void setServerTime(long serverTime) {
            this.serverTime = serverTime;
        }

        public long getDelayCreateTime() {
            return delayCreateTime;
        }

        public void setDelayCreateTime(long delayCreateTime) {
            this.delayCreateTime = delayCreateTime;
        }

        /**
         * Declared after its accessors, which Java allows; like serverTime, it is a public long
         * that defaults to 0.
         */
        public long delayCreateTime;


        public String getCountDownTime() {
            return countDownTime;
        }

        public void setCountDownTime(String countDownTime) {
            this.countDownTime = countDownTime;
        }

        public Integer getDelayExecuteSwitch() {
            return delayExecuteSwitch;
        }

        public void setDelayExecuteSwitch(Integer delayExecuteSwitch) {
            this.delayExecuteSwitch = delayExecuteSwitch;
        }

        public Integer getHavaTime() {
            return havaTime;
        }

        public void setHavaTime(Integer havaTime) {
            this.havaTime = havaTime;
        }

        public Integer getDelayTime() {
            return delayTime;
        }

        public void setDelayTime(Integer delayTime) {
            this.delayTime = delayTime;
        }

        public String getTimeHint() {
            return timeHint;
        }

        public void setTimeHint(String timeHint) {
            this.timeHint = timeHint;
        }

        public Integer getHavaDelay() {
            return havaDelay;
        }

        public void setHavaDelay(Integer havaDelay) {
            this.havaDelay = havaDelay;
        }

        public String getDelayHint() {
            return delayHint;
        }

        public void setDelayHint(String delayHint) {
            this.delayHint = delayHint;
        }
    }
}
