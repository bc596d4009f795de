package com.braderio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.UriUtils;

import java.io.File;

/**
 * Picked-image helpers for the avatar upload and the QR scan from the gallery.
 */
public class ImageUtil {

    /**
     * The file path behind a content, file or FileProvider uri, or null.
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        File file = UriUtils.uri2File(uri);
        // null when the uri cannot be resolved to a file.
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * The image decoded at no more than the given size.
     */
    public static Bitmap compressBitmap(String path, int maxWidth, int maxHeight) {
        // The image is subsampled while decoding, so a large photo is never held at full size.
        return ImageUtils.getBitmap(path, maxWidth, maxHeight);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        // JPEG drops any alpha. Base64 adds a third: 300 KB of JPEG becomes about 400 KB of text.
        return EncodeUtils.base64Encode2String(ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, 100));
    }
}
