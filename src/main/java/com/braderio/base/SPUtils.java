package com.braderio.base;

import android.content.Context;

import com.braderio.utils.SpUtils;

/**
 * Typed reads from the app's settings, the file SpUtils writes.
 */
public class SPUtils {
    public static Object get(Context context, String key, Object defValue) {
        // The type of defValue chooses how the key is read; see SpUtils.get.
        return SpUtils.get(context, key, defValue);
    }
}
