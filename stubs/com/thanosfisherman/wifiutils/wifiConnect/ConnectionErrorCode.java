/* Stand-in for WifiUtils (com.thanosfisherman.wifiutils), not served by Maven Central: a small working replacement on Android's WifiManager, only the members this app calls. */
package com.thanosfisherman.wifiutils.wifiConnect;

public enum ConnectionErrorCode {
    COULD_NOT_CONNECT,
    TIMEOUT_OCCURRED
}
