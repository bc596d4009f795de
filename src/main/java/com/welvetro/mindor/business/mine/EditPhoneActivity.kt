/*
 * Lets the user bind or replace the phone number on their stored account once an SMS code is
 * confirmed. The send button starts a countdown and asks SMSSDK for a code, and the confirm button
 * submits the typed code. SMSSDK reports each result through eventHandler, which repackages it as
 * a Message for handler, where the UI reacts. A completed submission leads to changPhone, which
 * sends the edited user through UserViewModel and stores the returned user in UserZone. The SMS
 * handler is registered in onCreate and unregistered in onDestroy, and every onResume refreshes
 * the title and current-number row.
 */
package com.welvetro.mindor.business.mine

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.ViewModelProviders

import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK

import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.UserViewModel
import com.welvetro.mindor.business.widget.CountDown
import com.welvetro.mindor.business.widget.TipBtnDialog
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.common.UserZone
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.RegexUtils

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_edit_phone.*

import org.greenrobot.eventbus.EventBus

class EditPhoneActivity: TitleBarActivity() {
    private lateinit var viewModel: UserViewModel
    private lateinit var count: CountDown

    /**
     * Created during construction with no explicit Looper, so it binds to the thread building the
     * Activity. what holds the SMSSDK event and arg1 its result, as packed by eventHandler. A
     * successful submit is the only path into changPhone.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what) {
                SMSSDK.EVENT_GET_VERIFICATION_CODE -> {
                    if (msg.arg1 == SMSSDK.RESULT_COMPLETE) {
                        ToastUtils.showShort(getString(R.string.get_sms_success))
                    } else {
                        ToastUtils.showShort(getString(R.string.get_sms_failed))
                    }
                }
                SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE -> {
                    if (msg.arg1 == SMSSDK.RESULT_COMPLETE) {
                        changPhone()
                    } else {
                        ToastUtils.showShort(getString(R.string.sms_code_error))
                    }
                }
                // Any event value not matched here is ignored.
                0 -> {
                    ToastUtils.showShort(getString(R.string.sms_code_error))
                }
            }
        }
    }

    private val eventHandler: EventHandler = object : EventHandler() {
        // Only forwards event and result to handler, which does all view work; data is dropped.
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            val msg = Message.obtain()
            msg.what = event
            msg.arg1 = result
            handler.sendMessage(msg)
            println("result$result")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_phone)
        SMSSDK.registerEventHandler(eventHandler)
        viewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        // Started on each valid send request and cancelled in onDestroy.
        count = CountDown(60000, 1000, btn_send_activity_edit_phone)
        setListen()
    }

    private fun setListen() {
        btn_phone_activity_edit_phone.setOnClickListener {
            val phone = et_phone_activity_edit_phone.text.toString()
            val code = et_code_activity_edit_phone.text.toString()
            if (!RegexUtils.isMobileNO(phone)) {
                ToastUtils.showShort(getString(R.string.please_input_correct_phone))
            } else {
                // Only the phone format is checked here, so an empty code still goes to SMSSDK;
                // the answer arrives later through handler.
                SMSSDK.submitVerificationCode("86", phone, code)
            }
        }
        btn_send_activity_edit_phone.setOnClickListener {
            val phone = et_phone_activity_edit_phone.text.toString()
            if (!RegexUtils.isMobileNO(phone)) {
                ToastUtils.showShort(getString(R.string.please_input_correct_phone))
            } else {
                // Started before the request is made, so the countdown runs even if SMSSDK later
                // reports failure.
                count.start()
                SMSSDK.getVerificationCode("4127757", "86", phone)
            }
        }
    }

    /**
     * Re-reads both fields instead of reusing the submitted values, so whatever is in them when
     * verification completes is what gets saved. Checks run in order (empty phone, bad format,
     * empty code) and the first failure shows its toast and stops.
     */
    private fun changPhone() {
        UserZone.getUserId(this)
        val phone = et_phone_activity_edit_phone.text.toString()
        val code = et_code_activity_edit_phone.text.toString()

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(getString(R.string.phone_must_not_empty))
        } else if (!RegexUtils.isMobileNO(phone)) {
            ToastUtils.showShort(getString(R.string.phone_number_error))
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(getString(R.string.code_must_not_be_empty))
        } else {
            loadingAniDialog()
            val user = UserZone.getUser(this)
            // When UserZone returns no user the assignment is skipped and that null goes to
            // updateUser as is.
            user?.phone = phone
            viewModel.updateUser(user).autoDispose(this).sub(
                Consumer {
                    dismissAniDialog()
                    // The returned user replaces the local copy; the screen closes only when the
                    // dialog's button is pressed.
                    UserZone.save(this, it)
                    TipBtnDialog.newInstance()
                        .setListen {
                            finish()
                        }
                        .setIcon(R.drawable.ic_me_done)
                        .setTitle("绑定成功！")
                        .setBtn("知道了")
                        .show(supportFragmentManager, "")
                }, Consumer {
                    // On failure only the loading dialog closes, leaving the page open for another
                    // try.
                    dismissAniDialog()
                })

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so the display follows whatever phone is currently stored.
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        SMSSDK.unregisterEventHandler(eventHandler)
        count.cancel()
    }

    private fun initView() {
        val phone = UserZone.getPhone(this)
        // With no stored phone the current-number row is hidden and the bind title used; otherwise
        // the number is shown with the change title.
        if (TextUtils.isEmpty(phone)) {
            rl_phone_activity_edit_phone.visibility = View.GONE
            setTitle("绑定手机号")
        } else {
            rl_phone_activity_edit_phone.visibility = View.VISIBLE
            tv_current_activity_edit_phone.text = String.format(getString(R.string.current_phone, phone))
            setTitle("更换手机号")
        }
    }
}
