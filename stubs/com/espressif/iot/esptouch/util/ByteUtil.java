/* Part of the EspTouch stand-in (com.espressif.iot.esptouch, not served by Maven Central): a small working byte/string helper, only the members this app calls. */
package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {
    public static byte[] getBytesByString(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }
}
