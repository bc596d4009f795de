/*
 * Drives a curtain control screen for one gateway element by sending mesh command strings as
 * MqttBean events over EventBus. Its inputs arrive as sticky EventBus events: a Device supplies
 * the MQTT topic parts, a GateWayDevice supplies the element address, name and gateway id, and
 * AllGateData supplies the gateway list. onCreate registers, posts StopService(false) and a D1
 * subscription message. onResume then fetches the gateway list over HTTP and re-posts it as
 * sticky. onDestroy posts StopService(true) and an empty D1 message before unregistering, so each
 * screen opening is paired with one closing.
 */
package com.welvetro.mindor.business.gatewaynew

import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gateway.GateDeviceEditActivity
import com.welvetro.mindor.business.gateway.GateViewModel
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateSwitchStatus
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.UpdateGateName
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateCurtainNormalActivity : BaseActivity() {
    private var viewModel: GateViewModel? = null
    private var titleBar: CommonTitleBar? = null
    /**
     * Set only by the sticky Device subscriber. Its productId and equipmentId build every topic,
     * and while it is null onResume skips the HTTP fetch and every button returns early.
     */
    private var device: Device? = null
    /**
     * Set by the sticky GateWayDevice subscriber. Its unicast goes into each command, its gateway
     * goes into the HTTP query, and its name is shown as the title.
     */
    private var gateWayDevice: GateWayDevice? = null
    /**
     * Filled either by the sticky AllGateData subscriber or by the HTTP response in getAllGate.
     */
    private var allGate: AllGate.AllGateData? = null
    private var switchCount: Int = 3
    /**
     * Iterated by queryState, which sends one query per element; onCreate clears it.
     */
    private val elements = mutableListOf<GateElement>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_curtain_normal)


        // Registering delivers any pending sticky Device, GateWayDevice and AllGateData events
        // right away, so the checks below can already see them. titleBar is still null at that
        // moment, so the GateWayDevice subscriber skips the title and this method sets it instead.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        titleBar = findViewById(R.id.id_title)
        if (gateWayDevice != null) {
            elements.clear()
            titleBar!!.centerTextView.text = gateWayDevice!!.name
            titleBar!!.rightImageButton.setOnClickListener { showPopWindow() }
            freshView()
        }
        setListen()

        // This runs after setListen, so the buttons are already wired even when the screen closes
        // here. The early return also skips the D1 post below.
        if (gateWayDevice != null && TextUtils.isEmpty(gateWayDevice!!.unicast)) {
            ToastUtils.showShort("元素地址为空")
            finish()
            return
        }
        titleBar?.postDelayed({ StatusBarUtils.setLightMode(window) }, 100)

        // Example: productId P1 and equipmentId E9 give the topic /P1/E9/D1/. Commands use the
        // same pattern but end in C1.
        device?.also {
            EventBus.getDefault()
                .post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.equipmentId), true))
        }
    }


    private fun showPopWindow() {
        openActivity(GateDeviceEditActivity::class.java)

    }


    override fun onResume() {
        super.onResume()
        // The fetch waits for a Device, not a GateWayDevice, even though the query uses the
        // gateway id.
        if (device == null) return
        getAllGate()
    }

    private fun getAllGate() {
        OkGo.get<String>("https://api.smarthome.example/api/gw/getAllGateway?gateway=" + gateWayDevice?.gateway)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // Any exception while parsing, or when reading data from a null result,
                        // lands in the catch and only shows a toast, leaving allGate unchanged.
                        val allGate =
                            Gson().fromJson<AllGate>(response?.body(), AllGate::class.java)
                        this@GateCurtainNormalActivity.allGate = allGate.data
                        // Because this activity is registered, the sticky post also reaches its
                        // own gateInfo subscriber. It stays stored for any later sticky
                        // subscriber.
                        EventBus.getDefault().postSticky(this@GateCurtainNormalActivity.allGate)
                    } catch (e: Exception) {
                        ToastUtils.showShort("数据异常")
                    }
                }

            })
    }

    private fun queryState() {
        // Runs on the IO dispatcher so the delays between messages do not block the UI thread.
        GlobalScope.launch(Dispatchers.IO) {
            if (device == null) {
                return@launch
            }
            elements.forEach {
                // e8 ff 00 00 00 00 02 01 01 0b 82 01
                EventBus.getDefault().post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ${it.unicast} 82 01"
                    )
                )
                // Spaces the queries 500 ms apart, so three elements take about 1.5 s to send.
                delay(500)
            }
        }
    }

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
        // The open, stop and close buttons share the same guards: sound, online check, then both
        // device and gateWayDevice must be set.
        findViewById<LinearLayout>(R.id.llOpen).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (gateWayDevice == null || device == null) return@setOnClickListener
            // Only the open action also saves the state through UserZone.updateGateState. Stop and
            // close set state in memory only.
            gateWayDevice?.state = 1
            UserZone.updateGateState(gateWayDevice!!.state, gateWayDevice!!.unicast, gateWayDevice!!.gateway)
            val content =
                "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ${gateWayDevice!!.unicast} 82 02 01"
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                    content
                )
            )

            freshView()
        }
        findViewById<LinearLayout>(R.id.llStop).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (gateWayDevice == null || device == null) return@setOnClickListener
            gateWayDevice?.state = 1
            val unicast = gateWayDevice!!.unicast
            // Stop targets the address returned by UserZone.getNewUniCast for the element's
            // unicast and 1, not the unicast itself. Open and close use the unicast directly.
            val newAddress = UserZone.getNewUniCast(unicast, 1)
            val content =
                "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 $newAddress 82 02 01"
            println("address ${gateWayDevice!!.unicast} newAddress $newAddress}")
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                    content
                )
            )

            freshView()
        }
        findViewById<LinearLayout>(R.id.llColse).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (gateWayDevice == null || device == null) return@setOnClickListener
            gateWayDevice?.state = 1
            // Same frame as open, differing only in its final byte.
            val content =
                "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ${gateWayDevice!!.unicast} 82 02 00"
            EventBus.getDefault()
                .post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), content))
            freshView()
        }
    }

    private fun isDeviceOnline(): Boolean {
        return true
    }

    /**
     * The three device overloads are told apart by EventBus through their parameter type: Device,
     * GateWayDevice and GateSwitchStatus.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.gateWayDevice = device
        if (titleBar != null) {
            titleBar!!.centerTextView.text = device.name
            freshView()
        }
        println("plugdevice$device")
    }

    @Subscribe(sticky = true)
    fun gateInfo(gateInfo: AllGate.AllGateData) {
        this.allGate = gateInfo
        println("gateInfo$gateInfo")
    }


    /**
     * Not sticky, so only renames posted while this screen is registered arrive here. An empty
     * name leaves the title as it was.
     */
    @Subscribe()
    fun gateInfo(updateGateName: UpdateGateName) {
        if (!TextUtils.isEmpty(updateGateName.deviceName)) {
            gateWayDevice?.name = updateGateName.deviceName
            titleBar!!.centerTextView.text = updateGateName.deviceName
        }
        freshView()
    }


    /**
     * A switch status is only logged; it does not change any field or view.
     */
    @Subscribe(sticky = true)
    fun device(topicBean: GateSwitchStatus) {
        println("三位开关收到 $topicBean")
    }


    override fun onDestroy() {
        super.onDestroy()
        // The D1 message here carries empty content, unlike the one posted in onCreate.
        // Unregistering comes last so no event reaches this activity after teardown.
        EventBus.getDefault().post(StopService(true))
        device?.also {
            EventBus.getDefault()
                .post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.equipmentId), "", true))
        }
        EventBus.getDefault().unregister(this)

    }

    private fun freshView() {

    }


}
