/*
 * Starts account deletion: tapping next opens a confirmation dialog, and only a confirmed answer
 * moves on to DestroyVerifyActivity, while this screen stays open beneath it.
 */
package com.welvetro.mindor.business.mine

import android.os.Bundle
import com.hjq.shape.view.ShapeTextView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.ConfirmDialog
import com.braderio.base.components.TitleBarActivity

class DestroyAccountActivity : TitleBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_destroy_phone)
        
        setTitle(getString(R.string.login_destroy))

        findViewById<ShapeTextView>(R.id.btnNext).setOnClickListener {
            ConfirmDialog
                    .newInstance()
                    .setTitle(getString(R.string.destroy_account_tip))
                    .setContent(getString(R.string.log_out))
                    .setListen {
                        // The flag is true only for a confirm; any other answer leaves the user on
                        // this screen.
                        if (it) {
                            openActivity(DestroyVerifyActivity::class.java)
                        }
                    }
                    .show(supportFragmentManager, "")
        }
    }
}
