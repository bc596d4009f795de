/* Stand-in for Espressif BluFi (blufi.espressif), a BLE provisioning SDK not served by Maven Central: not rebuilt, only the members this app calls. */
package blufi.espressif.params;

import java.util.UUID;

public interface BlufiParameter {
    int OP_MODE_STA = 1;
    int OP_MODE_SOFTAP = 2;
    UUID UUID_NOTIFICATION_CHARACTERISTIC = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    UUID UUID_NOTIFICATION_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
