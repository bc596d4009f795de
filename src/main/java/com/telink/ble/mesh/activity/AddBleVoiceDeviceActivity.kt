/*
 * Lists mesh devices that the user can link and hands the chosen one to the next screen.
 * `MeshViewModel.bleDevices` supplies the devices, and only those with `subTypeAddress` 0 and a
 * `productId` other than "ADC131" go into `meDevices`, which backs the adapter. The initial
 * `autoRefresh` and every pull-to-refresh clear the list and call `loadBleDevices`; the observer
 * then appends results, stops the refresh spinner and swaps between the list and the empty
 * placeholder. A tap posts the `MeshGroupData` as a sticky EventBus event, opens
 * `BleVoiceTypeCheckActivity` and closes this screen.
 */
package com.telink.ble.mesh.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateBleVoiceDeviceCheckAdapter
import com.welvetro.mindor.entity.VoiceTypeLocalList
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@SuppressLint("NotifyDataSetChanged")
class AddBleVoiceDeviceActivity : TitleBarActivity() {


    private val meDevices = ArrayList<MeshGroupData>()
    private lateinit var adapter: GateBleVoiceDeviceCheckAdapter
    private lateinit var viewModel: MeshViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_voice_device)
        // EventBus `register` needs at least one `@Subscribe` method on the class, which `preList`
        // provides; because that method is sticky, any pending `VoiceTypeLocalList` is delivered
        // here right away.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)


        setTitle("关联设备")
        adapter = GateBleVoiceDeviceCheckAdapter(meDevices)
        findViewById<RecyclerView>(R.id.rv_activity_brand).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_activity_brand).adapter = adapter
        adapter.setOnItemClickListener { _, position ->
            val data = meDevices.get(position)
            // A sticky post keeps the event after this activity finishes, so the next activity can
            // receive it once it registers.
            EventBus.getDefault().postSticky(data)

            openActivity(BleVoiceTypeCheckActivity::class.java)
            finish()
        }

        findViewById<SmartRefreshLayout>(R.id.sm_device_activity_brand).setOnRefreshListener {
            // The observer only appends, so the list has to be emptied before each reload to avoid
            // duplicate rows.
            meDevices.clear()


            viewModel. loadBleDevices()
        }
        viewModel.bleDevices.observe(this, Observer {
            println("getBleDevices "+it.size)
            it?.let {
                for (data in it){
                    // Only devices with `subTypeAddress` 0 are kept, and product "ADC131" is
                    // excluded.
                    if(data.subTypeAddress==0&&data.productId != "ADC131"){
                        meDevices.add(data)
                    }

                }



            }
            // The spinner is stopped even when the emitted list is null, so the refresh never
            // hangs.
            findViewById<SmartRefreshLayout>(R.id.sm_device_activity_brand).finishRefresh()
            freshView()
        })
        // This triggers the refresh listener above, which makes the first load.
        findViewById<SmartRefreshLayout>(R.id.sm_device_activity_brand).autoRefresh()


    }

    /**
     * The placeholder is shown when no device passed the filter, and the list is hidden; otherwise
     * the reverse happens.
     */
    private fun freshView() {
        if (meDevices.isEmpty()) {
            findViewById<RelativeLayout>(R.id.rlNoDeviceAll).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_activity_brand).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rlNoDeviceAll).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_activity_brand).visibility = View.VISIBLE
        }
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * This receives sticky `VoiceTypeLocalList` events but ignores them.
     */
    @Subscribe(sticky = true)
    fun preList(preStatus: VoiceTypeLocalList) {

    }


}
