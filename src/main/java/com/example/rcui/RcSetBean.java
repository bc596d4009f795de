package com.example.rcui;

/**
 * Reply to a key press; data is the remote's new rcOperateCode.
 */
public class RcSetBean {
    private int code;
    /**
     * Null when the reply has no data, and then there is no new code to store.
     */
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
