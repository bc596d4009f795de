/*
 * Maps a phone login reply: a status code plus account data made up of user id, phone, nickname,
 * head portrait, sex, birthday, address and a third-party id. Every field except the message has a
 * getter. All the data fields are text, and nothing here sets a value.
 */
package com.welvetro.mindor.share;

/**
 * Reply to a phone login.
 */
public class PhoneLoginBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String userId;
        private String phone;
        private String nickName;
        private String headPortrait;
        private String sex;
        private String birthday;
        private String address;
        private String thirdPartyId;

        public String getUserId() {
            return userId;
        }

        public String getPhone() {
            return phone;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeadPortrait() {
            return headPortrait;
        }

        public String getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getAddress() {
            return address;
        }

        public String getThirdPartyId() {
            return thirdPartyId;
        }
    }
}
