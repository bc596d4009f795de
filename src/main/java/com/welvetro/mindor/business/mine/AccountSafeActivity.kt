/*
 * Account-and-security screen that reloads the user profile on every resume. It caches the profile
 * through UserZone.save and keeps the phone and third-party id in fields that the labels and click
 * handlers read. The account row branches on the phone field, while the password row branches on
 * UserZone.getPhone. Logout asks for confirmation first, then clears the stored user, sets two
 * first-run flags to true and opens login.
 */
package com.welvetro.mindor.business.mine

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.ConfirmDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.UserWrapper
import com.utils.JsonCallback
import com.utils.StringTool
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.SpUtils

class AccountSafeActivity : TitleBarActivity() {

    /**
     * Null until the first successful load, so a tap on the account row before then is handled as
     * an unbound phone.
     */
    private var phone: String? = null
    private var thirdId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_safe)
        setTitle(getString(R.string.account_safe))

        findViewById<RelativeLayout>(R.id.rlAccount).setOnClickListener {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showShort(R.string.un_bind_phone)
                openActivity(InputPhoneActivity::class.java)
            } else {
                openActivity(BindPhoneActivity::class.java)
            }
        }

        findViewById<TextView>(R.id.tvLoginOut).setOnClickListener {
            ConfirmDialog
                .newInstance()
                .setTitle(getString(R.string.logout))
                .setListen {
                    // The listener's flag is true only when the dialog is confirmed; any other
                    // answer leaves the session untouched.
                    if (it) {
                        UserZone.delete(this@AccountSafeActivity)
                        SpUtils.putBoolean(this@AccountSafeActivity, "first_guid_net", true)
                        SpUtils.putBoolean(this@AccountSafeActivity, "first_start", true)
                        UserZone.goToLogin(this@AccountSafeActivity)
                        // Finishing after starting login keeps this screen from remaining on the
                        // back stack.
                        finish()
                    }
                }
                .show(supportFragmentManager, "")
        }

        findViewById<RelativeLayout>(R.id.rlDestroy).setOnClickListener {
            openActivity(DestroyAccountActivity::class.java)
        }

        findViewById<RelativeLayout>(R.id.rlPwd).setOnClickListener {

            // Reads the cached profile that getUserMsg saves, not the phone field.
            if (TextUtils.isEmpty(
                    UserZone.getPhone(
                        this
                    )
                )
            ) {
                ToastUtils.showShort(R.string.un_bind_phone)
                openActivity(InputPhoneActivity::class.java)
            } else {
                openActivity(ChangePwdTipActivity::class.java)
            }
        }


    }

    override fun onResume() {
        super.onResume()

        // Refetching on each resume lets changes made on screens opened from here show on return.
        getUserMsg()
    }

    private fun getUserMsg() {
        OkGo.get<UserWrapper>("https://api.smarthome.example/api/home/user/loadInfo")
            .params("userId", UserZone.getUserId(this))
            .execute(object : JsonCallback<UserWrapper>() {

                override fun onSuccess(response: Response<UserWrapper>?) {

                    Log.e("getInfo", "getNum_onSuccess" + response?.body())
                    try {
                        // Only a body with code 200 is applied; any other reply leaves the fields
                        // and labels as they were.
                        if (response?.body() != null && response.body().code == 200) {
                            UserZone.save(this@AccountSafeActivity, response.body().data)

                            this@AccountSafeActivity.phone = response.body().data.phone
                            this@AccountSafeActivity.thirdId = response.body().data.thirdPartyId
                            // An empty phone shows the bind prompt; otherwise
                            // StringTool.maskPhoneNumber formats the number.
                            findViewById<TextView>(R.id.tvPhone).text =
                                if (TextUtils.isEmpty(this@AccountSafeActivity.phone)) getString(R.string.please_bind_phone) else StringTool.maskPhoneNumber(this@AccountSafeActivity.phone)
                            findViewById<TextView>(R.id.tvThirdId).text =
                                if (TextUtils.isEmpty(this@AccountSafeActivity.thirdId)) getString(
                                    R.string.please_bind_third
                                ) else getString(R.string.is_bind)
                        }
                    } catch (e: Exception) {
                        // Failures are only logged, and the previous label text stays on screen.
                        Log.d("getInfo", "error: $e")
                    }
                }
            })
    }
}
