/* Stand-in for ImagePicker (com.lcw.library.imagepicker), not served by Maven Central: the image loader the app hands to the picker. */
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);
}
