package com.welvetro.mindor.business.camera

import android.os.Bundle
import com.welvetro.mindor.R
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_change_wifi.*

/**
 * Tells how to put the camera back in network set-up mode, then opens CameraNetActivity.
 */
class ChangeWifiActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_wifi)
        title = getString(R.string.screens_change_wifi)
        btnNext.setOnClickListener {
            openActivity(CameraNetActivity::class.java)
            // Finishing keeps this instruction screen off the back stack, so Back from
            // CameraNetActivity skips it.
            finish()
        }
    }
}
