package com.braderio.utils;

import java.io.File;

/**
 * Cache clearing and size display.
 */
public class FileUtils {

    public boolean delete(File file) {
        return com.blankj.utilcode.util.FileUtils.delete(file);
    }

    /**
     * Total size of a file or directory, readable, e.g. "1.50MB".
     */
    public String getFilesSize(String path) {
        // Returns display text with its unit, not a number to compare or add.
        return com.blankj.utilcode.util.FileUtils.getSize(path);
    }
}
