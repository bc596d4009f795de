package com.welvetro.mindor.share;

/**
 * Reply of the push connection: its token.
 */
public class PushConnectResultBean {
    private int code;
    private String token;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
