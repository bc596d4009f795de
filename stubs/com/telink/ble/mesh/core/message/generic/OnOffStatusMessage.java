/* Stand-in for the Telink BLE mesh SDK (a device-side radio), not served by Maven Central and not rebuilt: only the members this app calls. */
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.StatusMessage;

/** A node's on/off state report (0 off, 1 on), as a test or run feeds it. */
public class OnOffStatusMessage extends StatusMessage {
    private final int presentOnOff;

    public OnOffStatusMessage(int presentOnOff) {
        this.presentOnOff = presentOnOff;
    }

    public int getPresentOnOff() {
        return presentOnOff;
    }
}
