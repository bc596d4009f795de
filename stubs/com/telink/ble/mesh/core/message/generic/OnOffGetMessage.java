/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.Opcode;

public class OnOffGetMessage extends GenericMessage {
    private OnOffGetMessage(int destinationAddress, int responseMax) {
        super(destinationAddress, true, responseMax);
    }

    public static OnOffGetMessage getSimple(int destinationAddress, int appKeyIndex, int responseMax) {
        // appKeyIndex is dropped here, unlike the SDK, which sends with that key.
        return new OnOffGetMessage(destinationAddress, responseMax);
    }

    @Override
    public int getOpcode() {
        return Opcode.G_ONOFF_GET.value;
    }
}
