/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.foundation;

import java.util.HashMap;
import java.util.Map;

public class MeshConfiguration {
    public int netKeyIndex;
    public byte[] networkKey;
    public Map<Integer, byte[]> appKeyMap = new HashMap<>();
    public int ivIndex;
    public int sequenceNumber;
    public int localAddress;
    public Map<Integer, byte[]> deviceKeyMap = new HashMap<>();
}
