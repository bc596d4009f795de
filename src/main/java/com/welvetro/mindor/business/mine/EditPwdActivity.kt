/*
 * Changes the logged-in user's password from three fields: the current password and the new one
 * typed twice. onCreate wires three toggles, each switching one field between visible and masked
 * text, and then sets all three checked. On submit, changPwd validates locally and only then calls
 * UserViewModel.editPwd with the stored user id, closing the screen on success. A separate link
 * opens ForgetPwdActivity.
 */
package com.welvetro.mindor.business.mine

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.UserViewModel
import com.welvetro.mindor.business.widget.TipDialog
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.common.UserZone
import com.braderio.base.components.BaseActivity

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_edit_pwd_new.*

class EditPwdActivity : BaseActivity() {
    private lateinit var viewModel: UserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_pwd_new)

        viewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)

        setListen()
        // The listener is attached before isChecked is set, so the initial state can go through
        // the same listener as later taps.
        iv_pwd_activity_set_pwd.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                et_pwd_activity_edit_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_pwd_activity_edit_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        iv_pwd_activity_set_pwd.isChecked = true
        iv_pwd1_activity_set_pwd.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                et_pwd2_activity_edit_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_pwd2_activity_edit_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        iv_pwd1_activity_set_pwd.isChecked = true
        iv_pwd2_activity_set_pwd.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                et_pwd21_activity_edit_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_pwd21_activity_edit_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        iv_pwd2_activity_set_pwd.isChecked = true
    }

    private fun setListen() {
        btn_phone_activity_edit_pwd.setOnClickListener {
            changPwd()
        }
        tv_lose_pwd_activity_login.setOnClickListener {
            openActivity(ForgetPwdActivity::class.java)
        }
    }

    // Checks run in order and the first failure shows its message: empty current password, current
    // password under 8 characters, then the two new entries differing. For example pwd "abc12345"
    // (8 characters) passes the length check while "abc1234" (7) opens the too-short dialog.
    private fun changPwd() {
        val id = UserZone.getUserId(this)
        val pwd = et_pwd_activity_edit_pwd.text.toString()
        val pwd2 = et_pwd2_activity_edit_pwd.text.toString()
        val pwd21 = et_pwd21_activity_edit_pwd.text.toString()
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showShort(getString(R.string.please_input_old_pwd))
        } else if (TextUtils.isEmpty(pwd) || pwd.length < 8) {
            TipDialog.newInstance()
                .setTitle("密码错误")
                .setContent("""
                    密码少于8位字符，请重新输入
                """.trimIndent())
                .setOk("知道了")
                .setListen {

                }.show(supportFragmentManager, "")
        } else if (!TextUtils.equals(pwd2, pwd21)) {
            // TextUtils.equals compares content, so two empty new entries count as matching.
            TipDialog.newInstance()
                .setTitle("密码错误")
                .setContent("""
                    密码不一致，请重新输入
                """.trimIndent())
                .setOk("知道了")
                .setListen {

                }.show(supportFragmentManager, "")
        } else {
            loadingWithDialog()
            // pwd21 is used only for the match check; the request carries the id, the current
            // password and pwd2.
            viewModel.editPwd(id, pwd, pwd2).autoDispose(this).sub(
                Consumer {
                    dismissLoadingDialog()
                    finish()
                },
                Consumer {
                    // On error only the loading dialog closes; the fields keep their text for
                    // another attempt.
                    dismissLoadingDialog()
                })
        }
    }

}
