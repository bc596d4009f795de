/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message;

public enum MeshSigModel {
    SIG_MD_G_ONOFF_S(0x1000);

    public final int modelId;

    MeshSigModel(int modelId) {
        this.modelId = modelId;
    }

    /** Models a node is subscribed to a group on. */
    public static MeshSigModel[] getDefaultSubList() {
        // Only the on/off server model here; the SDK's default list holds more models.
        return new MeshSigModel[]{SIG_MD_G_ONOFF_S};
    }
}
