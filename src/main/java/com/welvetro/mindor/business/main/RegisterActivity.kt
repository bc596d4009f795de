/*
 * Runs phone-number sign-up: the user requests an SMS code, types it with a password twice, and
 * the code is verified before the account is created. SMSSDK events reach eventHandler, which
 * forwards event and result to handler. Tapping register checks the passwords and phone, then
 * submits the code. Only a completed submit calls register(), which checks again and asks
 * UserViewModel to create the account. On success the user is saved, posted on EventBus and the
 * phone login screen opened. Both SMSSDK and EventBus registrations are made in onCreate and
 * undone in onDestroy.
 */
package com.welvetro.mindor.business.main

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.AsteriskPasswordTransformationMethod
import com.welvetro.mindor.business.widget.CommonBtnDialog
import com.welvetro.mindor.business.widget.CountDown
import com.welvetro.mindor.business.widget.TipDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.UserInfo
import com.braderio.base.components.BaseActivity
import com.braderio.utils.RegexUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RegisterActivity : BaseActivity() {
    private lateinit var viewModel: UserViewModel
    private var count: CountDown? = null

    /**
     * Created with no Looper argument while the activity is constructed, so it binds to that
     * thread's Looper. All SMS result handling, including the call into register(), therefore runs
     * there.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage( msg: Message) {
            super.handleMessage(msg)
            // msg.what carries the SMSSDK event code and msg.arg1 its result, as copied in
            // afterEvent; only the codes 0, EVENT_GET_VERIFICATION_CODE and
            // EVENT_SUBMIT_VERIFICATION_CODE are acted on, any other event is ignored.
            when(msg.what) {
                // Event code 0 is treated like a wrong code and only shows the error toast.
                0 -> {
                    ToastUtils.showShort(getString(R.string.sms_code_error))
                }
                SMSSDK.EVENT_GET_VERIFICATION_CODE -> {
                    // A result of RESULT_COMPLETE is treated as success for both the send-code event
                    // and the verify-code event.
                    if (msg.arg1 == SMSSDK.RESULT_COMPLETE) {
                        ToastUtils.showShort(getString(R.string.get_sms_success))
                    } else {
                        ToastUtils.showShort(getString(R.string.get_sms_failed))
                    }
                }
                SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE -> {
                    if (msg.arg1 == SMSSDK.RESULT_COMPLETE) {
                        // This is the only route into register(), so an account is requested only
                        // after the SMS code was accepted.
                        register()
                    } else {
                        // The loading dialog opened by the register button is closed here on a
                        // failed check, because no later step would close it.
                        dismissLoadingDialog()
                        ToastUtils.showShort(getString(R.string.sms_code_error))
                    }
                }
            }
        }
    }

    private val eventHandler = object : EventHandler() {
        // Does no UI work itself. It only packs the event and result into a Message, so all
        // reactions happen in handleMessage.
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            // Message.obtain reuses a pooled Message instead of allocating one for each event.
            val msg = Message.obtain()
            msg.what = event
            msg.arg1 = result
            handler.sendMessage(msg)
            println("result$result")
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_new)
        EventBus.getDefault().register(this)
        SMSSDK.registerEventHandler(eventHandler)
        viewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)

        // Bound to the send button. It is started on each accepted send and cancelled in
        // onDestroy, so it does not outlive the activity.
        count = CountDown(60000, 1000, findViewById<Button>(R.id.btn_send_activity_register))

        setListen()
    }

    private fun setListen(){
        findViewById<ImageView>(R.id.iv_back_activity_register).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btn_resgister_activity_register).setOnClickListener {
            val phoneNumber = findViewById<EditText>(R.id.et_phone_activity_register).text.toString()
            val code = findViewById<EditText>(R.id.et_code_activity_register).text.toString()
            val pwd1 = findViewById<EditText>(R.id.et_pwd_1_activity_register).text.toString()
            val pwd2 = findViewById<EditText>(R.id.et_pwd_2_activity_register).text.toString()
            // A 7-character password such as abcdefg fails here and shows the dialog; 8 characters
            // pass.
            if (TextUtils.isEmpty(pwd1) || pwd1.length < 8) {
                TipDialog.newInstance().setTitle("密码错误").setContent("密码少于8位字符，请重新输入")
                    .setOk("知道了").setListen { }.show(supportFragmentManager, "")
                return@setOnClickListener
            }
            // TextUtils.equals compares the text content, so two equal but separately built
            // strings match.
            if (!TextUtils.equals(pwd1, pwd2)) {
                TipDialog.newInstance().setTitle("密码错误").setContent("密码不一致，请重新输入")
                    .setOk("知道了").setListen { }.show(supportFragmentManager, "")
                return@setOnClickListener
            }
            // The phone check comes after both password checks, so password problems are reported
            // first.
            if (!RegexUtils.isMobileNO(phoneNumber)) {
                ToastUtils.showShort(getString(R.string.please_input_correct_phone))
                return@setOnClickListener
            }
            loadingWithDialog()
            // The result does not come back here. It arrives later in afterEvent as
            // EVENT_SUBMIT_VERIFICATION_CODE.
            SMSSDK.submitVerificationCode("86", phoneNumber, code)
        }

        findViewById<Button>(R.id.btn_send_activity_register).setOnClickListener {
            // Sending a code requires the agreement box, while the register button leaves that
            // check to register().
            if (!findViewById<CheckBox>(R.id.cb_activity_register).isChecked) {
                ToastUtils.showShort(getString(R.string.agree_privacy))
                return@setOnClickListener
            }

            val phoneNumber = findViewById<EditText>(R.id.et_phone_activity_register).text.toString()
            if (!RegexUtils.isMobileNO(phoneNumber)) {
                ToastUtils.showShort(getString(R.string.please_input_correct_phone))
                return@setOnClickListener
            }

            // The countdown is started before the request, so it runs even if sending later fails.
            count?.start()
            SMSSDK.getVerificationCode("4127757", "86", phoneNumber)
        }

        findViewById<TextView>(R.id.tv_rule_activity_register).setOnClickListener {
            // Whatever choice the dialog reports is written straight into the agreement checkbox,
            // so declining also unchecks it.
            CommonBtnDialog.newInstance().setListen { isAgreed: Boolean ->
                findViewById<CheckBox>(R.id.cb_activity_register).isChecked = isAgreed
            }.show(supportFragmentManager, "")
        }

        findViewById<CheckBox>(R.id.cb_visit1).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<EditText>(R.id.et_pwd_1_activity_register).setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance()
                )
            } else {
                findViewById<EditText>(R.id.et_pwd_1_activity_register).setTransformationMethod(AsteriskPasswordTransformationMethod())
            }
            // Moves the cursor to the end of the current text after the transformation changes.
            findViewById<EditText>(R.id.et_pwd_1_activity_register).setSelection(findViewById<EditText>(R.id.et_pwd_1_activity_register).text.length)
        }
        // Toggle once so the listener applies the masked transformation initially
        findViewById<CheckBox>(R.id.cb_visit1).isChecked = true
        findViewById<CheckBox>(R.id.cb_visit1).isChecked = false

        findViewById<CheckBox>(R.id.cb_visit2).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<EditText>(R.id.et_pwd_2_activity_register).setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance()
                )
            } else {
                findViewById<EditText>(R.id.et_pwd_2_activity_register).setTransformationMethod(AsteriskPasswordTransformationMethod())
            }
            findViewById<EditText>(R.id.et_pwd_2_activity_register).setSelection(findViewById<EditText>(R.id.et_pwd_2_activity_register).text.length)
        }
        // The same on-then-off toggle as for the first field, so the confirmation field also
        // starts masked.
        findViewById<CheckBox>(R.id.cb_visit2).isChecked = true
        findViewById<CheckBox>(R.id.cb_visit2).isChecked = false


    }

    private fun register() {
        val phoneNumber = findViewById<EditText>(R.id.et_phone_activity_register).text.toString()
        val code = findViewById<EditText>(R.id.et_code_activity_register).text.toString()
        val pwd1 = findViewById<EditText>(R.id.et_pwd_1_activity_register).text.toString()
        val pwd2 = findViewById<EditText>(R.id.et_pwd_2_activity_register).text.toString()
        // Everything is checked again because register() runs later from the handler. The fields
        // may have been edited while the SMS check was pending.
        if (!findViewById<CheckBox>(R.id.cb_activity_register).isChecked) {
            ToastUtils.showShort(getString(R.string.agree_privacy))
            return
        }
        if (!RegexUtils.isMobileNO(phoneNumber)) {
            ToastUtils.showShort(getString(R.string.please_input_correct_phone))
            return
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(getString(R.string.code_is_empty))
            return
        }
        if (TextUtils.isEmpty(pwd1) || pwd1.length < 8) {
            TipDialog.newInstance().setTitle("密码错误").setContent("密码少于8位字符，请重新输入")
                .setOk("知道了").setListen { }.show(supportFragmentManager, "")
            return
        }
        if (!TextUtils.equals(pwd1, pwd2)) {
            TipDialog.newInstance().setTitle("密码错误").setContent("密码不一致，请重新输入")
                .setOk("知道了").setListen { }.show(supportFragmentManager, "")
            return
        }

        // A second loading dialog is shown here with the loading text, after the one from the
        // register button.
        loadingWithDialog(getString(R.string.loading))
        // The first lambda handles success and the second failure. The loading dialog is closed on
        // both paths.
        viewModel.register(phoneNumber, code, pwd1)
            .autoDispose(this)
            .sub({
                dismissLoadingDialog()
                // The user is saved before the event is posted, so subscribers that react to it
                // find the saved user.
                UserZone.save(this@RegisterActivity, it.data)
                EventBus.getDefault().post(it.data)
                openActivity(PhoneLoginActivity::class.java)
            },{
                ToastUtils.showShort(it.message)
                dismissLoadingDialog()
            })
    }

    /**
     * Removing both registrations stops EventBus and SMSSDK from keeping a reference to this
     * finished activity and calling it.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        SMSSDK.unregisterEventHandler(eventHandler)
        count?.cancel()
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread. Any UserInfo posted on
     * the default bus while the activity is registered closes this screen.
     */
    @Subscribe
    fun loginSuccess(userInfo: UserInfo) {
        finish()
    }
}
