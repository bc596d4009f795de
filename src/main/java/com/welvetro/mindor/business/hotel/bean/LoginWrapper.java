/*
 * Public-field holder for tenant, account, password and phone login values.
 */
package com.welvetro.mindor.business.hotel.bean;

@SuppressWarnings("unused")
public class LoginWrapper {
    public String tenantId;
    public String account;
    public String password;
    public String phone;
}
