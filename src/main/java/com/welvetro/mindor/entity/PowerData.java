/*
 * Gson maps the code, data and capitalised "Message" keys onto these fields, and the only payload
 * value is DataBean.today, kept as a String.
 */
package com.welvetro.mindor.entity;

import com.google.gson.annotations.SerializedName;

public class PowerData {
    @SerializedName("code")
    public Integer code;
    @SerializedName("Message")
    public String Message;
    @SerializedName("data")
    public DataBean data;

    public static class DataBean {
        @SerializedName("today")
        public String today;

    }
}
