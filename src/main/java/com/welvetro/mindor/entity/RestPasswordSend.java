/*
 * Request holder for a user id, the current password and the new password, all public Strings.
 */
package com.welvetro.mindor.entity;

public class RestPasswordSend {
    public String userId;
    public String passWord;
    public String newPassword;
}
