package com.example.rcui;

/**
 * Reply to setting a countdown: the countdown as stored.
 */
public class RcCountDownBean {
    private int code;
    /**
     * Stays null when the reply carries no data field.
     */
    private ClodAirBean.DataBean.ModesBean.DelaysBean data;

    public int getCode() {
        return code;
    }

    public ClodAirBean.DataBean.ModesBean.DelaysBean getData() {
        return data;
    }
}
