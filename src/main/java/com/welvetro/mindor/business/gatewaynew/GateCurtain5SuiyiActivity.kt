/*
 * Shows a five-element curtain "sticker" panel of a gateway, built from EventBus sticky events,
 * and sends each button press to UserZone. Registering in onCreate delivers the sticky Device,
 * GateWayDevice and AllGateData. initRv then parses the matching power items into elements and
 * wires the buttons. Indices 0 to 2 are the open, stop and close buttons, and 3 and 4 are two
 * on/off switches. An UpdateGateName event can later replace the list, and onCreate and onDestroy
 * post paired StopService and MqttBean events.
 */
package com.welvetro.mindor.business.gatewaynew

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gateway.GateDeviceEditMoreBtnActivity
import com.welvetro.mindor.business.gateway.GateViewModel
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.UpdateGateName
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity

import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateCurtain5SuiyiActivity : BaseActivity() {
    /**
     * Kept in parse order, so a position decides the role: 0 open, 1 stop, 2 close, 3 and 4
     * switches. Click handlers index into it when they run, not when they are attached.
     */
    private val elements = ArrayList<GateElement>()
    private var gateWayDevice: GateWayDevice? = null
    private var titleBar: CommonTitleBar? = null
    private var listener: View.OnClickListener? = null
    private var device: Device? = null
    private var allGate: AllGate.AllGateData? = null
    private lateinit var viewModel: GateViewModel
    /**
     * Mirrors the selected state of rlSwt1. It is set from element 3's isOn and from each toggle.
     */
    private var swt1On = false
    private var swt2On = false

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_curtain_sui5_plug)
        // Registering delivers any sticky Device, GateWayDevice and AllGateData events to the
        // subscribers below first. The null checks and initRv that follow rely on those fields.
        EventBus.getDefault().register(this)
        // Paired with StopService(true) in onDestroy, so the two flags bracket this screen's
        // lifetime.
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        titleBar = findViewById(R.id.titlebar)
        // The title and the more-button handler are only set when a sticky GateWayDevice arrived
        // during register.
        if (gateWayDevice != null) {
            titleBar?.centerTextView!!.text = gateWayDevice!!.name
            titleBar?.rightImageButton?.setOnClickListener {
                showPopWindow()
            }
        }
        initRv()
        setListen()
        // Light status-bar mode is applied 100 ms after layout setup rather than immediately.
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window)
        }, 100)
        // Builds the topic from the device ids. For example, productId "P1" and equipmentId "E9"
        // give "/P1/E9/D1/", sent with flag true.
        if (device != null) {
            EventBus.getDefault()
                .post(MqttBean(String.format("/%s/%s/D1/", device!!.productId, device!!.equipmentId), true))
        }
    }

    private fun initRv() {
        //所有元素
        elements.clear()
        // Only notePapers with non-empty powerItems and the same unicast as the gateway device
        // contribute. If several match, their nodes are appended in that order.
        allGate?.notePapers?.forEach {
            if (!TextUtils.isEmpty(it?.powerItems)) {
                if (it?.unicast == gateWayDevice?.unicast) {
                    // Escaped text such as \" is turned back into plain JSON before Gson parses it
                    // into a list of GateElement.
                    val powerItems = StringEscapeUtils.unescapeJava(it?.powerItems)
                    println("powerItems data $powerItems")
                    val gson = Gson()
                    val nodes = gson.fromJson<List<GateElement>>(
                        powerItems,
                        object : TypeToken<List<GateElement?>?>() {}.type
                    )
                    // Each node is stamped with the gateway's unicast and gateway, which the
                    // handlers later send as nodeUnicast and gateway.
                    nodes.forEach { node ->
                        node.nodeUnicast = gateWayDevice?.unicast
                        node.gateway = gateWayDevice?.gateway
                        elements.add(node)
                    }
                }
            }
        }
        // Only indices 0 to 2 are checked before the open, stop and close handlers are attached.
        // The switch handlers check for indices 3 and 4 themselves.
        if (elements.size < 3) {
            // The early return leaves every button without a click handler.
            ToastUtils.showShort("随意贴元素异常")
            return
        }
        //第4，5个是状态开关
        elements.forEachIndexed { index, element ->
            if (index == 3) {//第四个元素
                // isOn of 1 means on; 0 or null means off.
                swt1On = element.isOn == 1
                findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = swt1On
                findViewById<TextView>(R.id.tvName1).text = element.name
            } else if (index == 4) {
                swt2On = element.isOn == 1
                findViewById<RelativeLayout>(R.id.rlSwt2).isSelected = swt2On
                findViewById<TextView>(R.id.tvName2).text = element.name
            }
        }
        findViewById<LinearLayout>(R.id.llOpen).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            // Each press always sends 1, as a momentary command. The three curtain handlers differ
            // only in their view and index.
            elements[0].isOn = 1
            elements[0].isOn?.let { isOn ->
                UserZone.updateGateCurtainPasterBtnState(
                    isOn,
                    device?.productId,
                    gateWayDevice?.gateway,
                    elements[0].nodeUnicast,
                    elements[0].unicast
                )
            }
        }
        findViewById<LinearLayout>(R.id.llStop).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            elements[1].isOn = 1
            elements[1].isOn?.let { isOn ->
                UserZone.updateGateCurtainPasterBtnState(
                    isOn,
                    device?.productId,
                    gateWayDevice?.gateway,
                    elements[1].nodeUnicast,
                    elements[1].unicast
                )
            }
        }
        findViewById<LinearLayout>(R.id.llColse).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            elements[2].isOn = 1
            elements[2].isOn?.let { isOn ->
                UserZone.updateGateCurtainPasterBtnState(
                    isOn,
                    device?.productId,
                    gateWayDevice?.gateway,
                    elements[2].nodeUnicast,
                    elements[2].unicast
                )
            }
        }
        // The switch handlers use UserZone.updateGatewayDevicePasterBtnState, not the curtain
        // method. They send the toggled value rather than a fixed 1.
        findViewById<RelativeLayout>(R.id.rlSwt1).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline)); return@setOnClickListener
            }
            // Guards index 3 because the earlier check only ensured three elements.
            if (elements.size < 4) return@setOnClickListener
            // Starts the waiting animation on the switch's text and container before the command
            // goes out.
            MyUtils.setWaiteAni(
                findViewById(R.id.tvSwitch1),
                findViewById<RelativeLayout>(R.id.rlSwt1)
            )
            // The view is flipped first and becomes the source of truth. For example, unselected
            // becomes selected, so swt1On is true and element 3 gets isOn 1.
            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = !findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            swt1On = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            elements[3].isOn = if (findViewById<RelativeLayout>(R.id.rlSwt1).isSelected) 1 else 0
            UserZone.updateGatewayDevicePasterBtnState(
                elements[3].isOn,
                device?.productId,
                gateWayDevice?.gateway,
                elements[3].nodeUnicast,
                elements[3].unicast
            )
        }
        findViewById<RelativeLayout>(R.id.rlSwt2).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline)); return@setOnClickListener
            }
            // Same guard for index 4, which needs five elements.
            if (elements.size < 5) return@setOnClickListener
            MyUtils.setWaiteAni(findViewById(R.id.tvSwitch2), findViewById<RelativeLayout>(R.id.rlSwt2))
            findViewById<RelativeLayout>(R.id.rlSwt2).isSelected = !findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            swt2On = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            elements[4].isOn = if (findViewById<RelativeLayout>(R.id.rlSwt2).isSelected) 1 else 0
            UserZone.updateGatewayDevicePasterBtnState(
                elements[4].isOn,
                device?.productId,
                gateWayDevice?.gateway,
                elements[4].nodeUnicast,
                elements[4].unicast
            )
        }
    }

    /**
     * The more-options screen opens with no extras passed here.
     */
    private fun showPopWindow() {
        openActivity(GateDeviceEditMoreBtnActivity::class.java)
    }

    override fun onResume() {
        super.onResume()
    }

    private fun queryState() {
        if (device != null) {
            elements.forEach { it ->
                EventBus.getDefault().post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        String.format(
                            "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 01",
                            it.unicast
                        )
                    )
                )
            }
        }
    }

    private fun setListen() {
        // The back button only finishes the activity. onDestroy then posts the stop events.
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
    }

    /**
     * Sticky, so a Device posted before this activity exists still arrives when it registers.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    /**
     * Overload on GateWayDevice. During onCreate's register, titleBar is still null, so onCreate
     * sets the title itself. Later deliveries update the title directly.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.gateWayDevice = device
        titleBar?.let {
            it.centerTextView!!.text = device.name
        }
        println("plugdevice$device")
    }

    @Subscribe(sticky = true)
    fun gateInfo(gate: AllGate.AllGateData) {
        this.allGate = gate
        println("gateInfo$gate")
    }

    /**
     * Non-sticky, so only events posted while registered arrive. An empty deviceName leaves the
     * title unchanged.
     */
    @Subscribe
    fun gateInfo(gate: UpdateGateName) {
        if(!TextUtils.isEmpty(gate.deviceName)){
            gateWayDevice?.name=gate.deviceName
            titleBar!!.centerTextView!!.text = gate.deviceName
        }
        // Replaces the list wholesale, and the existing handlers index into the new list. Switch
        // views keep their selected state; only swt1On, swt2On and the names are refreshed.
        elements.clear()
        elements.addAll(gate.elements)
        elements.forEachIndexed { index, element ->
            if (index == 3) {
                swt1On = element.isOn == 1
                findViewById<TextView>(R.id.tvName1).text = element.name
            }
            else if (index == 4) {
                swt2On = element.isOn == 1
                findViewById<TextView>(R.id.tvName2).text = element.name
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Sends the closing counterpart of StopService(false) from onCreate.
        EventBus.getDefault().post(StopService(true))
        // The same "/%s/%s/D1/" topic used in onCreate is posted here with an empty payload.
        // Nothing is sent when no sticky Device was ever received.
        if (device != null) {
            EventBus.getDefault()
                .post(MqttBean(String.format("/%s/%s/D1/", device!!.productId, device!!.equipmentId),"", true))
        }
        // Unregisters after posting, so no subscriber of this activity receives events during
        // teardown.
        EventBus.getDefault().unregister(this)
    }
    private fun isDeviceOnline(): Boolean {
        return true
    }
}
