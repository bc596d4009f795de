/*
 * Shows a body-sensor scene screen for a gateway device, fed by sticky EventBus events rather than
 * intent extras. Registering in onCreate delivers any stored Device, GateWayDevice and AllGateData
 * events into the fields before the views are looked up, so the later null checks can see them.
 * onCreate posts StopService(false) and a D1 topic MqttBean, and onDestroy posts matching ones
 * before unregistering. Tapping the body row opens the scene history screen, and the right title
 * button opens the device edit screen.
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
 * Describe:人体场景
 */
class GateBodySceneActivity : BaseActivity() {


    private var titleBar: CommonTitleBar? = null
    private var viewModel: GateViewModel? = null
    private var gateWayDevice: GateWayDevice? = null
    private var device: Device? = null
    private var allGate: AllGate.AllGateData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_body_scene)
        // Must run before the gateWayDevice and device checks below, because stored sticky events
        // are handed to the subscriber methods during this call.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))


        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)

        titleBar = findViewById(R.id.title_bar)
        // The edit button listener is attached only when a GateWayDevice sticky event has arrived;
        // otherwise the right button has no handler.
        if (gateWayDevice != null) {
            titleBar!!.centerTextView.setText(gateWayDevice!!.name)
            titleBar!!.rightImageButton.setOnClickListener {
                // 显示popWindow
                showPopWindow()
            }

        }

        initRv()

        setListen()

        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window)
        }, 100)


        if (device != null) {
            // The topic is built from the device's ids, so productId "P1" and equipmentId "E9"
            // give "/P1/E9/D1/".
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", device?.productId, device?.equipmentId), true))
        }


    }


    private fun initRv() {

        findViewById<LinearLayout>(R.id.llBody).setOnClickListener {
            openActivity(GateSceneHisActivity::class.java)
        }
    }

    private fun showPopWindow() {
        openActivity(GateDeviceEditActivity::class.java)
    }


    override fun onResume() {
        super.onResume()

    }

    private fun isDeviceOnline(): Boolean {
        return true
    }

    private fun setListen() {

        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }

    }


    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.gateWayDevice = device
        // During register in onCreate, titleBar is still null, so this sets the title only for
        // events that arrive later; the earlier case is handled in onCreate.
        if (titleBar != null) {
            titleBar!!.centerTextView.setText(device.name)
        }

        println("plugdevice$device")
    }

    @Subscribe(sticky = true)
    fun gateInfo(gate: AllGate.AllGateData) {
        allGate = gate
        println("gateInfo$gate")

    }


    override fun onDestroy() {
        super.onDestroy()

        // These posts come before unregister; the topic post is skipped when no Device
        // sticky event arrived.
        EventBus.getDefault().post(StopService(true))

        if (device != null) {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", device!!.productId, device!!.equipmentId), "", true))
        }

        EventBus.getDefault().unregister(this)
    }


}
