/*
 * Shows and controls one switch node reached through a mesh gateway: it toggles the node, shows
 * its reported state, and manages a scheduled-timing indicator and a single countdown. Device,
 * GateWayDevice and gateway-list data arrive as sticky EventBus events; onCreate then draws the
 * title and switch and wires the click handlers. Commands and state queries go out as MqttBean
 * events on topics built from the device's productId and equipmentId, and GateSwitchStatus events
 * carry replies back into isOn. onResume refreshes the gateway list, switch state, countdown and
 * timing icon, and the countdown is re-fetched over OkGo after each successful save or delete.
 */
package com.welvetro.mindor.business.gateway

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
import com.welvetro.mindor.business.widget.GateRoomSetDialog
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateSetAddress
import com.welvetro.mindor.entity.GateSwitchStatus
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.TimmerWraper
import com.welvetro.mindor.entity.Timming
import com.welvetro.mindor.entity.UpdateGateName
import com.welvetro.mindor.share.GateTimeStatusBean
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import com.braderio.utils.DateUtil
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateTDQPlugActivity : BaseActivity() {
    private var isOnline: Boolean = false
    private var listener: View.OnClickListener? = null
    private var titleBar: CommonTitleBar? = null
    private var allGate: AllGate.AllGateData? = null
    private var device: Device? = null
    private var gateWayDevice: GateWayDevice? = null
    /**
     * Mirrors the switch's selected state. It is set from the gateway list in onCreate, from
     * matching GateSwitchStatus events and from the user's tap, and freshView reads it.
     */
    private var isOn = false
    private lateinit var viewModel: GateViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_tdq)
        // Registering before the reads below matters: EventBus hands over sticky Device,
        // GateWayDevice and AllGateData events during register, which fills the fields that the
        // gateWayDevice block and setListen below depend on.
        EventBus.getDefault().register(this)
        // StopService(false) here is paired with the StopService(true) posted in onDestroy.
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        titleBar = findViewById(R.id.common_title_bar)

        // Runs only if a sticky GateWayDevice arrived during register. The starting on/off comes
        // from the gateway-list entry whose unicast matches, where state 1 means on. If no entry
        // matches, isOn stays false.
        gateWayDevice?.let { gate ->
            allGate?.devices?.forEach {
                if (it.unicast == gateWayDevice?.unicast) isOn = it.state == 1
            }
            titleBar!!.centerTextView.text = gate.name
            titleBar!!.rightImageButton.setOnClickListener {
                showPopWindow()
            }
            freshView()
        }
        findViewById<LinearLayout>(R.id.llOut).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llClock1).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llClock2).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llClock1).isSelected = false
        findViewById<LinearLayout>(R.id.llClock2).isSelected = false
        setListen()
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window)
        }, 100)
        // Posts the D1 topic for this device; onDestroy posts the same topic again with an empty
        // payload.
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


    /**
     * Draws the switch text, plug image and on/off label only from isOn, so callers must update
     * isOn before calling this.
     */
    private fun freshView() {
        findViewById<TextView>(R.id.tvSwitch).isSelected = isOn
        findViewById<ImageView>(R.id.dv_plug).isSelected = isOn

        if (isOn) {
            findViewById<TextView>(R.id.tv_switch_state).text = getString(R.string.on)
        } else {
            findViewById<TextView>(R.id.tv_switch_state).text = getString(R.string.off)
        }
    }

    private fun showPopWindow() {
        UserZone.showGateDevicePop(titleBar, gateWayDevice, this)
    }

    override fun onResume() {
        super.onResume()
        // Without a Device no topic or request can be addressed, so nothing is refreshed.
        if (device == null) return
        getAllGate()
        queryState()
        getClock()
        getTimeIconStatus()
    }

    private fun getClock() {
        // Cleared first so a stale countdown is not edited if the reply holds no btn 1 entry or
        // the request fails.
        timming = null
        device?.run {
            OkGo.get<String>("https://prod.iot-backend.example/api/device/cdc/getCountDown")
                .params("productId", productId)
                .params("equipmentId", getStringData(gateWayDevice?.gateway, gateWayDevice?.unicast))
                .params("isMore", 0)
                .params("userId", UserZone.getUserId(this@GateTDQPlugActivity))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("countDownTest", "onSuccess: ${response?.body()}")
                        val wraper = Gson().fromJson(response?.body(), TimmerWraper::class.java)
                        // The countdown row is reset and any running timer cancelled before the
                        // reply is applied, so a deleted countdown disappears. llClock2 is
                        // selected whenever the list is non-empty, but initTimingClockView
                        // deselects it again for an expired entry.
                        findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                        findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
                        timer?.cancel()
                        freshView()
                        wraper?.data?.run {
                            findViewById<LinearLayout>(R.id.llClock2).isSelected = size > 0
                            // Only the btn 1 entry is shown and kept for editing.
                            forEach {
                                if (it.btn == 1) timming = it
                                if (it.btn == 1) initTimingClockView(it)
                            }
                        }
                    }
                })
        }
    }

    private fun getTimeIconStatus() {
        gateWayDevice?.let {
            OkGo.get<String>("https://prod.iot-backend.example/api/device/time/getGatewayIsTiming")
                .params("gateway", it.gateway)
                .params("unicast", it.elements.toString())
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            Log.e("TAG", "getNum_onSuccess" + response?.body())
                            val timeStatus =
                                Gson().fromJson(response?.body(), GateTimeStatusBean::class.java)
                            // The timing icon is lit only when the code is 200 and isIsTime is
                            // true; in that case hintTime is shown beside it.
                            if (timeStatus.code == 200) {
                                timeStatus?.data?.let { data ->
                                    findViewById<LinearLayout>(R.id.llClock1).isSelected = data.isIsTime
                                }
                                if (timeStatus.data != null && findViewById<LinearLayout>(R.id.llClock1).isSelected) {
                                    findViewById<TextView>(R.id.tvTiming).text = timeStatus?.data?.hintTime
                                    findViewById<TextView>(R.id.tvTiming).visibility = View.VISIBLE
                                } else findViewById<TextView>(R.id.tvTiming).visibility = View.GONE
                            } else {
                                findViewById<TextView>(R.id.tvTiming).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.llClock1).isSelected = false
                            }
                        } catch (e: Exception) {
                            // A null or malformed body makes Gson return null or throw, and the
                            // resulting exception lands here, which hides the hint and clears the
                            // icon.
                            findViewById<TextView>(R.id.tvTiming).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.llClock1).isSelected = false
                        }
                    }
                })
        }
    }

    /**
     * Asks the gateway for this node's current state on the C1 command topic. A matching reply is
     * applied by device(GateSwitchStatus).
     */
    private fun queryState() {
        device?.run {
            gateWayDevice?.run {
                EventBus.getDefault().post(
                    MqttBean(
                        String.format(
                            "/%s/%s/C1/",
                            device!!.productId,
                            device!!.equipmentId
                        ), String.format(
                            "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 01",
                            unicast
                        )
                    )
                )
            }
        }
    }


    /**
     * The btn 1 countdown currently shown. The picker edits it and postTiming sends it.
     */
    private var timming: Timming? = null
    /**
     * Only one timer runs at a time: it is cancelled before being replaced and whenever the
     * countdown is refreshed or cleared.
     */
    private var timer: CountDownTimer? = null
    private fun initTimingClockView(res: Timming?) {
        // Posted to the countdown row, so the work runs later from the UI thread's queue.
        findViewById<LinearLayout>(R.id.llCountTime).post {
            res?.run {
                timming = res
                // An unparsable createTime falls back to the phone's current time.
                val creat = try {
                    createTime.toLong()
                } catch (e: Exception) {
                    System.currentTimeMillis()
                } //创建时间戳
                val server = serverTime.run {
                    try {
                        this
                    } catch (e: Exception) {
                        System.currentTimeMillis()
                    }
                } //服务器时间戳
                // The end time is the creation time plus the offset that DateUtil.getHHmmMs gives
                // for countDownTime.
                val time = creat + DateUtil.getHHmmMs(countDownTime) //结束时间戳
                Log.d("countDownTest", "onSuccess: ${DateUtil.covert(time, "yyyy-MM-dd HH:mm:ss")}")
                // Remaining time is measured against the server's clock. Example: createTime
                // 1,000,000, offset 60,000 and serverTime 1,030,000 give leftTime 30,000 ms, so
                // the one-second timer ticks about 30 times.
                val leftTime = time - server
                // An expired countdown is hidden and deselected and no timer starts, but timming
                // keeps the entry.
                if (leftTime <= 0) {
                    findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                    Log.d("countDownTest", "倒计时已过期: ")
                    findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
                    return@run
                }
                // executeSwitch 1 means the countdown will switch the node on and 0 means off,
                // which matches how showTime2Check sets it. The tip label follows this value.
                val close = executeSwitch == 1
                findViewById<LinearLayout>(R.id.llClock2).isSelected = true
                findViewById<LinearLayout>(R.id.llCountTime).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCountTip).text =
                    if (close) "倒计时开" else "倒计时关"
                timer?.cancel()
                timer = object : CountDownTimer(leftTime, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        val format = DateUtil.formatTime(millisUntilFinished)
                        findViewById<TextView>(R.id.tvCountTime).text = format
                    }

                    override fun onFinish() {
                        Log.d("countDownTest", "倒计时结束: ")
                        findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                        findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
                    }
                }
                timer?.start()
            } ?: kotlin.run {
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
        // The tap flips the selected state at once, without waiting for confirmation; a later
        // matching GateSwitchStatus event can correct it.
        findViewById<RelativeLayout>(R.id.llSwitch).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            findViewById<TextView>(R.id.tvSwitch).isSelected =
                !findViewById<TextView>(R.id.tvSwitch).isSelected
            isOn = findViewById<TextView>(R.id.tvSwitch).isSelected
            MyUtils.setWaiteAni(findViewById<TextView>(R.id.tvSwitch),
                findViewById<RelativeLayout>(R.id.llSwitch))
            freshView()
            // "01" asks for on and "00" for off; it is appended after the unicast in the C1
            // command.
            val data =
                if (findViewById<TextView>(R.id.tvSwitch).isSelected) {
                    "01"
                } else {
                    "00"
                }

            gateWayDevice!!.run {
                EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s", unicast, data)))

                //本地数据库
                gateWayDevice?.let {
                    // state is written before the UserZone calls and viewModel.insert, because
                    // each of them reads it from this gateway device.
                    it.state = if (this@GateTDQPlugActivity.isOn) 1 else 0
                }
                UserZone.updateGateSwitch(state, this.uuid, this.gateway)
                UserZone.updateGateState(state, this.unicast, this.gateway)
                viewModel.insert(this)
            }

        }
        findViewById<LinearLayout>(R.id.llClock1).setOnClickListener {
            // Fixed-time schedules are edited in GateAddTime1Activity for this unicast. The icon
            // is refreshed through onResume on return.
            goToTimeSwt(gateWayDevice!!.unicast)
        }
        findViewById<LinearLayout>(R.id.llClock2).setOnClickListener {
            showTime2Check()
        }
    }


    /**
     * Reloads the gateway list and re-posts it as a sticky event, which reaches gateInfo here and
     * any other subscriber. isOn is derived from this list only in onCreate, so this refresh does
     * not change the switch.
     */
    private fun getAllGate() {
        OkGo.get<String>("https://prod.iot-backend.example/api/device/gw/getAllGateway?gateway=${gateWayDevice?.gateway}")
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

    //时间选择器
    private var pvTimeStart: TimePickerView? = null
    /**
     * Opens an hour/minute picker preset to the stored countDownTime, or to 00:00 when there is
     * none. Example: "01:30" splits into ["01","30"] and presets 1 hour 30 minutes.
     */
    private fun showTime2Check() {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        timming?.let {
            val hh = timming?.countDownTime?.split(":")
            if (!TextUtils.isEmpty(it.countDownTime)) {
                hh?.run {
                    calendar.set(Calendar.HOUR_OF_DAY, hh[0].toInt())
                }
                calendar.set(Calendar.MINUTE, hh?.get(1)?.toInt() ?: 0)
            }
        }

        pvTimeStart = TimePickerBuilder(this) { date: Date, v: View? ->
            var dataStr = DateUtil.covert(date.time, "HH:mm")
            // 00:00 is treated as no duration, so nothing is posted.
            if (dataStr != "00:00") postTiming(dataStr)
        }.setLayoutRes(R.layout.pickerview_mindor_time) { v ->
            println("click id ${v.id}")
            // Created here so postTiming has an object to fill when the user saves a new
            // countdown.
            if (timming == null) timming = Timming()
            // The countdown does the opposite of the current switch state: while on it will switch
            // off (executeSwitch 0), and while off it will switch on (executeSwitch 1).
            if (findViewById<TextView>(R.id.tvSwitch).isSelected) {
                timming?.executeSwitch = 0
                v.findViewById<TextView>(R.id.tvCountTip).text = "倒计时关"
            } else {
                timming?.executeSwitch = 1
                v.findViewById<TextView>(R.id.tvCountTip).text = "倒计时开"
            }
            v.findViewById<Button>(R.id.btnSubmit).text = "保存"
            // The button reads as cancel without a server id and as ending the countdown with one;
            // both labels run the same delete request.
            if (TextUtils.isEmpty(timming?.id)) {
                v.findViewById<Button>(R.id.btnCancel).text = "取消"
            } else {
                v.findViewById<Button>(R.id.btnCancel).text = "关闭倒计时"
            }
            v.findViewById<Button>(R.id.btnCancel).setOnClickListener { //取消
                deleteTimming()
                pvTimeStart?.dismissImmediately()
            }
            v.findViewById<Button>(R.id.btnSubmit).setOnClickListener { //确定
                // returnData hands the picked time to the builder callback above, which posts it
                // unless it is 00:00.
                pvTimeStart?.returnData()
                pvTimeStart?.dismissImmediately()
            }
        }.setType(booleanArrayOf(false, false, false, true, true, false))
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
            .setDate(calendar)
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
     * Deletes the btn 1 countdown for this node and then reloads it, so getClock's reply clears
     * the view.
     */
    private fun deleteTimming() {
        device?.run {
            OkGo.delete<String>("https://prod.iot-backend.example/api/device/cdc/deleteCountDown")
                .params("productId", productId)
                .params("equipmentId", getStringData(gateWayDevice?.gateway, gateWayDevice?.unicast))
                .params("userId", UserZone.getUserId(this@GateTDQPlugActivity))
                .params("btn", 1)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("countDownTest", "onSuccess: ${response?.body()}")
                        getClock()
                    }
                })
        }

    }

    /**
     * Fills timming with the chosen HH:mm, the user id, the product and equipment ids and btn 1.
     * It then sends timming as JSON in the data parameter, and on success getClock redraws the
     * countdown.
     */
    private fun postTiming(startTime: String) {
        timming?.countDownTime = startTime
        timming?.userId = UserZone.getUserId(this)
        device?.run {
            timming?.productId = productId
            // Built the same way as for fetch and delete.
            timming?.equipmentId =
                getStringData(gateWayDevice?.gateway, gateWayDevice?.unicast)
            timming?.btn = 1
            timming?.setProductId(device?.productId)
            timming?.setEquipmentId(timming?.equipmentId)
            OkGo.post<String>("https://prod.iot-backend.example/api/device/cdc/countDownOperation")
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
        if (status.gateWay == device?.equipmentId && status.unicast == gateWayDevice?.unicast) {
            isOn = status.isOn == 1
            freshView()
        }
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this@GateTDQPlugActivity.device = device
        println("plugdevice$device")
    }

    override fun onDestroy() {
        // Reverses onCreate's setup: StopService(true), the D1 topic again with an empty payload,
        // then unregistering from EventBus. An exception from any of these steps is swallowed.
        super.onDestroy()
        try {
            EventBus.getDefault().post(StopService(true))
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/D1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), "", true
                )
            )
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
    }

    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        // The title is set here only if the bar already exists. During onCreate's register the bar
        // is still null, so onCreate sets the title from gateWayDevice afterwards.
        this@GateTDQPlugActivity.gateWayDevice = device
        titleBar?.centerTextView?.text = device.name
        println("plugdevice$device")
    }


    @Subscribe(sticky = true)
    fun gateInfo(gate: AllGate.AllGateData) {
        // Keeps the latest gateway list, including the one getAllGate re-posts.
        allGate = gate
        println("gateInfo$gate")
    }

    @Subscribe(sticky = true)
    fun gateInfo(gate: UpdateGateName) {
        // An empty name is ignored so the title is not blanked.
        if (!TextUtils.isEmpty(gate.deviceName)) {
            gateWayDevice?.name = gate.deviceName
            titleBar!!.centerTextView.text = gate.deviceName
        }
    }

    /**
     * Joins gateway and unicast with an underscore after stripping whitespace from the unicast.
     * Example: gateway "g1" and unicast "00 1a" give "g1_001a"; a null value appears as the text
     * null.
     */
    private fun getStringData(gatway: String?, unicast: String?) =
        "${gatway}_${unicast?.replace(Regex("\\s"), "")}"

}
