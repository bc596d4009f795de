package com.example.rcui;

/**
 * Reply to saving a remote's timer; code 200 is success.
 */
public class RcTimeBean {
    /**
     * Stays 0 when the reply has no code, so it never reads as 200.
     */
    public int code;
}
