/*
 * Settings screen that reads three boolean preferences (ad, mute, remote-control version) from
 * SpUtils in onCreate, paints their switches and labels, and then wires click handlers in
 * setListen. Each handler flips the value, repaints it and writes it back under the same key. The
 * remote-version and language choices go through SelectCommonDialog. After a pick, they restart
 * HomeActivity in a cleared task and finish this screen. The cache size label is filled through a
 * posted runnable, both at start and after clearing. A "userId" string extra is required, or
 * onCreate throws.
 */
package com.welvetro.mindor.business.mine

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.home.HomeActivity
import com.welvetro.mindor.business.widget.ConfirmDialog
import com.welvetro.mindor.business.widget.SelectCommonDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.CommonCheck
import com.braderio.base.LocalManageUtil
import com.braderio.base.SPUtils
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.FileUtils
import com.braderio.utils.SpUtils
import kotlinx.android.synthetic.main.activity_audio_set.*

/**
 * 设置页面
 *
 * @property isNew Boolean 是否是新遥控器
 * @property isMute Boolean 是否静音
 * @property isAd Boolean 是否观看广告
 * @property userIdString String 用户ID
 * @property nowLang Int 当前语言
 * @property fileUtils FileUtils
 */
class AudioSettingActivity : TitleBarActivity() {
    // Mirrors the "rc_check" preference, where true means the new remote version, which is entry 0
    // in the version dialog.
    var isNew: Boolean = false
    private var isMute = false
    private var isAd = false
    private var userIdString = ""
    // Language code: 0 is Chinese, 1 is English, and 2 or any other value is system. The initial 2
    // is replaced in setListen by the stored value, whose default there is 0.
    private var nowLang = 2
    private var fileUtils: FileUtils = FileUtils()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_set)
        title = getString(R.string.settings)
        // The !! throws NullPointerException when the "userId" extra is absent.
        userIdString = intent.getStringExtra("userId")!!
        isMute = SpUtils.getBoolean(this, "audio_mute", false)
        // The ad flag defaults to true while mute and rc_check default to false, so with no stored
        // values only the ad switch starts on.
        isAd = SpUtils.getBoolean(this, "audio_ad", true)
        isNew = SpUtils.getBoolean(this, "rc_check", false)
        // btn_on marks a true flag and btn_off a false one; the click handlers below use the same
        // mapping.
        if (isAd) {
            tvAdd.setBackgroundResource(R.mipmap.btn_on)
        } else {
            tvAdd.setBackgroundResource(R.mipmap.btn_off)
        }
        if (isMute) {
            tvMute.setBackgroundResource(R.mipmap.btn_on)
        } else {
            tvMute.setBackgroundResource(R.mipmap.btn_off)
        }
        if (isNew) {
            tvRc.text = getString(R.string.rc_version_new)
        } else {
            tvRc.text = getString(R.string.rc_version_old)
        }
        setListen()
    }

    private fun setListen() {
        rlUserInfo.setOnClickListener {
            openActivity(UserActivity::class.java)
        }
        rlAd.setOnClickListener {
            // The new value is persisted immediately, so the next onCreate reads it back.
            isAd = !isAd
            if (isAd) {
                tvAdd.setBackgroundResource(R.mipmap.btn_on)
            } else {
                tvAdd.setBackgroundResource(R.mipmap.btn_off)
            }
            SpUtils.putBoolean(this, "audio_ad", isAd)
        }
        rlAudio.setOnClickListener {
            isMute = !isMute
            if (isMute) {
                tvMute.setBackgroundResource(R.mipmap.btn_on)
            } else {
                tvMute.setBackgroundResource(R.mipmap.btn_off)
            }
            SpUtils.putBoolean(this, "audio_mute", isMute)
        }
        rlAccount.setOnClickListener {
            openActivity(AccountSafeActivity::class.java)
        }
        rlPermission.setOnClickListener {
            goToSet()
        }
        // Shows the current size before any clearing; the cache handler calls this again
        // afterwards.
        getCacheSize()
        rlCache.setOnClickListener {
            // Clearing deletes cacheDir and also empties the "rebate_wifi" preference file (blankj
            // SPUtils, not the braderio SPUtils used for language), then refreshes the size label.
            fileUtils.delete(cacheDir)
            com.blankj.utilcode.util.SPUtils.getInstance("rebate_wifi").clear()
            getCacheSize()
            ToastUtils.showShort(R.string.clear_all)
        }
        rlRc.setOnClickListener {
            // Entries are added in a fixed order, new at index 0 and old at index 1, and the
            // callback depends on that order.
            val checks = ArrayList<CommonCheck>()
            val check1 = CommonCheck()
            check1.name = getString(R.string.rc_version_new)
            check1.check = isNew
            check1.value = 0
            checks.add(check1)
            val check2 = CommonCheck()
            check2.name = getString(R.string.rc_version_old)
            check2.check = !isNew
            check2.value = 1
            checks.add(check2)
            val dialogFragment = SelectCommonDialog.newInstance()
            dialogFragment.setTitle(getString(R.string.rc_version))
                    .setNeedBnt(false)
                    .setMultiMode(false)
                    .setSourceData(checks)
                    .setListen {
                        // The callback gets the selected positions. Picking the old version gives
                        // [1], so isNew becomes false and "rc_check" is stored as false.
                        isNew = it[0] == 0
                        SpUtils.putBoolean(this, "rc_check", isNew)
                        if (isNew) {
                            tvRc.text = getString(R.string.rc_version_new)
                        } else {
                            tvRc.text = getString(R.string.rc_version_old)
                        }
                        // NEW_TASK together with CLEAR_TASK removes every activity in the current
                        // task and starts HomeActivity fresh; finish() also ends this instance.
                        this.startActivity(Intent(this, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                        this.finish()
                    }
                    .show(supportFragmentManager, "")
        }
        nowLang = SPUtils.get(this, LocalManageUtil.SP_LANGUAGE, 0) as Int
        // Code 2 and any unknown code both show the system label.
        when (nowLang) {
            0 -> {
                tvLang.text = getString(R.string.chinese)
            }
            1 -> {
                tvLang.text = getString(R.string.english)
            }
            2 -> {
                tvLang.text = getString(R.string.lang_system)
            }
            else -> {
                tvLang.text = getString(R.string.lang_system)
            }
        }
        rlLanguage.setOnClickListener {
            setLan()
        }
        tvLoginOut.setOnClickListener {
            // Nothing happens unless the dialog reports true. Then the user data is deleted, both
            // first-run flags are set back to true, and the login screen is opened before this
            // screen finishes.
            ConfirmDialog.newInstance().setTitle(getString(R.string.logout)).setListen {
                if (it) {
                    UserZone.delete(this)
                    SpUtils.putBoolean(this, "first_guid_net", true)
                    SpUtils.putBoolean(this, "first_start", true)
                    UserZone.goToLogin(this)
                    this.finish()
                }
            }.show(supportFragmentManager, "")
        }
    }

    private fun getCacheSize() {
        // post defers the read until the TextView's message queue runs, which is still the main
        // thread.
        tvCache.post {
            tvCache.text = fileUtils.getFilesSize(cacheDir.path)
        }
    }

    /**
     * 修改语言
     */
    private fun setLan() {
        // List positions differ from language codes: position 0 is system (code 2), position 1 is
        // Chinese (0) and position 2 is English (1). Each check flag compares against the code,
        // not the position.
        val checks = ArrayList<CommonCheck>()
        val check1 = CommonCheck()
        check1.name = getString(R.string.lang_system)
        check1.check = (nowLang == 2)
        check1.value = 2
        checks.add(check1)
        val check2 = CommonCheck()
        check2.name = getString(R.string.chinese)
        check2.check = (nowLang == 0)
        check2.value = 0
        checks.add(check2)
        val check3 = CommonCheck()
        check3.name = getString(R.string.english)
        check3.check = (nowLang == 1)
        check3.value = 1
        checks.add(check3)
        val dialogFragment = SelectCommonDialog.newInstance()
        dialogFragment.setTitle(getString(R.string.multi_language))
                .setNeedBnt(false)
                .setMultiMode(false)
                .setSourceData(checks)
                .setListen {
                    // Maps the position back to a code. Picking English gives [2], so code 1 is
                    // saved, and code 1 is shown as English when the screen is next built.
                    if (it[0] == 0) {
                        LocalManageUtil.saveSelectLanguage(this, 2)
                    } else if (it[0] == 1) {
                        LocalManageUtil.saveSelectLanguage(this, 0)
                    } else if (it[0] == 2) {
                        LocalManageUtil.saveSelectLanguage(this, 1)
                    }
                    // The label is taken from the same list by position, so it matches the entry
                    // the user picked.
                    tvLang.text = checks[it[0]].name
                    this.startActivity(Intent(this, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    this.finish()
                }
                .show(supportFragmentManager, "")
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with the saved locale so this screen's resources load in the
        // chosen language. The restart after a language change rebuilds activities through the
        // same path.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase))
    }

    /**
     * 跳转设置页面
     */
    private fun goToSet() {
        val intent = Intent()
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // On API 9 and above, the app-details page for this package is opened through a
            // "package:" URI. The other branch targets the old Settings component by class name
            // and passes the package as an extra.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", packageName, null)
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.action = Intent.ACTION_VIEW
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
            }
            startActivity(intent)
        } catch (e: Exception) {
            // Any exception from building or starting the intent, such as no matching activity,
            // falls back to the general settings screen.
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }
}
