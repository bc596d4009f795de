/*
 * Shows and toggles the first key of a switch panel attached to a gateway node. The device, the
 * gateway node and the saved gateway data arrive as sticky EventBus events, which are delivered
 * while onCreate registers, so the fields are filled before initRv reads them. initRv builds the
 * key list from stored powerItems JSON, or from defaults chosen by pid, and binds the first key to
 * the views. freshView then repaints from swt1On.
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
import kotlinx.android.synthetic.main.activity_gate_sui1_plug.*
import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class Gate1SuiyiActivity : BaseActivity() {
    private var device: Device? = null
    private var allGate: AllGate.AllGateData? = null
    private var gateWayDevice: GateWayDevice? = null
    private var viewModel: GateViewModel? = null

    //一路全开
    private var swt1On: Boolean = false
    /**
     * Keys of the current gateway node. Only index 0 drives the views and the click handler.
     */
    private val elements = mutableListOf<GateElement>()
    private var listener: View.OnClickListener? = null
    private var titleBar: CommonTitleBar? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_sui1_plug)
        // Registering delivers the sticky Device, GateWayDevice and AllGateData events right away,
        // which fills the fields read by the title code and by initRv below.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        titleBar = findViewById(R.id.ctbTitle)
        // The GateWayDevice subscriber runs during register, while titleBar is still null, so its
        // title update is skipped and is repeated here.
        gateWayDevice?.let {
            titleBar!!.centerTextView.text = it.name
            titleBar!!.rightImageButton.setOnClickListener {
                showPopWindow()
            }
        }
        initRv()
        setListen()
        // Posting with a delay runs the status-bar change after onCreate returns rather than
        // during it.
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window) //黑色字体
        }, 100)

        // Builds the D1 topic from productId and equipmentId, for example P and E give "/P/E/D1/".
        // onDestroy posts a MqttBean for the same topic.
        device?.let {
            var topic = String.format("/%s/%s/D1/", it.productId, it.equipmentId)
            var mqttBean = MqttBean(topic, true)
            EventBus.getDefault().post(mqttBean)
        }
    }

    private fun initRv() {
        elements.clear()
        allGate?.notePapers?.forEach {
            // Only notes that carry powerItems and whose unicast matches this node are used. The
            // text is stored Java-escaped, so it is unescaped before Gson parses it as a list of
            // GateElement.
            if (!TextUtils.isEmpty(it?.powerItems) && it?.unicast == gateWayDevice?.unicast) {
                var powerData = StringEscapeUtils.unescapeJava(it?.powerItems)
                println("powerItems data $powerData")
                var gateElements = Gson().fromJson<List<GateElement>>(
                    powerData,
                    object : TypeToken<List<GateElement>>() {
                    }.type
                )
                // nodeUnicast and gateway are always overwritten with the current node's values,
                // whatever the JSON held.
                gateElements.forEach {
                    it.nodeUnicast = gateWayDevice?.unicast
                    it.gateway = gateWayDevice?.gateway
                    elements.add(it)
                }
            }

        }
        // With no stored keys, the pid picks the defaults. A7C130 gives three keys and A7C132
        // gives two, each unicast taken from UserZone.getNewUniCast with the node unicast and the
        // zero-based index. A7C132, for example, yields bits 1 and 2, named 按键1 and 按键2. Any other
        // pid gets one key that reuses the node unicast.
        if (elements.size == 0) {
            //没有存到数据库 根据pid 给出对应*路
            println("suiyi anjain")

            if (gateWayDevice!!.pid == "A7C130") {
                for (i in 0..2) {
                    var element = GateElement()
                    element.bit = i + 1
                    element.gateway = gateWayDevice?.gateway
                    element.unicast =
                        UserZone.getNewUniCast(gateWayDevice!!.unicast, i)
                    element.nodeUnicast = gateWayDevice?.unicast
                    element.name = "按键${i + 1}"
                    elements.add(element)
                }
            } else if (gateWayDevice!!.pid == "A7C132") {
                for (i in 0..1) {
                    var element = GateElement()
                    element.bit = i + 1
                    element.gateway = gateWayDevice?.gateway
                    element.unicast =
                        UserZone.getNewUniCast(gateWayDevice!!.unicast, i)
                    element.nodeUnicast = gateWayDevice?.unicast
                    element.name = "按键${i + 1}"
                    elements.add(element)
                }
            } else {
                var element = GateElement()
                element.bit = 1
                element.gateway = gateWayDevice?.gateway
                element.unicast = gateWayDevice!!.unicast
                element.nodeUnicast = gateWayDevice!!.unicast
                element.name = "按键${1}"
                elements.add(element)
            }
        }
        // Seeds swt1On and the first label from element 0; later elements are ignored.
        elements.forEachIndexed { index, it ->
            run {
                if (index == 0) {
                    swt1On = it?.isOn == 1
                    tvName1.text = it.name
                }
            }
        }

        rlSwt1.setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(tvSwitchIcon1, rlSwt1)
            // The selected state is flipped first, then copied into swt1On and into
            // elements[0].isOn as 1 or 0, so UserZone receives the new state.
            rlSwt1.isSelected = !rlSwt1.isSelected
            tvSwt1.isSelected = rlSwt1.isSelected
            swt1On = rlSwt1.isSelected
            elements[0]?.let {
                it.isOn = if (rlSwt1.isSelected) 1 else 0
                UserZone.updateGatewayDevicePasterBtnState(
                    it.isOn,
                    device?.productId,
                    gateWayDevice?.gateway,
                    it.nodeUnicast,
                    it.unicast
                )
            }

            freshView()
        }

        tvQuery.setOnClickListener {
            openActivity(GateSuiActivity::class.java)
        }

        freshView()

    }

    /**
     * Does nothing until a GateWayDevice has arrived. Otherwise it rewrites both selected states,
     * the on/off text and the first name from swt1On and elements.
     */
    private fun freshView() {
        if (gateWayDevice == null)
            return
        tvSwt1.isSelected = swt1On
        rlSwt1.isSelected = swt1On
        tvSwitch1.text = if (swt1On) getString(R.string.on) else getString(R.string.off)
        tvName1.text = elements.firstOrNull()?.name
    }

    private fun isDeviceOnline(): Boolean {
        return true
    }

    private fun showPopWindow() {
        openActivity(GateDeviceEditActivity::class.java)
    }

    override fun onResume() {
        super.onResume()
    }


    private fun queryState() {
        device?.let { de ->
            elements.forEach {
                val topic = String.format("/%s/%s/C1/", de.productId, de.equipmentId)
                val command = String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 01", it.unicast)
                val mqttBean = MqttBean(topic, command)
                EventBus.getDefault().post(mqttBean)
            }
        }
    }

    private fun setListen() {

        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            this.finish()
        }

    }

    /**
     * Because the subscription is sticky, the last posted Device reaches this screen even if it
     * was posted before registration.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        println("plugdevice$device")

    }

    /**
     * When this runs during register, titleBar is null and the title is set later in onCreate.
     * Later posts update the title directly.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.gateWayDevice = device
        titleBar?.centerTextView?.text = device.name
        println("plugdevice$device")

    }

    /**
     * Keeps the gateway data that initRv searches for this node's powerItems.
     */
    @Subscribe(sticky = true)
    fun gateInfo(gate: AllGate.AllGateData) {
        this.allGate = gate
        println("gateInfo$gate")
    }


    /**
     * Mirrors onCreate: it posts StopService(true) and a MqttBean for the same D1 topic.
     * Unregistering comes last, after these posts.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(StopService(true))
        val topic = String.format("/%s/%s/D1/", device!!.productId, device!!.equipmentId)
        val mqttBean = MqttBean(topic, "", true)
        EventBus.getDefault().post(mqttBean)
        EventBus.getDefault().unregister(this)
    }

    /**
     * An empty deviceName is ignored. Otherwise both the cached gateway name and the title change.
     */
    @Subscribe(sticky = true)
    fun gateInfo(gate: UpdateGateName) {
        if (!TextUtils.isEmpty(gate.deviceName)) {
            gateWayDevice?.name = gate.deviceName
            titleBar!!.centerTextView.text = gate.deviceName
        }
    }
}
