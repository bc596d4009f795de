/*
 * Shows one plug node behind a mesh gateway and lets the user switch it, set or clear a countdown,
 * and open its timing, scene and edit screens. Device, GatewayDevice and gateway data arrive as
 * sticky EventBus events, which are delivered inside register() in onCreate, so the fields are
 * filled before the view setup that reads them. Switch commands and state queries go out as
 * MqttBean events, while countdowns, the timing flag and gateway data come from HTTP requests
 * whose callbacks redraw the views. The fields isOn, timming and timer are shared by those
 * callbacks, the picker and the status subscriber.
 */
package com.welvetro.mindor.business.gatewaynew

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gateway.AddGateDeviceActivity
import com.welvetro.mindor.business.gateway.GateAddTime1Activity
import com.welvetro.mindor.business.gateway.GateAddTime2Activity
import com.welvetro.mindor.business.gateway.GateDeviceEditActivity
import com.welvetro.mindor.business.gateway.GateViewModel
import com.welvetro.mindor.business.gateway.SuiSetActivity
import com.welvetro.mindor.business.widget.GateRoomSetDialog
import com.welvetro.mindor.business.widget.SuiConfirmDialog
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateSetAddress
import com.welvetro.mindor.entity.GateSwitchStatus
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.NotePaper
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.TimmerWraper
import com.welvetro.mindor.entity.Timming
import com.welvetro.mindor.entity.UpdateGateName
import com.welvetro.mindor.share.GateTimeStatusBean
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import com.braderio.utils.DateUtil

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateSwitch1PlugActivity : BaseActivity() {

    private lateinit var viewModel: GateViewModel

    /**
     * Local on/off state of the plug. freshView draws it, and it is set from the gateway list,
     * from a click and from GateSwitchStatus events.
     */
    private var isOn = false
    private var device: Device? = null
    private var gateWayDevice: GateWayDevice? = null
    private var allGate: AllGate.AllGateData? = null
    private var isOnline = false
    private var pvTimeStart: TimePickerView? = null

    private var listener: View.OnClickListener? = null
    private var titleBar: CommonTitleBar? = null
    /**
     * The countdown entry being shown or edited. getClock and initTimingClockView fill it from the
     * server, and the picker creates an empty one when none exists before postTiming sends it.
     */
    private var timming: Timming? = null


    //计时器
    private var timer: CountDownTimer? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_swt001n)
        // Sticky subscribers below run during this call, so device, gateWayDevice and allGate may
        // already be set when the checks below run.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))


        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        titleBar = findViewById(R.id.title_bar)

        // The sticky GatewayDevice handler ran while titleBar was still null and only used a safe
        // call, so the title is set again here. The initial isOn is taken from the gateway's
        // device list entry whose unicast matches, with state 1 meaning on.
        if (gateWayDevice != null) {
            allGate?.let {
                it.devices?.let {
                    for (element in it) {
                        if (element.unicast == gateWayDevice?.unicast) {
                            isOn = element.state == 1
                        }
                    }
                }
            }
            titleBar!!.centerTextView.text = gateWayDevice!!.name
            titleBar!!.rightImageButton.setOnClickListener() {
                showPopWindow()
            }

            freshView()
        }
        setListen()

        // The status bar mode is applied after a 100 ms delay on the title bar's queue rather than
        // immediately.
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(this@GateSwitch1PlugActivity.window)//设置状态栏白底黑字
        }, 100)

        device?.apply {
            // Posts a message for the device's D1 topic with the flag true. onDestroy posts a
            // matching D1 message with an empty payload.
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", productId, equipmentId), true))
        }
    }


    /**
     * Both the label and the switch area use the selected state to show on or off, so they are
     * kept in step with isOn together.
     */
    private fun freshView() {
        findViewById<TextView>(R.id.tvSwt1).isSelected = isOn
        findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = isOn

        if (isOn) {
            findViewById<TextView>(R.id.tvName1).text = getString(R.string.on)
        } else {
            findViewById<TextView>(R.id.tvName1).text = getString(R.string.off)
        }
    }

    private fun showPopWindow() {
        // Nodes with this pid open the edit screen directly, and all others get the gateway device
        // popup anchored to the title bar.
        if (gateWayDevice!!.pid == "B1C131") {
            val intent = Intent(this, GateDeviceEditActivity::class.java)
            startActivity(intent)
        } else {
            UserZone.showGateDevicePop(titleBar, gateWayDevice, this)
        }

    }

    override fun onResume() {
        super.onResume()

        // Without a Device no request can be addressed, so nothing is refreshed.
        device ?: return
        // All four calls are asynchronous, so their results can arrive in any order, and each one
        // updates only its own views.
        getAllGate()
        queryState()

        getClock()
        getTimeIconStatus()
    }

    private fun getClock() {
        // Cleared first so a failed or empty reply leaves no stale countdown for the picker to
        // edit.
        timming = null

        device?.apply {
            OkGo.get<String>("https://iot.example/api/app/cdc/getCountDown")
                    .params("productId", productId)
                    .params("equipmentId", getStringData(gateWayDevice?.gateway, gateWayDevice?.unicast))
                    .params("isMore", 0)
                    .params("userId", UserZone.getUserId(this@GateSwitch1PlugActivity))
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            Log.d("wenTest", "onSuccess: ${response?.body()}")

                            val wraper = Gson().fromJson(response?.body(), TimmerWraper::class.java)
                            // The countdown views are reset and any running timer stopped before
                            // the reply is applied, so an empty list leaves the countdown hidden.
                            findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                            findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
                            timer?.cancel()

                            freshView()

                            // Entries are handled in list order. Each initTimingClockView run
                            // cancels the running timer and sets timming, so the last entry
                            // processed decides what stays on screen.
                            wraper?.data?.apply {
                                findViewById<LinearLayout>(R.id.llClock2).isSelected = size > 0
                                forEach {
                                    if (it.btn == 1) {
                                        timming = it
                                    }
                                    initTimingClockView(it)
                                }
                            }
                        }
                    })
        }
    }

    /**
     * 定时图标
     */
    private fun getTimeIconStatus() {
        gateWayDevice?.let {
            // The node is sent as elements.toString(), not as unicast.
            OkGo.get<String>("https://iot.example/api/app/time/getGatewayIsTiming")
                    .params("gateway", it.gateway)
                    .params("unicast", it.elements.toString())
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            try {
                                Log.e("TAG", "getNum_onSuccess" + response?.body())
                                val bean: GateTimeStatusBean = Gson().fromJson(response?.body(), GateTimeStatusBean::class.java)
                                // The hint text is shown only when the server says a schedule
                                // exists. A non-200 code or a parse failure hides it and clears
                                // the clock icon.
                                if (bean.code == 200) {
                                    bean.data?.let { data ->
                                        findViewById<LinearLayout>(R.id.llClock1).isSelected = data.isIsTime
                                    }
                                    if (bean.data != null && findViewById<LinearLayout>(R.id.llClock1).isSelected) {
                                        findViewById<TextView>(R.id.tvTiming).text = bean.data?.hintTime
                                        findViewById<TextView>(R.id.tvTiming).visibility = View.VISIBLE
                                    } else {
                                        findViewById<TextView>(R.id.tvTiming).visibility = View.GONE
                                    }
                                } else {
                                    findViewById<TextView>(R.id.tvTiming).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.llClock1).isSelected = false
                                }
                            } catch (e: Exception) {
                                findViewById<TextView>(R.id.tvTiming).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.llClock1).isSelected = false
                            }
                        }
                    })
        }
    }

    /**
     * Asks the gateway for the node's current state on the device's C1 topic. The reply is
     * expected back as a GateSwitchStatus event.
     */
    private fun queryState() {
        device?.apply {
            gateWayDevice?.apply {
                EventBus.getDefault().post(
                        MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                                String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 01", unicast)

                        ))
            }
        }

    }

    private fun initTimingClockView(countDown: Timming?) {
        // Queued on the view's message queue, so it runs on the UI thread after any pending
        // layout.
        findViewById<LinearLayout>(R.id.llCountTime).post {
            if (countDown != null) {
                timming = countDown
                // A createTime that cannot be parsed as a number falls back to the phone's current
                // time.
                var createTime: Long = try {
                    countDown.createTime.toLong()
                } catch (e: Exception) {
                    System.currentTimeMillis()
                }

                var serverTime: Long = try {
                    countDown.serverTime
                } catch (e: Exception) {
                    System.currentTimeMillis()
                }

                // End time is creation time plus the countdown length. Example: createTime
                // 1,000,000 plus a countdown that getHHmmMs turns into 600,000 ms gives 1,600,000.
                // With serverTime 1,300,000 the difference is 300,000, a five-minute countdown.
                val endTime: Long = createTime + DateUtil.getHHmmMs(countDown.countDownTime)

                Log.d("wenTest", "onSuccess: ${DateUtil.covert(endTime, "yyyy-MM-dd HH:mm:ss")}")
                // The remaining time is measured against the server's clock, not the phone's, so a
                // phone clock that is off does not shift the countdown.
                val diff = endTime - serverTime
                // An entry that has already run out hides the countdown row and is not timed.
                if (diff <= 0L) {
                    findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                    Log.d("wenTest", "倒计时已过期: ")
                    findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.llClock2).isSelected = true
                    findViewById<LinearLayout>(R.id.llCountTime).visibility = View.VISIBLE

                    timer?.cancel()
                    // Ticks once per second. The tip reads countdown-on when executeSwitch is 1
                    // and countdown-off otherwise.
                    timer = object : CountDownTimer(diff, 1000) {
                        override fun onTick(leftTime: Long) {
                            findViewById<TextView>(R.id.tvCountTime).text = DateUtil.formatTime(leftTime)
                            findViewById<TextView>(R.id.tvCountTip).text =
                                    if (countDown.executeSwitch == 1) {
                                        "倒计时开"
                                    } else {
                                        "倒计时关"
                                    }
                        }

                        override fun onFinish() {
                            Log.d("wenTest", "倒计时结束: ")
                            findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                            findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
                        }
                    }

                    timer!!.start()
                }
            } else {
                // A null entry stops any running timer and clears the stored countdown.
                timer?.cancel()
                timming = null
                findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
            }
        }
    }

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }

        // The click flips the selected state optimistically and sends "01" for on or "00" for off
        // to the node. It then records the new state through UserZone, by uuid and by unicast, and
        // saves it via the view model, without waiting for a reply from the gateway.
        findViewById<RelativeLayout>(R.id.rlSwt1).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected.not()
            isOn = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            freshView()

            val status = if (findViewById<RelativeLayout>(R.id.rlSwt1).isSelected) "01" else "00"
            val value = String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s", this.gateWayDevice!!.unicast, status)
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), value))
            // The stored state uses 1 for on and 0 for off, the same encoding the gateway list
            // uses in onCreate.
            gateWayDevice?.state = if (isOn) {
                1
            } else {
                0
            }
            UserZone.updateGateSwitch(gateWayDevice!!.state, gateWayDevice!!.uuid, gateWayDevice!!.gateway)
            UserZone.updateGateState(gateWayDevice!!.state, gateWayDevice!!.unicast, gateWayDevice!!.gateway)
            viewModel.insert(gateWayDevice!!)
        }

        findViewById<LinearLayout>(R.id.llClock1).setOnClickListener() {
            goToTimeSwt(gateWayDevice!!.unicast)
        }


        findViewById<LinearLayout>(R.id.llClock2).setOnClickListener() {
            showTime2Check()
        }

        // Nodes with this pid get no scene entry, matching showPopWindow's special case.
        if (gateWayDevice?.pid == "B1C131") {
            findViewById<TextView>(R.id.tvSui1).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvSui1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSui1).setOnClickListener {
                openSui(gateWayDevice!!.unicast)
            }
        }
    }

    private fun getAllGate() {
        // The reply is also re-posted as a sticky event. This activity's own gateInfo subscriber
        // then receives it, and later screens can read it.
        OkGo.get<String>("https://iot.example/api/app/gw/getAllGateway" + "?gateway=${gateWayDevice?.gateway}")
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            val gate = Gson().fromJson(response?.body(), AllGate::class.java)
                            allGate = gate.data

                            EventBus.getDefault().postSticky(allGate)
                        } catch (e: Exception) {
                            ToastUtils.showShort("数据异常")
                        }
                    }
                })
    }

    /**
     * With no note papers the user is offered to add a device, and on confirm this screen closes.
     * Otherwise the address is posted sticky before SuiSetActivity opens so that it can read it.
     */
    private fun openSui(address: String) {
        var list: ArrayList<NotePaper> = ArrayList<NotePaper>()
        allGate?.notePapers?.apply {
            list.addAll(this)
        }

        Log.d("wenTest", "openSui: ${list.size}")
        if (list.size == 0) {
            SuiConfirmDialog.newInstance().setListen {
                if (it) {
                    openActivity(AddGateDeviceActivity::class.java)
                    finish()
                }
            }.show(supportFragmentManager, "")
        } else {
            EventBus.getDefault().postSticky(GateSetAddress(address))
            openActivity(SuiSetActivity::class.java)
        }
    }


    /**
     * 延时开关 时间选择器
     * 倒计时关，参照延时开关的时间选择器
     */
    private fun showTime2Check() {
        // The picker starts at 00:00 unless an existing countdown's "HH:mm" value is present. For
        // example, "01:30" presets hour 1 and minute 30. A part that is not a number makes toInt
        // throw.
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)

        if (timming != null) {
            var hourAndMinut: Array<String>? = null
            if (!TextUtils.isEmpty(timming?.countDownTime)) {
                hourAndMinut = timming?.countDownTime?.split(":")?.toTypedArray()
                hourAndMinut?.apply {
                    //timer=10:10
                    hourAndMinut?.get(0)?.let { cal.set(Calendar.HOUR_OF_DAY, it.toInt()) }
                }
                hourAndMinut?.apply {
                    //timer=10:10
                    hourAndMinut?.get(1)?.let { cal.set(Calendar.MINUTE, it.toInt()) }
                }

            }
        }

        pvTimeStart = TimePickerBuilder(this, OnTimeSelectListener { date, v1 ->
            //选中事件回调
            val hhmm = DateUtil.covert(date.time, "HH:mm")
            // Choosing 00:00 is ignored, so a zero-length countdown is never sent.
            if (hhmm == "00:00") {
                return@OnTimeSelectListener
            }
            postTiming(hhmm)
        })
                .setLayoutRes(R.layout.pickerview_mindor_time) { v ->
                    println("click id " + v.id)
                    // The countdown always targets the opposite of the current switch state: a
                    // plug that is on gets executeSwitch 0, which switches it off, and a plug that
                    // is off gets 1.
                    if (timming == null) {
                        timming = Timming()
                    }

                    if (findViewById<RelativeLayout>(R.id.rlSwt1).isSelected) {  //开着的
                        timming?.executeSwitch = 0
                        v.findViewById<TextView>(R.id.tvCloseTip).text = "倒计时关"
                    } else {
                        timming?.executeSwitch = 1
                        v.findViewById<TextView>(R.id.tvCloseTip).text = "倒计时开"
                    }

                    v.findViewById<Button>(R.id.btnSubmit).setText("保存")
                    // An entry without an id has not been saved yet, so the button reads as
                    // cancel. In both cases it calls deleteTimming and then closes.
                    if (TextUtils.isEmpty(timming?.id)) {
                        v.findViewById<Button>(R.id.btnCancel).setText("取消")
                    } else {
                        v.findViewById<Button>(R.id.btnCancel).setText("关闭倒计时")
                    }

                    v.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                        deleteTimming()
                        pvTimeStart?.dismissImmediately()
                    }

                    // returnData fires the OnTimeSelectListener above, which goes on to
                    // postTiming. The picker is then closed.
                    v.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
                        pvTimeStart?.returnData()
                        pvTimeStart?.dismissImmediately()//关闭并刷新列表
                    }
                }
                .setType(booleanArrayOf(false, false, false, true, true, false))
                .setCancelText(getString(R.string.label_cancel))
                .setSubmitText(getString(R.string.confirm))
                .setSubCalSize(24)
                .setContentTextSize(32)
                .setTitleSize(24)
                .setTitleText(getString(R.string.open_time))
                .setOutSideCancelable(false)
                .isCyclic(false)
                .setTitleColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#FF3B30"))
                .setCancelColor(Color.parseColor("#777777"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setTextColorCenter(Color.parseColor("#0091FF"))
                .setBgColor(Color.WHITE)
                .setDate(cal)
                .setLineSpacingMultiplier(1.5f)
                .setDividerColor(Color.TRANSPARENT)
                .setLabel("", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .setOutSideCancelable(true)
                .build()

        pvTimeStart?.show()
    }

    /**
     * 延时开关 删除
     */
    private fun deleteTimming() {
        // Deletes the btn 1 countdown for this node, addressed the same way as in getClock, and
        // then reloads so the views reflect the result.
        device?.apply {
            OkGo.delete<String>("https://iot.example/api/app/cdc/deleteCountDown")
                    .params("productId", productId)
                    .params("equipmentId", getStringData(gateWayDevice?.gateway, gateWayDevice?.unicast))
                    .params("userId", UserZone.getUserId(this@GateSwitch1PlugActivity))
                    .params("btn", 1)
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            Log.d("wenTest", "onSuccess: ${response?.body()}")
                            getClock()
                        }
                    })
        }
    }

    private fun postTiming(countDownTime: String) {
        // Fills in the entry that the picker set up, including executeSwitch, and posts it as JSON
        // in the data parameter. getClock then redraws from the server's copy.
        timming?.countDownTime = countDownTime
        timming?.userId = UserZone.getUserId(this)

        device?.apply {
            timming?.productId = productId
            // This id is built by getStringData, the same as in the read and delete requests.
            timming?.equipmentId = getStringData(gateWayDevice?.gateway, gateWayDevice?.unicast)
            // btn 1 marks the countdown kind that getClock picks out and deleteTimming removes.
            timming?.btn = 1
            timming?.productId = device?.productId
            timming?.equipmentId = timming?.equipmentId

            OkGo.post<String>("https://iot.example/api/app/cdc/countDownOperation")
                    .params("data", Gson().toJson(timming))
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            getClock()
                        }
                    })
        }
    }

    private fun goToDelaySwt(unicast: String) {
        var intent = Intent(this, GateAddTime2Activity::class.java)
        intent.putExtra("unicast", unicast)
        startActivity(intent)
    }

    private fun goToTimeSwt(unicast: String) {
        var intent = Intent(this, GateAddTime1Activity::class.java)
        intent.putExtra("unicast", unicast)
        startActivity(intent)
    }

    private fun setGroup(address: String) {
        EventBus.getDefault().postSticky(GateSetAddress(address))
        GateRoomSetDialog.newInstance().show(supportFragmentManager, "")
    }


    @Subscribe(sticky = true)
    fun device(status: GateSwitchStatus) {

        println("通断器收到 $status")
        // Statuses arrive for any node, so only those whose gateway matches this Device's
        // equipmentId and whose unicast matches this node are applied.
        if (status.gateWay == device?.equipmentId && status.unicast == gateWayDevice?.unicast) {
            isOn = status.isOn == 1
            freshView()
        }
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    /**
     * Posts StopService(true) and a D1 message with an empty payload, then unregisters. Any
     * exception raised in this block is caught and ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            EventBus.getDefault().post(StopService(true))
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", device!!.productId, device!!.equipmentId), "", true))
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
    }

    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        // Can run during register in onCreate, before titleBar is found, which is why it uses a
        // safe call on titleBar.
        gateWayDevice = device
        titleBar?.centerTextView?.text = gateWayDevice!!.name
        println("plugdevice$device")
    }

    @Subscribe(sticky = true)
    fun gateInfo(gate: AllGate.AllGateData) {
        allGate = gate
        println("gateInfo$allGate")
    }

    @Subscribe(sticky = true)
    fun gateInfo(gate: UpdateGateName) {
        // Empty names are ignored. Otherwise the in-memory node and the title are both renamed.
        if (!TextUtils.isEmpty(gate.deviceName)) {
            gateWayDevice?.apply {
                name = gate.deviceName
            }
            titleBar!!.centerTextView.text = gate.deviceName
        }
    }

    private fun getStringData(name: String?, address: String?): String {
        // Joins the gateway and the unicast with whitespace removed. For example, "GW1" and "00
        // 1A" give "GW1_001A", and a null gateway becomes the text "null" by Kotlin string
        // concatenation.
        return name + "_" + address?.replace("\\s".toRegex(), "")
    }
}
