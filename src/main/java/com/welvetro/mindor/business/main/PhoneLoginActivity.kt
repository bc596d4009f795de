/*
 * tvSend checks the phone format, starts the 60-second countdown on the button and asks SMSSDK to
 * send a code. btnLogin shows a loading dialog and submits the typed code. SMSSDK reports both
 * results to eh, which forwards them to handler so they are dealt with on the main looper. A
 * confirmed code leads to login(), which signs in through UserViewModel, saves and broadcasts the
 * user and opens home. eh is registered in onCreate and removed in onDestroy.
 */
package com.welvetro.mindor.business.main

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModelProviders
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.SmsCountDown
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.RegexUtils
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_phone_login.*
import org.greenrobot.eventbus.EventBus

/**
 * SMS-code login: the code is checked with SMSSDK, then the back end logs the phone in.
 */
class PhoneLoginActivity : TitleBarActivity() {
    private lateinit var viewModel: UserViewModel
    private lateinit var count: SmsCountDown

    /**
     * Each message carries the SMSSDK event in what and its result in arg1; only RESULT_COMPLETE
     * counts as success. A failed submit must close the loading dialog here, because login() is
     * never reached. Returning true marks the message handled.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        val ok = msg.arg1 == SMSSDK.RESULT_COMPLETE
        when (msg.what) {
            SMSSDK.EVENT_GET_VERIFICATION_CODE ->
                ToastUtils.showShort(if (ok) R.string.get_sms_success else R.string.get_sms_failed)
            SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE -> if (ok) login() else {
                dismissLoadingDialog()
                ToastUtils.showShort(R.string.sms_code_error)
            }
        }
        true
    }

    private val eh = object : EventHandler() {
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            // Packs event and result into a Message and drops data, moving the callback onto the
            // main looper before any toast or view call.
            handler.obtainMessage(event, result, 0).sendToTarget()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_login)
        title = getString(R.string.screens_phone_login)
        viewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        count = SmsCountDown(60000, 1000, tvSend)
        SMSSDK.registerEventHandler(eh)
        tvSend.setOnClickListener {
            if (!RegexUtils.isMobileNO(phone())) {
                ToastUtils.showShort(R.string.please_input_correct_phone)
            } else {
                // The countdown starts as soon as the request is sent, whatever its outcome.
                count.start()
                SMSSDK.getVerificationCode("SMS_TEMPLATE_ID", "86", phone())
            }
        }
        btnLogin.setOnClickListener {
            loadingWithDialog(getString(R.string.login_in))
            SMSSDK.submitVerificationCode("86", phone(), etCode.text.toString())
        }
    }

    private fun phone() = etPhone.text.toString()

    private fun login() {
        // The phone and code fields are read again here. The loading dialog from btnLogin stays up
        // until one of the two consumers closes it.
        viewModel.loginWithCode(phone(), etCode.text.toString())
            .autoDispose(this)
            .sub(Consumer {
                dismissLoadingDialog()
                UserZone.save(this, it.data)
                EventBus.getDefault().post(it.data)
                UserZone.goToHome(this)
                finish()
            }, Consumer { dismissLoadingDialog() })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops SMSSDK from calling eh for this finished screen, and cancelling the
        // countdown stops it ticking on tvSend.
        SMSSDK.unregisterEventHandler(eh)
        count.cancel()
    }
}
