/*
 * Scans a QR code either live from the camera through a CaptureFragment or from a picked gallery
 * image, and hands the decoded text back to the caller. The camera view is built only after CAMERA
 * and MANAGE_EXTERNAL_STORAGE are both granted; if either is missing, a PermissionDialog appears
 * first and its listener starts the request. Both scan paths report the same way: result_type 1
 * with the decoded string, or 2 with an empty string, always under RESULT_OK, and then the
 * activity finishes. The title bar's right text opens the gallery at any time, while
 * ll_scan_activity_qr gets the same action only once initView runs.
 */
package com.welvetro.mindor.business.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.PermissionDialog
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.braderio.base.components.BaseActivity
import com.braderio.utils.ImageUtil
import kotlinx.android.synthetic.main.activity_qr.*

class QrActivity : BaseActivity() {
    companion object {
        /**
         * Tags the gallery pick so onActivityResult handles only that reply.
         */
        const val REQUEST_IMAGE = 112
        const val SCAN_CODE = 1002
    }

    // Assigned only in initView, which runs only after every requested permission is granted;
    // reading it earlier throws UninitializedPropertyAccessException.
    private lateinit var captureFragment: CaptureFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr)

        title_activity_qr.leftImageButton.setOnClickListener { finish() }
        title_activity_qr.rightTextView.setOnClickListener { scanFromPic() }

        // Both permissions must already be held to skip the dialog; holding just one still shows
        // it.
        if (XXPermissions.isGranted(
                this,
                Manifest.permission.CAMERA
            ) && XXPermissions.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        ) {
            initPermission()
        } else {
            // The dialog leads to the real permission request only through its listener callback.
            PermissionDialog.newInstance().setTitle("本应用需要存储权限、相机权限，用于识别相册或者相机拍摄的二维码图片。是否允许？")
                .setNeedOpen(false)
                .setListen { initPermission() }.show(supportFragmentManager, "")
        }

    }

    private fun initPermission() {
        XXPermissions.with(this).permission(
            Manifest.permission.CAMERA,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE

        )
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // all is true only when every requested permission was granted; a partial
                    // grant shows a toast and closes the activity.
                    if (all) {
                        initView()
                        return
                    }

                    ToastUtils.showLong(R.string.permission_denied)
                    finish()
                }

                override fun onDenied(
                    permissions: MutableList<String>, never: Boolean
                ) {
                    // Permanent or not, a denial shows the same message, and the activity stays
                    // open with no camera view.
                    if (never) {
                        ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                    } else {
                        ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                    }
                }
            })
    }

    private fun initView() {

        captureFragment = CaptureFragment()
        // The fragment is given the qr_camera layout through its arguments before the transaction
        // attaches it.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.qr_camera)
        captureFragment.setAnalyzeCallback(analyzeCallback)
        val transaction = supportFragmentManager.beginTransaction()
        // replace swaps out whatever the container held, so the scanner fills the container.
        transaction.replace(R.id.container_activity_qr, captureFragment).commit()

        ll_scan_activity_qr.setOnClickListener { scanFromPic() }
    }

    //选择系统图片并解析
    private fun scanFromPic() {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    // Held as a property so initView can hand it to the fragment; because success and failure both
    // use RESULT_OK, the caller has to read result_type to tell them apart.
    private val analyzeCallback = object : CodeUtils.AnalyzeCallback {
        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
            val resultIntent = Intent()
            val bundle = Bundle()
            bundle.putInt("result_type", 1)
            bundle.putString("result_string", result)
            resultIntent.putExtras(bundle)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }

        override fun onAnalyzeFailed() {
            val resultIntent = Intent()
            val bundle = Bundle()
            bundle.putInt("result_type", 2)
            bundle.putString("result_string", "")
            resultIntent.putExtras(bundle)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so only a null data intent stops processing, and then the
        // scanner simply stays open.
        if (requestCode == REQUEST_IMAGE) {
            if (data != null) {
                val uri = data.data
                try {
                    // ImageUtil turns the picked URI into a file path for decoding, and the
                    // callback answers with the same keys and codes as the live scanner.
                    CodeUtils.analyzeBitmap(
                        ImageUtil.getImageAbsolutePath(this@QrActivity, uri),
                        object : CodeUtils.AnalyzeCallback {
                            override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
                                val resultIntent = Intent()
                                val bundle = Bundle()
                                bundle.putInt("result_type", 1)
                                bundle.putString("result_string", result)
                                resultIntent.putExtras(bundle)
                                setResult(Activity.RESULT_OK, resultIntent)
                                finish()
                            }

                            override fun onAnalyzeFailed() {
                                val resultIntent = Intent()
                                val bundle = Bundle()
                                bundle.putInt("result_type", 2)
                                bundle.putString("result_string", "")
                                resultIntent.putExtras(bundle)
                                setResult(Activity.RESULT_OK, resultIntent)
                                finish()
                            }
                        })
                } catch (e: Exception) {
                    // A failure to resolve or decode the image is only printed; no result is set
                    // and the activity stays open.
                    e.printStackTrace()
                }
            }

        }
    }
}
