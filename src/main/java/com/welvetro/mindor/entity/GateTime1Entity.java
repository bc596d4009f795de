package com.welvetro.mindor.entity;

/**
 * Timer rule. startTime and endTime use "HH:mm"; status and autoClear are int flags.
 */
public class GateTime1Entity {

    /**
     * openIf : openIf
     * closeIf : closeIf
     * startTime : 15:21
     * endTime : 15:21
     * unicast : 0100
     * pid :
     * status : 1
     * autoClear : 0
     * gateway
     */

    public String uuid;
    public String unicast;
    public String week;
    public String startTime;
    public String endTime;
    public int status;
    public int autoClear;
    //另外加的
    public String openIf;
    public String closeIf;
    public String gateway;
    public String pid;

}
