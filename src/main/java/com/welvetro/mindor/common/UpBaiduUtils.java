/*
 * Reports a device's switch state to a remote service, one HTTP GET per call. Each method builds a
 * query string from the current user id, the device id and a 0/1 state, logs it, and sends it
 * asynchronously. The response is only logged. postSwitch fixes index, switchCount and mode, while
 * postThreeSwitch takes count and position from the caller and chooses the mode from isKong.
 */
package com.welvetro.mindor.common;

import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.braderio.utils.HttpUtils;

public class UpBaiduUtils {

    private static final String TAG = "UpBaiduUtils";

    public static void postSwitch(String equipmentId, boolean on) {
        // Report the switch state to the server
        int state = on ? 1 : 0;

        // Single-switch form: index=1, switchCount=1 and mode=n are fixed in the query.
        String station = "http://www.vendor.example/wanYe/WanyeApiEquipmentState_createAndUpdateEquipmentState?" + "userId=" + UserZone.INSTANCE.getUserId(Utils.getApp()) + "&equipmentId=" + equipmentId + "&state=" + state + "&index=1&switchCount=1&mode=n";

        Log.d(TAG, "postSwitch: " + station.replace("http://www", ""));
        // Returns at once, before the request finishes, so the caller gets no result or error
        // back.
        HttpUtils.doGetAsyn(station, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                Log.d("postSwitch", "onRequestComplete: " + result);
            }
        });
    }


    public static void postThreeSwitch(String thirdid, boolean on, boolean isKong, int count, int position) {
        // Report the switch state to the server
        int state = on ? 1 : 0;
        // mode is "l" unless isKong is true, in which case it is "g".
        String mode = "l";
        if (isKong) {
            mode = "g";
        }
        // count is sent as switchCount and position as index, so count=3 and position=2 give
        // switchCount=3&index=2.
        String station = "http://www.vendor.example/wanYe/WanyeApiEquipmentState_createAndUpdateEquipmentState?" + "userId=" + UserZone.INSTANCE.getUserId(Utils.getApp()) + "&equipmentId=" + thirdid + "&state=" + state + "&switchCount=" + count + "&index=" + position + "&mode=" + mode;
        Log.d(TAG, "postSwitch: " + station.replace("http://www", ""));
        HttpUtils.doGetAsyn(station, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                Log.d("postThreeSwitch", "onRequestComplete: " + result);
            }
        });

    }
}
