/*
 * Collects a new password, lets the user submit it only once StringTool.validatePassword accepts
 * it, and posts it as JSON together with the phone number from UserZone through OkGo. A
 * TextWatcher on etPwd drives the button's clickable state, its background color and the clear
 * icon's visibility, so the button and the field stay in step. On submit, a loading dialog covers
 * the request and is dismissed on both success and error. A body code of 200 shows a success toast
 * and closes the screen; anything else shows a failure toast and keeps it open for another try.
 */
package com.welvetro.mindor.business.mine

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.share.EditPasswordSendBean
import com.utils.JsonCallback
import com.utils.StringTool
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_input_pwd.*

class PwdVerifyActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_pwd)

        setTitle("")
        // The button starts unclickable, and only the watcher below turns it on, so an empty field
        // can't be submitted.
        btnNext.setClickable(false)
        setListen()
    }

    private fun setListen() {
        tvClear.visibility = View.GONE

        etPwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                var color: Int = -1

                // Both checks must pass: an empty string goes to the else branch, leaving the
                // button unclickable with the disabled color.
                if (!TextUtils.isEmpty(s) && StringTool.validatePassword(s.toString())) {
                    btnNext.setClickable(true)

                    color = Color.parseColor("#0091ff")
                } else {
                    btnNext.setClickable(false)

                    color = Color.parseColor("#99d3ff")
                }

                // The clear icon follows only emptiness, not validity, so a non-empty but invalid
                // password still shows it.
                if (TextUtils.isEmpty(s)) {
                    tvClear.visibility = View.GONE
                } else {
                    tvClear.visibility = View.VISIBLE
                }

                // The background is repainted on every change so the button's look matches the
                // clickable state just set.
                btnNext.shapeDrawableBuilder.setSolidColor(color).intoBackground()
            }
        })
        btnNext.setOnClickListener {

            // The password is read at click time rather than kept from the watcher.
            val password = etPwd.text.toString()

            loadingAniDialog()

            val sendBean = EditPasswordSendBean()
            sendBean.setPhone(UserZone.getPhone(this))
            sendBean.setNewPassword(password)

            // Gson serializes the bean, and upJson sends that string as the raw request body.
            val json = Gson().toJson(sendBean)
            OkGo
                .post<BaseWrapper>("https://prod.vendor-app.example/api/vendor/com/appForgotPassword")
                .upJson(json)
                .execute(object : JsonCallback<BaseWrapper>() {
                    override fun onSuccess(response: Response<BaseWrapper>?) {
                        dismissAniDialog()
                        try {
                            var isSuccess = false
                            // A non-null response, a non-null body and body code 200 are all
                            // needed; a body code such as 500 counts as failure even when the HTTP
                            // call itself completed.
                            if (response != null && response.body() != null && response.body().code == 200) {
                                isSuccess = true
                            }
                            if (isSuccess) {
                                ToastUtils.showShort(R.string.modify_success)
                                finish()
                            } else {
                                ToastUtils.showShort(R.string.modify_failed)
                            }
                        } catch (e: Exception) {
                            // Any exception while reading the response ends in the same failure
                            // toast, and the dialog is already dismissed above.
                            ToastUtils.showShort(R.string.modify_failed)
                        }

                    }

                    override fun onError(response: Response<BaseWrapper>?) {
                        // super runs first so JsonCallback's own error handling happens before the
                        // toast.
                        super.onError(response)
                        ToastUtils.showShort(R.string.modify_failed)
                        dismissAniDialog()
                    }
                })
        }
        tvEye.setOnClickListener {
            // Selected means masked text with the open-eye drawable; unselected shows plain text
            // with the closed-eye drawable.
            tvEye.isSelected = !tvEye.isSelected
            etPwd.transformationMethod = if (tvEye.isSelected) {
                tvEye.setBackgroundResource(R.drawable.pwd_eye_open)
                PasswordTransformationMethod.getInstance()
            } else {
                tvEye.setBackgroundResource(R.drawable.pwd_eye_close)
                HideReturnsTransformationMethod.getInstance()
            }
            // Swapping the transformation method moves the cursor, so it is put back after the
            // last character.
            etPwd.setSelection(etPwd.text.length)
        }
        tvClear.setOnClickListener {
            // Clearing the text fires the watcher, which hides this icon and disables the button.
            etPwd.setText(null)
        }

        // The start state uses the same branch as the click handler with the icon selected, so the
        // field opens masked.
        tvEye.isSelected = true
        etPwd.transformationMethod = if (tvEye.isSelected) {
            tvEye.setBackgroundResource(R.drawable.pwd_eye_open)
            PasswordTransformationMethod.getInstance()
        } else {
            tvEye.setBackgroundResource(R.drawable.pwd_eye_close)
            HideReturnsTransformationMethod.getInstance()
        }

        tvSend.performClick()
    }
}
