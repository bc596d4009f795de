/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.foundation;

public class Event<T> {
    private final T type;

    public Event(Object sender, T type) {
        this.type = type;
    }

    public T getType() {
        return type;
    }
}
