/*
 * Offers two entries: one checks for a newer app build and the other opens the plug check screen.
 * The app check asks the view model for the latest Android version record. If that record's
 * versionCode is above the running app's, it shows a dialog with the release notes, and accepting
 * downloads the package through InstallUtils. A progress HUD follows the download, and the
 * finished file goes to AppInstall. onCreate creates the HUD and the view model before setListen
 * wires the clicks, so both exist before any download callback uses them.
 */
package com.welvetro.mindor.business.mine

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.bigkoo.svprogresshud.SVProgressHUD
import com.blankj.utilcode.util.ToastUtils
import com.maning.updatelibrary.InstallUtils
import com.maning.updatelibrary.utils.MNUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.DeviceViewModel
import com.welvetro.mindor.business.widget.UpdateDialog
import com.welvetro.mindor.common.AppInfo
import com.welvetro.mindor.common.AppInstall
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.MinVersion
import com.braderio.base.components.TitleBarActivity
import io.reactivex.functions.Consumer
import java.io.File

class UpdateActivity : TitleBarActivity() {
    /**
     * Stays null until a version request emits; the download URL is read from it later, when the
     * user confirms the dialog.
     */
    var appInfo: MinVersion ? =null
    lateinit var  mSVProgressHUD: SVProgressHUD
    private lateinit var viewModel:DeviceViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_app)
        mSVProgressHUD = SVProgressHUD(this)
        viewModel=ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        setTitle("检查更新")
        setListen()
    }

    private fun getUpdate(){
        viewModel.getAndroidVersion().autoDispose(this).sub(
            Consumer {
                appInfo=it
                appInfo?.apply {
                    // Turns literal backslash-n pairs into real line breaks so the dialog shows
                    // separate lines, e.g. "Fix\\nSpeed" becomes "Fix" and "Speed" on two lines.
                    this.appVersionIntro=this.appVersionIntro?.replace("\\n","\n")
                }
                // Only a strictly higher versionCode opens the dialog; an equal or lower code, or
                // a null record, shows the up-to-date toast instead.
                if (appInfo!=null&&appInfo!!.versionCode>AppInfo.versionCode){

                    val dialog=UpdateDialog.newInstance()
                    dialog
                        .setContent(appInfo!!.appVersionIntro)
                        .setListen {
                            // The listener gets true when the user accepts; any other value leaves
                            // things as they are.
                            if (it){
                                // Remove any previously downloaded package before fetching a new one
                                val file = File(MNUtils.getCachePath(this) + "/update.apk")
                                if (file.exists()) {
                                    file.delete()
                                }
                                InstallUtils.with(this)
                                    .setApkUrl(appInfo?.dowAddress)
                                    .setCallBack(object:InstallUtils.DownloadCallBack{
                                        override fun onComplete(path: String) {
                                            mSVProgressHUD.dismissImmediately()
                                            AppInstall.install(this@UpdateActivity,path)
                                        }
                                        override fun onFail(e: Exception) {
                                            ToastUtils.showShort(getString(R.string.download_failed))
                                            mSVProgressHUD.dismissImmediately()
                                        }

                                        override fun onLoading(total: Long, current: Long) {
                                            // Multiplies before the integer division so small
                                            // fractions aren't lost, e.g. current 512 of total
                                            // 2048 gives 512*100/2048 = 25.
                                            mSVProgressHUD.progressBar.setProgress((current*100/total).toInt())
                                            mSVProgressHUD.setText("${current*100/total} %")
                                        }

                                        override fun onStart() {
                                            // The HUD opens at 0% with a black mask; it is
                                            // dismissed again on completion, failure or cancel.
                                            mSVProgressHUD.showWithProgress("0%", SVProgressHUD.SVProgressHUDMaskType.Black)
                                        }

                                        override fun cancle() {
                                            mSVProgressHUD.dismissImmediately()
                                        }
                                    }).startDownload()
                            }

                        }.show(supportFragmentManager,"")
                }else{
                    ToastUtils.showShort("当前已是最新版本")
                }
            },
            Consumer {})
    }

    private fun setListen(){
        findViewById<TextView>(R.id.tvAppUpdate).setOnClickListener {
           getUpdate()
        }
        findViewById<TextView>(R.id.tvPlugUpdate).setOnClickListener {
            openActivity(WifiPlugCheckActivity::class.java)
        }
    }
}
