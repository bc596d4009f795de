package com.welvetro.mindor.share;

/**
 * Body of a phone login.
 */
public class PhoneLoginSendBean {
    /**
     * The only field of the request body. The setter does not check its format.
     */
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
