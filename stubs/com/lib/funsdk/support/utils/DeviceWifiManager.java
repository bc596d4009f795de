/* Part of the FunSDK support-layer stand-in (com.lib.funsdk.support, not served by Maven Central): a small working helper, only the members this app calls. */
package com.lib.funsdk.support.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

public class DeviceWifiManager {
    private final WifiManager wifiManager;

    private DeviceWifiManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static DeviceWifiManager getInstance(Context context) {
        return new DeviceWifiManager(context);
    }

    /** The last scan's entry for this network, or null. */
    public ScanResult getCurScanResult(String ssid) {
        for (ScanResult result : wifiManager.getScanResults()) {
            if (ssid.equals(result.SSID)) return result;
        }
        return null;
    }
}
