/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message.time;

import com.telink.ble.mesh.core.message.Opcode;
import com.telink.ble.mesh.core.message.generic.GenericMessage;

public class TimeSetMessage extends GenericMessage {
    private TimeSetMessage(int destinationAddress, int responseMax) {
        super(destinationAddress, true, responseMax);
    }

    /**
     * The time and zone offset are dropped here, unlike the SDK's message, which sends them.
     */
    public static TimeSetMessage getSimple(int destinationAddress, int appKeyIndex, long taiSeconds, int zoneOffset, int responseMax) {
        return new TimeSetMessage(destinationAddress, responseMax);
    }

    @Override
    public int getOpcode() {
        return Opcode.TIME_SET.value;
    }
}
