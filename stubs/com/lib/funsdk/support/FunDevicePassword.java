/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support;

public class FunDevicePassword {
    private static final FunDevicePassword INSTANCE = new FunDevicePassword();

    public static FunDevicePassword getInstance() {
        return INSTANCE;
    }

    /** The SDK's own password cache; nothing in this app reads it back, so nothing is kept. */
    public void saveDevicePassword(String devSn, String password) {
    }
}
