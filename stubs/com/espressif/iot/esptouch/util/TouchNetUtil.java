/* Part of the EspTouch stand-in (com.espressif.iot.esptouch, not served by Maven Central): a small working byte/string helper, only the members this app calls. */
package com.espressif.iot.esptouch.util;

import android.net.wifi.WifiInfo;

public class TouchNetUtil {
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    /** The SSID as the connection reports it, without the quotes Android puts around UTF-8 names. */
    public static byte[] getOriginalSsidBytes(WifiInfo info) {
        String ssid = info.getSSID();
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) return null;
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) ssid = ssid.substring(1, ssid.length() - 1);
        return ByteUtil.getBytesByString(ssid);
    }

    /** "aa:bb:cc:dd:ee:ff" to 6 bytes; null when it is not such a string. */
    public static byte[] parseBssid2bytes(String bssid) {
        String[] parts = bssid.split(":");
        if (parts.length != 6) return null;
        byte[] result = new byte[6];
        try {
            for (int i = 0; i < 6; i++) result[i] = (byte) Integer.parseInt(parts[i], 16);
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }
}
