/*
 * The field starts with the phone that UserZone holds for the account. Next checks the format with
 * RegexUtils and either moves on or shows a toast, leaving the screen open.
 */
package com.welvetro.mindor.business.mine

import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.RegexUtils
import kotlinx.android.synthetic.main.activity_input_phone.*

/**
 * Takes the account's phone and hands it to SetPwdActivity, which checks the SMS code and resets
 * the password.
 */
class ForgetPwdActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_phone)
        title = getString(R.string.screens_forget_pwd)
        etPhone.setText(UserZone.getPhone(this))
        btnNext.setOnClickListener {
            val phone = etPhone.text.toString()
            if (RegexUtils.isMobileNO(phone)) {
                // The phone travels under the "phoneId" extra, so the next screen must read it by
                // that key. Finishing here keeps this step out of the back stack.
                startActivity(Intent(this, SetPwdActivity::class.java).putExtra("phoneId", phone))
                finish()
            } else {
                ToastUtils.showShort(R.string.please_input_correct_phone)
            }
        }
    }
}
