/*
 * Gives a per-install identifier: a random UUID with dashes removed and upper-cased, created on
 * the first call and stored in preferences so later calls reuse it.
 */
package com.braderio.base;

import android.content.Context;
import android.text.TextUtils;

import com.braderio.utils.SpUtils;

import java.util.UUID;

public class DeviceInfo {
    private static final String SP_DEVICE_INFO = "sp_device_info";

    public static String getDeviceId(Context context) {
        String deviceId = SpUtils.getString(context, SP_DEVICE_INFO, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
            SpUtils.putString(context, SP_DEVICE_INFO, deviceId);
        }

        // Upper-cased again so a stored value in lower case still comes back upper-cased.
        return deviceId.toUpperCase();
    }

}
