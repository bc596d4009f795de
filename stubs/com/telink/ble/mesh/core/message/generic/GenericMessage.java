/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.MeshMessage;

/** Sent with an application key. */
public abstract class GenericMessage extends MeshMessage {
    public GenericMessage(int destinationAddress, boolean ack, int responseMax) {
        this.destinationAddress = destinationAddress;
        this.ack = ack;
        this.responseMax = responseMax;
    }
}
