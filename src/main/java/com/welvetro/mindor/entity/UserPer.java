package com.welvetro.mindor.entity;

import java.util.List;

/**
 * Users a device is shared with.
 */
public class UserPer {
    /**
     * One entry for each user the device is shared with.
     */
    public List<UserListBean> userList;

    public static class UserListBean {
        public String userId;
        public String userHead;
        public String nickName;
    }
}
