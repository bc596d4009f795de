/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message.scene;

import com.telink.ble.mesh.core.message.Opcode;

public class SceneStoreMessage extends SceneMessage {
    private SceneStoreMessage(int destinationAddress, boolean ack, int responseMax) {
        super(destinationAddress, ack, responseMax, Opcode.SCENE_STORE, Opcode.SCENE_STORE_NOACK);
    }

    /**
     * The app key index and scene number are dropped here, unlike the SDK's message, which carries
     * the scene number.
     */
    public static SceneStoreMessage getSimple(int destinationAddress, int appKeyIndex, int sceneNumber, boolean ack, int responseMax) {
        return new SceneStoreMessage(destinationAddress, ack, responseMax);
    }
}
