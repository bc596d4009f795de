/*
 * Runs a tablet phone-number login that checks an SMS code before asking the server to sign the
 * user in. The first press of the main button requests a code for the typed number and stores that
 * number in sendPhone. SDK callbacks go through eh, which turns them into Messages for handler, so
 * the screen updates happen in handler. Once the code row is shown, the same button submits the
 * code, and a verified code triggers loginWithPhone. The SDK handler must be registered in
 * initView before any request and unregistered in onDestroy.
 */
package com.welvetro.mindor.pad

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.hjq.shape.layout.ShapeRelativeLayout
import com.hjq.shape.view.ShapeTextView
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.SmsCountDown
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.UserInfo
import com.welvetro.mindor.share.PhoneLoginBean
import com.welvetro.mindor.share.PhoneLoginSendBean
import com.braderio.utils.RegexUtils
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CustomAdapt
import org.greenrobot.eventbus.EventBus

/**
 * Implements CustomAdapt together with getResources, isBaseOnWidth and getSizeInDp, so layouts
 * scale against a 1024dp screen width.
 */
class PadLoginActivity : PadTitleBarActivity(),CustomAdapt {
    /**
     * Holds the number taken when a code was requested, and both code submission and the login
     * request use it. Editing the field afterwards therefore does not change which number gets
     * verified.
     */
    private var sendPhone = ""
    /**
     * Receives messages from eh, where what is the SDK event and arg1 is its result code.
     */
    private val handler = object :Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                // A verified code goes on to the server login. Any other result closes the dialog
                // opened when the code was submitted.
                SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE ->{
                    if (msg.arg1 == SMSSDK.RESULT_COMPLETE) {
                        loginWithPhone()
                        //验证码正确
                    } else {
                        //其他错误
                        dismissAniDialog()
                        ToastUtils.showShort(getString(R.string.sms_code_error))
                    }
                }
                // On success, showing the code row changes what the main button does, because the
                // click listener checks that row's visibility. The dialog from getSmsCode is
                // closed whether the request succeeded or failed.
                SMSSDK.EVENT_GET_VERIFICATION_CODE ->{
                    if (msg.arg1 == SMSSDK.RESULT_COMPLETE) {
                        //获取验证码成功
                        findViewById<ShapeTextView>(R.id.btnNext).text = "登录"
                        findViewById<ShapeRelativeLayout>(R.id.rlCode).visibility = View.VISIBLE
                        findViewById<ShapeTextView>(R.id.btnNext).isClickable = true
                        Color.parseColor("#0091ff")
                    }else{
                        //获取验证码失败
                        ToastUtils.showShort(getString(R.string.get_sms_failed))
                    }
                    dismissAniDialog()
                }
                SMSSDK.RESULT_ERROR->{
                    ToastUtils.showShort(getString(R.string.sms_code_error))
                }
            }
        }
    }
    /**
     * Forwards only the event and result to handler, and data is dropped.
     */
    private var eh = object : EventHandler() {
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            val message = Message.obtain()
            message.what = event
            message.arg1 = result
            handler.sendMessage(message)
            println("result$result")
        }
    }

    /**
     * Sends only sendPhone as JSON. The reply is read as a PhoneLoginBean.
     */
    private fun loginWithPhone(){
        val bean = PhoneLoginSendBean()
        bean.phone = sendPhone
        val body = Gson().toJson(bean)
        OkGo.post<String>("https://api.example/api/app/com/appPhoneLogin").upJson(body).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                // A body that does not parse, or a null body (Gson returns null for it), fails on
                // data.code. That falls into the catch, which shows the login-failed toast.
                try {
                    val data = Gson().fromJson(response?.body(), PhoneLoginBean::class.java)
                    dismissLoadingDialog()
                    // Only code 200 counts as success. The server's thirdPartyId is stored as
                    // clientId.
                    if (data.code == 200) {
                        val userInfo = UserInfo()
                        userInfo.birthday = data.data.birthday
                        userInfo.phone = data.data.phone
                        userInfo.sex = data.data.sex
                        userInfo.address = data.data.address
                        userInfo.nickName = data.data.nickName
                        userInfo.userId = data.data.userId
                        userInfo.headPortrait = data.data.headPortrait
                        userInfo.clientId = data.data.thirdPartyId
                        // The user is saved before the EventBus post, so subscribers that read
                        // UserZone see the new user.
                        UserZone.save(this@PadLoginActivity, userInfo)
                        EventBus.getDefault().post(userInfo)
                        // NEW_TASK together with CLEAR_TASK makes the home screen the task root,
                        // so Back cannot return to this login screen.
                        startActivity(Intent(this@PadLoginActivity,PadHomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TASK))
                        finish()
                    } else {
                        ToastUtils.showShort(R.string.login_failed)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort(R.string.login_failed)
                    dismissLoadingDialog()
                }
            }

            override fun onError(response: Response<String>?) {
                super.onError(response)
                ToastUtils.showShort(R.string.unknow_error)
                dismissLoadingDialog()
            }
        })
    }

    override fun initView() {
        App.instance.let {
            it.initSdk()
        }
        // Registering here means callbacks for requests made from the buttons below are not lost.
        SMSSDK.registerEventHandler(eh)

        // Counts down 60 seconds in 1-second ticks on the send label.
        count = SmsCountDown(60 * 1000, 1000, findViewById<TextView>(R.id.tvSend))
        findViewById<ShapeTextView>(R.id.btnNext).isClickable = false

        findViewById<TextView>(R.id.tvClear).visibility = View.GONE
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(object :TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the length is checked here. For example, 10 digits keeps the button
                // disabled and lighter, while 11 digits enables it. The real phone format is
                // checked later in getSmsCode.
                val color = if (!TextUtils.isEmpty(s) && s!=null && s.length ==11){
                    findViewById<ShapeTextView>(R.id.btnNext).isClickable = true
                    Color.parseColor("#0091ff")
                } else{
                    findViewById<ShapeTextView>(R.id.btnNext).isClickable = false
                    Color.parseColor("#99d3ff")
                }
                if (TextUtils.isEmpty(s))
                    findViewById<TextView>(R.id.tvClear).visibility = View.GONE
                else
                    findViewById<TextView>(R.id.tvClear).visibility = View.VISIBLE

                findViewById<ShapeTextView>(R.id.btnNext).shapeDrawableBuilder.setSolidColor(color).intoBackground()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Clearing the field fires the watcher, which hides this control again and disables the
        // button.
        findViewById<TextView>(R.id.tvClear).setOnClickListener { findViewById<EditText>(R.id.etPhone).setText(null) }
        // Works in two stages: with the code row hidden it requests a code, and with the row shown
        // it submits the entered code.
        findViewById<ShapeTextView>(R.id.btnNext).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.cbAgree).isChecked) {
                ToastUtils.showShort("请先阅读并同意《关于名豆之约隐私声明》")
                return@setOnClickListener
            }
            if (findViewById<ShapeRelativeLayout>(R.id.rlCode).visibility == View.GONE) {
                getSmsCode()
                return@setOnClickListener
            }
            val code = findViewById<EditText>(R.id.etCode).text.toString()
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showShort("请输入验证码")
                return@setOnClickListener
            }
            loadingAniDialog()
            // Submits with country code 86. The result comes back through eh and handler.
            SMSSDK.submitVerificationCode("86",sendPhone,code)
        }

        // The resend label repeats the agreement check before requesting a new code.
        findViewById<TextView>(R.id.tvSend).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.cbAgree).isChecked) {
                ToastUtils.showShort("请先阅读并同意《关于名豆之约隐私声明》")
                return@setOnClickListener
            }
            getSmsCode()
        }
    }

    /**
     * Assigned in initView and cancelled in onDestroy.
     */
    private lateinit var count: SmsCountDown
    /**
     * 获取验证码
     */
    private fun getSmsCode() {
        sendPhone = findViewById<EditText>(R.id.etPhone).text.toString()
        // An invalid number stops here before the dialog or countdown starts, but sendPhone has
        // already been overwritten.
        if (!RegexUtils.isMobileNO(sendPhone)) {
            ToastUtils.showShort(getString(R.string.please_input_correct_phone))
            return
        }
        loadingAniDialog()
        // The countdown starts before the SDK reports whether sending succeeded.
        count.start()
        SMSSDK.getVerificationCode("4127757","86",sendPhone)
    }

    override fun onDestroy() {
        // Unregistering stops the SDK from delivering events to this finished activity.
        SMSSDK.unregisterEventHandler(eh)
        count.cancel()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pad_login
    }

    override fun getResources(): Resources {
        // Applies the density conversion on every call, so anything that reads resources uses the
        // 1024dp width basis.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 1024f, true)
        return super.getResources()
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun getSizeInDp(): Float {
        return 1024f
    }
}
