/* Stand-in for the XM camera SDK (FunSDK, com.lib / com.basic), not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.sdk.bean;

public class StringUtils {
    public static boolean contrast(String a, String b) {
        return a != null && a.equals(b);
    }
}
