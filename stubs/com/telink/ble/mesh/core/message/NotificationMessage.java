/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message;

/** A status received from node src. */
public class NotificationMessage {
    private final int src;
    private final StatusMessage statusMessage;

    public NotificationMessage(int src, StatusMessage statusMessage) {
        this.src = src;
        this.statusMessage = statusMessage;
    }

    public int getSrc() {
        return src;
    }

    public StatusMessage getStatusMessage() {
        return statusMessage;
    }
}
