package com.welvetro.mindor.share;

/**
 * Reply of the push connection: its token.
 */
public class PushConnectResultBean {
    private int code;
    private String token;

    /**
     * Null unless parsing set it, so callers check it before using the token.
     */
    public String getToken() {
        return token;
    }
}
