/*
 * Holds five raw byte-array fields for a Wi-Fi setup. The constructor stores the caller's array
 * references without copying them, so later writes to those arrays show up here. toString prints
 * each array element by element and prints a null field as "null".
 */
package com.welvetro.mindor.entity;

import java.io.Serializable;
import java.util.Arrays;

public class WifiConfig implements Serializable {
    public byte[] ssid;
    public byte[] password;
    public byte[] bssid;
    public byte[] deviceCount;
    public byte[] broadcast;
    public WifiConfig(byte[] ssid, byte[] password, byte[] bssid, byte[] deviceCount, byte[] broadcast) {
        this.ssid = ssid;
        this.password = password;
        this.bssid = bssid;
        this.deviceCount = deviceCount;
        this.broadcast = broadcast;
    }

    @Override
    public String toString() {
        return "WifiConfig{" + "ssid=" + Arrays.toString(ssid) + ", password=" + Arrays.toString(password) + ", bssid=" + Arrays.toString(bssid) + ", deviceCount=" + Arrays.toString(deviceCount) + ", broadcast=" + Arrays.toString(broadcast) + '}';
    }
}
