/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message.scene;

import com.telink.ble.mesh.core.message.Opcode;
import com.telink.ble.mesh.core.message.generic.GenericMessage;

/** A scene operation on one scene number; the opcode is chosen by ack. */
public abstract class SceneMessage extends GenericMessage {
    private final Opcode ackOpcode;
    private final Opcode noAckOpcode;

    SceneMessage(int destinationAddress, boolean ack, int responseMax, Opcode ackOpcode, Opcode noAckOpcode) {
        super(destinationAddress, ack, responseMax);
        this.ackOpcode = ackOpcode;
        this.noAckOpcode = noAckOpcode;
    }

    @Override
    public int getOpcode() {
        return (ack ? ackOpcode : noAckOpcode).value;
    }
}
