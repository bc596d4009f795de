/* Stand-in for WifiUtils (com.thanosfisherman.wifiutils), not served by Maven Central: a small working replacement on Android's WifiManager, only the members this app calls. */
package com.thanosfisherman.wifiutils.wifiConnect;

public interface ConnectionSuccessListener {
    void success();

    void failed(ConnectionErrorCode errorCode);
}
