/*
 * Shows one image, loaded by ImageLoader from the "imagePath" intent extra, under the thumbnail
 * title.
 */
package com.welvetro.mindor.business.camera

import android.os.Bundle

import com.welvetro.mindor.R
import com.braderio.base.ImageLoader
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_pic_thumb.*

class ThumbPicActivity : TitleBarActivity() {
    private var imagePath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pic_thumb)
        setTitle(getString(R.string.camera_thumb))
        // The extra is required; a missing value throws at the !! assertion.
        imagePath = intent.getStringExtra("imagePath")!!
        ImageLoader.load(iv_cover, imagePath)
    }
}
