/*
 * Shows a hotel staff login screen that checks the agreement checkbox and a non-empty name and
 * password, then posts the credentials as JSON. On a 200 response it saves the returned user and
 * opens HotelRoomActivity. onCreate registers with EventBus and onDestroy unregisters, so a posted
 * UserInfo event closes the screen through loginSuccess. The visibility checkbox switches the
 * password field between plain text and asterisk masking.
 */
package com.welvetro.mindor.business.hotel

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.hotel.bean.HotelUserWrapper
import com.welvetro.mindor.business.hotel.bean.LoginWrapper
import com.welvetro.mindor.business.widget.AsteriskPasswordTransformationMethod
import com.welvetro.mindor.business.widget.CommonBtnDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.UserInfo
import com.utils.JsonCallback
import com.braderio.base.Toaster
import com.braderio.base.components.BaseActivity
import kotlinx.android.synthetic.main.activity_hotel_login.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HotelLoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_login)
        EventBus.getDefault().register(this)
        initView()
        setListen()
    }

    private fun setListen() {
        iv_back_activity_login.setOnClickListener {
            finish()
        }
        btn_login_activity_login.setOnClickListener {
            login()
        }
        tv_rule_activity_login.setOnClickListener {
            // The dialog's result sets the agreement checkbox, which login requires before it
            // sends anything.
            CommonBtnDialog.newInstance().setListen {
                cb_activity_login.isChecked = it
            }
                .show(supportFragmentManager, "")
        }
        cb_visit.setOnCheckedChangeListener { buttonView, isChecked ->
            println("这是啥玩意 $isChecked")
            if (isChecked) {
                et_pwd_activity_login.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_pwd_activity_login.transformationMethod = AsteriskPasswordTransformationMethod()
            }
            // Changing the transformation method can reset the caret, so it is moved back to the
            // end of the text.
            et_pwd_activity_login.setSelection(et_pwd_activity_login.text.length)
        }
        // Setting true then false forces the listener to run, so the password starts masked with
        // asterisks even when the checkbox began unchecked.
        cb_visit.isChecked = true
        cb_visit.isChecked = false
    }

    private fun login() {
        if (!cb_activity_login.isChecked) {
            Toaster.show(getString(R.string.agree_privacy))
            return
        }
        val name = et_name_activity_login.text.toString()
        val password = et_pwd_activity_login.text.toString()
        if (TextUtils.isEmpty(name
            )
        ) {
            Toaster.show(getString(R.string.user_name_must_not_empty))
            return
        }
        if (TextUtils.isEmpty(password
            )
        ) {
            Toaster.show(getString(R.string.pwd_must_not_empty))
            return
        }

        // The loading dialog opened here is dismissed in every branch of both callbacks below.
        loadingWithDialog(getString(R.string.login_in))

        var userLogin = LoginWrapper()

        // The tenant id is fixed, so only the name and password change between logins.
        userLogin.tenantId = "100200"
        // Input of exactly 11 characters is sent as phone and any other length as account, so
        // "13800000000" becomes phone and "frontdesk" becomes account.
        if (name.length == 11)
            userLogin.phone = name
        else
            userLogin.account = name
        userLogin.password = password

        val json: String = Gson().toJson(userLogin)
        OkGo.post<HotelUserWrapper>("https://hotel-service.example:6661/api/auth/login")
            .upJson(json)
            .execute(object : JsonCallback<HotelUserWrapper>() {
                override fun onSuccess(response: Response<HotelUserWrapper>?) {
                    response?.body()?.let {
                        // Code 200 saves the user and leaves the screen. A null code or a null
                        // body shows a generic failure, and any other code shows the server's msg.
                        when (it.code) {
                            200 -> {
                                dismissLoadingDialog()
                                UserZone.saveHotelUser(this@HotelLoginActivity, it.data)
                                openActivity(HotelRoomActivity::class.java)
                                finish()
                            }
                            null -> {
                                dismissLoadingDialog()
                                Toaster.show("登录失败")
                            }
                            else -> {
                                dismissLoadingDialog()
                                ToastUtils.showShort(it.msg)
                            }
                        }
                    } ?: run {
                        dismissLoadingDialog()
                        Toaster.show("登录失败")
                    }
                }

                // Network or parse failures show a network-unavailable message and close the
                // loading dialog.
                override fun onError(response: Response<HotelUserWrapper>?) {
                    super.onError(response)
                    Toaster.show("网络不可用")
                    dismissLoadingDialog()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any UserInfo event posted on the default bus closes this screen, whatever the user data
     * holds.
     */
    @Subscribe
    fun loginSuccess(userInfo: UserInfo) {
        finish()
    }

    private fun initView() {
    }

}
