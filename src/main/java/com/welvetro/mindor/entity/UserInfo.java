/*
 * Holds the signed-in user's profile as public fields. A getter exists only for userId, and
 * setters only for the nickname and head image.
 */
package com.welvetro.mindor.entity;

/**
 * The signed-in user's profile.
 */
public class UserInfo {
    public String userId;
    public String phone;
    public String nickName;
    public String headPortrait;
    public String sex;
    public String birthday;
    public String address;
    public String clientId;
    public String thirdPartyId;
    public String getUserId() { return userId; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public void setHeadPortrait(String headPortrait) { this.headPortrait = headPortrait; }
}
