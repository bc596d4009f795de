/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

/** A device found by a scan and provisioned, as a test or run feeds it. */
public class ProvisioningEvent extends Event<String> {
    public static final String EVENT_TYPE_PROVISION_SUCCESS = "com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS";

    private final String macAddress;
    private final int elementCount;
    private final byte[] deviceKey;

    public ProvisioningEvent(Object sender, String macAddress, int elementCount, byte[] deviceKey) {
        super(sender, EVENT_TYPE_PROVISION_SUCCESS);
        this.macAddress = macAddress;
        this.elementCount = elementCount;
        this.deviceKey = deviceKey;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getElementCount() {
        return elementCount;
    }

    public byte[] getDeviceKey() {
        return deviceKey;
    }
}
