/*
 * Envelope whose data holds four contact strings: weix, pubaccount, qq and phone.
 */
package com.welvetro.mindor.entity;

public class MyKeWrapper {

    public Integer code;
    public DataDTO data;
    public String message;

    public static class DataDTO {

        public String weix;
        public String pubaccount;
        public String qq;
        public String phone;
    }
}
