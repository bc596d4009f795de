/*
 * Lists one row per button of a multi-button gateway device so the user can pick which button to
 * schedule. Button labels come from intent extras, with fallback names. The device comes from a
 * sticky GateWayDevice event. The picked row's position and the device unicast go through
 * UserZone.getNewUniCast, and the result is passed to GateAddTime1Activity as the "unicast" extra.
 */
package com.welvetro.mindor.business.gateway

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.PlugBtnCheckAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.GateWayDevice
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GatePlugTime1CheckActivity : TitleBarActivity() {
    private var device: GateWayDevice? = null
    private val strs = mutableListOf<String>()
    private var plugBtnCheckAdapter: PlugBtnCheckAdapter? = null
    private var btn1Name = "按钮一"
    private var btn2Name = "按钮二"
    private var btn3Name = "按钮三"
    private var btn4Name = "按钮四"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_sui_check)
        // Must run before device is read below, because the sticky event is delivered here. If no
        // device was posted, device stays null and all list setup is skipped.
        EventBus.getDefault().register(this)
        btn1Name = intent.getStringExtra("btn1Name") ?: "按钮一"
        btn2Name = intent.getStringExtra("btn2Name") ?: "按钮二"
        btn3Name = intent.getStringExtra("btn3Name") ?: "按钮三"
        btn4Name = intent.getStringExtra("btn4Name") ?: "按钮四"
        title = "定时设置"
        device?.let {
            // Only counts 2, 3 and 4 add rows, taking the first N names in order. Any other count
            // leaves strs empty, but the adapter is still attached.
            if (it.elementCount == 2) {
                strs.add(btn1Name)
                strs.add(btn2Name)
            } else if (it.elementCount == 3) {
                strs.add(btn1Name)
                strs.add(btn2Name)
                strs.add(btn3Name)
            } else if (it.elementCount == 4) {
                strs.add(btn1Name)
                strs.add(btn2Name)
                strs.add(btn3Name)
                strs.add(btn4Name)
            }
            plugBtnCheckAdapter = PlugBtnCheckAdapter(strs)
            findViewById<RecyclerView>(R.id.rvBtnList).layoutManager = LinearLayoutManager(this@GatePlugTime1CheckActivity)
            findViewById<RecyclerView>(R.id.rvBtnList).adapter = plugBtnCheckAdapter
            // position is the row index, for example 2 for the third button. device is not null
            // here because this listener is only set inside device?.let.
            plugBtnCheckAdapter?.setOnItemClickListener { _, position ->
                goToTimeSwt(UserZone.getNewUniCast(this.device!!.unicast, position))
            }
        }
    }

    private fun goToTimeSwt(unicast: String) {
        startActivity(Intent(this@GatePlugTime1CheckActivity, GateAddTime1Activity::class.java).apply {
            putExtra("unicast", unicast)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.device = device
    }
}
