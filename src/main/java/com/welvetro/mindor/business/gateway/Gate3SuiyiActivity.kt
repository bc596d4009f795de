/*
 * Shows up to three switch buttons for one sub-device behind a gateway and lets the user toggle
 * each one. Device, GateWayDevice and AllGate data arrive as sticky EventBus events, which are
 * delivered as soon as onCreate registers, so those fields are filled before initRv reads them.
 * initRv turns the gateway data into a list of GateElement buttons, falling back to defaults
 * chosen by pid, and wires the click handlers. A toggle updates the element's isOn, stores it
 * through UserZone and redraws through freshView. Entering posts StopService(false) and an
 * MqttBean, and onDestroy posts StopService(true) and a second MqttBean before unregistering.
 */
package com.welvetro.mindor.business.gateway

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvetro.mindor.R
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

import kotlinx.android.synthetic.main.activity_gate_sui3_plug.*

import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class Gate3SuiyiActivity : BaseActivity() {
    private lateinit var viewModel: GateViewModel
    private var titleBar: CommonTitleBar? =null

    private var gateWayDevice: GateWayDevice? =null
    private var allGate :AllGate.AllGateData? =null
    private var device: Device? =null
    /**
     * Mirror isOn == 1 of elements 0, 1 and 2, and are the single source freshView draws from.
     */
    private var swt1On=false
    private var swt2On=false
    private var swt3On=false
    private var listener: View.OnClickListener? = null
    /**
     * Index 0..2 maps to buttons 1..3; entries past index 2 are kept but never shown.
     */
    private val elements: MutableList<GateElement> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_sui3_plug)
        // Registration must come before the gateWayDevice check below, because the sticky
        // subscribers fill that field during this call.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        titleBar = findViewById(R.id.common_title)

        if(null!=gateWayDevice) {

            // The title is set here because the sticky GateWayDevice handler ran while titleBar
            // was still null and could not set it.
            titleBar!!.centerTextView.text = gateWayDevice!!.name
            titleBar!!.rightImageButton.setOnClickListener { view ->
                showPopWindow()
            }
        }

        initRv()
        setListen()

        titleBar?.postDelayed({ StatusBarUtils.setLightMode(window) }, 100)
        // Topic is "/productId/equipmentId/D1/", e.g. productId "P1" and equipmentId "E9" give
        // "/P1/E9/D1/".
        device?.let {
            EventBus.getDefault()
                .post(
                    MqttBean(
                        String.format("/%s/%s/D1/", it.productId, it.equipmentId),
                        true
                    )
                )
        }


    }

    private fun initRv() {
        // Cleared first so that calling initRv again rebuilds the list rather than appending
        // duplicates.
        elements.clear()
        allGate?.let { allGate->
            allGate.notePapers?.let {  notePapers->
                notePapers.forEach {
                    // Only note papers whose unicast equals the gateway device's unicast count;
                    // powerItems holds an escaped JSON array, so it is unescaped before Gson
                    // parses it into GateElement objects.
                    if(!TextUtils.isEmpty(it?.powerItems) && it.unicast == gateWayDevice?.unicast){
                        val powerItemsJson = StringEscapeUtils.unescapeJava(it?.powerItems)
                        println("powerItems data $powerItemsJson")
                        var list: List<GateElement> = Gson().fromJson(
                            powerItemsJson,
                            object : TypeToken<List<GateElement>?>() {}.type
                        )
                        list.forEach {e->
                            e.nodeUnicast=gateWayDevice?.unicast
                            e.gateway=gateWayDevice?.gateway
                            elements.add(e)
                        }
                    }
                }
            }
        }
       // Fallback when no matching powerItems produced any element: the button count comes from
       // the device pid.
       if(elements.size==0){
           System.out.println("suiyi anjain")
            // Pid "A7C130" gives three buttons with bit 1..3, each unicast derived from the node
            // unicast with offset i = 0..2.
            if(gateWayDevice!!.pid=="A7C130"){
                for (i in 0..2) {
                    // 创建元素并设置属性
                    val e = GateElement()
                    e.bit = i + 1
                    e.gateway = gateWayDevice?.gateway
                    e.unicast = UserZone.getNewUniCast(gateWayDevice!!.unicast, i)
                    e.nodeUnicast = gateWayDevice?.unicast
                    e.name = "按键${e.bit}"
                    elements.add(e)
                }
            }else if(gateWayDevice!!.pid=="A7C132"){
                // Pid "A7C132" gives two buttons built the same way with offsets 0 and 1.
                for (i in 0..1) {
                    // 创建元素并设置属性
                    val e = GateElement()
                    e.bit = i + 1
                    e.gateway = gateWayDevice?.gateway
                    e.unicast = UserZone.getNewUniCast(gateWayDevice!!.unicast, i)
                    e.nodeUnicast = gateWayDevice?.unicast
                    e.name = "按键${e.bit}"
                    elements.add(e)
                }
            }else{
                // Any other pid gives one button that reuses the node's own unicast instead of a
                // derived one.
                val e = GateElement()
                e.bit = 1
                e.gateway = gateWayDevice?.gateway
                e.unicast = gateWayDevice!!.unicast
                e.nodeUnicast = gateWayDevice!!.unicast
                e.name = "按键1"
                elements.add(e)
            }
        }
        // Loads the on-state and label of the first three elements into the three button slots;
        // with two elements, slot 3 keeps its layout default and false.
        elements.forEachIndexed { index, element ->
            when (index) {
                0 -> {
                    swt1On = element.isOn == 1
                    tvName1.text = element.name
                }
                1 -> {
                    swt2On = element.isOn == 1
                    tvName2.text = element.name
                }
                2 -> {
                    swt3On = element.isOn == 1
                    tvName3.text = element.name
                }
                else -> {

                }
            }
        }

        // Button 1 has no size guard; it relies on initRv always leaving at least one element when
        // a gateway device is present.
        rlSwt1.setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (isDeviceOnline()) {
                MyUtils.setWaiteAni(
                    tvSwitchIcon1,
                    rlSwt1
                )
                // The selection is flipped first, and the new state is then written to the element
                // and persisted, so the view, the swt flag and the stored isOn agree.
                rlSwt1.isSelected = !rlSwt1.isSelected
                tvSwt1.isSelected = rlSwt1.isSelected
                swt1On = rlSwt1.isSelected
                elements[0].let { element ->
                    element.isOn = if (rlSwt1.isSelected) 1 else 0
                    UserZone.updateGatewayDevicePasterBtnState(
                        element.isOn, device?.productId, gateWayDevice?.gateway,
                        element.nodeUnicast, element.unicast
                    )
                }
                freshView()
            } else {
                ToastUtils.showShort(getString(R.string.device_offline))
            }

        }
        rlSwt2.setOnClickListener {
            // Ignores taps when this device has fewer than two buttons, which avoids indexing past
            // the list.
            if (elements.size < 2) return@setOnClickListener
            SoundPoolUtil.getInstance(this).play(1)
            if (isDeviceOnline()) {
                MyUtils.setWaiteAni(
                    tvSwitchIcon2,
                    rlSwt2
                )
                rlSwt2.isSelected = !rlSwt2.isSelected
                tvSwt2.isSelected = rlSwt2.isSelected
                swt2On = rlSwt2.isSelected
                elements[1].let { element ->
                    element.isOn = if (rlSwt2.isSelected) 1 else 0
                    UserZone.updateGatewayDevicePasterBtnState(
                        element.isOn, device?.productId, gateWayDevice?.gateway,
                        element.nodeUnicast, element.unicast
                    )
                }
                freshView()
            } else {
                ToastUtils.showShort(getString(R.string.device_offline))
            }

        }
        rlSwt3.setOnClickListener {
            // Same guard for the third slot, which only exists for three-button devices.
            if (elements.size < 3) return@setOnClickListener
            SoundPoolUtil.getInstance(this).play(1)
            if (isDeviceOnline()) {
                MyUtils.setWaiteAni(
                    tvSwitchIcon3,
                    rlSwt3
                )
                rlSwt3.isSelected = !rlSwt3.isSelected
                tvSwt3.isSelected = rlSwt3.isSelected
                swt3On = rlSwt3.isSelected
                elements[2].let { element ->
                    element.isOn = if (rlSwt3.isSelected) 1 else 0
                    UserZone.updateGatewayDevicePasterBtnState(
                        element.isOn, device?.productId, gateWayDevice?.gateway,
                        element.nodeUnicast, element.unicast
                    )
                }
                freshView()
            } else {
                ToastUtils.showShort(getString(R.string.device_offline))
            }

        }

        tvQuery.setOnClickListener {
            openActivity(GateSuiActivity::class.java)
        }
        freshView()
    }

    /**
     * With no gateway device there is nothing to draw, so the views keep their current state.
     */
    private fun freshView() {
        if(gateWayDevice==null){
            return
        }
        tvSwt1.isSelected=swt1On
        tvSwt2.isSelected=swt2On
        tvSwt3.isSelected=swt3On

        rlSwt1.isSelected=swt1On
        rlSwt2.isSelected=swt2On
        rlSwt3.isSelected=swt3On
        // Label text follows the flag, e.g. swt1On true shows R.string.on.
        tvSwitch1.text = if (swt1On) getString(R.string.on) else getString(R.string.off)
        tvSwitch2.text = if (swt2On) getString(R.string.on) else getString(R.string.off)
        tvSwitch3.text = if (swt3On) getString(R.string.on) else getString(R.string.off)
    }

    private fun showPopWindow() {
        openActivity(GateDeviceEditActivity::class.java)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Posts one MqttBean per element to "/productId/equipmentId/C1/" with the element's unicast
     * placed into the command string; unicast "0A" ends the command with "02 01 0A 82 01".
     */
    private fun queryState() {
        device?.let {
            elements.forEach { e ->
                EventBus.getDefault()
                    .post(
                        MqttBean(
                            String.format("/%s/%s/C1/", it.productId, device?.equipmentId),
                            String.format(
                                "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 01",
                                e.unicast
                            )
                        )
                    )
            }
        }
    }

    private fun setListen() {
        // The back button closes the screen, which leads to the teardown in onDestroy.
        titleBar!!.leftImageButton.setOnClickListener {
            System.out.println("leftTextView finish ")
            finish()
        }
    }

    /**
     * Sticky subscriber: receives the last posted Device at registration time and stores it for
     * MQTT topics and state updates.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device=device
    }
    @Subscribe(sticky = true)
    fun device(device:GateWayDevice) {
        gateWayDevice=device
        // On the first sticky delivery titleBar is still null, so this only changes the title for
        // events posted later.
        titleBar?.centerTextView?.text = device?.name
        println("plugdevice$device")
    }


    @Subscribe(sticky = true)
    fun gateInfo(gate: AllGate.AllGateData) {
        allGate=gate
        println("gateInfo$gate")
    }


    /**
     * Posts StopService(true) as the counterpart of the StopService(false) sent in onCreate, then
     * posts the D1 topic with an empty payload before unregistering.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault()
            .post(StopService(true))
            EventBus.getDefault()
                .post(
                    MqttBean(
                        String.format("/%s/%s/D1/", device!!.productId, device?.equipmentId),
                        "",
                        true
                    )
                )
        EventBus.getDefault().unregister(this)
    }
    @Subscribe
    fun gateInfo(gate: UpdateGateName) {
        if(!TextUtils.isEmpty(gate.deviceName)){
            gateWayDevice?.name=gate.deviceName
            titleBar!!.centerTextView.text = gate.deviceName
        }
        elements.clear()
        elements.addAll(gate.elements)
        // Only the flags and labels are refreshed here; the switch views pick up the new flags the
        // next time freshView runs.
        elements.forEachIndexed { index, element ->
            when (index) {
                0 -> {
                    swt1On = element.isOn == 1
                    tvName1.text = element.name
                }
                1 -> {
                    swt2On = element.isOn == 1
                    tvName2.text = element.name
                }
                2 -> {
                    swt3On = element.isOn == 1
                    tvName3.text = element.name
                }
                else -> {

                }
            }
        }
    }

    /**
     * Returns true in every case, so each click handler takes its toggle branch.
     */
    private fun isDeviceOnline(): Boolean {
        return true
    }

}
