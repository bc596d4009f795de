package com.welvetro.mindor.entity;

/**
 * A plug timer: on at beginTime, off at endTime, on the weekdays in repeatTime; openIf/colseIf "1" enable each end.
 */
public class Time1Entity {
    public Integer timingId;
    public String userId;
    public String productId;
    public String equipmentId;
    public String beginTime;
    public String endTime;
    public String repeatTime;
    public String openIf;
    public String colseIf;
    /**
     * state and the enable flags are strings; swtBut is boxed and stays null when unset.
     */
    public String state;
    public Integer swtBut;
    public String taskIDFromApp;
}
