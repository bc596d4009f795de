/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.foundation;

/** Receives every event the mesh service raises (the app's Application implements it). */
public interface EventHandler {
    void onEventHandle(Event<String> event);
}
