/*
 * Checks that the user can receive an SMS code at the number passed in through getVerifyIntent,
 * and sets RESULT_OK for the caller when the code is correct. Opening the screen sends the first
 * code automatically, because setListen clicks tvSend. SMSSDK results reach eh and are posted
 * again as messages to handler, which updates the tip text or finishes the activity. onDestroy
 * unregisters eh and drops pending messages, so none arrive after the screen is gone.
 */
package com.welvetro.mindor.business.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.SmsCountDown
import com.utils.StringTool
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.RegexUtils

class SmsVerifyActivity : TitleBarActivity () {

    companion object {
        /**
         * Only the phone is put into the intent; a null phone becomes an empty string in onCreate.
         */
        fun getVerifyIntent(context: Context,phone:String?)= Intent(context,SmsVerifyActivity::class.java).apply {
            putExtra("sendPhone",phone)
        }
    }

    private var sendPhone = ""
    private lateinit var count: SmsCountDown


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_sms)
        sendPhone = intent.getStringExtra("sendPhone").orEmpty()
        SMSSDK.registerEventHandler(eh)
        count = SmsCountDown(60000, 1000, findViewById(R.id.tvSend))
        title = ""
        // Starts unclickable; the text watcher below switches clickability and colour as the code
        // is typed.
        findViewById<ShapeTextView>(R.id.btnNext).isClickable = false
        setListen()
    }

    override fun onDestroy() {
        SMSSDK.unregisterEventHandler(eh)
        count.cancel()
        // Clearing queued messages before super.onDestroy keeps a late SMSSDK result from calling
        // finish or findViewById on the destroyed activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun setListen(){
        findViewById<TextView>(R.id.tvClear).visibility = View.GONE
        findViewById<EditText>(R.id.etCode).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Exactly four characters make the button blue and clickable: "1234" enables it,
                // while "123" or "12345" leave it pale and unclickable.
                val bgColor = if (!TextUtils.isEmpty(s) && s!=null && s.length==4) {
                    findViewById<ShapeTextView>(R.id.btnNext).isClickable = true
                    Color.parseColor("#0091ff")
                }else {
                    findViewById<ShapeTextView>(R.id.btnNext).isClickable = false
                    Color.parseColor("#99d3ff")
                }
                // The clear link shows whenever any text is present, whatever its length.
                if (TextUtils.isEmpty(s)) {
                    findViewById<TextView>(R.id.tvClear).visibility = View.GONE
                }else {
                    findViewById<TextView>(R.id.tvClear).visibility = View.VISIBLE
                }
                findViewById<ShapeTextView>(R.id.btnNext).shapeDrawableBuilder
                    .setSolidColor(bgColor)
                    .intoBackground()
            }

            override fun afterTextChanged(s: Editable?) = Unit

        })

        findViewById<TextView>(R.id.tvSend).setOnClickListener {
            // This also runs on the automatic first click, so a sendPhone that fails isMobileNO
            // closes the screen right after it opens.
            if (!RegexUtils.isMobileNO(sendPhone)){
                ToastUtils.showShort(getString(R.string.please_input_correct_phone))
                finish()
                return@setOnClickListener
            }else{
                loadingAniDialog()
                count.start()
                SMSSDK.getVerificationCode("SMS_TEMPLATE_ID", "86", sendPhone)
            }
        }
        findViewById<ShapeTextView>(R.id.btnNext).setOnClickListener {
            val code = findViewById<EditText>(R.id.etCode).text.toString()
            loadingAniDialog()
            SMSSDK.submitVerificationCode("86",sendPhone,code)
        }

        findViewById<TextView>(R.id.tvClear).setOnClickListener {
            findViewById<EditText>(R.id.etCode).setText(null)
        }
        // Comes after all listeners are set, so the automatic click finds the send listener
        // already in place.
        findViewById<TextView>(R.id.tvSend).performClick()
    }

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SMSSDK.EVENT_GET_VERIFICATION_CODE -> { //获取验证码的返回才后，后续流程
                    if (msg.arg1 == SMSSDK.RESULT_COMPLETE) {// 获取成功
                        dismissAniDialog()
                        // On success the tip shows the success text followed by the phone number
                        // masked by StringTool.
                        findViewById<TextView>(R.id.tvTip1).text = getString(R.string.send_sms_success)+ StringTool.maskPhoneNumber(sendPhone)
                    } else {
                        dismissAniDialog()
                        findViewById<TextView>(R.id.tvTip1).text = getString(R.string.get_sms_failed)
                    }

                }
                SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE -> {
                    if (msg.arg1 == SMSSDK.RESULT_COMPLETE) {// 校验成功
                        // RESULT_OK is the only result this screen sets, and it tells the caller
                        // the code was verified.
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        // 验证码不正确的错误处理
                        dismissAniDialog()
                        ToastUtils.showShort(getString(R.string.sms_code_error))
                    }
                }
                0 -> {
                    ToastUtils.showShort(getString(R.string.sms_code_error))
                }
            }
        }
    }

    /**
     * Copies event and result into what and arg1, discards data, and hands the message to handler.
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

}
