/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support;

public class FunError {
    public static String getErrorStr(Integer errCode) {
        return "错误码:" + errCode;
    }
}
