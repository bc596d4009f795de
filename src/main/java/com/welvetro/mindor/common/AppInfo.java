/*
 * Holds app-wide static values (version code, version name, Android ID) that stay at default
 * values until init fills them. It also gives helpers for the current process name and for
 * comparing dotted version strings.
 */
package com.welvetro.mindor.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

public class AppInfo {

    public static String androidId;

    private static void getVersionCode(Context context) {
        try {
            // If the package lookup fails, the field keeps its previous or default value of 0.
            versionCode = context.getApplicationContext().getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static int versionCode;

    private static void getVersionName(Context context) {
        try {
            versionName = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String versionName;
    public static String channelName;

    /**
     * Matches this process's pid against the running processes and returns its name, or "" when
     * none matches.
     */
    public static String getAppProcessName(Context context) {
        //当前应用pid
        int pid = android.os.Process.myPid();
        //任务管理类
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //遍历所有应用
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return "";
    }

    public static void init(Context context) {
        getVersionCode(context);
        getVersionName(context);
        // Called last, so a failed version lookup does not stop the Android ID from being set.
        getMyAndroidId(context);
    }

    private static void getMyAndroidId(Context context) {
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            // An empty Android ID is replaced by the user ID from UserZone.
            androidId = UserZone.INSTANCE.getUserId(context);
        }
    }

    /**
     * Compares part by part as integers and returns 1, -1 or 0. A missing part counts as 0, so
     * "1.2" vs "1.2.1" gives -1, "1.10" vs "1.9" gives 1, and "1.0" vs "1" gives 0. A part that is
     * not a number makes Integer.valueOf throw NumberFormatException.
     */
    public static int compareVersion(String version1, String version2) {
        // 设置相等比较结果
        int result = 0;
        // 判断版本号是否相等
        if (version1.equals(version2)) {
            return result;
        }
        // 将两个版本号拆分为字符串数组
        String[] version1s = version1.split("\\.");
        String[] version2s = version2.split("\\.");
        for (int i = 0; i < Math.max(version1s.length, version2s.length); i++) {
            int version_1 = i < version1s.length ? Integer.valueOf(version1s[i]) : 0;
            int version_2 = i < version2s.length ? Integer.valueOf(version2s[i]) : 0;
            if (version_1 > version_2) {
                result = 1;
                return result;
            } else if (version_1 < version_2) {
                result = -1;
                return result;
            }
        }
        return result;
    }
}
