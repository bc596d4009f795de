/*
 * Response body holding a boxed code, a data string and a message.
 */
package com.welvetro.mindor.entity;

public class AcSendRes {

    /**
     * code : 200
     * message :
     * data :
     */

    public Integer code;
    public String data;
    public String message;

}
