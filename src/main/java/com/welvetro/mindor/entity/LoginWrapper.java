/*
 * Plain record of five profile strings, with birthday and sex kept as text.
 */
package com.welvetro.mindor.entity;

public class LoginWrapper {
    public String headPortrait;
    public String nickName;
    public String sex;
    public String birthday;
    public String thirdPartyId;
}
