/*
 * Config message for a given destination address whose opcode is CFG_MODEL_SUB_DEL_ALL;
 * ConfigMessage supplies everything else.
 */
package com.telink.ble.mesh.activity.bean;

import com.telink.ble.mesh.core.message.Opcode;
import com.telink.ble.mesh.core.message.config.ConfigMessage;

public class TestUnBind extends ConfigMessage {

    public TestUnBind(int destinationAddress) {
        super(destinationAddress);
    }

    @Override
    public int getOpcode() {
        return Opcode.CFG_MODEL_SUB_DEL_ALL.value;
    }
}
