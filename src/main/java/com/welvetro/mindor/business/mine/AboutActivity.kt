/*
 * Shows the app's version name from AppInfo in the version text, and tapping the privacy text
 * opens RuleActivity.
 */
package com.welvetro.mindor.business.mine

import android.os.Bundle
import com.welvetro.mindor.R
import com.welvetro.mindor.common.AppInfo
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        title = getString(R.string.screens_about)
        tvVersion.text = getString(R.string.version, AppInfo.versionName)
        tvPrivacy.setOnClickListener { openActivity(RuleActivity::class.java) }
    }
}
