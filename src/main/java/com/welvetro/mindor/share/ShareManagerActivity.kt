/*
 * Share management screen: it sets its layout and title.
 */
package com.welvetro.mindor.share

import android.os.Bundle
import com.welvetro.mindor.R
import com.welvetro.mindor.business.share.MyShareActivity
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_share_manager.*

class ShareManagerActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_manager)
        title = getString(R.string.share_manager)
        // tvMyShare comes from the synthetic layout import, so it resolves only after
        // setContentView; a tap opens MyShareActivity.
        tvMyShare.setOnClickListener { openActivity(MyShareActivity::class.java) }
    }
}
