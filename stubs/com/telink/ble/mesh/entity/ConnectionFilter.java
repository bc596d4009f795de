/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.entity;

/** Which node to connect to: the app gives type 0, target a mesh address. */
public class ConnectionFilter {
    public final Object target;

    /**
     * The type is dropped here.
     */
    public ConnectionFilter(int type, Object target) {
        this.target = target;
    }
}
