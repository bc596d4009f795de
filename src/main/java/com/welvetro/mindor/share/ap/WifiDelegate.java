/*
 * Contract for starting and stopping Wi-Fi scans from an activity, reading the resulting
 * ScanResult list through a Context, and reporting a current index.
 */
package com.welvetro.mindor.share.ap;

import android.content.Context;
import android.net.wifi.ScanResult;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public interface WifiDelegate {

    List<ScanResult> getWifiScanResult(Context context);

    void wifiScan(AppCompatActivity mActivity);

    int getCurrentIndex();

    void stopScan();

}
