package com.example.rcui;

/**
 * Reply to saving a remote; code 200 is success.
 */
public class RcSaveBean {
    /**
     * Stays 0 when the reply has no code, so it never reads as 200.
     */
    public int code;
}
