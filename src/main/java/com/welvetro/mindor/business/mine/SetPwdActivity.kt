/*
 * Lets the user set a new password after proving with an SMS code that they hold the bound phone
 * number. The send button requests a code only when the entered number equals the phoneId extra.
 * The submit button checks the passwords and the number, then hands the code to SMSSDK for
 * checking. SMSSDK reports back through eh, which forwards each event to handler, and a passed
 * check calls updateUserPhone, which posts the phone and new password as JSON. The HTTP reply goes
 * through phoneLoginHandler, and the loading dialog opened on submit stays up until that handler
 * or an error path closes it.
 */
package com.welvetro.mindor.business.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders

import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.UserViewModel
import com.welvetro.mindor.business.widget.CountDown
import com.welvetro.mindor.business.widget.TipDialog
import com.welvetro.mindor.share.EditPasswordSendBean
import com.welvetro.mindor.share.PasswordDialogFragment
import com.welvetro.mindor.share.ResetPasswordBean
import com.braderio.base.components.BaseActivity
import com.braderio.utils.RegexUtils

import org.greenrobot.eventbus.EventBus

class SetPwdActivity : BaseActivity () {
    /**
     * Phone number the account is bound to, read from the launching intent; a code is only ever
     * sent to a number equal to this one.
     */
    private var phoneId = ""
    private lateinit var count: CountDown
    private lateinit var viewModel: UserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_pwd_new)
        // Pairs with the unregister in onDestroy; between the two, every SMSSDK event reaches eh.
        SMSSDK.registerEventHandler(eh)
        // The phoneId extra must be in the launching intent.
        phoneId = intent.getStringExtra("phoneId")!!
        viewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        // Tied to the send button and given 60000 and 1000; count.start() is called only when a
        // code is actually requested, and onDestroy cancels it.
        count  = CountDown(60000,1000,findViewById(R.id.btn_send_activity_set_pwd))
        findViewById<TextView>(R.id.tvTitle).text=getString(R.string.set_pwd)
        setListen()
    }

    private fun setListen() {
        findViewById<ImageView>(R.id.iv_back_activity_register).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.btn_phone_activity_set_pwd).setOnClickListener {
            val phoneNum = findViewById<EditText>(R.id.et_phone_activity_set_pwd).text.toString()
            val code = findViewById<EditText>(R.id.et_code_activity_set_pwd).text.toString()
            val aimPassword = findViewById<EditText>(R.id.et_pwd_1_activity_set_pwd).text.toString()
            val affirmPassword = findViewById<EditText>(R.id.et_pwd_2_activity_set_pwd).text.toString()
            // Both fields need at least 8 characters: "abc12345" passes, while "abc1234" stops
            // here with a toast before the match and phone checks run.
            if (aimPassword.length<8 || affirmPassword.length<8){
                ToastUtils.showShort(getString(R.string.password_checker_weak_error))
                return@setOnClickListener
            }
            if (aimPassword != affirmPassword){
                ToastUtils.showShort(getString(R.string.user_forget_pwd_new_password_confirm_error))
                return@setOnClickListener
            }
            // Only after the length, match and number checks pass does the code go to SMSSDK, with
            // country code 86; the loading dialog opened here is closed by a failed check in
            // handler or by the later HTTP handling.
            if (!RegexUtils.isMobileNO(phoneNum)){
                ToastUtils.showShort(getString(R.string.please_input_correct_phone))
                return@setOnClickListener
            }else{
                loadingWithDialog()
                SMSSDK.submitVerificationCode("86",phoneNum,code)
            }
        }
        findViewById<Button>(R.id.btn_send_activity_set_pwd).setOnClickListener {
            val phoneNum = findViewById<EditText>(R.id.et_phone_activity_set_pwd).text.toString()
            if (!RegexUtils.isMobileNO(phoneNum)){
                ToastUtils.showShort(getString(R.string.please_input_correct_phone))
                return@setOnClickListener
            }else{
                //判断是否修改的是绑定手机
                if (phoneId ==phoneNum) {
                    // Equal numbers start the countdown and ask SMSSDK to send a code with country
                    // code 86.
                    count.start()
                    SMSSDK.getVerificationCode("SMS_TEMPLATE_ID", "86", phoneNum)
                }else{
                    // A different number gets no code; instead a dialog with the prompt text is
                    // shown, and its click only logs.
                    val dialog = PasswordDialogFragment()
                    val b = Bundle()
                    b.putString("Data01", "请输入当前账号绑定手机号")
                    dialog.arguments = b
                    dialog.show(supportFragmentManager, "")
                    dialog.onSetClickDialogListener {
                        Log.e("TAG", "click same phone")
                    }
                }

            }
        }
        // Checked shows the second password field as plain text and unchecked masks it again; the
        // next listener does the same for the first field.
        findViewById<CheckBox>(R.id.iv_pwd2_activity_set_pwd).setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                findViewById<EditText>(R.id.et_pwd_2_activity_set_pwd).transformationMethod = HideReturnsTransformationMethod.getInstance();   //可见
            }else{
                findViewById<EditText>(R.id.et_pwd_2_activity_set_pwd).transformationMethod = PasswordTransformationMethod.getInstance();   //不可见
            }
        }
        findViewById<CheckBox>(R.id.iv_pwd1_activity_set_pwd).setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                findViewById<EditText>(R.id.et_pwd_1_activity_set_pwd).transformationMethod = HideReturnsTransformationMethod.getInstance();   //可见
            }else{
                findViewById<EditText>(R.id.et_pwd_1_activity_set_pwd).transformationMethod = PasswordTransformationMethod.getInstance();   //不可见
            }
        }
    }

    /**
     * Called only after SMSSDK reports the code as correct. It reads all four fields again at that
     * moment and repeats the checks, this time also requiring a non-empty code and showing a
     * TipDialog for password errors.
     */
    private fun updateUserPhone() {
        val phoneNum = findViewById<EditText>(R.id.et_phone_activity_set_pwd).text.toString()
        val code = findViewById<EditText>(R.id.et_code_activity_set_pwd).text.toString()
        val aimPassword = findViewById<EditText>(R.id.et_pwd_1_activity_set_pwd).text.toString()
        val affirmPassword = findViewById<EditText>(R.id.et_pwd_2_activity_set_pwd).text.toString()
        if (!RegexUtils.isMobileNO(phoneNum)){
            ToastUtils.showShort(getString(R.string.please_input_correct_phone))
            return
        }else if(TextUtils.isEmpty(code)){
            ToastUtils.showShort(getString(R.string.code_is_empty))
            return
        }else if(TextUtils.isEmpty(aimPassword) || aimPassword.length<8){
            TipDialog.newInstance()
                .setTitle("密码错误")
                .setContent("密码少于8位字符，请重新输入")
                .setOk("知道了")
                .setListen {
                }.show(supportFragmentManager,"")
            return
        }else if (!TextUtils.equals(aimPassword,affirmPassword)){
            TipDialog.newInstance()
                .setTitle("密码错误")
                .setContent("密码不一致，请重新输入")
                .setOk("知道了")
                .setListen {
                }.show(supportFragmentManager,"")
            return
        }
        // Only phone and newPassword go into the request body; the SMS code is not sent, because
        // SMSSDK has already checked it.
        loadingWithDialog()
        val bean = EditPasswordSendBean()
        bean.phone = phoneNum
        bean.newPassword = aimPassword
        val json = Gson().toJson(bean)
        OkGo.post<String>("https://api.service.example/api/app/com/appForgotPassword").upJson(json).execute(object : StringCallback(){
            override fun onSuccess(response: Response<String>?) {
                val msg = Message()
                // 624 is the tag phoneLoginHandler looks for; the raw response body travels in
                // obj, so a null response puts null there.
                msg.what = 624
                msg.obj = response?.body()
                phoneLoginHandler.sendMessage(msg)
            }

            // A failure closes the loading dialog and shows a toast here, without going through
            // phoneLoginHandler.
            override fun onError(response: Response<String>?) {
                super.onError(response)
                dismissLoadingDialog()
                ToastUtils.showShort("修改失败")
            }
        })
    }

    /**
     * Built with the no-argument Handler constructor while the activity is created, so
     * handleMessage runs on that thread's Looper; it turns SMSSDK callbacks into UI work.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SMSSDK.EVENT_GET_VERIFICATION_CODE -> { //获取验证码的返回才后，后续流程
                    if (msg.arg1 == SMSSDK.RESULT_COMPLETE) {// 获取成功
                        ToastUtils.showShort(getString(R.string.get_sms_success))
                    } else {
                        ToastUtils.showShort(getString(R.string.get_sms_failed))
                    }

                }
                SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE -> {
                    if (msg.arg1 == SMSSDK.RESULT_COMPLETE) {// 校验成功
                        // A passed code check leads straight into the password reset request; a
                        // failed one closes the loading dialog opened on submit.
                        updateUserPhone()
                    } else {
                        dismissLoadingDialog()
                        ToastUtils.showShort(getString(R.string.sms_code_error))
                    }
                }
                // A message whose what is 0 shows the same code-error toast.
                0 -> {
                    ToastUtils.showShort(getString(R.string.sms_code_error))
                }
            }
        }
    }

    /**
     * Bridges SMSSDK to handler: event becomes what and result becomes arg1, so handler can switch
     * on them; data is dropped.
     */
    private val eh: EventHandler = object : EventHandler() {
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            val msg = Message.obtain()
            msg.what = event
            msg.arg1 = result
            handler.sendMessage(msg)
            println("result$result")
        }
    }

    /**
     * Handles only what == 624 from the HTTP success path; returning false lets the Handler's own
     * handleMessage run afterwards.
     */
    @SuppressLint("HandlerLeak")
    private val phoneLoginHandler = Handler(Handler.Callback {
        if (it.what==624){
            val gson = Gson()
            val json = gson.fromJson(it.obj as String, ResetPasswordBean::class.java)
            // A JSON code of 200 counts as success; any other code closes the loading dialog and
            // shows a failure toast.
            if (json.code==200){
                val dialogFragment = AboutDialogFragment()
                dialogFragment.name = "修改成功!"
                dialogFragment.show(supportFragmentManager,"AboutDialogFragment")
                // The loading dialog stays up behind the success dialog until the user taps it;
                // the tap then closes the loading dialog and this screen.
                dialogFragment.onSetClickDialogListener { view, str ->
                    Log.e("TAG","$view,$str")
                    dismissLoadingDialog()
                    finish()
                }
            } else {
                dismissLoadingDialog()
                ToastUtils.showShort("修改失败")
            }
        }
        false
    })

    /**
     * Unregistering eh and cancelling the countdown stops SMSSDK callbacks and timer work from
     * reaching this screen after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        SMSSDK.unregisterEventHandler(eh)
        count.cancel()
    }
}
