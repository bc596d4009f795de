/* Stand-in for WifiUtils (com.thanosfisherman.wifiutils), not served by Maven Central: a small working replacement on Android's WifiManager, only the members this app calls. */
package com.thanosfisherman.wifiutils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

/** Joins a network through WifiManager and checks every half second until it is the connected one or time runs out. */
public class WifiUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Runnable pendingCheck;
    private final WifiManager wifiManager;
    private String ssid;
    private String bssid;
    private String password;
    private long timeoutMillis = 30_000;
    private ConnectionSuccessListener listener;

    private WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public WifiUtils connectWith(String ssid, String bssid, String password) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
        return this;
    }

    public WifiUtils setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public WifiUtils onConnectionResult(ConnectionSuccessListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        cancelAutoConnect();
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.BSSID = bssid;
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int id = wifiManager.addNetwork(config);
        // This stub adds the network and reconnects at once, with none of the scan for the SSID
        // that the library runs first, so a network out of range is not reported as missing here
        // and only ends in TIMEOUT_OCCURRED.
        if (id == -1 || !wifiManager.enableNetwork(id, true) || !wifiManager.reconnect()) {
            listener.failed(ConnectionErrorCode.COULD_NOT_CONNECT);
            return;
        }
        long deadline = SystemClock.uptimeMillis() + timeoutMillis;
        pendingCheck = new Runnable() {
            @Override
            public void run() {
                if (isWifiConnected(ssid)) {
                    pendingCheck = null;
                    listener.success();
                } else if (SystemClock.uptimeMillis() >= deadline) {
                    pendingCheck = null;
                    listener.failed(ConnectionErrorCode.TIMEOUT_OCCURRED);
                } else {
                    MAIN.postDelayed(this, 500);
                }
            }
        };
        MAIN.post(pendingCheck);
    }

    public boolean isWifiConnected(String ssid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && ("\"" + ssid + "\"").equals(info.getSSID());
    }

    /** Stops waiting for the pending connection; its listener is not called. */
    public void cancelAutoConnect() {
        if (pendingCheck != null) MAIN.removeCallbacks(pendingCheck);
        pendingCheck = null;
    }
}
