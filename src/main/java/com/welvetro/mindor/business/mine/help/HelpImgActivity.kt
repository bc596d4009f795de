/*
 * Shows one image, taken from the "url" extra, in a zoomable view, and can optionally hand that
 * url back so the caller can delete the image. Glide loads the url into an anonymous
 * ImageViewTarget whose callbacks drive the loading dialog: it is shown when loading starts and
 * dismissed on success or failure, and a failure also shows a toast. When the "delete" extra is
 * true, the title bar's right button appears and finishes the screen with RESULT_OK. Otherwise
 * that button is hidden.
 */
package com.welvetro.mindor.business.mine.help

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.welvetro.mindor.R
import com.utils.ZoomImageView
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus

class HelpImgActivity : TitleBarActivity() {

    /**
     * Assigned once in onCreate and read later by the delete button's click handler to tell the
     * caller which image to remove.
     */
    private var url: String = ""
    private var delete: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_img)
        setTitle("图片详情")
        // The "url" extra is required: if it is missing, the non-null assertion throws during
        // onCreate.
        url = intent.getStringExtra("url")!!
        delete = intent.getBooleanExtra("delete", false)
        if (delete) {
            titleBar.rightImageButton.visibility = View.VISIBLE
            titleBar.rightImageButton.setImageResource(R.drawable.ask_img_delete)
            titleBar.rightImageButton.setOnClickListener {
                // The result Intent carries only the url, so the caller must match the image to
                // remove by its url.
                val intent = Intent()
                intent.putExtra("url", url)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            titleBar.rightImageButton.visibility = View.GONE
        }
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .format(DecodeFormat.PREFER_RGB_565)

        Glide.with(this)
            .load(url)
            .into(object: ImageViewTarget<Drawable>(findViewById<ZoomImageView>(R.id.ivGood)){
                // Each load shows the dialog here, and exactly one of onLoadFailed or
                // onResourceReady dismisses it when the load ends.
                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    loadingAniDialog()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    dismissAniDialog()
                    ToastUtils.showShort("加载失败")
                }

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    super.onResourceReady(resource, transition)
                    // The drawable is set on the view before the dialog is dismissed, so the image
                    // is already in place when the dialog goes away.
                    findViewById<ZoomImageView>(R.id.ivGood).setImageDrawable(resource)
                    dismissAniDialog()
                }

                override fun setResource(resource: Drawable?) {
                    // the drawable is applied in onResourceReady
                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
