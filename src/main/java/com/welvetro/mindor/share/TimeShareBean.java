package com.welvetro.mindor.share;

import com.welvetro.mindor.entity.SwitchStatus;

/**
 * Which buttons of a switch have a timer or a countdown set.
 */
public class TimeShareBean {
    private int code;
    private String message;
    private SwitchStatus data;

    /**
     * Null unless the parser sets it, since there are no setters.
     */
    public SwitchStatus getData() {
        return data;
    }
}
