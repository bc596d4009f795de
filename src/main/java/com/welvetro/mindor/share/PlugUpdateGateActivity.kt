/*
 * Displays four strings supplied by the launching Intent as read-only text, and shows or hides one
 * extra row based on a boolean extra. onCreate reads every extra once into fields and then copies
 * them into the TextViews, so the caller must put all four string extras before starting it.
 */
package com.welvetro.mindor.share

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.welvetro.mindor.R
import com.braderio.base.components.TitleBarActivity

class PlugUpdateGateActivity : TitleBarActivity() {
    private var codeIsView = false
    private var isNew: Boolean = false
    //    硬件版本号
    private var equipmentId = ""
    //    软件版本号
    private var productId = ""
    //    序列号
    private var deviceId = ""
    private var codeId = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_update_gate)

        // Each !! throws if the matching extra is absent, so launching without any one of them
        // fails here.
        equipmentId = intent.getStringExtra("equipmentId")!!
        productId = intent.getStringExtra("productId")!!
        deviceId = intent.getStringExtra("deviceId")!!
        codeId = intent.getStringExtra("codeId")!!
        // Defaults to false, so the row stays hidden unless the caller sets it.
        codeIsView = intent.getBooleanExtra("codeIsView", false)
        findViewById<TextView>(R.id.tv_hard_ware).text = equipmentId
        findViewById<TextView>(R.id.tv_soft_ware).text = productId
        findViewById<TextView>(R.id.tv_id).text = deviceId
        findViewById<TextView>(R.id.tv_soft_ware_gate).text = codeId

        if (codeIsView) {
            findViewById<RelativeLayout>(R.id.rl_soft_gate).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_soft_gate).visibility = View.GONE
        }

    }
}
