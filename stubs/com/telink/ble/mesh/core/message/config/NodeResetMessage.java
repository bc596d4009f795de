/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.Opcode;

public class NodeResetMessage extends ConfigMessage {
    public NodeResetMessage(int destinationAddress) {
        super(destinationAddress);
    }

    @Override
    public int getOpcode() {
        return Opcode.NODE_RESET.value;
    }
}
