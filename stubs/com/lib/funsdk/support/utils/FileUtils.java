/* Part of the FunSDK support-layer stand-in (com.lib.funsdk.support, not served by Maven Central): a small working helper, only the members this app calls. */
package com.lib.funsdk.support.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

public class FileUtils {
    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        target.getParentFile().mkdirs();
        try {
            Files.copy(new File(from).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A size given in units of 1024^unit bytes (0 B, 1 KB, 2 MB), in the largest fitting unit. */
    public static String FormetFileSize(long size, int unit) {
        double value = size;
        String[] names = {"B", "KB", "MB", "GB", "TB"};
        while (value >= 1024 && unit < names.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, names[unit]);
    }
}
