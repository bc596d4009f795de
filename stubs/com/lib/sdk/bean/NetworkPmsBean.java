/* Stand-in for the XM camera SDK (FunSDK, com.lib / com.basic), not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class NetworkPmsBean {
    @SerializedName("Enable")
    public boolean enable;
    public int PushInterval;
}
