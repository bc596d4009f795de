/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.entity;

/** Which node to connect to: type 0 means target is a mesh address. */
public class ConnectionFilter {
    public final int type;
    public final Object target;

    public ConnectionFilter(int type, Object target) {
        this.type = type;
        this.target = target;
    }
}
