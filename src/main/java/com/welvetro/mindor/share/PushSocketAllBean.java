package com.welvetro.mindor.share;

import java.util.List;

/**
 * A page of push messages. isRead 0 is unread; args is the message's JSON payload
 * (ShareUserInfoBean) kept as a string.
 */
public class PushSocketAllBean {
    public DataBean data;

    public static class DataBean {
        public List<ListBean> list;

        public static class ListBean {
            public String uuid;
            public String type;
            public String content;
            public String createTime;
            public String args;
            /**
             * 0 means unread. An int left unset by parsing also reads 0, so a missing flag shows
             * as unread.
             */
            public int isRead;
        }
    }
}
