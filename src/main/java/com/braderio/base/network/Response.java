package com.braderio.base.network;

import com.google.gson.annotations.SerializedName;

/**
 * The back end's envelope: code 200 means success; the message key is capitalised ("Message").
 */
public class Response<T> {
    @SerializedName("code")
    public int code;
    /**
     * The key comes from SerializedName, so renaming the field keeps the mapping.
     */
    @SerializedName("Message")
    public String Message;
    @SerializedName("data")
    public T data;
}
