/*
 * Callback contract for Wi-Fi scanning that receives results as a list or a String-keyed map, the
 * current connection's WifiInfo, or a filter failure.
 */
package com.welvetro.mindor.share.ap;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.HashMap;
import java.util.List;

public interface ScanResultListener {
    void resultSuc(List<ScanResult> scanResults, boolean connectedWifi);

    void resultMapSuc(HashMap<String, ScanResult> stringScanResultHashMap, boolean flag);

    void connectedWifiCallback(WifiInfo wifiInfo, boolean isConnected);

    void filterFailure();

}
