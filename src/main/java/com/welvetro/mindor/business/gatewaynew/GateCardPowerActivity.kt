/*
 * Shows one gateway switch and controls it, along with a single countdown that turns it on or off.
 * The Device, the GateWayDevice and the gateway list arrive as sticky EventBus events, and
 * register() in onCreate delivers them before the views are filled, so registering has to come
 * first. Switch commands go out as MqttBean events whose topic is built from the Device's
 * productId and equipmentId, and switch status comes back through GateSwitchStatus events. The
 * countdown is stored on an HTTP service: getClock loads it and initTimingClockView runs the
 * on-screen CountDownTimer, while postTiming and deleteTimming change it and then call getClock
 * again.
 */
package com.welvetro.mindor.business.gatewaynew

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.builder.TimePickerBuilder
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
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import com.braderio.utils.DateUtil

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateCardPowerActivity : BaseActivity() {

    /**
     * Set only by the sticky Device subscriber. While it is null, onResume loads nothing and no
     * MQTT command can be built.
     */
    private var device: Device? = null
    /**
     * The switch shown on this screen. Its unicast addresses the mesh commands, and its gateway
     * plus unicast form the equipmentId used in countdown requests.
     */
    private var gateWayDevice: GateWayDevice? = null
    private lateinit var viewModel: GateViewModel
    /**
     * Local switch state rendered by freshView. It is set from the cached gateway list at
     * creation, from matching GateSwitchStatus events and from taps.
     */
    private var isOn = false
    private var allGate:AllGate.AllGateData? = null

    private var isOnline = false

    private var titleBar: CommonTitleBar? = null
    /**
     * The countdown entry with btn 1 from the last load, or one created by the picker. Null means
     * no countdown is known.
     */
    private var timming: Timming? = null
    /**
     * Holds at most one running timer, because each new timer cancels the previous one before
     * starting.
     */
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_power)
        // Registering delivers the sticky Device, GateWayDevice and AllGateData events at once,
        // which is why the fields read below can already be set.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        titleBar = findViewById(R.id.title_bar)
        // This is non-null only if a GateWayDevice sticky event was posted before this screen
        // opened.
        if (gateWayDevice != null) {
            // Looks up the switch in the cached gateway list by unicast. If nothing matches, isOn
            // stays false.
            allGate?.devices?.forEach {
                if (it.unicast == gateWayDevice?.unicast) {
                    this.isOn = it.state == 1
                }
            }
            titleBar!!.centerTextView.text = gateWayDevice!!.name
            titleBar!!.rightImageButton.setOnClickListener {
                showPopWindow()
            }
            freshView()
        }
        findViewById<LinearLayout>(R.id.llOut).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llClock2).visibility = View.VISIBLE
        // The selected state of llClock2 marks an active countdown. It starts unselected until
        // getClock answers.
        findViewById<LinearLayout>(R.id.llClock2).isSelected = false

        setListen()
        if (titleBar != null) {
            titleBar!!.postDelayed({
                StatusBarUtils.setLightMode(window)
            }, 100)

        }
        // Sends the D1 bean for this gateway with true. onDestroy sends the matching bean with an
        // empty payload.
        if (device != null) {
            EventBus.getDefault()
                .post(MqttBean(String.format("/%s/%s/D1/", device!!.productId, device!!.equipmentId), true))
        }

    }

    private fun freshView() {
        findViewById<TextView>(R.id.tvSwitch).isSelected = isOn
        findViewById<ImageView>(R.id.dv_plug).isSelected = isOn
        if (isOn) {
            findViewById<TextView>(R.id.tv_switch_state).text = getString(R.string.on)
        } else {
            findViewById<TextView>(R.id.tv_switch_state).text =
                getString(R.string.off)
        }
    }
    
    private fun showPopWindow() {
        UserZone.showGateDevicePop(titleBar,gateWayDevice,this)
    }

    override fun onResume() {
        super.onResume()
        // Runs every time the screen returns to the front: it refreshes the gateway list, asks the
        // switch for its state and reloads the countdown.
        if (device == null) {
            return
        }
        getAllGate()
        queryState()
        getClock()

    }

    private fun getClock() {
        // Cleared before the request, so an entry deleted on the server is not edited again if the
        // response no longer contains it.
        timming = null

        device?.let {
            OkGo.get<String>("https://api.gateway.example/api/home/cdc/getCountDown").params("productId", it.productId)
                .params(
                    "equipmentId", getStringData(gateWayDevice?.gateway,gateWayDevice?.unicast)
                ).params("isMore", 0).params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("wenTest", "onSuccess: " + response?.body())
                        val res =
                            Gson().fromJson(response?.body(), TimmerWraper::class.java)
                        // The UI is reset before the response is applied, so a countdown that no
                        // longer exists disappears along with its timer.
                        findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                        findViewById<LinearLayout>(R.id.llCountTime).visibility =
                            View.GONE
                        timer?.cancel()
                        freshView()
                        res?.data?.let {
                            // Marked active whenever the list is non-empty. Each
                            // initTimingClockView call below then sets it again from that entry's
                            // remaining time.
                            findViewById<LinearLayout>(R.id.llClock2).isSelected = it.size > 0
                            // Each entry queues a runnable on llCountTime, and the runnables run
                            // in list order, so the last entry decides what is finally shown.
                            it.forEach {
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


    private fun queryState() {
        // The query is sent only when both devices are known. No reply is read here; state changes
        // arrive only through device(GateSwitchStatus).
        if (device != null && gateWayDevice != null) {
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                    String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 01", gateWayDevice!!.unicast)
                )
            )
        }
    }

    private fun initTimingClockView(res: Timming?) {
        // Posted to the view's queue, so it runs on the UI thread and in the order of the calls.
        findViewById<LinearLayout>(R.id.llCountTime).post {

            if (res != null) {
                if (res.btn == 1) {
                    timming = res
                }
                // If createTime does not parse as a number, the current time is used as the start.
                val startTime = try {
                    res.createTime.toLong()
                } catch (e: java.lang.Exception) {
                    System.currentTimeMillis()
                }
                val serverTime = try {
                    res.serverTime
                } catch (e: java.lang.Exception) {
                    System.currentTimeMillis()
                }
                // Example: with createTime 1,000,000 and a converted countDownTime of 5,400,000,
                // endTime is 6,400,000. With serverTime 6,000,000, time is 400,000 ms, so the
                // timer ticks for 400 seconds.
                val endTime = startTime + DateUtil.getHHmmMs(res.countDownTime)
                Log.d("wenTest", "onSuccess: " + DateUtil.covert(endTime, "yyyy-MM-dd HH:mm:ss"))
                val time = endTime - serverTime
                // An expired countdown hides the countdown row and leaves the clock unmarked.
                if (time <= 0) {
                    findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                    Log.d("wenTest", "倒计时已过期: ")
                    findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.llClock2).isSelected = true
                    findViewById<LinearLayout>(R.id.llCountTime).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCountTip).text =
                        if (res.executeSwitch == 1) "倒计时开" else "倒计时关"
                    timer?.cancel()
                    // Ticks once per second. onTick shows the remaining milliseconds formatted by
                    // DateUtil.formatTime, and onFinish hides the row.
                    timer = object : CountDownTimer(time, 1000) {
                        override fun onTick(leftTime: Long) {
                            val formatterTime = DateUtil.formatTime(leftTime)
                            findViewById<TextView>(R.id.tvCountTime).text = formatterTime
                        }

                        override fun onFinish() {
                            Log.d("wenTest", "倒计时结束: ")
                            findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                            findViewById<LinearLayout>(R.id.llCountTime).visibility =
                                View.GONE
                        }
                    }
                    timer?.start()
                }
            } else {
                // A null entry stops any timer and clears both the entry and the countdown row.
                timer?.cancel()
                timming = null
                findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
            }

        }

    }

    /**
     * 设置监听
     */
    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
        // A tap flips the UI at once and sends the command without waiting for confirmation. A
        // later matching GateSwitchStatus event can overwrite isOn.
        findViewById<RelativeLayout>(R.id.llSwitch).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            findViewById<TextView>(R.id.tvSwitch).isSelected = !findViewById<TextView>(R.id.tvSwitch).isSelected
            isOn = findViewById<TextView>(R.id.tvSwitch).isSelected
            MyUtils.setWaiteAni(findViewById<TextView>(R.id.tvSwitch), findViewById(R.id.llSwitch))
            freshView()
            // The last argument of the command is "01" when the switch is now selected and "00"
            // otherwise; the first is the unicast.
            val switch = if (findViewById<TextView>(R.id.tvSwitch).isSelected) "01" else "00"
            val command = String.format(
                "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s", gateWayDevice!!.unicast
                , switch
            )
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                    command
                )
            )
            // Stores the new state through both UserZone updates and the view model, so other
            // screens read the same value.
            gateWayDevice!!.state = if (isOn) 1 else 0
            UserZone.updateGateSwitch(gateWayDevice!!.state, gateWayDevice!!.uuid, gateWayDevice!!.gateway)
            UserZone.updateGateState(gateWayDevice!!.state, gateWayDevice!!.unicast, gateWayDevice!!.gateway)
            viewModel.insert(gateWayDevice!!)
        }


        findViewById<LinearLayout>(R.id.llClock2).setOnClickListener {
            showTime2Check()
        }
        findViewById<TextView>(R.id.tvSui).setOnClickListener {
            openSui(gateWayDevice!!.unicast)
        }
    }

    private fun getAllGate() {
        OkGo.get<String>("https://api.gateway.example/api/home/gw/getAllGateway?gateway=" + gateWayDevice?.gateway)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // Any exception while parsing, including an empty body, shows a toast and
                        // leaves allGate unchanged.
                        allGate = Gson().fromJson(response?.body(), AllGate::class.java).data
                        // A sticky post also reaches this activity's own gateInfo subscriber right
                        // away, and reaches screens that register later.
                        EventBus.getDefault().postSticky(allGate)
                    } catch (e: Exception) {
                        ToastUtils.showShort("数据异常")
                    }
                }
            })
    }

    private fun openSui(address: String) {
        val notePapers = mutableListOf<NotePaper>()
        allGate?.notePapers?.let {
            notePapers.addAll(it)
        }
        Log.d("wenTest", "openSui: ${notePapers.size}")
        // When the gateway list has no notePapers, a confirm dialog is shown; confirming opens
        // AddGateDeviceActivity and closes this screen.
        if (notePapers.size == 0) {
            SuiConfirmDialog.newInstance().setListen {
                if (it) {
                    openActivity(AddGateDeviceActivity::class.java)
                    finish()
                }
            }.show(supportFragmentManager, "")
        } else {
            // Posted as sticky so that SuiSetActivity receives the address when it registers.
            EventBus.getDefault().postSticky(GateSetAddress(address))
            openActivity(SuiSetActivity::class.java)
        }
    }

    /**
     * 设置倒计时开关
     */
    @SuppressLint("CheckResult")
    private fun showTime2Check() {

        // The picker starts at 00:00 unless an entry already exists. Example: countDownTime
        // "01:30" splits into ["01","30"], which gives hour 1 and minute 30.
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        timming?.run {
            var vals: List<String>? = null
            if (!TextUtils.isEmpty(timming!!.countDownTime)) {
                vals = timming?.countDownTime?.split(":")
            }

            if (vals != null) {
                calendar.set(Calendar.HOUR_OF_DAY, vals[0].toInt())
            }
            if (vals != null) {
                calendar.set(Calendar.MINUTE, vals[1].toInt())
            }
        }
        // The chosen time is formatted as HH:mm. "00:00" is ignored, so a zero-length countdown is
        // never posted.
        pvTimeStart = TimePickerBuilder(this) { date, _ ->
            val startTime = DateUtil.covert(date.time, "HH:mm")
            if (startTime != "00:00") {
                postTiming(startTime)
            }
        }.setLayoutRes(R.layout.pickerview_mindor_time) {
            it.apply {
                println("click id " + it.id)
                // Sets up the custom layout. The countdown action is the opposite of the current
                // switch state: a switch that is on gets executeSwitch 0, meaning "turn off".
                if (timming == null) {
                    timming = Timming()
                }
                if (this@GateCardPowerActivity.findViewById<TextView>(R.id.tvSwitch).isSelected) {
                    timming?.executeSwitch = 0
                    findViewById<TextView>(R.id.tvTitleTime2).text = "倒计时关"
                } else {
                    timming?.executeSwitch = 1
                    findViewById<TextView>(R.id.tvTitleTime2).text = "倒计时开"
                }

                findViewById<Button>(R.id.btnSubmit).text = "保存"
                // The cancel button reads "关闭倒计时" only for an entry that has a server id, but
                // either label calls deleteTimming.
                if (TextUtils.isEmpty(timming?.id)) {
                    findViewById<Button>(R.id.btnCancel).text = "取消"
                } else {
                    findViewById<Button>(R.id.btnCancel).text = "关闭倒计时"
                }
                findViewById<Button>(R.id.btnCancel).setOnClickListener {
                    deleteTimming()
                    pvTimeStart?.dismissImmediately()
                }
                findViewById<Button>(R.id.btnSubmit).setOnClickListener {
                    // returnData fires the callback above with the wheels' current time, which in
                    // turn calls postTiming.
                    pvTimeStart?.returnData()
                    pvTimeStart?.dismissImmediately()
                }


            }
        }.apply {
            // Only the hour and minute wheels are shown.
            setType(booleanArrayOf(false, false, false, true, true, false))
            setCancelText(getString(R.string.label_cancel))//取消按钮文字
            setSubmitText(getString(R.string.confirm))//确认按钮文字
            setSubCalSize(24)//确定和取消文字大小
            setContentTextSize(32)//滚轮文字大小
            setTitleSize(24)//标题文字大小
            setTitleText(getString(R.string.open_time))//标题文字
            setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            isCyclic(false)//是否循环滚动
            setTitleColor(Color.parseColor("#333333"))//标题文字颜色
            setSubmitColor(Color.parseColor("#FF3B30"))//确定按钮文字颜色
            setCancelColor(Color.parseColor("#777777"))//取消按钮文字颜色
            setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色
            setTextColorCenter(Color.parseColor("#0091FF"))//滚轮文字颜色
            setBgColor(Color.WHITE)//滚轮背景颜色
            setDate(calendar)//设置选中时间
            setLineSpacingMultiplier(1.5f)//设置两横线之间的间隔倍数
            setDividerColor(0)//设置分割线的颜色
            setLabel("", "月", "日", "时", "分", "秒")
            isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label。
            isDialog(false)//是否显示为对话框样式
            setOutSideCancelable(true)
        }.build()
        pvTimeStart?.show()
    }

    private var pvTimeStart: TimePickerView? = null

    /**
     * Deletes the btn 1 entry for this switch's equipmentId, the same kind of entry that getClock
     * keeps, and reloads on success.
     */
    private fun deleteTimming() {
        device?.let {
            OkGo.delete<String>("https://api.gateway.example/api/home/cdc/deleteCountDown").params("productId", it.productId)
                .params(
                    "equipmentId", getStringData(gateWayDevice?.gateway,gateWayDevice?.unicast)
                ).params("userId", UserZone.getUserId(this))
                .params("btn", 1).execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("wenTest", "onSuccess: " + response?.body())
                        getClock()
                    }
                })
        }
    }

    /**
     * Fills timming and sends the whole object as JSON in the "data" parameter. Nothing is sent
     * while device is null, and getClock reloads after success.
     */
    private fun postTiming(startTime: String) {
        timming?.countDownTime = startTime
        timming?.userId = UserZone.getUserId(this)
        if (device != null) {
            timming?.productId = device!!.productId
            // The id is built as gateway_unicast, with whitespace removed as in getStringData.
            timming?.equipmentId = getStringData(gateWayDevice?.gateway, gateWayDevice?.unicast)
            timming?.btn = 1
            timming?.setProductId(device?.productId)
            timming?.setEquipmentId(timming?.equipmentId)
            OkGo.post<String>("https://api.gateway.example/api/home/cdc/countDownOperation")
                .params("data", Gson().toJson(timming)).execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        getClock()
                    }
                })
        }
    }


    /**
     * Opens GateAddTime2Activity with the switch's unicast under the "unicast" extra.
     */
    private fun goToDelaySwt(unicast: String) {
        val intent = Intent(this, GateAddTime2Activity::class.java)
        intent.putExtra("unicast", unicast)
        startActivity(intent)
    }

    /**
     * Opens GateAddTime1Activity with the unicast under the "unicast" extra.
     */
    private fun goToTimeSwt(unicast: String) {
        val intent = Intent(this, GateAddTime1Activity::class.java)
        intent.putExtra("unicast", unicast)
        startActivity(intent)
    }

    /**
     * Posts the address as a sticky event before showing GateRoomSetDialog, so the dialog can read
     * it.
     */
    private fun setGroup(address: String) {
        EventBus.getDefault().postSticky(GateSetAddress(address))
        GateRoomSetDialog.newInstance().show(supportFragmentManager, "")
    }

    /**
     * Applies a status only when its gateway equals the Device's equipmentId and its unicast
     * equals this switch's unicast.
     */
    @Subscribe(sticky = true)
    fun device(status: GateSwitchStatus) {
        println("通断器收到 " + status)
        if (status.gateWay == device?.equipmentId && status.unicast == gateWayDevice?.unicast) {
            this.isOn = status.isOn == 1
            freshView()
        }
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        println("plugdevice$device")
    }

    /**
     * Undoes onCreate: it posts StopService(true) and the D1 bean with an empty payload, then
     * unregisters. Any exception in these steps is caught and ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            EventBus.getDefault().post(StopService(true))
            EventBus.getDefault()
                .post(
                    MqttBean(
                        String.format("/%s/%s/D1/", device!!.productId, device!!.equipmentId),
                        "", true
                    )
                )
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
    }

    /**
     * The title is updated only if titleBar is already bound; a delivery during register happens
     * before that, and onCreate then sets the title itself.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.gateWayDevice = device
        titleBar?.run {
            this.centerTextView.text = device.name
        }
        println("plugdevice$device")
    }

    @Subscribe(sticky = true)
    fun gateInfo(gate: AllGate.AllGateData) {
        this.allGate = gate
        println("gateInfo$gate")
    }

    /**
     * A blank name is ignored; otherwise both the cached device and the title take the new name.
     */
    @Subscribe(sticky = true)
    fun gateInfo(gate: UpdateGateName) {
        if (!TextUtils.isEmpty(gate.deviceName)) {
            gateWayDevice?.run {
                this.name = gate.deviceName
            }
            titleBar!!.centerTextView.text = gate.deviceName
        }
    }

    /**
     * Example: gateway "GW1" and unicast "00 12" give "GW1_0012". A null part appears as the text
     * "null".
     */
    private fun getStringData(gateway: String?, unicast: String?): String? {
        return "${gateway}_${unicast?.replace("\\s".toRegex(), "")}"
    }
}
