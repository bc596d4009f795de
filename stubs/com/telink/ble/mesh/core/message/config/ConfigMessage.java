/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;

/** Sent with the node's device key; acknowledged. */
public abstract class ConfigMessage extends MeshMessage {
    public ConfigMessage(int destinationAddress) {
        this.destinationAddress = destinationAddress;
        this.ack = true;
        this.responseMax = 1;
    }
}
