/*
 * Shows a help page in a WebView and lets the user search, ask a question, or mark the page as
 * answered. onCreate wires the buttons and reads the intent extras, then calls initWebSettings,
 * which loads url at once. Every resume calls getReplayStatus, which fetches this user's reply
 * state for pageId and swaps the status icon. Tapping llCom sends updateReplyStatus, and on
 * success it re-fetches so the icon follows the server. Links with non-http schemes are routed to
 * external apps by the WebViewClient.
 */
package com.welvetro.mindor.business.mine.help

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AskReplyWrapper
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus

class HelpWebActivity : TitleBarActivity() {

    /**
     * Forwarded to HelpAskActivity so a new question is filed under the same group; both server
     * calls key on pageId. Each is 0 when its extra is absent.
     */
    private var groupId = 0
    private var pageId = 0
    /**
     * Cleared by the first non-http link that some app can handle; that link is consumed without a
     * dialog, and only later ones ask for confirmation.
     */
    private var isFirst = true

    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_web)
        findViewById<CommonTitleBar>(R.id.title_bar).rightImageButton.setOnClickListener {
            openActivity(HelpSearchActivity::class.java)
        }

        findViewById<Button>(R.id.btnAsk).setOnClickListener {
            val intent = Intent(this, HelpAskActivity::class.java)
            intent.putExtra("groupId", groupId)
            startActivity(intent)
        }

        findViewById<LinearLayout>(R.id.llCom).setOnClickListener {
            updateReplyStatus()
        }

        // The "title" and "url" extras are required: if either is missing, the !! throws during
        // onCreate.
        val title = intent.getStringExtra("title")
        setTitle(title!!)

        groupId = intent.getIntExtra("groupId", 0)
        url = intent.getStringExtra("url")!!
        pageId = intent.getIntExtra("pageId", 0)

        // Must come after the extras are read, because initWebSettings loads url immediately.
        initWebSettings()
    }

    override fun onResume() {
        super.onResume()
        // Re-queried on every resume, so the icon is current after returning from the ask or
        // search screens.
        getReplayStatus()
    }

    /**
     * GETs the reply state with userId and pageId and parses the body as AskReplyWrapper. A data
     * value of exactly 1 shows help_ok_check; null or any other value shows help_ok. A parse
     * failure is swallowed and leaves the icon as it was.
     */
    private fun getReplayStatus() {
        OkGo.get<String>("https://prod.vendor.example/api/help/getPageReply")
                .params("userId", UserZone.getUserId(this))
                .params("pageId", pageId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            val askReplayWrapper = Gson().fromJson(response?.body(), AskReplyWrapper::class.java)
                            findViewById<ImageView>(R.id.ivStatus).setImageResource(if (askReplayWrapper.data != null && askReplayWrapper.data == 1) R.drawable.help_ok_check else R.drawable.help_ok)
                        } catch (e: Exception) {
                        }
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                    }
                })

    }

    /**
     * PUTs the user's reply for pageId and ignores the response body. On success it calls
     * getReplayStatus, so the icon shows the server's state rather than an assumed one; on failure
     * the icon is unchanged.
     */
    private fun updateReplyStatus() {
        OkGo.put<String>("https://prod.vendor.example/api/help/updateReplyStatus")
                .params("userId", UserZone.getUserId(this))
                .params("pageId", pageId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            getReplayStatus()
                        } catch (e: Exception) {
                        }
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebSettings() {
        // Colour 0 plus zero background alpha makes the WebView transparent, so the layout behind
        // it shows through.
        findViewById<WebView>(R.id.wb_common_web).setBackgroundColor(0)
        findViewById<WebView>(R.id.wb_common_web).background.alpha = 0
        val setting = findViewById<WebView>(R.id.wb_common_web)?.settings
        setting?.javaScriptEnabled = true
        setting?.setSupportZoom(false) //不支持缩放
        setting?.builtInZoomControls = false //不显示缩放按钮
        setting?.displayZoomControls = false
        setting?.useWideViewPort = true //使用宽视口
        setting?.loadWithOverviewMode = true //和setUseWideViewPort(true)一起解决网页自适应问题
        setting?.databaseEnabled = true //开启数据库
        setting?.domStorageEnabled = true //允许缓存数据
        setting?.setAllowFileAccess(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        findViewById<WebView>(R.id.wb_common_web)?.webViewClient = object : WebViewClient() {

            // Returning false lets the WebView load the URL itself; returning true means this code
            // has dealt with it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                try {
                    // Any URL beginning with "http", https included, stays inside the WebView.
                    if (url.startsWith("http")) {
                        return false
                    } else {
                        // 非http链接交给能处理的外部应用打开
                        val intent = Intent(Intent.ACTION_VIEW,
                                Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        // Example: the first resolvable link shows no dialog and only clears
                        // isFirst; the second opens a confirm dialog and starts the app only on
                        // the positive button.
                        if (intent.resolveActivity(packageManager) != null) {
                            if (!isFirst) {
                                AlertDialog.Builder(this@HelpWebActivity).setMessage("是否允许青禾之家打开应用？")
                                        .setPositiveButton(getString(R.string.confirm)) { dialog, _ ->
                                            startActivity(intent)
                                            dialog.dismiss()
                                        }.setNegativeButton(getString(R.string.label_cancel)) { dialog, _ ->
                                            dialog.dismiss()
                                        }.show()
                            }
                            // The flag is cleared whether or not a dialog was shown.
                            isFirst = false
                        } else {
                            // 淘宝链接改为https在页面内加载
                            if (url.startsWith("taobao")) {
                                findViewById<WebView>(R.id.wb_common_web)?.loadUrl("https://" + url.split("//")[1])
                            }
                        }
                        // Every non-http URL is reported as handled, whether it was opened,
                        // prompted, rewritten or dropped.
                        return true
                    }
                } catch (e: Exception) {
                }

                // Reached only when the code above throws.
                return false
            }
        }
        // Downloads are handed to any browsable app. If none exists, ActivityNotFoundException is
        // ignored and the tap does nothing.
        findViewById<WebView>(R.id.wb_common_web)?.setDownloadListener { url, _, _, _, _ ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse(url)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }
        findViewById<WebView>(R.id.wb_common_web)?.webChromeClient = object : WebChromeClient() {}
        // Loaded last, so the first navigation already passes through the clients set above.
        findViewById<WebView>(R.id.wb_common_web)?.loadUrl(url)
    }
}
