package com.welvetro.mindor.entity;

import java.util.List;

/**
 * Users a device is shared with.
 */
public class UserPer {
    public int code;
    public String message;
    public List<UserListBean> data;

    public static class UserListBean {
        public String userId;
        public String userHead;
        public String nickName;
    }
}
