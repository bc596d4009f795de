/*
 * Shows a scene-association screen for a gateway device whose data comes from sticky EventBus
 * events, not from the intent. onCreate registers for those events before it reads gateWayDevice,
 * so sticky values posted earlier are already in the fields. It then wires the title bar and body
 * row to open other screens. onCreate and onDestroy post matching StopService and MqttBean events
 * built from the same device topic, so changes to one must be mirrored in the other.
 */
package com.welvetro.mindor.business.gatewaynew

import android.os.Bundle
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProviders
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gateway.GateDeviceEditActivity
import com.welvetro.mindor.business.gateway.GateViewModel
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 场景关联页面
 */

class GateDoorSceneActivity : BaseActivity() {

    private var viewModel: GateViewModel? = null

    private var titleBar: CommonTitleBar? = null

    private var device: Device? = null

    private var gateWayDevice: GateWayDevice? = null

    private var allGate : AllGate.AllGateData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_door_scene)
        // Registering here delivers already-posted sticky Device, GateWayDevice and AllGateData
        // events into the fields. Moving this after the null check below would leave the title
        // unset on first show.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        titleBar = findViewById<CommonTitleBar>(R.id.whiteTitleBar)
        if (this.gateWayDevice != null){
            titleBar!!.centerTextView.text = gateWayDevice!!.name
            titleBar!!.rightImageButton.setOnClickListener {
                showPopWindow()
            }
        }
        initRv()
        setListen()
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window)
        }, 100)

        // For productId "p1" and equipmentId "e9" the topic is "/p1/e9/D1/". Nothing is posted if
        // no sticky Device arrived.
        device?.let { it ->
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/D1/", it.productId, it.equipmentId),
                    true
                )
            )
        }
    }

    private fun initRv() {
        var llBody = findViewById<LinearLayout>(R.id.llBody)
        llBody.setOnClickListener {
            openActivity(GateSceneHisActivity::class.java)
        }
    }

    //右上角
    private fun showPopWindow() {
        openActivity(GateDeviceEditActivity::class.java)
    }

    override fun onResume() {
        super.onResume()
    }

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
    }

    @Subscribe(sticky = true)
    public fun device(device: Device) {
        this.device = device
    }

    @Subscribe(sticky = true)
    public fun device(device: GateWayDevice) {
        this.gateWayDevice = device
        // During registration this runs before titleBar is assigned, so it sets the title only for
        // events that arrive later; onCreate handles the first one.
        if (titleBar != null){
            titleBar!!.centerTextView.text = device.name
        }
        println("plugdevice$device")
    }

    @Subscribe(sticky = true)
    public fun gateInfo(gate: AllGate.AllGateData) {
        this.allGate = gate
        println("gateInfo$gate")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with StopService(false) from onCreate. The MqttBean below reuses the same topic
        // format but adds an empty-string argument.
        EventBus.getDefault().post(StopService(true))
        device?.let { it ->
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/D1/", it.productId, it.equipmentId),
                    "",
                    true
                )
            )
        }
        EventBus.getDefault().unregister(this)
    }

    //判断设备是否在线
    private fun isDeviceOnline():Boolean{

        return true
    }
}
