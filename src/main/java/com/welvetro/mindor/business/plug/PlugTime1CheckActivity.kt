/*
 * Lists the device's buttons by name so that one can be picked for timer setup. In onCreate, after
 * register has delivered any sticky Device, the comma-separated butNames is adjusted to
 * switchCount entries and split into strs for PlugBtnCheckAdapter. Choosing a row opens
 * PlugAddTime1Activity with that button's 1-based number. When no Device has been posted, the list
 * is never set up.
 */
package com.welvetro.mindor.business.plug

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.PlugBtnCheckAdapter
import com.welvetro.mindor.entity.Device
import com.utils.StringTool
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PlugTime1CheckActivity : TitleBarActivity() {
    private var device: Device? = null
    private val strs = mutableListOf<String>()
    private var plugBtnCheckAdapter: PlugBtnCheckAdapter? = null
    private var switchCount: Int = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_sui_check)
        EventBus.getDefault().register(this)
        setTitle("定时设置")
        // Number of buttons expected, taken from the intent and defaulting to 1.
        switchCount = intent.getIntExtra("switchCount", 1)
        device?.let {
            if (!TextUtils.isEmpty(it.butNames)) {
                // Names are regenerated when their count differs from switchCount, e.g. two stored
                // names with switchCount 3. This writes butNames on the Device object received
                // from the bus.
                if (it.butNames.split(",").size != switchCount) {
                    it.butNames = StringTool.getBtnNames(switchCount)
                }
            } else {
                it.butNames = StringTool.getBtnNames(switchCount)
            }
            strs.clear()
            it.butNames.split(",").forEach {
                strs.add(it)
            }
            plugBtnCheckAdapter = PlugBtnCheckAdapter(strs)
            findViewById<RecyclerView>(R.id.rvBtnList).let {
                it.setLayoutManager(LinearLayoutManager(this))
                it.adapter = plugBtnCheckAdapter

            }
            // The adapter position is zero-based, so the first row sends swtBut 1.
            plugBtnCheckAdapter?.setOnItemClickListener { view, position ->
                val intent = Intent(this, PlugAddTime1Activity::class.java)
                intent.putExtra("swtBut", position + 1)
                startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sticky, so a Device posted earlier is set here during register, before onCreate reads it.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }
}
