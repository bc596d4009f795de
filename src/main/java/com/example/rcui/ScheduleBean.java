package com.example.rcui;

/**
 * A remote's daily timer. "--:--" is an unset time; openIf/closeIf 1 means that side is set, 2
 * that it is not; week is "0" (once) or days "1".."7" joined by commas; id 0 creates.
 */
public class ScheduleBean {
    public int id;
    public int remoteControlId;
    public String brandId;
    public String modeId;
    public String productId;
    public String equipmentId;
    /**
     * Either time may be "--:--"; its openIf or closeIf then holds 2.
     */
    public String startTime;
    public String endTime;
    public int openIf;
    public int closeIf;
    public String week;
}
