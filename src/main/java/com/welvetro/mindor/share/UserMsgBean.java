/*
 * Reply carrying a result code, a message and the user's UserInfo; the fields have getters only,
 * so nothing in this class changes them.
 */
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

    public String getMessage() {
        return message;
    }

    public UserInfo getData() {
        return data;
    }
}
