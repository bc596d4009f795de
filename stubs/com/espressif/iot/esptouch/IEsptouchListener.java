/* Stand-in for EspTouch (com.espressif.iot.esptouch), a device provisioning SDK not served by Maven Central: not rebuilt, only the members this app calls. */
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
