package com.welvetro.mindor.entity;

/**
 * data is boxed, so it can be null.
 */
public class DeviceStatusWrapper {


    /**
     * code : 200
     * message : 操作成功
     * data : true
     */

    public int code;
    public String message;
    public Boolean data;


}
