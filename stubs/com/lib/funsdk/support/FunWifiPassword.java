/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support;

public class FunWifiPassword {
    private static final FunWifiPassword INSTANCE = new FunWifiPassword();

    public static FunWifiPassword getInstance() {
        return INSTANCE;
    }

    /** The SDK's own password cache; nothing in this app reads it back, so nothing is kept. */
    public void saveWifiPassword(String ssid, String password) {
    }
}
