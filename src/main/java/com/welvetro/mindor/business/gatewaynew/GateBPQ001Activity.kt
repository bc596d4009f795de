/*
 * Controls one gateway-attached device through a screen with an on/off switch and an eight-step
 * slider. Its context arrives as sticky EventBus events (Device, GateWayDevice, gateway data, name
 * updates and switch status), and handlers for these fill the fields. User actions are built into
 * command strings and posted as MqttBean events on the device's C1 topic. Incoming
 * GateSwitchStatus events update isOn, and freshView redraws the screen from isOn and level.
 * onResume fetches the gateway list over HTTP and requests the current state, while onCreate and
 * onDestroy post paired StopService and D1-topic beans.
 */
package com.welvetro.mindor.business.gatewaynew

import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gateway.GateViewModel
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateSwitchStatus
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.UpdateGateName
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import kotlinx.android.synthetic.main.activity_gate_bpq001.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateBPQ001Activity : BaseActivity() {

    private var device: Device? = null
    private var gateWayDevice: GateWayDevice? = null
    /**
     * Drives the switch, the slider's enabled state and the labels through freshView.
     */
    private var isOn: Boolean = false
    private lateinit var viewModel: GateViewModel
    /**
     * Slider step, expected in 1..8. It starts at 1 and is only changed by user drags.
     */
    private var level = 1
    private var allGate: AllGate.AllGateData? = null
    private var titleBar: CommonTitleBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_bpq001)
        // Registering delivers any pending sticky events to the @Subscribe methods below, so
        // device, gateWayDevice and allGate may already be set when the checks that follow run.
        EventBus.getDefault().register(this)
        // Paired with StopService(true) in onDestroy.
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        titleBar = findViewById(R.id.titleBar);

        if (gateWayDevice != null) {
            allGate?.devices?.forEach {
                if (it.unicast == gateWayDevice?.unicast) {
                    // An entry whose state is 0 reads as on. If several entries share the unicast,
                    // the last one wins.
                    isOn = it.state == 0
                }
            }
            titleBar!!.centerTextView.text = gateWayDevice!!.name
            titleBar!!.rightImageButton.setOnClickListener {
                showPopWindow()
            }
            freshView()
        }

        setListen()
        titleBar?.postDelayed(object : Runnable {
            override fun run() {
                StatusBarUtils.setLightMode(window)
            }

        }, 100L)
        if (device != null) {
            // Posted only once the sticky Device has arrived. onDestroy posts the matching D1 bean
            // with an empty payload.
            EventBus.getDefault().post(MqttBean("/${device!!.productId}/${device!!.equipmentId}/D1/", true))
        }
    }

    private fun freshView() {
        llSwitch.isSelected = isOn
        if (isOn) {
            seekBar.isEnabled = true
            tvName.text = getString(R.string.on)
        } else {
            seekBar.isEnabled = false
            tvName.text = getString(R.string.off)
        }
        if (isOn) {
            var levelText = "风量调节:一档"
            // A level outside 1..8 keeps the first-step text set above.
            when (level) {
                1 -> levelText = "风量调节:一档"
                2 -> levelText = "风量调节:二档"
                3 -> levelText = "风量调节:三档"
                4 -> levelText = "风量调节:四档"
                5 -> levelText = "风量调节:五档"
                6 -> levelText = "风量调节:六档"
                7 -> levelText = "风量调节:七档"
                8 -> levelText = "风量调节:八档"
            }
            tvPosition.text = levelText
        } else {
            tvPosition.text = "风量调节:关闭"
        }
    }

    private fun showPopWindow() {
        UserZone.showGateDevicePop(titleBar, gateWayDevice, this)

    }

    override fun onResume() {
        super.onResume()
        // Without a Device there is no topic to publish on, so neither the refresh nor the query
        // runs.
        if (device == null) return
        getAllGate();
        queryState();
    }

    private fun queryState() {
        if (device == null) return
        if (gateWayDevice == null) return
        // Asks the device identified by its unicast for its state. The reply is expected back as a
        // GateSwitchStatus event.
        EventBus.getDefault().post(MqttBean("/${device!!.productId}/${device!!.equipmentId}/C1/", "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ${gateWayDevice!!.unicast} 82 01"))
    }

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener { v ->
            println("leftTextView finish ")
            finish()
        }
        llSwitch.setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1);
            // The toggle flips isOn and mirrors it on tvSwitch, while freshView drives llSwitch's
            // selection from isOn.
            tvSwitch.isSelected = !isOn
            isOn = tvSwitch.isSelected
            MyUtils.setWaiteAni(tvSwitch, llSwitch)
            freshView()
            // The value is "00" when the switch has just been turned on and "01" when it has been
            // turned off.
            var value = if (tvSwitch.isSelected) "00" else "01"
            var command = "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ${gateWayDevice!!.unicast} 82 02 $value"
            EventBus.getDefault().post(MqttBean("/${device!!.productId}/${device!!.equipmentId}/C1/", command))
            // After the command is posted, the stored state becomes 1 for on and 0 for off, and it
            // is then saved through UserZone and the view model.
            gateWayDevice?.state = if (isOn) 1 else 0
            UserZone.updateGateSwitch(gateWayDevice!!.state, gateWayDevice!!.uuid, gateWayDevice!!.gateway)
            UserZone.updateGateState(gateWayDevice!!.state, gateWayDevice!!.unicast, gateWayDevice!!.gateway)
            viewModel.insert(gateWayDevice!!)
        }
        seekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                if (isFromUser) {
                    // The fractional slider value is truncated. For example, 3.7 becomes level 3.
                    level = leftValue.toInt()
                    freshView()
                }
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                // Two levels share one sub-address: odd level sends "01", even level "00"
                var value = if (level % 2 == 1) "01" else "00"
                // Each pair of levels maps to one sub-address. Level 5 gives (5-1)/2+1 = 3 with
                // value "01", and level 4 gives (4-1)/2+1 = 2 with value "00".
                var newAddress = (level - 1) / 2 + 1
                var newUniCast = UserZone.getNewUniCast(gateWayDevice!!.unicast, newAddress)
                // The state is recorded as 1 when "01" is sent and 0 when "00" is sent.
                UserZone.updateGateState(if (!TextUtils.equals(value, "00")) 1 else 0, newUniCast, gateWayDevice!!.gateway)
                val command = "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 $newUniCast 82 02 $value";
                println("address ${gateWayDevice!!.unicast} newAddress $newUniCast}")
                EventBus.getDefault().post(MqttBean("/${device!!.productId}/${device!!.equipmentId}/C1/", command))
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }

        })
    }

    private fun getAllGate() {
        OkGo.get<String>("https://prod.vendor.example/api/vendor/gw/getAllGateway?gateway=${gateWayDevice?.gateway}")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // If parsing fails, the exception is caught and a short toast is shown
                        // instead.
                        var gate = Gson().fromJson(response?.body(), AllGate::class.java)
                        this@GateBPQ001Activity.allGate = gate.data;
                        // Re-posting as sticky also reaches this activity's own gateInfo handler,
                        // along with any later subscriber.
                        EventBus.getDefault().postSticky(allGate);
                    } catch (e: Exception) {
                        ToastUtils.showShort("数据异常");
                    }
                }
            })
    }

    @Subscribe(sticky = true)
    fun device(gateSwitchStatus: GateSwitchStatus) {
        println("通断器收到 $gateSwitchStatus")
        // Only reports for this gateway (matched on the Device's equipmentId) and this unicast are
        // applied.
        if (gateSwitchStatus.gateWay == device?.equipmentId && gateSwitchStatus.unicast == gateWayDevice?.unicast) {
            // A reported value of 0 means on, the same convention used in onCreate.
            isOn = gateSwitchStatus.isOn == 0
            freshView()
        }
    }

    @Subscribe(sticky = true)
    fun device(data: Device) {
        // The device is only stored here. It is read when the next MQTT bean is posted or when
        // onResume runs.
        this.device = data
        println("plugdevice$data")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception thrown in this block is discarded.
        try {
            EventBus.getDefault().post(StopService(true))
            EventBus.getDefault().post(MqttBean("/${device!!.productId}/${device!!.equipmentId}/D1/", "", true))
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
    }

    @Subscribe(sticky = true)
    fun device(data: GateWayDevice) {
        this.gateWayDevice = data
        // If the event arrives before titleBar is found, the safe call skips the update, and
        // onCreate sets the name from gateWayDevice instead.
        titleBar?.centerTextView?.text = data.name
        println("plugdevice$data")
    }

    @Subscribe(sticky = true)
    fun gateInfo(data: AllGate.AllGateData) {
        this.allGate = data
        println("gateInfo$data")
    }

    @Subscribe(sticky = true)
    fun gateInfo(updateGateName: UpdateGateName) {
        // An empty or null name leaves both the device and the title unchanged.
        if (!TextUtils.isEmpty(updateGateName.deviceName)) {
            if (gateWayDevice != null) {
                gateWayDevice!!.name = updateGateName.deviceName
            }
            titleBar!!.centerTextView.text = updateGateName.deviceName
        }
    }
}
