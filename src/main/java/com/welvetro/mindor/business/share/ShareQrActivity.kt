/*
 * Turns the string passed as the share_content extra into a square QR code image, 300 dp per side
 * converted to pixels, with the app logo bitmap passed in, and shows it in iv_qr.
 */
package com.welvetro.mindor.business.share

import android.graphics.BitmapFactory
import android.os.Bundle
import com.welvetro.mindor.R
import com.uuzuche.lib_zxing.DisplayUtil
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_sahre_qr.*

class ShareQrActivity : TitleBarActivity() {

    private var shareQr: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sahre_qr)
        setTitle(getString(R.string.share_device))
        // The !! throws if the extra is missing, so the launching intent must supply it.
        shareQr = intent.getStringExtra("share_content")!!
        val bitmap = CodeUtils.createImage(shareQr, DisplayUtil.dip2px(this, 300F), DisplayUtil.dip2px(this, 300F), BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_mindor_logo))
        iv_qr.setImageBitmap(bitmap)
    }

}
