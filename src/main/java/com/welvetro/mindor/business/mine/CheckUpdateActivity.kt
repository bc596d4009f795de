/*
 * Shows the installed version and the latest published one, and downloads and installs the newer
 * build on request. onCreate shows a loading dialog and fetches version info through
 * DeviceViewModel. The result fills the text views and is kept in appInfo, which the update button
 * reads. The download callbacks drive a progress HUD and hand the finished file to AppInstall, and
 * onDestroy cancels any download still running.
 */
package com.welvetro.mindor.business.mine

import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.bigkoo.svprogresshud.SVProgressHUD
import com.blankj.utilcode.util.ToastUtils
import com.maning.updatelibrary.InstallUtils
import com.maning.updatelibrary.utils.MNUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.DeviceViewModel
import com.welvetro.mindor.common.AppInfo
import com.welvetro.mindor.common.AppInstall
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.MinVersion
import com.braderio.base.components.TitleBarActivity
import java.io.File

class CheckUpdateActivity : TitleBarActivity() {

    /**
     * Null until the version request succeeds; while it is null, the update button only reports
     * that the app is current.
     */
    private var appInfo: MinVersion? = null
    private lateinit var viewModel: DeviceViewModel

    lateinit var mSVProgressHUD: SVProgressHUD
    var path: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)


        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)

        setTitle(getString(R.string.check_update))
        initView()
        setListen()

        loadingWithDialog()
        getUpdate()

        // Created after the request starts, which holds because the HUD is first touched in
        // download callbacks that run only after a button tap.
        mSVProgressHUD= SVProgressHUD(this)
    }

    private fun getUpdate() {

        viewModel.getAndroidVersion()
            .autoDispose(this)
            .sub({
                dismissLoadingDialog()
                appInfo = it
                findViewById<TextView>(R.id.tv_new_version_activity_update).setText("Version ${appInfo?.appVersionName.toString()}")
                // Turns literal backslash-n pairs in the intro into real line breaks before it is
                // shown.
                appInfo?.appVersionIntro=appInfo?.appVersionIntro?.replace("\\n","\n")
                findViewById<TextView>(R.id.tv_log_activity_update).setText(getString(R.string.model)+Build.MODEL+"\n"+"${appInfo?.appVersionIntro.toString()}")
            }, {
                dismissLoadingDialog()
            })
    }

    private fun setListen() {
        findViewById<Button>(R.id.btn_update_activity_update).setOnClickListener {

            // Updates only when the fetched versionCode is strictly greater than the installed
            // one; an equal code, or no fetched info, shows the is-latest toast.
            if (appInfo != null && appInfo!!.versionCode > AppInfo.versionCode) {

                // Removes any update.apk left in the library's cache path before a new download
                // starts.
                val apkFile = File(MNUtils.getCachePath(this) + "/update.apk")
                if (apkFile.exists()) {
                    apkFile.delete()
                }
                InstallUtils.with(this)
                    .setApkUrl(appInfo?.dowAddress)
                    .setCallBack(object : InstallUtils.DownloadCallBack {
                        override fun onLoading(total: Long, current: Long) {
                            // Integer percentage: 512 of 2048 bytes gives 512*100/2048 = 25.
                            val progress = current * 100 / total
                            mSVProgressHUD.progressBar.progress=progress.toInt()
                            mSVProgressHUD.setText("$progress %")
                        }

                        override fun onStart() {
                            mSVProgressHUD.showWithProgress("0%",SVProgressHUD.SVProgressHUDMaskType.Black)
                        }

                        override fun onComplete(path: String?) {
                            // Keeps the downloaded file path on the activity's field before
                            // passing it to the installer.
                            this@CheckUpdateActivity.path = path
                            mSVProgressHUD.dismissImmediately()
                            AppInstall.install(this@CheckUpdateActivity, path)
                        }

                        override fun onFail(e: Exception?) {
                            ToastUtils.showShort(getString(R.string.download_failed))
                            mSVProgressHUD.dismissImmediately()
                        }
                        override fun cancle() {
                            mSVProgressHUD.dismissImmediately()
                        }
                    }).startDownload()
            } else
                ToastUtils.showShort(getString(R.string.is_latest))
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_version_activity_update).setText("Version ${AppInfo.versionName}")
    }

    override fun onDestroy() {
        super.onDestroy()
        InstallUtils.cancleDownload()
    }

}
