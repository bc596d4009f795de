/*
 * Wraps a single GateTime2Entity together with a message.
 */
package com.welvetro.mindor.entity;

public class GateTime2Wraper {
    public GateTime2Entity data;
    public String message;

}
