/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support;

import com.lib.funsdk.support.config.AlarmInfo;
import com.lib.funsdk.support.models.FunDevice;

import java.util.List;

public interface OnFunDeviceAlarmListener {
    void onDeviceAlarmReceived(FunDevice funDevice, AlarmInfo alarmInfo);

    void onDeviceAlarmSearchSuccess(FunDevice funDevice, List<AlarmInfo> infos);

    void onDeviceAlarmSearchFailed(FunDevice funDevice, int errCode);

    void onDeviceLanAlarmReceived(FunDevice funDevice, AlarmInfo alarmInfo);
}
