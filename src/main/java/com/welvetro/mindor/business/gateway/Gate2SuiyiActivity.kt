/*
 * Shows the on/off buttons of a switch attached to a gateway and sends each toggle through
 * UserZone. The Device, GateWayDevice and AllGateData it needs arrive as sticky EventBus events,
 * which are delivered while onCreate registers the activity. initRv then builds the GateElement
 * list, either from stored JSON for this unicast or from defaults chosen by pid. It also wires the
 * click handlers. Each click updates an element's isOn and a swtNOn flag, and freshView copies
 * those flags into the views. An UpdateGateName event can later rename the device and replace the
 * whole element list.
 */
package com.welvetro.mindor.business.gateway

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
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
import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class Gate2SuiyiActivity : BaseActivity(){

    private var viewModel: GateViewModel? = null

    private var titleBar: CommonTitleBar? = null
    /**
     * Button configuration: index 0, 1 and 2 drive the views suffixed 1, 2 and 3. initRv rebuilds
     * it and UpdateGateName replaces it.
     */
    private val elements: MutableList<GateElement> = ArrayList()
    private var device: Device? = null
    /**
     * Cached on/off state, taken from element isOn == 1 and from clicks; freshView reads only
     * swt1On and swt2On.
     */
    private var swt1On = false
    private var swt2On = false
    private var swt3On = false


    private var gateWayDevice: GateWayDevice? = null
    private var allGate: AllGate.AllGateData? = null
    private var listener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_sui2_plug)
        // Registering before reading any field matters: the sticky Device, GateWayDevice and
        // AllGateData events are delivered inside register, so gateWayDevice and allGate are
        // filled before the title is set and before initRv dereferences gateWayDevice with !!.
        EventBus.getDefault().register(this)
        // Paired with the StopService(true) posted in onDestroy.
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        titleBar = findViewById(R.id.titleBar)
        if (gateWayDevice != null) {
            titleBar!!.centerTextView.text = gateWayDevice!!.name
            titleBar!!.rightImageButton.setOnClickListener {
                showPopWindow()
            }
        }
        initRv()
        setListen()
        if (titleBar != null) {
            titleBar!!.postDelayed({ StatusBarUtils.setLightMode(window) }, 100)
        }

        if(device!=null){
            // Builds the topic from the device ids: productId "P" and equipmentId "E" give
            // "/P/E/D1/". onDestroy posts the same topic with an empty payload.
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/",device!!.productId,device!!.equipmentId),true))
        }
    }

    /**
     * Fills elements from allGate, or falls back to defaults, then sets labels and flags and
     * attaches click handlers.
     */
    private fun initRv() {
        elements.clear()
        if (allGate != null) {
            var notePapers = allGate!!.notePapers
            if (notePapers != null) {
                for (i in notePapers.indices) {
                    // Only notePapers entries with non-empty powerItems and a unicast equal to the
                    // gateway device's unicast contribute. Several matching entries all append to
                    // elements.
                    if (!TextUtils.isEmpty(allGate!!.notePapers[i]?.powerItems)) {
                        if (allGate!!.notePapers[i].unicast == gateWayDevice?.unicast) {
                            // powerItems holds Java-escaped JSON, so a string containing \"name\"
                            // becomes "name" before Gson reads it as a List<GateElement>.
                            val data = StringEscapeUtils.unescapeJava(allGate!!.notePapers[i].powerItems)
                            println("powerItems data $data")
                            val listType = object :
                                TypeToken<List<GateElement>>() {}.type

                            val ele: List<GateElement> = Gson().fromJson(
                                data,
                                listType
                            )
                            for (e in ele) {
                                // Overwrites whatever nodeUnicast and gateway the JSON carried
                                // with the current gateway device's values.
                                e.nodeUnicast = gateWayDevice?.unicast
                                e.gateway = gateWayDevice?.gateway
                                elements.add(e)
                            }
                        }
                    }
                }
            }
        }

        // No stored button config: build default buttons from the device model
        if (elements.size == 0) {
            println("suiyi anjain")
            // Default count by pid: A7C130 gives three buttons, A7C132 gives two, and any other
            // pid gives one button that reuses the device's own unicast.
            if (gateWayDevice!!.pid == "A7C130") {
                for (i in 0..2) {
                    val element = GateElement()
                    element.bit = i + 1
                    element.gateway = gateWayDevice?.gateway
                    // Each button's unicast is derived from the gateway unicast and the index 0..2
                    // via UserZone.getNewUniCast. The label becomes 按键1, 按键2 and so on.
                    element.unicast = UserZone.getNewUniCast(gateWayDevice!!.unicast, i)
                    element.nodeUnicast = gateWayDevice?.unicast
                    element.name = "按键" +(i + 1)
                    elements.add(element)
                }
            } else if (gateWayDevice!!.pid == "A7C132") {
                for (i in 0..1) {
                    val element = GateElement()
                    element.bit = i + 1
                    element.gateway = gateWayDevice?.gateway
                    element.unicast = UserZone.getNewUniCast(gateWayDevice!!.unicast, i)
                    element.nodeUnicast = gateWayDevice?.unicast
                    element.name = "按键" +(i + 1)
                    elements.add(element)
                }
            } else {
                val element = GateElement()
                element.bit = 1
                element.gateway = gateWayDevice?.gateway
                element.unicast = gateWayDevice!!.unicast
                element.nodeUnicast = gateWayDevice!!.unicast
                element.name = "按键1"
                elements.add(element)
            }
        }

        // Only the first three elements reach the views; any further entries are ignored. isOn
        // counts as on only when it equals 1, so null or any other value reads as off.
        elements.forEachIndexed { index, el ->
            when(index){
                0->{
                    swt1On = el?.isOn == 1
                    findViewById<TextView>(R.id.tvName1).text = el.name
                }
                1->{
                    swt2On = el?.isOn == 1
                    findViewById<TextView>(R.id.tvName2).text = el.name
                }
                2->{
                    swt3On = el?.isOn == 1
                    findViewById<TextView>(R.id.tvName3).text = el.name
                }
            }
        }

        // Order per click: play sound, check online, toggle the selected state, copy it into
        // swt1On and elements[0].isOn as 1 or 0, send it via UserZone, then let freshView redraw
        // from the flags.
        findViewById<RelativeLayout>(R.id.rlSwt1).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if(!isDeviceOnline()){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(findViewById<TextView>(R.id.tvSwitchIcon1),findViewById<RelativeLayout>(R.id.rlSwt1))
            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected=!findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            findViewById<TextView>(R.id.tvSwt1).isSelected=findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            swt1On =findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            elements[0].isOn = if(findViewById<RelativeLayout>(R.id.rlSwt1).isSelected) 1 else 0
            UserZone.updateGatewayDevicePasterBtnState(elements[0].isOn,device?.productId,gateWayDevice?.gateway,elements[0].nodeUnicast,elements[0].unicast)
            freshView()
        }

        findViewById<RelativeLayout>(R.id.rlSwt2).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if(!isDeviceOnline()){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (elements.size < 2) {
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(findViewById<TextView>(R.id.tvSwitchIcon2),findViewById<RelativeLayout>(R.id.rlSwt2))
            findViewById<RelativeLayout>(R.id.rlSwt2).isSelected=!findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            findViewById<TextView>(R.id.tvSwt2).isSelected=findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            swt2On =findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            // elements[1] exists only for multi-button models or stored configs with two or more
            // entries; with a single element this click returns early above.
            elements[1].isOn = if(findViewById<RelativeLayout>(R.id.rlSwt2).isSelected) 1 else 0
            UserZone.updateGatewayDevicePasterBtnState(elements[1].isOn,device?.productId,gateWayDevice?.gateway,elements[1].nodeUnicast,elements[1].unicast)
            freshView()
        }

        // tvQuery opens GateSuiActivity.
        findViewById<TextView>(R.id.tvQuery).setOnClickListener {
            openActivity(GateSuiActivity::class.java)
        }

        freshView()

    }

    /**
     * Does nothing until gateWayDevice is known. It redraws switches 1 and 2 and their on/off text
     * from swt1On and swt2On.
     */
    private fun freshView() {
        if (gateWayDevice == null) return
        findViewById<TextView>(R.id.tvSwt1).isSelected=swt1On
        findViewById<TextView>(R.id.tvSwt2).isSelected=swt2On
        findViewById<RelativeLayout>(R.id.rlSwt1).isSelected=swt1On
        findViewById<RelativeLayout>(R.id.rlSwt2).isSelected=swt2On

        findViewById<TextView>(R.id.tvSwitch1).text=if(swt1On) getString(R.string.on) else getString(R.string.off)
        findViewById<TextView>(R.id.tvSwitch2).text=if(swt2On) getString(R.string.on) else getString(R.string.off)
    }


    private fun showPopWindow() {
        openActivity(GateDeviceEditActivity::class.java)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Posts one MqttBean per element to the "/productId/equipmentId/C1/" topic, inserting the
     * element's unicast into the command string. Nothing happens when device is null.
     */
    private fun queryState() {
        if (device != null) {
            for (ele in elements) {
                EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 01", ele.unicast)))
            }
        }
    }


    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
    }

    /**
     * Sticky subscriptions receive the last posted Device at register time, then any later posts.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        gateWayDevice = device
        titleBar?.centerTextView?.setText(device.name)
       println("plugdevice" + device)
    }

    @Subscribe(sticky = true)
    fun gateInfo(gate: AllGate.AllGateData) {
        allGate = gate
        println("gateInfo" + gate)
    }

    /**
     * Posts StopService(true) and the empty-payload D1 message before unregistering, so this
     * activity receives no further events after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(StopService(true))
        if (device != null) {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/",device!!.productId,device!!.equipmentId),"",true))
        }
        EventBus.getDefault().unregister(this)
    }

    private fun isDeviceOnline():Boolean{
        return true
    }

    /**
     * Not sticky, so it only receives UpdateGateName events posted while this activity is
     * registered. The name is applied only when non-empty, and elements is replaced in every case.
     */
    @Subscribe
    fun gateInfo(gate:UpdateGateName){
        if(!TextUtils.isEmpty(gate.deviceName)){
            if(gateWayDevice !=null){
                gateWayDevice!!.name = gate.deviceName
            }
            titleBar!!.centerTextView.text = gate.deviceName
        }
        // The event's list replaces the existing buttons entirely, including any loaded by initRv.
        elements.clear()
        elements.addAll(gate.elements)

        // Refreshes the name labels and swt flags. The switch views change only at the next
        // freshView call, which a button click triggers.
        elements.forEachIndexed { index, el ->
            when(index){
                0->{
                    swt1On = el?.isOn == 1
                    findViewById<TextView>(R.id.tvName1).text = el.name
                }
                1->{
                    swt2On = el?.isOn == 1
                    findViewById<TextView>(R.id.tvName2).text = el.name
                }
                2->{
                    swt3On = el?.isOn == 1
                    findViewById<TextView>(R.id.tvName3).text = el.name
                }
            }
        }
    }
}
