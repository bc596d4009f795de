/* Stand-in for EspTouch (com.espressif.iot.esptouch), a device provisioning SDK not served by Maven Central: not rebuilt, only the members this app calls. */
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setPackageBroadcast(boolean broadcast);

    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    void interrupt();
}
