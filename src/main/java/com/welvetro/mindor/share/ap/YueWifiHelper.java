/*
 * Runs Wi-Fi scans for the AP set-up. startScan registers the results receiver once and asks
 * WifiManager to scan; a refused request goes to filterFailure. Each results broadcast reaches the
 * listener three times in a fixed order: the raw list, the list keyed by SSID, then the current
 * connection info. stop and destroy unregister the receiver, and a later startScan registers it
 * again.
 */
package com.welvetro.mindor.share.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.HashMap;
import java.util.List;

/**
 * Wi-Fi scan for the AP set-up: starts a system scan and, when its results arrive, hands the list,
 * the results keyed by SSID and the current connection to the listener.
 */
public class YueWifiHelper {
    private final Context context;
    private final ScanResultListener listener;
    private final WifiManager wifiManager;
    /**
     * Guards against registering the receiver twice and against unregistering it while it is not
     * registered, which Context rejects with an exception.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            List<ScanResult> results = wifiManager.getScanResults();
            HashMap<String, ScanResult> bySsid = new HashMap<>();
            for (ScanResult result : results) {
                // Several access points can share one SSID; the one later in the list wins the map
                // slot.
                bySsid.put(result.SSID, result);
            }
            listener.resultSuc(results, true);
            listener.resultMapSuc(bySsid, true);
            listener.connectedWifiCallback(wifiManager.getConnectionInfo(), true);
        }
    };

    public YueWifiHelper(Context context, ScanResultListener listener) {
        this.context = context;
        this.listener = listener;
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void startScan() {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            registered = true;
        }
        if (!wifiManager.startScan()) {
            listener.filterFailure();
        }
    }

    public void stop() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void destroy() {
        stop();
    }
}
