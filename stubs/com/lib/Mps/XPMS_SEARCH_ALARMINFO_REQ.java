/* Stand-in for the XM camera SDK (FunSDK, com.lib / com.basic), not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.Mps;

public class XPMS_SEARCH_ALARMINFO_REQ {
    public static class Time {
        public int st_0_year, st_1_month, st_2_day, st_4_hour, st_5_minute, st_6_second;
    }

    public byte[] st_00_Uuid = new byte[64];
    public Time st_02_StarTime = new Time();
    public Time st_03_EndTime = new Time();
    public int st_04_Channel;
    public int st_06_Number;
}
