/* Part of the FunSDK support-layer stand-in (com.lib.funsdk.support, not served by Maven Central): a small working helper, only the members this app calls. */
package com.lib.funsdk.support.utils;

public class MyUtils {
    /** "0x1F" or "1F" as a number. */
    public static int getIntFromHex(String hex) {
        if (hex.startsWith("0x") || hex.startsWith("0X")) hex = hex.substring(2);
        return (int) Long.parseLong(hex, 16);
    }

    /** An address as DhcpInfo keeps it (lowest byte first) in dotted form. */
    public static String formatIpAddress(int ip) {
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >>> 24);
    }

    /** 0 open, 1 WEP, 2 WPA/WPA2, from a ScanResult's capabilities. */
    public static int getEncrypPasswordType(String capabilities) {
        if (capabilities.contains("WPA")) return 2;
        if (capabilities.contains("WEP")) return 1;
        return 0;
    }
}
