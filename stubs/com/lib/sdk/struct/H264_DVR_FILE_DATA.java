/* Stand-in for the XM camera SDK (FunSDK, com.lib / com.basic), not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.sdk.struct;

public class H264_DVR_FILE_DATA {
    public SDK_SYSTEM_TIME st_3_beginTime = new SDK_SYSTEM_TIME();
}
