/*
 * Shows the list of devices bound to one gateway's voice groups, and is the entry point to each
 * device's detail screen and to the add-device screen. The gateway, the device and the gate info
 * all arrive as sticky EventBus events, which are delivered when the activity registers in
 * onCreate. The list is fetched again from the server on every onResume. The shared devices list
 * feeds both the adapter and the context posted to the next screen. On create and destroy the
 * activity posts a StopService flag and an MqttBean for the device's topic.
 */
package com.welvetro.mindor.business.gatewaynew

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateVoiceDeviceAdapter
import com.welvetro.mindor.business.gateway.GateDeviceEditActivity
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.UpdateGateName
import com.welvetro.mindor.entity.VoiceTypeEntity
import com.welvetro.mindor.entity.VoiceTypeLocalList
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import kotlinx.android.synthetic.main.activity_gate_voice.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateVoiceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView( R.layout.activity_gate_voice)
        // Registering delivers any pending sticky GateWayDevice, Device, AllGateData and
        // UpdateGateName events right away, so gateWayDevice is set before the null check below.
        // This happens before titleBar is found, which is why the subscribers use safe calls on
        // it.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        titleBar = findViewById(R.id.titleBar)
        if (gateWayDevice != null) {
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

        // The topic comes from the sticky Device: productId "P1" and equipmentId "E9" give
        // "/P1/E9/D1/". onDestroy posts the same topic again with an extra empty-string argument.
        device?.run {
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/D1/",
                        productId,
                        equipmentId
                    ), true
                )
            )
        }

    }



    private fun initRv() {
        adapter = GateVoiceDeviceAdapter(devices)
        rvDevice.layoutManager = LinearLayoutManager(this)
        rvDevice.adapter = adapter
        rvDevice.isNestedScrollingEnabled = false

        // Both handlers post a sticky VoiceTypeLocalList, so the opened screen receives the
        // gateway, the unicast and the list when it registers. myLists is given the same devices
        // list object, not a copy. The item handler also posts the tapped VoiceTypeEntity, which
        // GateVoiceDetailActivity picks up through its sticky subscriber.
        adapter.setOnItemClickListener { view, position ->
            val voiceTypeLocalList = VoiceTypeLocalList()
            voiceTypeLocalList.gateway = gateWayDevice?.gateway
            voiceTypeLocalList.unicast = gateWayDevice?.unicast
            voiceTypeLocalList.myLists = devices
            EventBus.getDefault().postSticky(voiceTypeLocalList)
            EventBus.getDefault().postSticky(devices[position])
            openActivity(GateVoiceDetailActivity::class.java)
        }
        llRelate.setOnClickListener {
            val voiceTypeLocalList = VoiceTypeLocalList()
            voiceTypeLocalList.gateway = gateWayDevice?.gateway
            voiceTypeLocalList.unicast = gateWayDevice?.unicast
            voiceTypeLocalList.myLists = devices
            EventBus.getDefault().postSticky(voiceTypeLocalList)
            openActivity(AddVoiceDeviceActivity::class.java)
        }

    }


    private fun showPopWindow() {
        openActivity(GateDeviceEditActivity::class.java)
    }


    /**
     * Reloading on every resume makes the list show changes made on the detail or add screen after
     * returning to it.
     */
    override fun onResume() {
        super.onResume()
        loadDevices()
    }

    private fun loadDevices() {
        // If gateWayDevice is null, both query params are sent with null values.
        OkGo.get<String>("https://api.vendor.example/api/voice/gw/getGatewayVoiceGroups")
            .params("gateway", gateWayDevice?.gateway)
            .params("unicast", gateWayDevice?.unicast)
            .execute(object: StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val voiceGroups = Gson().fromJson<GateWayVoiceGroups>(response?.body(), GateWayVoiceGroups::class.java);
                        // The list is cleared only after parsing succeeds. So a reply that is not
                        // 200, or has no data, shows the empty state, while a parse exception
                        // skips the clear and redraws the old list.
                        devices.clear()
                        if(voiceGroups.code != null && voiceGroups.code == 200){
                            voiceGroups.data?.run {
                                tvDevice.visibility = View.GONE
                                devices.addAll(this)
                            }
                        }
                        freshView()
                    } catch (e: Exception){
                        freshView()
                    }
                }
            })
    }

    /**
     * Picks the empty or count tip from the devices size and tells the adapter to redraw. Because
     * the adapter holds the same list, this call is needed after every change to it.
     */
    private fun freshView(){
        if (devices.size > 0){
            tvDevice.visibility = View.GONE
            tvRelateTip.text = "已关联" + devices.size + "个设备"
        } else {
            tvDevice.visibility = View.VISIBLE
            tvRelateTip.text = "暂未关联设备"
        }
        adapter.notifyDataSetChanged()
    }

    private var titleBar: CommonTitleBar? = null
    private lateinit var adapter: GateVoiceDeviceAdapter

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }

    }

    private var device: Device? = null
    /**
     * Stores the device whose productId and equipmentId build the topic posted in onCreate and
     * onDestroy.
     */
    @Subscribe(sticky = true)
    public fun device(device : Device){
        this.device = device
    }

    private var allGate: AllGate.AllGateData? = null
    private var gateWayDevice: GateWayDevice? = null
    /**
     * Can run during register, before titleBar is assigned, in which case only gateWayDevice is
     * stored and onCreate sets the title afterwards.
     */
    @Subscribe(sticky = true)
    public fun device(device : GateWayDevice){
        gateWayDevice = device
        titleBar?.centerTextView?.text = device.name
        println("plugdevice" + device)
    }

    @Subscribe(sticky = true)
    public fun gateInfo(gate: AllGate.AllGateData) {
        allGate = gate
        println("gateInfo" + allGate)
    }

    /**
     * An empty or null deviceName is ignored, so the current title and gateway name stay as they
     * are.
     */
    @Subscribe(sticky = true)
    public fun gateInfo(gate: UpdateGateName) {
        if(!TextUtils.isEmpty(gate.deviceName)) {
            gateWayDevice?.name = gate.deviceName
            titleBar?.centerTextView?.text = gate.deviceName
        }
    }

    /**
     * A single list instance serves the adapter and every posted VoiceTypeLocalList. loadDevices
     * mutates it in place rather than replacing it.
     */
    private val devices = mutableListOf<VoiceTypeEntity>()

    override fun onDestroy() {
        super.onDestroy()
        // Posts the opposite of the StopService(false) sent in onCreate.
        EventBus.getDefault().post(StopService(true))
        device?.run {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", productId, equipmentId),"",true))
        }

        EventBus.getDefault().unregister(this)
    }
}
