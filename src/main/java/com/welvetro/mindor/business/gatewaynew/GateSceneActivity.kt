/*
 * Shows the devices of one gateway scene, lets the user switch each on or off, and saves the
 * scene. The scene and its gateway Device arrive as sticky EventBus events, which register() in
 * onCreate delivers into gateWayScene and device before loadDevice() reads them. loadDevice()
 * fetches the scene's device list into the devices list that the adapter shares, and freshView()
 * redraws it. Each switch tap flips a device's isActive and posts an MQTT command as an MqttBean
 * event. The title bar's right button runs saveScene(), which sends a scene command and PUTs the
 * active devices to the server.
 */
package com.welvetro.mindor.business.gatewaynew

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gatewaynew.adapter.GateSceneDeviceAdapter
import com.welvetro.mindor.business.gatewaynew.gatescene.bean.GateWaySceneDeviceWrapper
import com.welvetro.mindor.business.gatewaynew.gatescene.bean.GateWaySceneWrapper
import com.welvetro.mindor.business.gatewaynew.gatescene.bean.UpdateSceneDevice
import com.welvetro.mindor.business.gatewaynew.gatescene.bean.UpdateSceneWrapper
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.MqttBean
import com.utils.JsonCallback
import com.blankj.utilcode.util.ToastUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.braderio.base.components.BaseActivity
import kotlinx.android.synthetic.main.activity_gate_scene_edit.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GateSceneActivity : BaseActivity() {

    /**
     * Set by the sticky getMode overload and null until such an event arrives; its code picks the
     * header art and is sent as modelId and inside the scene command.
     */
    private var gateWayScene: GateWaySceneWrapper.GateWayScene? = null
    /**
     * Its productId and equipmentId form the MQTT topic; the switch handler dereferences it with
     * !!, so a tap throws if no Device event was received.
     */
    private var device: Device? = null
    private lateinit var gateSceneAdapter: GateSceneDeviceAdapter
    /**
     * Same list instance the adapter was built with, so loads clear and refill it in place and
     * then notify the adapter.
     */
    private val devices = mutableListOf<GateWaySceneDeviceWrapper.SceneDevice>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_scene_edit)
        // Registering here delivers any pending sticky scene and device events at once, on this
        // thread, so both fields are set before loadDevice() runs below.
        EventBus.getDefault().register(this);
        titleBar.postDelayed({ StatusBarUtils.setLightMode(window) }, 100)

        gateSceneAdapter = GateSceneDeviceAdapter(devices)
        rvDevice.layoutManager = LinearLayoutManager(this)
        rvDevice.adapter = gateSceneAdapter

        // Toggle the device in the scene and send the on/off command to the gateway over MQTT
        gateSceneAdapter.setSwitch { sceneDevice ->
            sceneDevice.isActive = if (sceneDevice.isActive == 1) {
                0
            } else {
                1
            }
            val status = if (sceneDevice.isActive == 1) "01" else "00"
            val unicast = UserZone.getNewUniCast(sceneDevice.unicast, 0)
            Log.d("wenTest", "send :unitcast " + unicast + " equipmentId" + device!!.equipmentId +' '+sceneDevice.isActive)
            // The unicast and the two-character status fill the two placeholders of a fixed
            // gateway command string.
            val command = String.format(
                "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s",
                unicast,
                status
            )
            // The command goes out as a bus event whose topic is built as
            // /productId/equipmentId/C1/ from the gateway device.
            EventBus.getDefault()
                .post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), command))
            // Redraws the list so the flipped switch shows its new state; the server only learns
            // of it when saveScene() runs.
            gateSceneAdapter.notifyDataSetChanged()
        }
        titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onRightClick(titleBar: TitleBar?) {
                super.onRightClick(titleBar)
                saveScene()
            }

            override fun onLeftClick(titleBar: TitleBar?) {
                super.onLeftClick(titleBar)
                finish()
            }
        })
        loadDevice()
    }


    // Trigger the scene on the gateway, then save the active devices to the server
    private fun saveScene() {
        loadingAniDialog("")
        val deviceList = mutableListOf<UpdateSceneDevice>()

        // Filtering, the command post and the request all start on an IO worker; only devices with
        // isActive 1 go into deviceList, each carrying just its unicast.
        GlobalScope.launch(Dispatchers.IO) {
            for (device in devices) {
                if (device.isActive == 1) {
                    val updateDevice = UpdateSceneDevice()
                    updateDevice.unicast = device.unicast
                    deviceList.add(updateDevice)
                }
            }
            // %02d pads the scene code to two digits, e.g. code 3 becomes "03", which fills the
            // placeholder of the scene command.
            val command = String.format(
                "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ff ff 82 46 %s 00",
                String.format("%02d", gateWayScene?.code)
            )
            EventBus.getDefault()
                .post(MqttBean(String.format("/%s/%s/C1/", device?.productId, device?.equipmentId), command))
            // deviceList is serialized to a JSON string first, so the server receives it as a
            // string field inside the JSON body; status is always 1 here.
            val updateModel = UpdateSceneWrapper().apply {
                modelId = gateWayScene?.code
                status = 1
                gatewayId = device?.equipmentId
                productId = device?.productId
                this.deviceList = Gson().toJson(deviceList)
            }
            OkGo.put<BaseWrapper>("https://api.home-hub.example/api/app/gw/voice/updateGatewayModel")
                .upJson(
                    Gson().toJson(
                        updateModel
                    )
                ).execute(object : JsonCallback<BaseWrapper>() {
                    override fun onSuccess(response: Response<BaseWrapper>?) {
                        dismissAniDialog()
                        // Only a body code of 200 closes the screen; any other code or a missing
                        // body shows the save-failure toast and keeps the user on this screen.
                        if (response?.body()?.code == 200) {
                            finish()
                        } else {
                            ToastUtils.showShort("保存失败")
                        }
                    }

                    // A failed request also shows the toast and leaves the screen open.
                    override fun onError(response: Response<BaseWrapper>?) {
                        super.onError(response)
                        ToastUtils.showShort("保存失败")
                        dismissAniDialog()
                    }
                })
        }
    }

    private fun loadDevice() {
        loadingAniDialog()
        gateWayScene?.let {
            tvName.text = it.name
            // Codes 1, 2 and 3 each set a background and tip; code 3 reuses the sleep background,
            // and any other code leaves the layout defaults.
            when (it.code) {
                1 -> {
                    tvBg.setBackgroundResource(R.drawable.scene_sleep_bg)
                    tvTip.text = "智能模式，让你每天都有舒适睡眠"
                }
                2 -> {
                    tvBg.setBackgroundResource(R.drawable.scene_leave_bg)
                    tvTip.text = "自动关闭家中所有灯光，简单省事"
                }
                3 -> {
                    tvBg.setBackgroundResource(R.drawable.scene_sleep_bg)
                    tvTip.text = "回家不再摸黑找开关、自动开动，享受理想回家模式"
                }
            }
            // The request is scoped to this gateway, the current user and the scene code;
            // it.code!! throws if the scene has no code.
            OkGo.get<GateWaySceneDeviceWrapper>("https://api.home-hub.example/api/app/gw/voice/getGatewayModelDeviceList")
                .params("gatewayId", device?.equipmentId)
                .params("userId", UserZone.getUserId(this))
                .params("modelId", it.code!!)
                .execute(object : JsonCallback<GateWaySceneDeviceWrapper>() {
                    override fun onSuccess(response: Response<GateWaySceneDeviceWrapper>?) {
                        val list = response?.body()?.data
                        dismissAniDialog()
                        // Clearing before refilling means a null data field leaves the list empty,
                        // which freshView() shows as the empty state.
                        devices.clear()
                        if (list != null) {
                            devices.addAll(list)
                        }
                        freshView()
                    }

                    // On error the list keeps whatever it held and is redrawn.
                    override fun onError(response: Response<GateWaySceneDeviceWrapper>?) {
                        super.onError(response)
                        dismissAniDialog()
                        freshView()
                    }
                })
        }

    }

    /**
     * Shows the no-device layout when the list is empty and hides it otherwise, then refreshes the
     * adapter.
     */
    private fun freshView() {
        if (devices.size == 0) {
            rlNoDeviceAll.visibility = View.VISIBLE
        } else {
            rlNoDeviceAll.visibility = View.GONE
        }
        gateSceneAdapter.notifyDataSetChanged()
    }

    /**
     * EventBus chooses between the two getMode overloads by the event's type; sticky lets an event
     * posted before this screen registered still reach it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    fun getMode(gateWayScene: GateWaySceneWrapper.GateWayScene) {
        this.gateWayScene = gateWayScene
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    fun getMode(device: Device) {
        this.device = device
    }

    override fun onDestroy() {
        // Unregistering stops bus events reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
