/*
 * Timer record with start and end time strings, boxed start and end hours, two finish-time
 * strings, an int status, and its gateway, unicast and pid.
 */
package com.welvetro.mindor.entity;

public class GateTime2Entity {


    public String uuid;
    public String startTime;
    public Integer startHour;
    public String endTime;
    public Integer endHour;

    public String startFinishTime;//开始完成时间
    public String endFinishTime;//结束完成时间


    public int status;//1 有效 0 无效
    public String gateway;
    public String unicast;
    public String pid;

}
