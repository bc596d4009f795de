/*
 * Response envelope with a code, message and success flag around one HotelUser. That user holds
 * account and profile fields plus access and refresh tokens, token type, expiry and tenant.
 */
package com.welvetro.mindor.business.hotel.bean;

public class HotelUserWrapper {
    public Integer code;
    public HotelUser data;
    public String msg;
    public Boolean success;

    public static class HotelUser {
        public String accessToken;
        public String account;
        public String authority;
        public String avatar;
        public Integer expiresIn;
        public String license;
        public String oauthId;
        public String refreshToken;
        public String tenantId;
        public String tokenType;
        public String userId;
        public String userName;
    }
}
