package com.welvetro.mindor.entity;

import java.util.List;

/**
 * Reply to a file upload: the URL of each stored file.
 */
public class FileUploadWrapper {
    public int code;
    /**
     * One URL for each file the upload stored.
     */
    public List<String> data;
}
