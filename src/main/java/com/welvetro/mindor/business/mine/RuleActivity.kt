/*
 * Shows the privacy page in a WebView, titled from R.string.privacy, with JavaScript, DOM storage
 * and database storage enabled and the page fitted to the screen width.
 */
package com.welvetro.mindor.business.mine

import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import com.welvetro.mindor.R
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_rule.*

class RuleActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rule)

        setTitle(getString(R.string.privacy))

        var webSettings: WebSettings = webview.getSettings()
        //自适应屏幕
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)
        //支持js
        webSettings.setJavaScriptEnabled(true)

        // 其他细节操作
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.domStorageEnabled = true

        webSettings.setDatabaseEnabled(true)  //开启 database storage API 功能
        webSettings.setSupportZoom(true)
        webview.setVerticalScrollBarEnabled(false) //取消滚动条

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mixedContentMode exists only from Lollipop on; ALWAYS_ALLOW lets an https page load
            // http resources.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }


        // With a plain WebViewClient set, links open inside this WebView instead of going to an
        // outside browser.
        webview.setWebViewClient(WebViewClient())
        webview.setWebChromeClient(WebChromeClient())

        // Font sizes are set before loadUrl, so the first render already uses size 40.
        webSettings.defaultFontSize = 40
        webSettings.defaultFixedFontSize = 40
        webSettings.blockNetworkImage = false
        webview.loadUrl("https://mg.vendor-web.example/privacy")
    }

}
