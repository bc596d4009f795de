/*
 * Next checks the typed phone and opens SmsVerifyActivity for a result; a RESULT_OK reply means
 * the code checked out. The stored user then gets the new phone and is sent to the back end
 * through UserViewModel. The user that comes back is saved before the screen closes. A failed
 * update only hides the dialog, so the user can try again.
 */
package com.welvetro.mindor.business.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.UserViewModel
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.RegexUtils
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_input_phone.*

/**
 * Binds a new phone to the account once SmsVerifyActivity has checked its code.
 */
class InputPhoneActivity : TitleBarActivity() {
    private lateinit var viewModel: UserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_phone)
        title = getString(R.string.screens_bind_phone)
        viewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        btnNext.setOnClickListener {
            if (RegexUtils.isMobileNO(phone())) {
                startActivityForResult(SmsVerifyActivity.getVerifyIntent(this, phone()), 1)
            } else {
                ToastUtils.showShort(R.string.please_input_correct_phone)
            }
        }
    }

    private fun phone() = etPhone.text.toString()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any RESULT_OK from a screen started here triggers
        // the update; a cancelled verification leaves everything unchanged.
        if (resultCode != Activity.RESULT_OK) return
        loadingAniDialog()
        val user = UserZone.getUser(this)
        // The phone is read from the field again, so it is whatever the field holds when the
        // result comes back.
        user?.phone = phone()
        viewModel.updateUser(user).autoDispose(this).sub(Consumer {
            dismissAniDialog()
            UserZone.save(this, it)
            finish()
        }, Consumer { dismissAniDialog() })
    }
}
