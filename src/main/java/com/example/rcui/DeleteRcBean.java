package com.example.rcui;

/**
 * Reply to a delete (remote, timer, countdown) or join request; code 200 is success.
 */
public class DeleteRcBean {
    /**
     * Left at 0 if the reply has no code, so it never reads as success.
     */
    private int code;

    public int getCode() {
        return code;
    }
}
