/* Part of the FunSDK support-layer stand-in (com.lib.funsdk.support, not served by Maven Central): a small working helper, only the members this app calls. */
package com.lib.funsdk.support.utils;

public class StringUtils {
    public static boolean isStringNULL(String s) {
        return s == null || s.trim().isEmpty();
    }
}
