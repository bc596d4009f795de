/* Stand-in for the XM camera SDK's cloud client (com.lib.Mps), not served by Maven Central: not rebuilt, only the
 * members this app calls. No alarm image is ever downloaded: the download reports failure (6004, arg1 -1). */
package com.lib.Mps;

import com.lib.FunSDK;

public class MpsClient {
    public static void DownloadAlarmImage(int user, String devSn, String path, String alarmJson, int width, int height, int seq) {
        FunSDK.answer(user, 6004, -1, path, null);
    }
}
