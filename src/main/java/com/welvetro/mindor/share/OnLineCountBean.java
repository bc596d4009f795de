/*
 * Maps a user summary reply: account fields, the number of devices, the number of those online,
 * and a readIf int. Only data and its three int fields have getters; the other fields are not read
 * here.
 */
package com.welvetro.mindor.share;

/**
 * User summary: devices and how many are online.
 */
public class OnLineCountBean {
    private int code;
    private String message;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String userId;
        private String nickName;
        private String headPortrait;
        private int equipmentCount;
        private int onlineCount;
        private int readIf;

        public int getEquipmentCount() {
            return equipmentCount;
        }

        public int getOnlineCount() {
            return onlineCount;
        }

        public int getReadIf() {
            return readIf;
        }
    }
}
