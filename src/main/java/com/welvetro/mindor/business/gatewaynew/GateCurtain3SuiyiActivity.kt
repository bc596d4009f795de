/*
 * Controls a three-button curtain sticker behind a gateway: it collects the sticker's elements
 * from the gateway data and sends open, stop or close button states through UserZone. As in the
 * body scene screen, register in onCreate fills device, gateWayDevice and allGate from sticky
 * EventBus events. initRv depends on that order because it reads allGate and gateWayDevice. initRv
 * builds the elements list, and the three click listeners index it by positions 0, 1 and 2.
 * StopService and the D1 topic MqttBean are posted when the screen opens, and again with true and
 * an empty payload when it is destroyed.
 */
package com.welvetro.mindor.business.gatewaynew

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gateway.GateDeviceEditActivity
import com.welvetro.mindor.business.gateway.GateViewModel
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Describe:3路窗帘随意贴
 */
class GateCurtain3SuiyiActivity : BaseActivity() {


    private var titleBar: CommonTitleBar? = null
    private var viewModel: GateViewModel? = null
    private var gateWayDevice: GateWayDevice? = null
    private var device: Device? = null
    private var allGate: AllGate.AllGateData? = null
    /**
     * Filled only by initRv; the position of each element decides which button it drives.
     */
    private val elements: MutableList<GateElement> = mutableListOf()
    private var listener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_curtain_sui3_plug)
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))

        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)

        titleBar = findViewById(R.id.title_bar)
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
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", device?.productId, device?.equipmentId), true))
        }


    }


    private fun initRv() {
        // Cleared first so that a repeated call does not append the same elements twice.
        elements.clear()

        // 查询电子贴数据
        allGate?.notePapers?.forEach {
            // Only note papers with a non-empty powerItems string and a unicast equal to the
            // gateway device's unicast are used; when gateWayDevice is null, only papers whose
            // unicast is also null match.
            if (!TextUtils.isEmpty(it?.powerItems) && it?.unicast == gateWayDevice?.unicast) {
                // Java escape sequences in powerItems are undone so that Gson parses plain JSON as
                // a list of GateElement.
                var powerItemsJson = StringEscapeUtils.unescapeJava(it?.powerItems)
                println("powerItems data $powerItemsJson")

                val type = object : TypeToken<List<GateElement>>() {}.type
                var powers: List<GateElement> = Gson().fromJson(powerItemsJson, type)
                powers.forEach { element ->
                    element.nodeUnicast = gateWayDevice?.unicast
                    element.gateway = gateWayDevice?.gateway
                    elements.add(element)
                }
            }

        }

        // With fewer than three elements, none of the buttons gets a listener, so taps do nothing.
        // Elements beyond the third are ignored: two papers with two elements each give four, and
        // only indices 0 to 2 are wired.
        if (elements.size < 3) {
            ToastUtils.showShort("随意贴元素异常")
            return
        }

        // 开
        findViewById<LinearLayout>(R.id.llOpen).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            // isOn is always set to 1 before sending, so each tap reports the pressed state of
            // element 0 along with its node and element unicast.
            elements[0]?.isOn = 1
            UserZone.updateGateCurtainPasterBtnState(elements[0].isOn, device?.productId, gateWayDevice?.gateway, elements[0]?.nodeUnicast, elements[0]?.unicast)
        }

        // 停
        findViewById<LinearLayout>(R.id.llStop).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            // Same pattern for element 1, which the stop button drives.
            elements[1]?.isOn = 1
            UserZone.updateGateCurtainPasterBtnState(elements[1].isOn, device?.productId, gateWayDevice?.gateway, elements[1]?.nodeUnicast, elements[1]?.unicast)
        }


        // 关
        findViewById<LinearLayout>(R.id.llColse).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            // Same pattern for element 2, which the close button drives.
            elements[2]?.isOn = 1
            UserZone.updateGateCurtainPasterBtnState(elements[2].isOn, device?.productId, gateWayDevice?.gateway, elements[2]?.nodeUnicast, elements[2]?.unicast)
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

    private fun queryState() {
        if (device != null) {
            elements.forEach {
                EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device?.productId, device?.equipmentId),
                        String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 01", it.unicast)))
            }
        }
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

        EventBus.getDefault().post(StopService(true))

        // Uses the same D1 topic that onCreate posted, with an empty payload. It is sent
        // only when a Device sticky event has been delivered.
        if (device != null) {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", device?.productId, device?.equipmentId), "", true))
        }

        EventBus.getDefault().unregister(this)
    }

}
