/*
 * Entry screen that decides where the app goes next. A launcher start on top of an existing task
 * is finished at once, and pad builds go straight to the pad login or home screen. Otherwise a
 * privacy prompt is shown until the user agrees, which clears first_agree. On later starts the
 * splash image waits one second instead. skipHome then picks the guide, login or home screen from
 * first_guid and the login state.
 */
package com.welvetro.mindor.business.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.BuildConfig
import com.welvetro.mindor.R
import com.welvetro.mindor.business.mine.LoginHomeActivity
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.pad.PadHomeActivity
import com.welvetro.mindor.pad.PadLoginActivity
import com.utils.StringTool
import com.braderio.base.components.BaseActivity
import com.braderio.utils.FileUtils
import com.braderio.utils.NetUtils
import com.braderio.utils.SpUtils
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullscreen(true)
        // When the app already has a task and the launcher starts this activity again, it is not
        // the task root and is finished, so the existing task is not covered by a new splash.
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                        Intent.ACTION_MAIN == action) {
                    finish()
                }
            }
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.activity_splash)
        // The cache directory is deleted on every start.
        FileUtils().delete(cacheDir)
        // Pad builds go straight to the pad login or home screen
        if (BuildConfig.APPLICATION_ID.contains("com.welvetro.mindorpad")) {
            rlRoot.visibility = View.INVISIBLE
            if (!UserZone.isLogin(this))
                startActivity(Intent(this, PadLoginActivity::class.java))
            else
                startActivity(Intent(this, PadHomeActivity::class.java))
            finish()
            return
        }
        // No network only produces a toast; startup carries on.
        if (!NetUtils.isNetworkAvailable(this))
            ToastUtils.showShort(R.string.label_no_net_now)

        tvCancel.setOnClickListener { finish() }
        tvDone.setOnClickListener {
            // Agreeing stores first_agree as false, so later starts take the timed splash branch
            // below.
            SpUtils.putBoolean(this, "first_agree", false)
            skipHome()
        }

        tvRule.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://web.example/privacy")))
        }

        // first_agree defaults to true, so a fresh install shows the rule panel.
        if (SpUtils.getBoolean(this, "first_agree", true)){
            ivSplash.visibility = View.GONE
            llRule.visibility = View.VISIBLE
            // StringTool.setKeywordRed is given the keyword, the full sentence and a colour to
            // build tvRule's text.
            tvRule.text = StringTool.setKeywordRed("《隐私说明》",
                    "如您同意并阅读《隐私说明》，请点击下方“同意”按钮进入服务。",
                    "#0091FF")
        }else{
            ivSplash.visibility = View.VISIBLE
            llRule.visibility = View.GONE
            // skipHome runs after a 1000 ms delay.
            ivSplash.postDelayed({
                skipHome()
            }, 1000)
        }

    }

    private fun skipHome(){
        println("skip home")
        // Example: with first_guid still true and no login, GuidActivity opens. Once GuidActivity
        // has set first_guid to false, a logged-out user goes to LoginHomeActivity. A logged-in
        // user reaches HomeActivity in either case.
        if (SpUtils.getBoolean(this, "first_guid", true) && !UserZone.isLogin(this)){
            startActivity(Intent(this, GuidActivity::class.java))
        }else{
            if (!UserZone.isLogin(this)) {
                startActivity(Intent(this, LoginHomeActivity::class.java))
            }else{
                startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
            }
        }
        // Finished in every branch so that going back does not return to the splash.
        this.finish()
    }
}
