/* Stand-in for the XM camera SDK (FunSDK, com.lib / com.basic), not served by Maven Central: not rebuilt, only the members this app calls. */
package com.basic;

import java.nio.charset.StandardCharsets;

public class G {
    /** The text in a zero-terminated byte buffer. */
    public static String ToString(byte[] data) {
        if (data == null) return "";
        int n = 0;
        while (n < data.length && data[n] != 0) n++;
        return new String(data, 0, n, StandardCharsets.UTF_8);
    }

    /** Copies the text into the buffer, zero-terminated and cut to fit. */
    public static void SetValue(byte[] buffer, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        int n = Math.min(bytes.length, buffer.length - 1);
        System.arraycopy(bytes, 0, buffer, 0, n);
        buffer[n] = 0;
    }
}
