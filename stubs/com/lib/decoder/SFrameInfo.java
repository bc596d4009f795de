/* Stand-in for the XM camera SDK (FunSDK, com.lib / com.basic), not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.decoder;

/** Frame parameters XMediaDec reads: [1]/[2] frame kind, [9]/[10] size, [11] frame rate, [15] codec. */
public class SFrameInfo {
    public int[] params = new int[16];
}
