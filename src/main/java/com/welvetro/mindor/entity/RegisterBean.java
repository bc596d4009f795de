/*
 * Phone and password pair, held as public Strings with no checks on their values.
 */
package com.welvetro.mindor.entity;

public class RegisterBean {
    public String phone;
    public String password;
}
