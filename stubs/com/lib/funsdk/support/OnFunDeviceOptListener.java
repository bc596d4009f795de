/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

public interface OnFunDeviceOptListener {
    void onDeviceLoginSuccess(FunDevice funDevice);

    void onDeviceLoginFailed(FunDevice funDevice, Integer errCode);

    void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq);

    void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode);

    void onDeviceSetConfigSuccess(FunDevice funDevice, String configName);

    void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errCode);

    void onDeviceChangeInfoSuccess(FunDevice funDevice);

    void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode);

    void onDeviceOptionSuccess(FunDevice funDevice, String option);

    void onDeviceOptionFailed(FunDevice funDevice, String option, Integer errCode);

    void onDeviceFileListChanged(FunDevice funDevice);

    void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] datas);

    void onDeviceFileListGetFailed(FunDevice funDevice);
}
