/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message.scene;

import com.telink.ble.mesh.core.message.Opcode;

public class SceneDeleteMessage extends SceneMessage {
    private SceneDeleteMessage(int destinationAddress, boolean ack, int responseMax) {
        super(destinationAddress, ack, responseMax, Opcode.SCENE_DEL, Opcode.SCENE_DEL_NOACK);
    }

    public static SceneDeleteMessage getSimple(int destinationAddress, int appKeyIndex, int sceneNumber, boolean ack, int responseMax) {
        // sceneNumber and appKeyIndex are dropped here; the SDK sends both.
        return new SceneDeleteMessage(destinationAddress, ack, responseMax);
    }
}
