/*
 * Response with a boxed code and a message; its data holds appkey, ivIndex and netkey, each as a
 * string.
 */
package com.welvetro.mindor.entity;

public class GateConfig {


    public Integer code;
    public DataDTO data;
    public String message;

    public static class DataDTO {

        public String appkey;
        public String ivIndex;
        public String netkey;
    }
}
