/* Stand-in for EspTouch (com.espressif.iot.esptouch), a device provisioning SDK not served by Maven Central: not
 * rebuilt, only the members this app calls. No device answers: executeForResults returns a failed result (a cancelled
 * one after interrupt) unless a test queued a success with queueSuccess. */
package com.espressif.iot.esptouch;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {
    private static final List<String> queuedBssids = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean interrupted;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
    }

    public static void queueSuccess(String bssid) {
        queuedBssids.add(bssid);
    }

    @Override
    public void setPackageBroadcast(boolean broadcast) {
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        String bssid = interrupted || queuedBssids.isEmpty() ? null : queuedBssids.remove(0);
        return Collections.singletonList(new IEsptouchResult() {
            public boolean isSuc() {
                return bssid != null;
            }

            public String getBssid() {
                return bssid;
            }

            public boolean isCancelled() {
                return interrupted;
            }
        });
    }

    @Override
    public void interrupt() {
        interrupted = true;
    }
}
