/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.Opcode;

public class OnOffSetMessage extends GenericMessage {
    public final int onOff;

    private OnOffSetMessage(int destinationAddress, int onOff, boolean ack, int responseMax) {
        super(destinationAddress, ack, responseMax);
        this.onOff = onOff;
    }

    public static OnOffSetMessage getSimple(int destinationAddress, int appKeyIndex, int onOff, boolean ack, int responseMax) {
        // appKeyIndex is dropped here, unlike the SDK, which sends with that key.
        return new OnOffSetMessage(destinationAddress, onOff, ack, responseMax);
    }

    @Override
    public int getOpcode() {
        return (ack ? Opcode.G_ONOFF_SET : Opcode.G_ONOFF_SET_NOACK).value;
    }
}
