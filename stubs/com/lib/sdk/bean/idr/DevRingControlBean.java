/* Stand-in for the XM camera SDK (FunSDK, com.lib / com.basic), not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.sdk.bean.idr;

public class DevRingControlBean {
    private boolean Enable;

    public boolean isEnable() {
        return Enable;
    }
}
