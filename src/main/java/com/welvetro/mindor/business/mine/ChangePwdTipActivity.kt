/*
 * Gates setting a password behind an SMS check: tapping next launches the verification screen for
 * the stored phone number, and only an OK result from it moves the user on to the password screen
 * and closes this one.
 */
package com.welvetro.mindor.business.mine

import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.blankj.utilcode.util.ToastUtils
import com.hjq.shape.view.ShapeTextView
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone
import com.braderio.base.components.TitleBarActivity

class ChangePwdTipActivity : TitleBarActivity() {

    /**
     * Registered as a property so it exists before the activity starts; any result other than
     * RESULT_OK, such as backing out, leaves this screen open.
     */
    private val bActivityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            openActivity(PwdVerifyActivity::class.java)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pwd_tip)

        setTitle(getString(R.string.set_pwd))

        findViewById<ShapeTextView>(R.id.btnNext).setOnClickListener {
            if (UserZone.getPhone(this).isEmpty()) {
                ToastUtils.showShort(R.string.un_bind_phone)
                finish()
                return@setOnClickListener
            }
            bActivityResultLauncher.launch(
                    SmsVerifyActivity.getVerifyIntent(
                            this,
                            UserZone.getPhone(this)
                    )
            )
        }
    }
}
