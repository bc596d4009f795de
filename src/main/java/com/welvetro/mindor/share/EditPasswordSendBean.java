/*
 * Carries the phone number and the new password for a password change. Callers fill both through
 * the setters, and nothing here checks either value.
 */
package com.welvetro.mindor.share;

/**
 * Body of a password change.
 */
public class EditPasswordSendBean {
    private String phone;
    private String newPassword;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
