/*
 * Full-screen prompt that asks whether to view camera messages as soon as it is created.
 * Confirming opens CameraWarmActivity; the activity finishes after either answer.
 */
package com.welvetro.mindor.business.camera

import android.os.Bundle
import android.view.WindowManager

import androidx.lifecycle.ViewModelProviders

import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.DeviceViewModel
import com.welvetro.mindor.business.widget.ConfirmDialog
import com.braderio.base.components.BaseActivity

class CameraMsgActivity : BaseActivity() {

    private lateinit var viewModel:DeviceViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires a theme with an action bar, since the non-null assertion throws otherwise.
        supportActionBar!!.hide()
        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        // Window flags are set before setContentView so the layout is shown full screen from the
        // start.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.warm_activity)
        ConfirmDialog.newInstance()
            .setContent("监控消息")
            .setListen {
                if (it) {
                    openActivity(CameraWarmActivity::class.java)
                }
                // Runs for both answers, so this activity never stays behind the warning screen.
                finish()
            }
            .show(supportFragmentManager, "")
    }
}
