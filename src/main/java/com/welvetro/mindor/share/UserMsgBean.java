package com.welvetro.mindor.share;

import com.welvetro.mindor.entity.UserInfo;

/**
 * User profile reply.
 */
public class UserMsgBean {
    private int code;
    private String message;
    private UserInfo data;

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

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }
}
