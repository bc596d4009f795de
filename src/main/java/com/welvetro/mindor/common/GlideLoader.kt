/*
 * Implements the image picker library's ImageLoader so that each picture path it asks for is
 * loaded into the given ImageView through Glide.
 */
package com.welvetro.mindor.common

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lcw.library.imagepicker.utils.ImageLoader

/** Loads the image picker's pictures with Glide. */
class GlideLoader : ImageLoader {
    override fun loadImage(imageView: ImageView, imagePath: String) {
        Glide.with(imageView.context).load(imagePath).into(imageView)
    }
}
