package com.welvetro.mindor.pad

import android.os.Bundle
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.MainFragment

/**
 * Home of the pad build: the device list of the phone's home tab.
 */
class PadHomeActivity : PadBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pad_home)
        // On recreation the fragment manager restores MainFragment itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.flPadHome, MainFragment.newInstance()).commit()
        }
    }
}
