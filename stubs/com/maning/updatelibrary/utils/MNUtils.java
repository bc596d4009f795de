/* Stand-in for MNUpdateAPK (com.maning.updatelibrary), not served by Maven Central: a small working replacement (download on OkHttp 3.12, install through an Android intent), only the members this app calls. */
package com.maning.updatelibrary.utils;

import android.content.Context;

import java.io.File;

public class MNUtils {
    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }
}
