/* Stand-in for the XM camera SDK (com.lib.decoder), not served by Maven Central: not rebuilt, only the members this
 * app calls. It keeps the hardware decoders XMediaDec has open; hardware decoding is always allowed. */
package com.lib.decoder;

import java.util.HashSet;
import java.util.Set;

public class DecoderManaer {
    private static final Set<Object> open = new HashSet<>();

    public static boolean IsEnableHDec() {
        return true;
    }

    public static synchronized void AddHDec(Object decoder) {
        open.add(decoder);
    }

    public static synchronized void ReleaseHDec(Object decoder) {
        open.remove(decoder);
    }
}
