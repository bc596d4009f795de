/*
 * Minimal response with an int code and a message; code is 0 when it is not set.
 */
package com.welvetro.mindor.entity;

public class BaseWrapper {

    /**
     * code : 200
     * message : 操作成功
     */

    public int code;
    public String message;

}
