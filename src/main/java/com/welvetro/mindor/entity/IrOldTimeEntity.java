/*
 * Flat timing record of nullable integer flags and ids plus start time, end time, timing type and
 * week strings.
 */
package com.welvetro.mindor.entity;

public class IrOldTimeEntity {

    public Integer closeIf;
    public String endTime;
    public Integer id;
    public Integer openIf;
    public Integer rcId;
    public String startTime;
    public Integer state;
    public String timingType;
    public String userId;
    public String week;
}
