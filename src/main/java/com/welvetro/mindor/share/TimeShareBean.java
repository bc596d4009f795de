package com.welvetro.mindor.share;

import com.welvetro.mindor.entity.SwitchStatus;

/**
 * Which buttons of a switch have a timer or a countdown set.
 */
public class TimeShareBean {
    private int code;
    private String message;
    private SwitchStatus data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public SwitchStatus getData() {
        return data;
    }

    public void setData(SwitchStatus data) {
        this.data = data;
    }
}
