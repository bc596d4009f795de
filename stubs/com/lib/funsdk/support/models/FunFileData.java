/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support.models;

import com.lib.funsdk.support.config.OPCompressPic;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;

import java.util.Locale;

public class FunFileData {
    private final H264_DVR_FILE_DATA fileData;

    public FunFileData(H264_DVR_FILE_DATA fileData, OPCompressPic compressPic) {
        this.fileData = fileData;
    }

    public H264_DVR_FILE_DATA getFileData() {
        return fileData;
    }

    public String getBeginDateStr() {
        SDK_SYSTEM_TIME t = fileData.st_3_beginTime;
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                t.st_0_dwYear, t.st_1_dwMonth, t.st_2_dwDay, t.st_3_dwHour, t.st_4_dwMinute, t.st_5_dwSecond);
    }
}
