/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.Opcode;

public class ModelSubscriptionSetMessage extends ConfigMessage {
    public static final int MODE_ADD = 0;
    public static final int MODE_DELETE = 1;

    public final int mode;
    public final int elementAddress;
    public final int groupAddress;

    private ModelSubscriptionSetMessage(int destinationAddress, int mode, int elementAddress, int groupAddress) {
        super(destinationAddress);
        this.mode = mode;
        this.elementAddress = elementAddress;
        this.groupAddress = groupAddress;
    }

    public static ModelSubscriptionSetMessage getSimple(int destinationAddress, int mode, int elementAddress, int groupAddress, int modelId, boolean isSig) {
        // modelId and isSig are ignored in this stub, unlike the SDK, which puts the model ID into
        // the message.
        return new ModelSubscriptionSetMessage(destinationAddress, mode, elementAddress, groupAddress);
    }

    @Override
    public int getOpcode() {
        return (mode == MODE_ADD ? Opcode.CFG_MODEL_SUB_ADD : Opcode.CFG_MODEL_SUB_DEL).value;
    }
}
