/*
 * Envelope of an int code, a UserInfo payload and a message string.
 */
package com.welvetro.mindor.entity;

public class UserWrapper {
    public int code;
    public UserInfo  data;
    public String message;

}
