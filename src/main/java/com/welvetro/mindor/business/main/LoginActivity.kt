/*
 * Login screen that signs the user in with a user name and password, or through QQ or WeChat via
 * the UMShareAPI SDK. Every path is gated on the agreement checkbox. The third-party paths fetch
 * the platform profile and pass it to viewModel.loginThird. On success they save the user, post it
 * on EventBus, open home and finish. The activity stays registered on the default EventBus from
 * onCreate to onDestroy, so a UserInfo posted elsewhere also closes it through loginSuccess.
 * Platform auth results reach the SDK only because onActivityResult forwards them.
 */
package com.welvetro.mindor.business.main

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.welvetro.mindor.business.mine.ForgetPwdActivity
import com.welvetro.mindor.business.widget.AsteriskPasswordTransformationMethod
import com.welvetro.mindor.business.widget.CommonBtnDialog
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.UserInfo
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import com.braderio.base.components.BaseActivity
import com.braderio.utils.AppUtils

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LoginActivity : BaseActivity() {


    /**
     * Assigned in onCreate before any listener can fire, so the click handlers never see it
     * uninitialized.
     */
    private lateinit var viewModel: UserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Paired with the unregister in onDestroy; registration must precede any post meant to
        // reach loginSuccess.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        initView()
        // Runs after viewModel is set, because the login handlers it installs call into the view
        // model.
        setListen()
    }

    private fun setListen() {
        //返回
        iv_back_activity_login.setOnClickListener {
            finish()
        }
        //忘记密码
        tv_lose_pwd_activity_login.setOnClickListener {
            openActivity(ForgetPwdActivity::class.java)
        }
        //快速登录
        btn_phone_activity_login.setOnClickListener {
            startActivity(Intent(this@LoginActivity, PhoneLoginActivity::class.java))
            // Finishing here keeps this screen out of the back stack behind the phone login
            // screen.
            finish()
        }
        //登录
        btn_login_activity_login.setOnClickListener {
            login()
        }
        //微信
        btn_wechat_activity_login.setOnClickListener {
            loginWithWechat()
        }
        //qq
        btn_qq_activity_login.setOnClickListener {
            loginWithQQ()
        }
        //协议
        tv_rule_activity_login.setOnClickListener {
            // The dialog's callback writes its boolean straight into the agreement checkbox that
            // all three login paths check.
            CommonBtnDialog.newInstance()
                .setListen {
                    cb_activity_login.isChecked = it
                }.show(supportFragmentManager, "")
        }
        // Checked shows the password as plain text; unchecked masks it with the asterisk
        // transformation.
        cb_visit.setOnCheckedChangeListener { buttonView, isChecked ->
            println("这是啥玩意 $isChecked")
            if (isChecked) {
                et_pwd_activity_login.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                et_pwd_activity_login.transformationMethod =
                    AsteriskPasswordTransformationMethod()
            }
            // Swapping the transformation method resets the cursor, so it is moved back to the end
            // of the text.
            et_pwd_activity_login.setSelection(et_pwd_activity_login.text.length)
        }
        // Setting true then false forces a real state change whatever the initial state, so the
        // listener runs and the field starts masked.
        cb_visit.isChecked = true
        cb_visit.isChecked = false
    }

    /**
     * qq登录
     */
    private fun loginWithQQ() {
        // The install check comes before the agreement check, so a missing QQ app is reported
        // first.
        if (AppUtils.getPackageInfo(this, "com.tencent.mobileqq") == null) {
            ToastUtils.showShort(R.string.tip_please_install_qq)
            return
        }
        if (!cb_activity_login.isChecked) {
            ToastUtils.showShort(getString(R.string.agree_privacy))
            return
        }
        // The SDK is initialized only after both checks pass and before any UMShareAPI call.
        App.getInstance().initSdk()
        loadingWithDialog(getString(R.string.login_in))
        // The share config is applied on every attempt, before getPlatformInfo is called.
        UMShareConfig().run {
            isNeedAuthOnGetUserInfo(true)
            UMShareAPI.get(this@LoginActivity).setShareConfig(this)
        }
        UMShareAPI.get(this@LoginActivity)
            .getPlatformInfo(this@LoginActivity, SHARE_MEDIA.QQ, object : UMAuthListener {
                override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                    ToastUtils.showShort(R.string.login_failed)
                    dismissLoadingDialog()
                }

                override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                    dismissLoadingDialog()
                    ToastUtils.showShort(R.string.login_failed)
                }

                override fun onComplete(
                    platform: SHARE_MEDIA,
                    action: Int,
                    data: MutableMap<String, String>
                ) {
                    println("第三方登陆${data.keys}")
                    // getValue throws if a key is absent, so the profile map must contain openid,
                    // name, gender and iconurl.
                    var uid = data.getValue("openid")
                    val name = data.getValue("name")
                    // Only the exact value "男" maps to "0"; anything else, for example "女" or an
                    // empty string, maps to "1".
                    val gender = if (data.getValue("gender").equals("男")) {
                        "0"
                    } else {
                        "1"
                    }
                    val iconurl = data.getValue("iconurl")
                    // Empty strings fill the parameters this flow does not supply; the WeChat call
                    // passes the same values plus unionid.
                    viewModel.loginThird(uid, name, gender, "", "", iconurl, "")
                        .autoDispose(this@LoginActivity)
                        .subscribe(Consumer {
                            UserZone.save(this@LoginActivity, it.data)
                            // The saved user is posted to every matching subscriber; if it is a
                            // UserInfo, this activity's own loginSuccess also receives it.
                            EventBus.getDefault().post(it.data)
                            dismissLoadingDialog()
                            UserZone.goToHome(this@LoginActivity)
                            finish()
                        }, Consumer {
                            ToastUtils.showShort(R.string.login_failed)
                            dismissLoadingDialog()
                        })
                }

                // Nothing is needed here, because the loading dialog was shown before the request
                // started.
                override fun onStart(platform: SHARE_MEDIA) {

                }
            })
    }

    /**
     * 微信登录
     */
    private fun loginWithWechat() {
        if (AppUtils.getPackageInfo(this, "com.tencent.mm") == null) {
            ToastUtils.showShort(R.string.tip_please_install_wechat)
            return
        }
        if (!cb_activity_login.isChecked) {
            ToastUtils.showShort(getString(R.string.agree_privacy))
            return
        }
        App.getInstance().initSdk()
        loadingWithDialog(getString(R.string.login_in))
        UMShareConfig().run {
            isNeedAuthOnGetUserInfo(true)
            UMShareAPI.get(this@LoginActivity).setShareConfig(this)
        }
        UMShareAPI.get(this@LoginActivity)
            .getPlatformInfo(this@LoginActivity, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                    ToastUtils.showShort(R.string.login_failed)
                    dismissLoadingDialog()
                }

                override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                    ToastUtils.showShort(R.string.login_failed)
                    dismissLoadingDialog()
                }

                override fun onComplete(
                    platform: SHARE_MEDIA,
                    action: Int,
                    data: MutableMap<String, String>
                ) {
                    println("第三方登陆${data.keys}")
                    var uid = data.getValue("openid")
                    val name = data.getValue("name")
                    val gender = if (data.getValue("gender").equals("男")) {
                        "0"
                    } else {
                        "1"
                    }
                    // Only the WeChat flow reads unionid, and getValue also makes it a required
                    // key.
                    val uniuid = data.getValue("unionid")
                    val iconurl = data.getValue("iconurl")
                    viewModel.loginThird(uid, name, gender, "", "", iconurl, "", uniuid)
                        .autoDispose(this@LoginActivity)
                        .subscribe(Consumer {
                            UserZone.save(this@LoginActivity, it.data)
                            EventBus.getDefault().post(it.data)
                            dismissLoadingDialog()
                            UserZone.goToHome(this@LoginActivity)
                            finish()
                        }, Consumer {
                            ToastUtils.showShort(R.string.login_failed)
                            dismissLoadingDialog()
                        })
                }

                override fun onStart(platform: SHARE_MEDIA) {

                }
            })
    }

    /**
     * 登录
     */
    private fun login() {
        // Unlike the third-party paths, the agreement is checked first here, before any field is
        // read.
        if (!cb_activity_login.isChecked) {
            ToastUtils.showShort(getString(R.string.agree_privacy))
            return
        }
        val name = et_name_activity_login.text.toString()
        val pwd = et_pwd_activity_login.text.toString()

        // isEmpty rejects only zero-length text; a name made only of spaces still passes.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(getString(R.string.user_name_must_not_empty))
            return
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showShort(getString(R.string.pwd_must_not_empty))
            return
        }
        loadingWithDialog(getString(R.string.login_in))
        viewModel.loginWithPhonePwd(name, pwd)
            .autoDispose(this)
            .sub(Consumer {
                // The dialog is dismissed before the branch, so it closes on both a 200 and a
                // rejected login.
                dismissLoadingDialog()
                // Only code 200 counts as success; other codes show the server's message and keep
                // the screen open. This path posts no EventBus event.
                if (it.code == 200) {
                    UserZone.save(this, it.data)
                    UserZone.goToHome(this)
                    finish()
                } else {
                    ToastUtils.showShort(it.message)
                }
            }, Consumer {
                // Any error from the stream is reported as the network being unavailable.
                ToastUtils.showShort("网络不可用")
                dismissLoadingDialog()
            })
    }

    private fun initView() {
    }

    //获取第三方登录信息
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarding the result lets UMShareAPI complete the QQ or WeChat auth and call the
        // listeners above.
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops loginSuccess from being called on a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any UserInfo posted on the default bus while this screen is registered closes it.
     */
    @Subscribe
    fun loginSuccess(userInfo: UserInfo) {
        finish()
    }
}
