/* Stand-in for the XM camera SDK (FunSDK, com.lib / com.basic), not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.sdk.struct;

public class H264_DVR_FINDINFO {
    public int st_0_nChannelN0;
    public int st_1_nFileType;
    public SDK_SYSTEM_TIME st_2_startTime = new SDK_SYSTEM_TIME();
    public SDK_SYSTEM_TIME st_3_endTime = new SDK_SYSTEM_TIME();
}
