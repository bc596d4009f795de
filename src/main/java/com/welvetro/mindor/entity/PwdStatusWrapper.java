/*
 * Envelope of a code, a message and a nested Integer datacode, which stays null when absent.
 */
package com.welvetro.mindor.entity;

public class PwdStatusWrapper {
    public Integer code ;
    public String message;
    public DataDTO data;

    public static class DataDTO {
        public Integer datacode;
    }
}
