/* Stand-in for the XM camera SDK (FunSDK, com.lib / com.basic), not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib;

public class DevSDK {
    /** The channel mask with the channel's bit set or cleared. */
    public static int SetSelectHex(int mask, int channel, boolean select) {
        return select ? mask | (1 << channel) : mask & ~(1 << channel);
    }
}
