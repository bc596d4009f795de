package com.welvetro.mindor;

import androidx.core.content.FileProvider;

/**
 * Shares the app's photo files with the camera app as content Uris.
 */
public class MyFileProvider extends FileProvider {
}
