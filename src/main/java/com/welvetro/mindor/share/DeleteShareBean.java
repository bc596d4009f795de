/*
 * Holds a reply's status code and message; only the code can be read.
 */
package com.welvetro.mindor.share;

/**
 * Plain code/message reply.
 */
public class DeleteShareBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }
}
