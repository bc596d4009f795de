/*
 * Lists the devices linked to a gateway node and routes to the screens that add, inspect or edit
 * them. The node arrives in the "bledevice" extra. MeshViewModel.bleDevices is observed, filtered
 * into the list the adapter shares, and redrawn by freshView, and onResume reloads it each time
 * the screen returns. Tapping a row hands that device on as a sticky EventBus event, so the
 * activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.telink.ble.mesh.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateBleVoiceDeviceAdapter
import com.welvetro.mindor.common.UserZone
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList

class BleGateVoiceActivity : BaseActivity() {
    private val TAG = "testWen"
    private var titleBar: CommonTitleBar? = null
    /**
     * Shared by reference with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val devices: MutableList<MeshGroupData> = ArrayList()
    private lateinit var mNodeInfo: MeshGroupData
    private lateinit var adapter: GateBleVoiceDeviceAdapter
    private lateinit var viewModel: MeshViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_voice)
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(
            MeshViewModel::class.java
        )
        mNodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData
        titleBar = findViewById(R.id.titlebar1)
        titleBar!!.centerTextView.text = mNodeInfo.name
        titleBar!!.rightImageButton.setOnClickListener {
            showPopWindow()
        }
        initRv()
        setListen()
        // postDelayed runs the light status-bar setting on the UI thread 100 ms later, after the
        // title bar has been set up.
        titleBar?.postDelayed(Runnable { StatusBarUtils.setLightMode(window) }, 100)
    }

    private fun initRv() {
        adapter = GateBleVoiceDeviceAdapter(devices)
        findViewById<RecyclerView>(R.id.rvDevice).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvDevice).adapter = adapter
        findViewById<RecyclerView>(R.id.rvDevice).isNestedScrollingEnabled = false
        // The tapped device is posted sticky before the detail screen opens, so a subscriber that
        // registers afterwards still receives it.
        adapter.setOnItemClickListener { _, position ->
            EventBus.getDefault().postSticky(devices[position])
            openActivity(BleGateVoiceDetailActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.llRelate).setOnClickListener {
            openActivity(AddBleVoiceDeviceActivity::class.java)
        }
        viewModel.bleDevices.observe(this, Observer {
            // Each emission replaces the whole list; a null value leaves it empty.
            devices.clear()
            if (null != it) {
                for (data in it) {
                    // Only entries with a non-empty subTypeName and a non-zero subTypeAddress
                    // count as linked devices.
                    if (!TextUtils.isEmpty(data.subTypeName) && data.subTypeAddress != 0) {
                        devices.add(data)
                    }
                }
            }
            freshView()
        })
    }

    private fun showPopWindow() {
        UserZone.startBleEdit(this, mNodeInfo)
    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes the list after returning from the add or detail screens.
        viewModel.loadBleDevices()
    }

    private fun freshView() {
        // With three devices, the empty-state text is hidden and the tip reports 3; with none, the
        // empty-state text shows.
        if (devices.size > 0) {
            findViewById<TextView>(R.id.tvDevice).visibility = View.GONE
            findViewById<TextView>(R.id.tvRelateTip).text = "已关联" + devices.size + "个设备"
        } else {
            findViewById<TextView>(R.id.tvDevice).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvRelateTip).text = "暂未关联设备"
        }
        adapter.notifyDataSetChanged()
    }

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    public fun get(meshGroupData: MeshGroupData) {
    }

}
