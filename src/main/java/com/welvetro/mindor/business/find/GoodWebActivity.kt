/*
 * Shows a product web page in wb_common_web. onCreate reads module, id and url from the intent and
 * reports a view through addLookCount. Then initWebSettings configures the WebView and loads url.
 * Links using http or https load inside the view. Other schemes are handed to an installed app,
 * with a confirmation dialog from the second such link on, as tracked by isFirst. Downloads are
 * passed to an outside viewer.
 */
package com.welvetro.mindor.business.find

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.braderio.base.components.TitleBarActivity

import kotlinx.android.synthetic.main.activity_good_web.*

import org.greenrobot.eventbus.EventBus

class GoodWebActivity : TitleBarActivity() {
    private var url = ""
    private var module = ""
    private var id = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_good_web)
        setTitle("")
        // A missing module or url extra throws here; a missing id falls back to 0.
        module = intent.getStringExtra("module")!!
        id = intent.getIntExtra("id", 0)
        url = intent.getStringExtra("url")!!
        addLookCount()
        initWebSettings()
    }

    /**
     * Sends the same view-count PUT as the video screen, and the reply is not read.
     */
    private fun addLookCount() {
        OkGo.put<String>("https://shop-api.example/api/found/gd/addLookCount?id=${id}&module=${module}")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {

                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Shared by every redirect this page makes. It flips to false on the first app link that
     * resolves to an activity and is never reset.
     */
    private var isFirst = true
    private fun initWebSettings() {
        // JavaScript and DOM storage are on and file access is off. On Lollipop and later, http
        // content inside https pages follows compatibility mode.
        wb_common_web?.settings?.apply {
            javaScriptEnabled = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            useWideViewPort = true
            loadWithOverviewMode = true
            databaseEnabled = true
            domStorageEnabled = true
            // 不允许访问本地文件
            allowFileAccess = false
            // 支持混合模式（兼容模式）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
        wb_common_web?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                try {
                    // The prefix "http" also matches "https", so both fall through to return false
                    // and the WebView loads them itself. Every other url is consumed with true.
                    if (!url.startsWith("http")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        val componentName = intent.resolveActivity(packageManager)
                        if (componentName != null) {
                            // the first app-scheme redirect is swallowed without asking
                            if (!isFirst) {
                                AlertDialog.Builder(this@GoodWebActivity).setMessage("是否允许名豆之约打开应用？")
                                    .setPositiveButton(
                                        getString(R.string.confirm)
                                    ) { dialog, which ->
                                        startActivity(intent)
                                        dialog.dismiss()
                                    }.setNegativeButton(
                                        getString(R.string.label_cancel)
                                    ) { dialog, which -> dialog.dismiss() }
                                    .show()
                            }
                            isFirst = false
                        } else {
                            if (url.startsWith("taobao")) {
                                wb_common_web?.loadUrl("https://" + url.split("//")[1])
                            }
                        }
                        return true
                    }
                } catch (e: Exception) {
                }

                // This line is also reached when building or resolving the intent throws, so the
                // WebView then loads the url itself.
                return false
            }
        }
        // Hands the file url to any browsable handler. When none is installed, the download is
        // dropped without notice.
        wb_common_web?.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse(url)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }
        wb_common_web?.webChromeClient = object : WebChromeClient() {

        }
        wb_common_web?.loadUrl(url)
    }
}
