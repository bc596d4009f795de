package com.welvetro.mindor.share;

/**
 * Reply to a password reset.
 */
public class ResetPasswordBean {
    private int code;
    private String message;

    /**
     * Reads 0 if parsing leaves it unset, so an empty reply looks like code 0.
     */
    public int getCode() {
        return code;
    }
}
