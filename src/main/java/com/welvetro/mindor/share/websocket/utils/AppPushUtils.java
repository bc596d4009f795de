package com.welvetro.mindor.share.websocket.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App identity sent with push requests.
 */
public class AppPushUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The Linux uid of the installed package, or -1 when it is not installed.
     */
    public static int getUid(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra metadata. Only a missing package maps to -1; other
            // exceptions are not caught.
            return context.getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
