/*
 * Confirms account deletion with an SMS code sent to the bound phone, then asks the server to
 * delete the user. onCreate leaves at once when no phone is stored; otherwise it registers the
 * SMSSDK event handler, disables submit and requests the first code itself. SMSSDK callbacks are
 * repackaged as Messages for handler, where a confirmed code leads to logOut. A successful delete
 * resets two first-run flags, clears the stored user and returns to login.
 */
package com.welvetro.mindor.business.mine

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.blankj.utilcode.util.ToastUtils
import com.hjq.shape.view.ShapeTextView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.SmsCountDown
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.BaseWrapper
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.RegexUtils
import com.braderio.utils.SpUtils

class DestroyVerifyActivity : TitleBarActivity() {

    /**
     * Built with 60000, 1000 and the send label; started on every send tap.
     */
    private lateinit var count: SmsCountDown
    /**
     * Read once in onCreate; it is both the number codes are sent to and the one they are checked
     * against.
     */
    private var sendPhone = ""


    /**
     * Created on the thread that builds the activity, so SMSSDK results forwarded by eh are
     * handled there and may touch views.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // what carries the SMSSDK event and arg1 its result.
            when (msg.what) {
                SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE -> {
                    // Only a completed check moves on to the delete request, keeping the loading
                    // dialog up; a failure closes it and reports a wrong code.
                    if (msg.arg1 == SMSSDK.RESULT_COMPLETE) {
                        logOut()
                    } else {
                        dismissAniDialog()
                        ToastUtils.showShort(getString(R.string.sms_code_error))
                    }
                }
                SMSSDK.EVENT_GET_VERIFICATION_CODE -> {
                    dismissAniDialog()
                    // The loading dialog from the send tap closes in both outcomes; the tip shows
                    // success with the phone number or a failure message.
                    if (msg.arg1 == SMSSDK.RESULT_COMPLETE) {
                        findViewById<TextView>(R.id.tvTip1)
                                .setText("${getString(R.string.send_sms_success)}$sendPhone")
                    } else {
                        findViewById<TextView>(R.id.tvTip1)
                                .setText(getString(R.string.get_sms_failed))
                    }
                }
                0 -> {
                    ToastUtils.showShort(getString(R.string.sms_code_error))
                }
                else -> {

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_sms)
        setTitle(getString(R.string.login_destroy))

        sendPhone = UserZone.getPhone(this)
        if (TextUtils.isEmpty(sendPhone)) {
            ToastUtils.showShort(R.string.un_bind_phone)
            finish()
            return
        }
        // Paired with the unregister in onDestroy so the SDK stops holding this activity's
        // handler.
        SMSSDK.registerEventHandler(eh)
        count = SmsCountDown(60000, 1000, findViewById(R.id.tvSend))

        setTitle("")
        // Submit stays disabled until the code field holds exactly four characters.
        findViewById<ShapeTextView>(R.id.btnNext)
                .isClickable = false
        findViewById<ShapeTextView>(R.id.btnNext)
                .text = getString(R.string.destroy_account)
        setListen()
    }

    override fun onDestroy() {
        super.onDestroy()
        SMSSDK.unregisterEventHandler(eh)
    }

    /**
     * Only copies event into what and result into arg1 and posts them to handler, which does the
     * view work; data is not used.
     */
    private val eh = object : EventHandler() {
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            val msg = Message.obtain()
            msg.what = event
            msg.arg1 = result
            handler.sendMessage(msg)
            println("result$result")
        }
    }

    private fun setListen() {
        findViewById<TextView>(R.id.tvClear).visibility = View.GONE
        findViewById<EditText>(R.id.etCode)
                .addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Exactly four characters enable submit and the stronger blue; three or
                        // five disable it and switch to the pale shade.
                        val color = if (!TextUtils.isEmpty(s) && s?.length == 4) {
                            findViewById<ShapeTextView>(R.id.btnNext)
                                    .isClickable = true
                            Color.parseColor("#0091ff")
                        } else {
                            findViewById<ShapeTextView>(R.id.btnNext)
                                    .isClickable = false
                            Color.parseColor("#99d3ff")
                        }
                        if (TextUtils.isEmpty(s)) {
                            findViewById<TextView>(R.id.tvClear)
                                    .visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tvClear)
                                    .visibility = View.VISIBLE
                        }
                        findViewById<ShapeTextView>(R.id.btnNext)
                                .shapeDrawableBuilder
                                .setSolidColor(color)
                                .intoBackground()
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }
                })

        findViewById<TextView>(R.id.tvSend)
                .setOnClickListener {
                    // A number failing the mobile pattern closes the screen instead of sending.
                    if (!RegexUtils.isMobileNO(sendPhone)) {
                        ToastUtils.showShort(getString(R.string.please_input_correct_phone))
                        finish()
                        return@setOnClickListener
                    }
                    loadingAniDialog()
                    count.start()
                    SMSSDK.getVerificationCode("4127757", "86", sendPhone)
                }

        findViewById<ShapeTextView>(R.id.btnNext)
                .setOnClickListener {
                    loadingAniDialog()
                    // Sends the typed text as is; the button is clickable only at four characters,
                    // and the result returns as EVENT_SUBMIT_VERIFICATION_CODE.
                    SMSSDK.submitVerificationCode("86",
                            sendPhone,
                            findViewById<EditText>(R.id.etCode).text.toString())
                }

        findViewById<TextView>(R.id.tvClear)
                .setOnClickListener {
                    findViewById<EditText>(R.id.etCode)
                            .setText(null)
                }
        // Sends the first code as soon as the listeners are attached, so opening the screen
        // requests an SMS without a tap.
        findViewById<TextView>(R.id.tvSend).performClick()
    }

    // 登出
    private fun logOut() {
        loadingAniDialog()
        // Sends a DELETE with the stored user id as the userId parameter and handles the reply in
        // onSuccess.
        OkGo
            .delete<BaseWrapper>("https://prod.service.example/api/app/com/logoutAppUser")
            .params("userId", UserZone.getUserId(this))
            .execute(object : JsonCallback<BaseWrapper>() {
                override fun onSuccess(response: Response<BaseWrapper>?) {
                    try {
                        dismissAniDialog()
                        // The server message is shown for every reply, success or not.
                        ToastUtils.showShort(response?.body()?.message)
                        // Only code 200 clears local state; other codes leave the user logged in
                        // on this screen.
                        if (response?.body()?.code == 200) {
                            // Both first-run flags are set back to true, then the stored user is
                            // deleted and login opens.
                            SpUtils.putBoolean(this@DestroyVerifyActivity, "first_guid_net", true)
                            SpUtils.putBoolean(this@DestroyVerifyActivity, "first_start", true)
                            UserZone.delete(this@DestroyVerifyActivity)
                            UserZone.goToLogin(this@DestroyVerifyActivity)
                            finish()
                        }
                    } catch (e: Exception) {

                    }
                }
            })
    }
}
