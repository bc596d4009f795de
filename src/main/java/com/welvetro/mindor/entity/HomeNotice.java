package com.welvetro.mindor.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped response of code, message and a nested DataDTO with type, text and a Boolean state.
 * The SerializedName keys are fixed strings, so renaming a Java field keeps the JSON key
 * unchanged.
 */
public class HomeNotice implements Serializable {

    @SerializedName("code")
    public Integer code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public DataDTO data;



    public static class DataDTO {
        @SerializedName("type")
        public String type;
        @SerializedName("text")
        public String text;
        @SerializedName("state")
        public Boolean state;
    }
}
