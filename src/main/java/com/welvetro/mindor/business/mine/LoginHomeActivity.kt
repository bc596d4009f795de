package com.welvetro.mindor.business.mine

import android.os.Bundle
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.LoginActivity
import com.welvetro.mindor.business.main.PhoneLoginActivity
import com.welvetro.mindor.business.main.RegisterActivity
import com.braderio.base.components.BaseActivity
import kotlinx.android.synthetic.main.activity_login_home.*

/**
 * Login hub shown when nobody is logged in. The login screens go home with a cleared task.
 */
class LoginHomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_home)
        // Each entry only opens the next screen. This hub stays on the back stack until a login
        // screen clears the task.
        btnPhoneLogin.setOnClickListener { openActivity(PhoneLoginActivity::class.java) }
        btnPwdLogin.setOnClickListener { openActivity(LoginActivity::class.java) }
        tvRegister.setOnClickListener { openActivity(RegisterActivity::class.java) }
    }
}
