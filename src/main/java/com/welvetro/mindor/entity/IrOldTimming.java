/*
 * Timing record with primitive ints, so unset integer values read as 0 rather than null.
 */
package com.welvetro.mindor.entity;

public class IrOldTimming {

    public int id;
    public int infraredBinId;
    public String startTime;
    public String endTime;
    public int openIf;
    public int closeIf;
    public String week;
    public int state;//开关状态 1开 2关

}
