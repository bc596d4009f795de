/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.StatusMessage;

public class ModelSubscriptionStatusMessage extends StatusMessage {
    private final int status;

    public ModelSubscriptionStatusMessage(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
