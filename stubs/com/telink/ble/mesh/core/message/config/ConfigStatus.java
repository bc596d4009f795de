/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message.config;

public enum ConfigStatus {
    SUCCESS(0x00), CANNOT_SET(0x0F);

    public final int code;

    ConfigStatus(int code) {
        this.code = code;
    }
}
