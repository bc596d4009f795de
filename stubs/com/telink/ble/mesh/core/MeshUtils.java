/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MeshUtils {
    /** Mesh time epoch: 2000-01-01T00:00:00Z, in Unix milliseconds. */
    private static final long TAI_EPOCH_MILLIS = 946684800000L;

    public static long getTaiTime() {
        return (System.currentTimeMillis() - TAI_EPOCH_MILLIS) / 1000;
    }

    public static int bytes2Integer(byte[] bytes, ByteOrder order) {
        ByteBuffer buffer = ByteBuffer.allocate(4).order(order);
        if (order == ByteOrder.BIG_ENDIAN) buffer.position(4 - bytes.length);
        buffer.put(bytes);
        return buffer.getInt(0);
    }
}
