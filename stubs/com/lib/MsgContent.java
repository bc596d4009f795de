/* Stand-in for the XM camera SDK (FunSDK, com.lib / com.basic), not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib;

public class MsgContent {
    public String str;
    public byte[] pData;

    public MsgContent(String str, byte[] pData) {
        this.str = str;
        this.pData = pData;
    }
}
