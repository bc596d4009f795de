/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message.time;

import com.telink.ble.mesh.core.message.Opcode;
import com.telink.ble.mesh.core.message.generic.GenericMessage;

public class TimeSetMessage extends GenericMessage {
    public final long taiSeconds;
    public final int zoneOffset;

    private TimeSetMessage(int destinationAddress, int appKeyIndex, long taiSeconds, int zoneOffset, int responseMax) {
        super(destinationAddress, appKeyIndex, true, responseMax);
        this.taiSeconds = taiSeconds;
        this.zoneOffset = zoneOffset;
    }

    public static TimeSetMessage getSimple(int destinationAddress, int appKeyIndex, long taiSeconds, int zoneOffset, int responseMax) {
        return new TimeSetMessage(destinationAddress, appKeyIndex, taiSeconds, zoneOffset, responseMax);
    }

    @Override
    public int getOpcode() {
        return Opcode.TIME_SET.value;
    }
}
