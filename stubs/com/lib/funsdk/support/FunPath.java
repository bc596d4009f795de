/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.funsdk.support;

import android.os.Environment;

import java.io.File;

public class FunPath {
    private static final String ROOT = Environment.getExternalStorageDirectory() + "/FunSDK";
    public static final String PATH_PHOTO = ROOT + "/photo";
    public static final String PATH_VIDEO = ROOT + "/video";
    public static final String PATH_CAPTURE_TEMP = ROOT + "/temp";

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** Prepares the device's temporary folder; the stand-in uses one for all devices. */
    public static void onCreateSptTempPath(String devSn) {
        new File(PATH_CAPTURE_TEMP).mkdirs();
    }
}
