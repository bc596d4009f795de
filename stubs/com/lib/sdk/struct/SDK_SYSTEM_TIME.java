/* Stand-in for the XM camera SDK (FunSDK, com.lib / com.basic), not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.sdk.struct;

public class SDK_SYSTEM_TIME {
    public int st_0_dwYear, st_1_dwMonth, st_2_dwDay, st_3_dwHour, st_4_dwMinute, st_5_dwSecond;
}
