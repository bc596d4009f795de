/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message;

/** Mesh opcodes of the messages this app sends (Bluetooth mesh model specification values). */
public enum Opcode {
    G_ONOFF_GET(0x8201), G_ONOFF_SET(0x8202), G_ONOFF_SET_NOACK(0x8203),
    CFG_MODEL_SUB_ADD(0x801B), CFG_MODEL_SUB_DEL(0x801C), CFG_MODEL_SUB_DEL_ALL(0x801D),
    NODE_RESET(0x8049),
    SCENE_RECALL(0x8242), SCENE_RECALL_NOACK(0x8243), SCENE_STORE(0x8246), SCENE_STORE_NOACK(0x8247),
    SCENE_DEL(0x829E), SCENE_DEL_NOACK(0x829F),
    TIME_SET(0x5C);

    public final int value;

    Opcode(int value) {
        this.value = value;
    }
}
