/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message;

public abstract class MeshMessage {
    protected int destinationAddress;
    protected boolean ack;
    protected int responseMax;

    public abstract int getOpcode();

    public int getDestinationAddress() {
        return destinationAddress;
    }

    public boolean getAck() {
        return ack;
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }

    public int getResponseMax() {
        return responseMax;
    }
}
