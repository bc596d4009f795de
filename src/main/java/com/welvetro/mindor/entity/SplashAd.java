/*
 * Gson maps the "code", "Message" and "data" keys onto these fields. The nested DataBean carries a
 * single appStartImg string for the start screen.
 */
package com.welvetro.mindor.entity;

import com.google.gson.annotations.SerializedName;

public class SplashAd {

    @SerializedName("code")
    public Integer code;
    @SerializedName("Message")
    public String Message;
    @SerializedName("data")
    public DataBean data;

    public static class DataBean {
        @SerializedName("appStartImg")
        public String appStartImg;
    }
}
