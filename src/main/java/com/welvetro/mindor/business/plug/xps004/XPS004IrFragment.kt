/*
 * Drives an infrared air-conditioner panel tied to a smart plug. Each tap changes local fields
 * (power, mode, temperature, fan speed, fan direction) and the view is redrawn from them. A
 * Handler message then sends one setting to the server as an index/code pair and starts a 3-second
 * timeout. An XPSResData push cancels that timeout and adopts the device's reported state; an
 * expired timeout or a failed reply rolls the fields back to the last confirmed values. Data
 * loaded in onResume fills the fields and the timing, countdown and sleep hints, and drives a
 * one-second Timer for the countdown text. For products other than XPS004, a plug power switch
 * publishes MQTT commands and waits 3 seconds for PlugInfo or PlugInfoNew feedback before
 * re-checking network status.
 */
package com.welvetro.mindor.business.plug.xps004

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.contrarywind.view.WheelView
import com.example.rcui.irnew.IrAirFragment
import com.google.gson.Gson
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.BatHisActivity
import com.welvetro.mindor.business.widget.PlugOfflineDialog
import com.welvetro.mindor.business.widget.SelectOldCommonDialog
import com.welvetro.mindor.entity.AcSendRes
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DeviceStatusWrapper
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.PlugInfo
import com.welvetro.mindor.entity.PlugInfoNew
import com.welvetro.mindor.entity.XPS004AcDataWrapper
import com.welvetro.mindor.entity.XPSDelayWrapper
import com.welvetro.mindor.entity.XPSResData
import com.welvetro.mindor.share.PowerTodayBean
import com.utils.StringTool
import com.braderio.base.components.BaseFragment
import com.braderio.utils.DateUtil

import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.fragment_xps004_ir.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Keeps two copies of the air-conditioner state: the live fields the user edits and shown by
 * initAirView, and the last* baseline that only confirmed data and rollbacks touch.
 */
class XPS004IrFragment : BaseFragment() {
    /**
     * Set only by the sticky Device subscriber. Its isOnline flag gates every send, and its
     * productId chooses between the XPS004 layout and the plug-switch layout.
     */
    private var device: Device? = null
    private var isOn = false
    /**
     * Mode code as mapped by getModeStr: 1 cooling, 2 heating, 3 dehumidify, 4 fan only, and 0 or
     * any other value auto.
     */
    private var mode = 0
    /**
     * The up and down buttons keep this within 16..30; the seek bar writes whatever whole value it
     * reports.
     */
    private var temp = 16
    /**
     * Fan speed code as mapped by getFanSpeed: 1 low, 4 medium, 3 high, and 2 or any other value
     * auto.
     */
    private var fanSpeed = 0
    /**
     * Swing code: 3 is left-right, 1 is up-down, and anything else is no swing. Each button sets
     * its own code or 0, so only one swing can be active at a time.
     */
    private var fanDirection = 0

    //重制
    private var lastIsOn = false
    /**
     * With lastIsOn above, the last* fields form the confirmed baseline. The first initView and
     * every XPSResData push copy the live fields into it. The IR timeout and the offline path copy
     * it back into the live fields.
     */
    private var lastTemp = 16
    private var lastFanSpeed = 0
    private var lastFanDirection = 0
    private var lastMode = 0
    /**
     * Server id of the bound remote, sent with every control, countdown and screen request. It is
     * 0 while no remote is bound.
     */
    private var airPartnerId = 0
    /**
     * Bound remote record, or null when none is bound. It is posted sticky to the brand and timing
     * screens and passed in the sleep screen's intent.
     */
    private var entity: XPS004AcDataWrapper.DataDTO.EntityDTO? = null
    /**
     * Active countdown, or null. Its "HH:mm" executeTime and its createTime drive the countdown
     * text. While it is set, the picker's cancel button becomes a delete.
     */
    private var mDelaysBean: XPS004AcDataWrapper.DataDTO.CountdownEntityDTO? = null
    private var mSleepBean: XPS004AcDataWrapper.DataDTO.SleepEntityDTO? = null
    /**
     * Working flag from the server. While it is true, plug power readings for BLE air partners
     * also decide isOn in setPowerTxt.
     */
    private var isWorking = false
    private var pvTime: TimePickerView? = null
    /**
     * Ticks the countdown once a second. It is cancelled when the countdown ends, when no remote
     * or countdown is returned, and in onDestroy.
     */
    private var timer: Timer? = null
    /**
     * Milliseconds left on the countdown. startTimer writes it on the main thread, and the Timer
     * thread decrements it.
     */
    private var timeMillis = 0L
    private val TAG = "XPS004IrFragment"
    /**
     * True from a send until its confirming push, its timeout or its failure. While it is true, an
     * XPSResData push moves the baseline but does not overwrite the displayed values.
     */
    private var isPress = false//是否处于按键等待返回状态

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_xps004_ir, container, false)
    }

    /**
     * Countdown action: 1 turns the air conditioner on and 0 turns it off. It is loaded from an
     * existing countdown, changed in the picker's task dialog, and read by createDelay.
     */
    internal var switchStatus = 1//默认是开启空调

    /**
     * Countdown-creation endpoint. The field shares its name with the createDelay method, which
     * posts to it.
     */
    private val createDelay = "https://api.iot-cloud.example/api/irc/device/operationCountdown"

    /**
     * Countdown-removal endpoint, used by deleteDelay.
     */
    private val deleteDelay = "https://api.iot-cloud.example/api/irc/device/deleteCountdown"

    /**
     * Wires every control, then starts the energy request, the startup MQTT commands and the
     * layout choice. All of these read device, which the register call has already filled from the
     * sticky event.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        // XPS004 power button. It refuses while the device is offline; otherwise it flips isOn and
        // hands the new value to sendSwitch.
        llSwitch.setOnClickListener {
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            isOn = !isOn
            sendSwitch()
        }
        // Plug power button for non-XPS004 products. It flips its selection and label at once and
        // publishes the command. The plug feedback push then confirms the state; if none arrives,
        // SEND_SWITCH_TIME_OUT fires after 3 seconds and re-checks network status.
        llHPSPlugOn.setOnClickListener {//开启: WY+SWITCH=1 关闭: WY+SWITCH=0
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            llHPSPlugOn.isSelected = !llHPSPlugOn.isSelected
            // This local switchStatus shadows the countdown field of the same name, so pressing
            // the plug button never changes the countdown action.
            val switchStatus = if (llHPSPlugOn.isSelected) {
                tvHpsPowerTip.text = "电源已开启"
                "1"
            } else {
                tvHpsPowerTip.text = "电源已关闭"
                "0"
            }
            // The topic is built as "/productId/equipmentId/C1/", and the payload carries "1" or
            // "0" from the new selection.
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), String.format("WY+SWITCH=%s", switchStatus)))
            startTimeOut()//开启超时修改UI
        }
        // IR power button in the plug layout. It also refuses while the plug power button is
        // unselected, so the air conditioner is only toggled while plug power is on.
        llHPSIrOn.setOnClickListener {
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (!llHPSPlugOn.isSelected) {
                ToastUtils.showShort("请先开启电源")
                return@setOnClickListener
            }
            isOn = !isOn
            sendSwitch()
        }
        // Mode buttons share one pattern. Pressing the active mode sends nothing; otherwise mode
        // changes and sendMode redraws and queues the new value.
        llCold.setOnClickListener {
            if (mode == 1) return@setOnClickListener
            mode = 1
            sendMode()
        }
        llHot.setOnClickListener {
            if (mode == 2) return@setOnClickListener
            mode = 2
            sendMode()
        }
        llWet.setOnClickListener {
            if (mode == 3) return@setOnClickListener
            mode = 3
            sendMode()
        }
        llFan.setOnClickListener {
            if (mode == 4) return@setOnClickListener
            mode = 4
            sendMode()
        }
        llAuto.setOnClickListener {
            if (mode == 0) return@setOnClickListener
            mode = 0
            sendMode()
        }
        // Fan speed buttons write 2 auto, 1 low, 4 medium and 3 high. A repeat press is ignored,
        // as with the modes.
        llFanAuto.setOnClickListener {
            if (fanSpeed == 2) return@setOnClickListener
            fanSpeed = 2
            sendFanSpeed()
        }
        llFanSlow.setOnClickListener {
            if (fanSpeed == 1) return@setOnClickListener
            fanSpeed = 1
            sendFanSpeed()
        }
        llFanMid.setOnClickListener {
            if (fanSpeed == 4) return@setOnClickListener
            fanSpeed = 4
            sendFanSpeed()
        }
        llFanHigh.setOnClickListener {
            if (fanSpeed == 3) return@setOnClickListener
            fanSpeed = 3
            sendFanSpeed()
        }
        // Each swing button toggles between its own code and 0. Pressing left-right while up-down
        // (1) is active therefore jumps straight to 3.
        llFanDirLeftRight.setOnClickListener {
            fanDirection = if (fanDirection == 3) {
                0
            } else {
                3
            }
            sendFanDir()
        }
        llFanDirUpDown.setOnClickListener {
            fanDirection = if (fanDirection == 1) {
                0
            } else {
                1
            }
            sendFanDir()
        }
        // Dragging only updates temp and the two labels. The value is sent once, when the touch
        // ends, so a drag produces a single request.
        seekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                val temperature = leftValue.toInt()
                this@XPS004IrFragment.temp = temperature
                tvTempTip.text = "温度调节：" + this@XPS004IrFragment.temp + "℃"
                tvTemp.text = temperature.toString()
            }

            // Takes the online flag at touch start, so a device seen as offline disables the bar
            // for further drags.
            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                device?.let {
                    seekBar.isEnabled = it.isOnline
                }
            } //触摸滑块开始调用该方法

            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                sendTemp() //触摸滑块结束调用该方法
            }
        })
        // Clamps at 16: from 16 the decrement gives 15, which is reset to 16, and 16 is still
        // sent.
        tvDown.setOnClickListener {
            if (--temp < 16) {
                temp = 16
            }
            sendTemp()
        }
        // Clamps at 30 the same way: from 30 the value stays 30 and is sent again.
        tvUp.setOnClickListener {
            if (++temp > 30) {
                temp = 30
            }
            sendTemp()
        }

        //去添加遥控
        llAddIr.setOnClickListener {
            // The remote is posted sticky only while one is bound; the brand screen opens either
            // way.
            if (entity != null) {
                EventBus.getDefault().postSticky(entity)
            }
            openActivity(XPSIrBrandFourActivity::class.java)
        }

        //跳转定时列表
        llClock1.setOnClickListener {
            // Hands the bound remote to the timing list screen as a sticky event before opening
            // it.
            EventBus.getDefault().postSticky(entity)
            openActivity(IrXPSAddTime1Activity::class.java)
        }
        //弹出定时选择器
        llClock2.setOnClickListener {
            // Builds a new picker on each tap, preset from the current countdown if there is one.
            initTimePicker()
        }

        //设置睡眠跳转
        rlSleepSwitch.setOnClickListener {
            // The sleep screen receives the remote and the countdown as intent extras, not through
            // EventBus.
            val intent = Intent(context, XPSAirSleepActivity::class.java)
            intent.putExtra("entity", entity)
            intent.putExtra("delays", mDelaysBean)
            startActivity(intent)
        }

        //跳转记录
        llPowerHis.setOnClickListener {
            // The history screen gets the device as a sticky event.
            EventBus.getDefault().postSticky(device)
            openActivity(BatHisActivity::class.java)
        }
        //今日能耗
        device?.let {
            // Today's energy: the sum is rounded half-up to two places and formatted with two
            // decimals, so 12.5 shows as "12.50". Any parse or null failure is swallowed and
            // leaves the text unchanged.
            OkGo.get<String>("https://api.iot-cloud.example/api/app/pw/getPowerCountByToday").params("equipmentId", it.equipmentId).execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val powerTodayBean = Gson().fromJson(response?.body(), PowerTodayBean::class.java)
                        val powerTwo = powerTodayBean.data.sumAvg.sum
                        val bigDecimal = BigDecimal(powerTwo)
                        val setScalePowerTwo = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
                        val df = DecimalFormat("0.00")
                        val powerStrTwo = df.format(setScalePowerTwo)
                        tv_use_power_two.text = powerStrTwo
                    } catch (e: Exception) {
                    }
                }
            })
        }
        // Runs on a background thread because it sleeps. It publishes one fixed command to the
        // device's C1 topic, then one second later "WY+SWITCH=Station" to the same topic. Nothing
        // is sent without a device.
        Thread {
            device?.let {
                EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        "WY+CI1302=FN:A5,9A,02,05,00,00,05,02,4D,"))
                Thread.sleep(1000)
                EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        "WY+SWITCH=Station"))
            }
        }.start()
        // XPS004 shows only the IR power button; every other product shows the screen button and
        // the plug/IR switch pair.
        device?.let {
            if (it.productId == "XPS004") {
                rlScreen.visibility = View.GONE
                llSwitch.visibility = View.VISIBLE
                llHpsSwitch.visibility = View.GONE
            } else {
                rlScreen.visibility = View.VISIBLE
                llSwitch.visibility = View.GONE
                llHpsSwitch.visibility = View.VISIBLE
            }
        }

        // Screen button: the selected flag blocks repeat taps for one second while the icon shows
        // its on image, and a status-1 update goes out at once. A non-200 code or false data shows
        // the server's message.
        rlScreen.setOnClickListener {
            if (rlScreen.isSelected) return@setOnClickListener
            rlScreen.isSelected = true
            ivScreen.setImageResource(R.drawable.pingxian_on)
            ivScreen.postDelayed({
                rlScreen.isSelected = false
                ivScreen.setImageResource(R.drawable.pinxiann_off)
            }, 1000)
            OkGo.put<String>("https://api.iot-cloud.example/api/irc/device/updateShowScreenStatus")
                    .params("id", airPartnerId)
                    .params("status", 1)
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            try {
                                val dataWrapper = Gson().fromJson(response?.body(), DeviceStatusWrapper::class.java)
                                if (dataWrapper.code != 200 || !dataWrapper.data) {
                                    ToastUtils.showShort(dataWrapper.message)
                                }
                            } catch (e: Exception) {
                            }
                        }
                    })
        }
    }

    /**
     * Reloads remote data on every resume, so changes made in the timing, brand or sleep screens
     * appear on return.
     */
    override fun onResume() {
        super.onResume()
        loadAirData()
    }

    /**
     * Paired with the register at the top of onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Drops queued sends and pending timeouts, and stops the countdown Timer, so nothing fires
     * after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        timer?.cancel()
    }

    /**
     * Main message loop for sends. SEND_IR_TIME_OUT undoes unconfirmed changes, and
     * SEND_SWITCH_TIME_OUT re-checks status after a plug switch. Every other message is a queued
     * send whose arg1 and arg2 become sendAirCode's index and code.
     */
    private var handler = Handler Handler@ { message ->
        when (message.what) {
            // Runs when no confirming push came within 3 seconds, or at once after a failed send.
            // It restores the baseline only if a field differs, then redraws and asks the server
            // whether the device is online.
            SEND_IR_TIME_OUT -> {
                isPress = false
                if (isOn != lastIsOn || temp != lastTemp
                        || fanSpeed != lastFanSpeed || fanDirection != lastFanDirection || mode != lastMode) {
                    isOn = lastIsOn
                    temp = lastTemp
                    fanSpeed = lastFanSpeed
                    fanDirection = lastFanDirection
                    mode = lastMode
                    initAirView()
                    getDeviceStatus(true)
                }
            }
            SEND_SWITCH_TIME_OUT -> {
                //开关操作后请求后台设备状态
                getDeviceStatus(true)
            }
            else -> {
                // Handles SEND_ON, SEND_MODE, SEND_TEMP, SEND_FAN_DIR and SEND_FAN_SPEED. The what
                // value exists only so that each kind can remove its own pending message.
                sendAirCode(message.arg1, message.arg2)
            }
        }
        // Returning false lets Handler fall through to its own handleMessage, which does nothing
        // here.
        return@Handler false
    }

    /**
     * Message codes for handler. They only need to be distinct from each other; 402 is used
     * separately by mHandler.
     */
    private val SEND_IR_TIME_OUT = 10086
    private val SEND_TEMP = 10087
    private val SEND_MODE = 10088
    private val SEND_ON = 10089
    private val SEND_FAN_DIR = 10090
    private val SEND_FAN_SPEED = 10091
    private val SEND_SWITCH_TIME_OUT = 10092//插座开启关闭超时

    /**
     * 发送操作超时计时器
     */
    private fun sendTimeOut() {
        // Re-arming removes any earlier timeout, so only the last send in a quick burst gets the
        // full 3-second window.
        isPress = true
        handler.removeMessages(SEND_IR_TIME_OUT)
        handler.sendEmptyMessageDelayed(SEND_IR_TIME_OUT, 3000L)
    }

    /**
     * Used only by the three power buttons; the other sends check device.isOnline themselves.
     */
    private fun isDeviceOnline(): Boolean {
        return device!!.isOnline
    }

    /**
     * Redraws from the new isOn at once, then queues index 4 with code 1 or 0. Removing a pending
     * SEND_ON first merges taps that arrive before the queued message runs, so only the final
     * state goes out.
     */
    private fun sendSwitch() {//即使不在线，也是可以切换开关的
        initAirView()
        handler.removeMessages(SEND_ON)
        handler.sendMessageDelayed(Message.obtain().apply {
            what = SEND_ON
            arg1 = 4
            arg2 = if (isOn) 1 else 0
        }, 0)
    }

    /**
     * If offline, restores the baseline instead of sending. Otherwise redraws and queues index 5
     * with the mode code, replacing any mode message not yet handled.
     */
    private fun sendMode() {
        if (device != null && !device!!.isOnline) {
            setOffLineView()
            return
        }

        initAirView()
        handler.removeMessages(SEND_MODE)
        handler.sendMessageDelayed(Message.obtain().apply {
            what = SEND_MODE
            arg1 = 5
            arg2 = mode
        }, 0)
    }

    /**
     * Same pattern as sendMode, with index 7 and the fan speed code.
     */
    private fun sendFanSpeed() {
        if (device != null && !device!!.isOnline) {
            setOffLineView()
            return
        }

        initAirView()
        handler.removeMessages(SEND_FAN_SPEED)
        handler.sendMessageDelayed(Message.obtain().apply {
            what = SEND_FAN_SPEED
            arg1 = 7
            arg2 = fanSpeed
        }, 0)
    }

    /**
     * Same pattern, with index 8 and the swing code.
     */
    private fun sendFanDir() {
        if (device != null && !device!!.isOnline) {
            setOffLineView()
            return
        }

        initAirView()
        handler.removeMessages(SEND_FAN_DIR)
        handler.sendMessageDelayed(Message.obtain().apply {
            what = SEND_FAN_DIR
            arg1 = 8
            arg2 = fanDirection
        }, 0)
    }

    /**
     * Same pattern, with index 6 and the temperature; for example 26 °C goes out as code 26.
     */
    private fun sendTemp() {
        if (device != null && !device!!.isOnline) {
            setOffLineView()
            return
        }

        initAirView()
        handler.removeMessages(SEND_TEMP)
        handler.sendMessageDelayed(Message.obtain().apply {
            what = SEND_TEMP
            arg1 = 6
            arg2 = temp
        }, 0)
    }

    /**
     * Shows the plug power reading with two decimals, so 7 becomes "7.00". For a working BLE air
     * partner, a reading above 5 counts as on: 7 sets isOn true and 5 sets it false.
     */
    private fun setPowerTxt(power: Int = 0) {
        if (isWorking && Device.isBleAirPartner(device?.productId)) {
            isOn = power > 5
            initAirView()
        }
        val power2 = BigDecimal(power)
        val setScalePower2 = power2.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
        val df2 = DecimalFormat("0.00")
        val powerStr2 = df2.format(setScalePower2)
        tv_current_power_two.text = powerStr2
    }

    /**
     * The picker opens at 00:00, or at the existing countdown's "HH:mm". A malformed executeTime
     * is swallowed, leaving 00:00 and the previous switchStatus.
     */
    private fun initTimePicker() {
        val selectedDate = Calendar.getInstance()//系统当前时间
        selectedDate.set(Calendar.MINUTE, 0)
        selectedDate.set(Calendar.HOUR_OF_DAY, 0)
        try {
            if (mDelaysBean != null) {
                val executeTime = mDelaysBean!!.executeTime
                val split = executeTime.split((":").toRegex()).toTypedArray()
                selectedDate[Calendar.MINUTE] = split[1].toInt()
                selectedDate[Calendar.HOUR_OF_DAY] = split[0].toInt()
                switchStatus = mDelaysBean!!.switchStatus
            }
        } catch (e: Exception) {
        }
        //时间选择器
        pvTime = TimePickerBuilder(context) { date, _ ->
            val time = DateUtil.covert(date!!.time, "HH:mm")
            // 00:00 is rejected, so confirming the untouched default creates no countdown.
            if (TextUtils.equals(time, "00:00")) return@TimePickerBuilder
            createDelay(time)
            Log.e("TAG", "时间选择器:$time")

        }.setLayoutRes(R.layout.pickerview_mindor_time_old_ir) { v ->

            val btnCancel = v.findViewById<Button>(R.id.btnCancel)
            val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
            val tvTask = v.findViewById<TextView>(R.id.tvTask)
            val llTask = v.findViewById<LinearLayout>(R.id.llTask)
            if (switchStatus == 0) { //  0为关空调
                tvTask.text = ("关闭空调")
            } else {
                tvTask.text = ("开启空调")
            }
            // When a countdown exists, the cancel button is relabelled. The click handler below
            // tells delete from plain cancel by comparing that text.
            if (mDelaysBean != null) btnCancel.text = "关闭倒计时"
            btnCancel.setOnClickListener {
                if (TextUtils.equals("关闭倒计时", btnCancel.text.toString())) {
                    deleteDelay()
                }
                pvTime?.dismiss()
            }
            btnSubmit.setOnClickListener {
                // returnData runs the selection callback above with the wheel's time, before the
                // picker closes.
                pvTime?.returnData()
                pvTime?.dismiss()
            }
            // Offers a single-choice dialog between on (value 1) and off (value 0), pre-checked
            // from switchStatus. The pick updates both switchStatus and the task label.
            llTask.setOnClickListener {
                val list: MutableList<CommonCheck> = ArrayList()
                val check1 = CommonCheck()
                check1.name = "开启空调"
                check1.isCheck = (switchStatus == 1)
                check1.value = 1
                val check2 = CommonCheck()
                check2.name = "关闭空调"
                check2.isCheck = (switchStatus == 0)
                check2.value = 0
                list.add(check1)
                list.add(check2)
                SelectOldCommonDialog.newInstance()
                        .setTitle("设置任务动作")
                        .setNeedBnt(false)
                        .setMultiMode(false)
                        .setSourceData(list)
                        .setListen {
                            switchStatus = list[it[0]].value as Int
                            if (switchStatus == 0) {
                                tvTask.text = ("关闭空调")
                            } else {
                                tvTask.text = ("开启空调")
                            }
                        }
                        .show(childFragmentManager, "")
            }
        }.setType(booleanArrayOf(false, false, false, true, true, false)).setLabel("", "月", "日", "时", "分", "秒").isCenterLabel(false).setTitleColor(Color.parseColor("#333333")).setSubmitColor(Color.parseColor("#FF3B30")).setCancelColor(Color.parseColor("#777777"))

                .setTitleBgColor(Color.TRANSPARENT)//标题背景颜色
                .setTextColorCenter(Color.parseColor("#0091FF")) //设置选中项文字颜色
                .setBgColor(Color.TRANSPARENT).setSubCalSize(16).setContentTextSize(20).setLabelTextSize(2).setTitleSize(20).setSubmitText("确定").setCancelText("取消").setDate(selectedDate) //注：如果不设置默认是系统时间
                .setDividerColor(Color.parseColor("#C8C8C8")).setDividerType(WheelView.DividerType.FILL).isCyclic(false).setLineSpacingMultiplier(2.5f).setTextXOffset(0, 0, 0, 0, 0, 0).setDecorView(null).build()
        // Only the hour and minute wheels are shown, as the fourth and fifth flags passed to
        // setType enable, and the wheels do not wrap.
        pvTime?.show()
    }

    /**
     * The single path to the control endpoint. If offline, it restores the baseline. Otherwise it
     * pads the code to two characters (5 becomes "05", 26 stays "26"). The timeout starts before
     * the request, so a push or a failure can end it.
     */
    private fun sendAirCode(operateIndex: Int, operateCode: Int) {
        if (device != null && !device!!.isOnline) {
            setOffLineView()
            return
        }

        //空调
        var code = operateCode.toString()
        if (code.length == 1) code = "0$code"

        sendTimeOut()
        OkGo.put<String>("https://api.iot-cloud.example/api/irc/device/controlAir").apply {
            params("airPartnerId", airPartnerId)
            params("operateIndex", operateIndex)
            params("operateCode", code)
        }.execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                try {
                    val resBean = Gson().fromJson(response?.body(), AcSendRes::class.java)
                    // On a non-200 reply or an unparsable body, the pending SEND_IR_TIME_OUT runs
                    // at once, so the fields roll back to the `last*` state.
                    if (resBean.code == 200) return else {
                        handler.removeMessages(SEND_IR_TIME_OUT)
                        handler.sendEmptyMessage(SEND_IR_TIME_OUT)
                        ToastUtils.showShort("网络错误")
                    }
                } catch (e: Exception) {
                    handler.removeMessages(SEND_IR_TIME_OUT)
                    handler.sendEmptyMessage(SEND_IR_TIME_OUT)
                    ToastUtils.showShort("网络错误")
                }
            }
        })
    }

    /**
     * Undoes a local change that cannot be sent: copies the baseline back into the live fields,
     * redraws and warns that the device is offline.
     */
    private fun setOffLineView() {
        isOn = lastIsOn
        temp = lastTemp
        fanSpeed = lastFanSpeed
        fanDirection = lastFanDirection
        mode = lastMode
        initAirView()
        ToastUtils.showShort("设备已离线")
    }

    /**
     * Only the first initView seeds the baseline from the server. Later loads leave the baseline
     * to pushes and rollbacks, so a reload does not erase a pending comparison.
     */
    private var first = true

    /**
     * If data or entity is missing, no remote is bound: shows the empty view, clears the id,
     * remote and countdown, and stops the Timer. Otherwise stores the remote, countdown and
     * working flag, fills the view and restarts the countdown. Any exception, including one from
     * startTimer, shows a data-error toast.
     */
    private fun loadAirData() {
        OkGo.get<String>("https://api.iot-cloud.example/api/irc/device/getAirConditionerInfo").apply {
            params("equipmentId", device?.equipmentId)
        }.execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                try {
                    val gson = Gson()
                    val dataWrapper = gson.fromJson(response?.body(), XPS004AcDataWrapper::class.java)
                    if (dataWrapper.data == null || dataWrapper.data.entity == null) {
                        airPartnerId = 0
                        llNoIr.visibility = View.VISIBLE
                        nesIr.visibility = View.GONE
                        mDelaysBean = null
                        entity = null
                        mSleepBean = null
                        timer?.cancel()
                        return
                    }

                    // Mirrors the working flag onto the shared Device as 1 or 0.
                    device?.workStatus = if (dataWrapper.data.isWorking) 1 else 0
                    llNoIr.visibility = View.GONE
                    nesIr.visibility = View.VISIBLE
                    airPartnerId = dataWrapper.data.entity.id
                    entity = dataWrapper.data.entity
                    mDelaysBean = dataWrapper.data.countdownEntity
                    mSleepBean = dataWrapper.data.sleepEntity
                    isWorking = dataWrapper.data.isWorking
                    // The power row appears only for non-XPS004 products, matching the plug layout
                    // chosen in onViewCreated.
                    if (device?.productId != "XPS004") {
                        llPower.visibility = View.VISIBLE
                    } else llPower.visibility = View.GONE
                    initView(dataWrapper.data)
                    startTimer()
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }
            }
        })
    }

    /**
     * Removes the countdown and reloads. When the server no longer returns a countdown, the reload
     * clears mDelaysBean and hides the countdown text.
     */
    private fun deleteDelay() {
        OkGo.delete<String>(deleteDelay)
                .apply {
                    params("airPartnerId", airPartnerId)
                    params("equipmentId", device?.equipmentId)
                }
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            loadAirData()
                        } catch (e: Exception) {
                        }
                    }
                })
    }

    /* 创建倒计时
     */
    private fun createDelay(data: String) {
        // Sends a countdown as JSON with the chosen "HH:mm", the current switchStatus and a fixed
        // matchCode of "00". It stores the returned countdown, then reloads, which restarts the
        // Timer from the server's copy.
        val delayEntity: XPS004AcDataWrapper.DataDTO.CountdownEntityDTO = XPS004AcDataWrapper.DataDTO.CountdownEntityDTO()
        delayEntity.airPartnerId = airPartnerId
        delayEntity.productId = device?.productId
        delayEntity.equipmentId = device?.equipmentId
        delayEntity.executeTime = data
        delayEntity.switchStatus = switchStatus//1为开启
        delayEntity.matchCode = "00"//倒计时不需要参数波
        OkGo
                .post<String>(createDelay).apply {
                    upJson(Gson().toJson(delayEntity))
                }.execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            val resBean: XPSDelayWrapper = Gson().fromJson(response?.body(), XPSDelayWrapper::class.java)
                            mDelaysBean = resBean.data
                            loadAirData()
                        } catch (e: Exception) {
                            LogUtils.d("启动异常$e")
                        }
                    }
                })
    }

    /**
     * 开启定时
     */
    private fun startTimer() {
        if (mDelaysBean != null) {
            switchStatus = mDelaysBean!!.switchStatus
            val time = mDelaysBean!!.executeTime
            val createTime = mDelaysBean!!.createTime
            // Expects "HH:mm". Any other format throws, and loadAirData's handler catches it.
            val split: Array<String> = time.split((":").toRegex()).toTypedArray()
            val hours = split[0].toInt()
            val min = split[1].toInt()
            // Remaining time equals the countdown length minus the time elapsed since createTime,
            // taken as epoch milliseconds. For "01:30" created 10 minutes ago: 5,400,000 − 600,000
            // = 4,800,000 ms.
            timeMillis = (hours * 60 * 60 * 1000 + min * 60 * 1000 - (System.currentTimeMillis() - createTime.toLong()))
            excTimer()
        } else {
            timer?.cancel()
            tvCountTip.visibility = View.GONE
        }
    }

    private fun excTimer() {
        // A countdown that has already run out starts no new Timer.
        if (timeMillis <= 0) return//定时结束
        LogUtils.d("excTimer")
        timer?.cancel()
        timer = Timer()
        // Runs every second on the Timer thread. It decrements timeMillis and hands the value to
        // mHandler, which updates the views on the main thread.
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                timeMillis -= 1000
                try {
                    val message = Message()
                    message.what = 402
                    message.obj = timeMillis
                    mHandler.sendMessage(message)
                    Thread.sleep(1000)
                    LogUtils.d("excTimer${timeMillis}")
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }, 0, 1000)
    }

    /**
     * Main-thread end of the countdown. Above 1 ms it shows the remainder formatted by
     * IrAirFragment.formatTime. Otherwise, if a countdown was still set, it redraws; then it
     * clears the countdown, stops the Timer and hides the text.
     */
    private val mHandler: Handler = Handler { msg ->
        if (msg.what == 402) {
            val remainingMillis: Long = msg.obj as Long
            if (remainingMillis > 1) {
                val timeText = IrAirFragment.formatTime(remainingMillis)
                tvCountTip.text = timeText
                tvCountTip.visibility = View.VISIBLE
            } else {
                if (mDelaysBean != null) {
                    initAirView()
                }
                mDelaysBean = null
                timer?.cancel()
                tvCountTip.visibility = View.GONE
            }
        }
        false
    }

    /**
     * Sets the timing, countdown and sleep hints from the server flags, and the air-conditioner
     * state from operateCode's comma-separated fields 3 to 7. Any exception, such as too few
     * fields or a non-number, is swallowed and ends the method early, so initAirView is skipped.
     */
    private fun initView(data: XPS004AcDataWrapper.DataDTO) {
        try {
            llClock1.isSelected = data.isTiming
            llClock2.isSelected = data.isCountdown
            if (data.isTiming) {
                tvTiming.text = data.timeHint
                tvTiming.visibility = View.VISIBLE
            } else {
                tvTiming.text = ""
                tvTiming.visibility = View.GONE
            }
            if (data.isCountdown) {
                tvCountTip.visibility = View.VISIBLE
            } else {
                tvCountTip.text = ""
                tvCountTip.visibility = View.GONE
            }
            if (data.sleepEntity?.state == 1) {
                tvSleepTime.visibility = View.VISIBLE
                tvSleepTime.text = String.format("%s %s～%s", StringTool.getWeekStr(data.sleepEntity!!.week),
                        data.sleepEntity!!.startTime, data.sleepEntity!!.endTime)
            } else {
                tvSleepTime.text = ""
                tvSleepTime.visibility = View.GONE
            }

            val operateCode = data.entity.operateCode
            // Example: if fields 3..7 are "01","1","26","3","0", the result is isOn true, mode 1,
            // temp 26, fanSpeed 3 and fanDirection 0.
            val split: Array<String> = operateCode.split(",").toTypedArray()
            isOn = false
            // With fewer than four fields isOn stays false, and reading field 4 then throws.
            if (split.size > 3) {
                isOn = TextUtils.equals(split[3], "01")
            }
            mode = split[4].toInt()
            temp = split[5].toInt()
            fanSpeed = split[6].toInt()
            fanDirection = split[7].toInt()
            // The baseline is copied only on the first successful parse.
            if (first) {
                first = false
                lastIsOn = isOn
                lastTemp = temp
                lastFanSpeed = fanSpeed
                lastFanDirection = fanDirection
                lastMode = mode
            }
            initAirView()
        } catch (e: Exception) {
        }
    }

    /**
     * Redraws every control from the live fields. getModeStr, getFanSpeed and getFanDirection also
     * select the matching buttons as a side effect. The off state swaps in the second icon set,
     * shows the cover views and disables the mode, fan and swing buttons.
     */
    private fun initAirView() {
        tvSwitch.isSelected = isOn
        tvSwitchIcon.isSelected = isOn
        llHPSIrOn.isSelected =isOn
        tvTempTip.text = "温度调节：" + temp + "℃"
        tvFan.text = "风速调节：" + getFanSpeed(fanSpeed)
        tvTempTip.isEnabled = isOn
        tvFan.isEnabled = isOn
        // The summary is built before the on/off branch, so the else branch below replaces it with
        // the off text.
        tvModeTip.text = "${getModeStr(mode)}｜${getFanSpeed(fanSpeed)}｜${getFanDirection(fanDirection)}"

        if (isOn) {
            ivCold.setImageResource(R.drawable.select_xsp_air_cold)
            ivHot.setImageResource(R.drawable.select_xsp_air_hot)
            ivWet.setImageResource(R.drawable.select_xsp_air_wet)
            ivFan.setImageResource(R.drawable.select_xsp_air_fan)
            ivAuto.setImageResource(R.drawable.select_xsp_air_auto)
            ivFanAuto.setImageResource(R.drawable.select_xsp_air_fan_auto)
            ivFanSlow.setImageResource(R.drawable.select_xsp_air_fan_slow)
            ivFanMid.setImageResource(R.drawable.select_xsp_air_fan_mid)
            ivFanHigh.setImageResource(R.drawable.select_xsp_air_fan_high)

            tvModeCover.visibility = View.GONE
            tvTempCover.visibility = View.GONE
            tvFanDirCover.visibility = View.GONE
            tvFanUpDownCover.visibility = View.GONE
            tvFanLeftRightCover.visibility = View.GONE
            tvPingCover.visibility = View.GONE
            tvSwitch.text = getString(R.string.on)
            tvHpsIRTip.text = "空调已开启"
        } else {
            ivCold.setImageResource(R.drawable.select_xsp_air_cold2)
            ivHot.setImageResource(R.drawable.select_xsp_air_hot2)
            ivWet.setImageResource(R.drawable.select_xsp_air_wet2)
            ivFan.setImageResource(R.drawable.select_xsp_air_fan2)
            ivAuto.setImageResource(R.drawable.select_xsp_air_auto2)
            ivFanAuto.setImageResource(R.drawable.select_xsp_air_fan_auto2)
            ivFanSlow.setImageResource(R.drawable.select_xsp_air_fan_slow2)
            ivFanMid.setImageResource(R.drawable.select_xsp_air_fan_mid2)
            ivFanHigh.setImageResource(R.drawable.select_xsp_air_fan_high2)

            tvModeCover.visibility = View.VISIBLE
            tvTempCover.visibility = View.VISIBLE
            tvFanDirCover.visibility = View.VISIBLE
            tvFanUpDownCover.visibility = View.VISIBLE
            tvFanLeftRightCover.visibility = View.VISIBLE
            tvPingCover.visibility = View.VISIBLE
            tvSwitch.text = getString(R.string.off)
            tvModeTip.text = "空调已关闭"
            tvHpsIRTip.text = "空调已关闭"
        }
        llFanDirLeftRight.isEnabled = isOn
        llFanDirUpDown.isEnabled = isOn
        llCold.isEnabled = isOn
        llHot.isEnabled = isOn
        llWet.isEnabled = isOn
        llFan.isEnabled = isOn
        llAuto.isEnabled = isOn
        llFanAuto.isEnabled = isOn
        llFanSlow.isEnabled = isOn
        llFanMid.isEnabled = isOn
        llFanHigh.isEnabled = isOn

        tvTemp.text = temp.toString()
        seekBar.setProgress(temp.toFloat())
        // The bar accepts drags only while the air conditioner is on and the device is known to be
        // online.
        seekBar.isEnabled = (isOn && device?.isOnline == true)
    }

    /**
     * Returns the label for a mode code and selects exactly one mode button. Values outside 1..4
     * count as auto.
     */
    private fun getModeStr(mode: Int): String {
        return when (mode) {
            1 -> {//制冷
                llCold.isSelected = true
                llHot.isSelected = false
                llWet.isSelected = false
                llFan.isSelected = false
                llAuto.isSelected = false
                "制冷"
            }
            2 -> {//制热
                llCold.isSelected = false
                llHot.isSelected = true
                llWet.isSelected = false
                llFan.isSelected = false
                llAuto.isSelected = false
                "制热"
            }
            3 -> {
                llCold.isSelected = false
                llHot.isSelected = false
                llWet.isSelected = true
                llFan.isSelected = false
                llAuto.isSelected = false
                "除湿"
            }
            4 -> {
                llCold.isSelected = false
                llHot.isSelected = false
                llWet.isSelected = false
                llFan.isSelected = true
                llAuto.isSelected = false
                "送风"
            }
            else -> {//自动
                llCold.isSelected = false
                llHot.isSelected = false
                llWet.isSelected = false
                llFan.isSelected = false
                llAuto.isSelected = true
                "自动"
            }
        }
    }

    /**
     * Returns the fan label and selects exactly one speed button: 1 low, 3 high, 4 medium, and
     * anything else auto.
     */
    private fun getFanSpeed(fanSpeed: Int): String {
        return when (fanSpeed) {
            1 -> {//低速
                llFanAuto.isSelected = false
                llFanSlow.isSelected = true
                llFanMid.isSelected = false
                llFanHigh.isSelected = false
                "低速"
            }
            3 -> {//高速
                llFanAuto.isSelected = false
                llFanSlow.isSelected = false
                llFanMid.isSelected = false
                llFanHigh.isSelected = true
                "高速"
            }
            4 -> {//中速
                llFanAuto.isSelected = false
                llFanSlow.isSelected = false
                llFanMid.isSelected = true
                llFanHigh.isSelected = false
                "中速"
            }
            else -> {//自动
                llFanAuto.isSelected = true
                llFanSlow.isSelected = false
                llFanMid.isSelected = false
                llFanHigh.isSelected = false
                "自动"
            }
        }
    }

    /**
     * Returns the swing label. It selects at most one of the two swing buttons, and none when
     * there is no swing.
     */
    private fun getFanDirection(fanDirection: Int): String {
        return when (fanDirection) {
            3 -> {//左右摆风
                llFanDirLeftRight.isSelected = true
                llFanDirUpDown.isSelected = false
                "左右摆风"
            }
            1 -> {//上下摆风
                llFanDirLeftRight.isSelected = false
                llFanDirUpDown.isSelected = true
                "上下摆风"
            }
            else -> {//无摆风
                llFanDirLeftRight.isSelected = false
                llFanDirUpDown.isSelected = false
                "无摆风"
            }
        }
    }

    /**
     * Sticky subscriber: EventBus delivers it during register, so device is already set when
     * onViewCreated continues.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    /**
     * State report from the device; reports for other equipment are ignored. It sets state "2"
     * (the same value getDeviceStatus uses for online) and copies the live fields into the
     * baseline before applying the report.
     */
    @Subscribe
    fun device(info: XPSResData) {
        if (info.equipmentId != device?.equipmentId) return
        device?.equipmentState = "2"
        lastIsOn = isOn
        lastTemp = temp
        lastFanSpeed = fanSpeed
        lastFanDirection = fanDirection
        lastMode = mode

        // While a command waits for its answer, the push still advances the baseline, cancels
        // the timeout and ends the wait, but the displayed values keep the user's choice.
        if (!isPress) {//按键等待状态间不接受返回更新UI
            // Counts as on only when the report's isOn equals 1; a null value means off.
            isOn = info.isOn?.equals(1) == true
            mode = info.mode
            temp = info.temp
            fanSpeed = info.fanSpeed
            fanDirection = info.fanDirection
            initAirView()
        }
        // Ending the wait and removing the timeout here keeps a confirmed send from being rolled
        // back three seconds later.
        isPress = false
        cancelIrTimeOut()//收到UI返回
    }

    /**
     * 取消红外超时修改UI
     */
    private fun cancelIrTimeOut() {
        handler.removeMessages(SEND_IR_TIME_OUT)
    }

    /**
     * 接收到插头switch的反馈
     *
     * @param plugInfo
     */
    @Subscribe
    fun getPushMsg(plugInfo: PlugInfo) {
        try {
            if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
                if (!TextUtils.isEmpty(plugInfo.eventType)) {
                    setPowerTxt(plugInfo.power)
                }
                device?.equipmentState = "2"
                llHPSPlugOn.isSelected = plugInfo.relay_state == 1
                tvHpsPowerTip.text = if (llHPSPlugOn.isSelected) "电源已开启" else "电源已关闭"
                device?.isOn = if (llHPSPlugOn.isSelected) "1" else "0"
                EventBus.getDefault().postSticky(device)
                cancelTimeOut()
            }
        } catch (ignored: Exception) {
        }
    }

    @Subscribe
    fun getPushMsg(plugInfo: PlugInfoNew) {
        if (plugInfo.equipmentId != device?.equipmentId) return
        device?.equipmentState = "2"
        llHPSPlugOn.isSelected = plugInfo.SWITCH == 1
        tvHpsPowerTip.text = if (llHPSPlugOn.isSelected) "电源已开启" else "电源已关闭"
        device?.isOn = if (llHPSPlugOn.isSelected) "1" else "0"
        EventBus.getDefault().postSticky(device)
        cancelTimeOut()
    }

    /**
     * 接到反馈后取消超时
     */
    private fun cancelTimeOut() {
        Log.d(TAG, "cancelTimeOut: ")
        // Only the plug timeout is removed; a pending IR timeout is left for XPSResData to cancel.
        handler.removeMessages(SEND_SWITCH_TIME_OUT)
    }

    /**
     * 开启超时计时器
     */
    private fun startTimeOut() {
        Log.d(TAG, "startTimeOut: ")
        // Re-arming replaces an earlier plug timeout, so repeated taps keep a single 3-second
        // window.
        handler.removeMessages(SEND_SWITCH_TIME_OUT)
        handler.sendEmptyMessageDelayed(SEND_SWITCH_TIME_OUT, 3000L)
    }

    /**
     * 获取设备在线状态
     */
    private fun getDeviceStatus(operate: Boolean) {
        // Reached after an IR or plug timeout. If the device is offline, it sets state "1" and
        // shows the offline dialog; if online, it sets state "2". For either answer with code 200
        // and non-null data, it re-posts the device, clears irOn, shows the panel as off and
        // reports a failed operation.
        device?.let {
            OkGo.get<String>("https://api.iot-cloud.example/api/app/rg/getDeviceNetStatus")
                    .params("equipmentId", device?.equipmentId)
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            Log.e("TAG", "onSuccess: ${response?.body()}")
                            try {
                                val dataWrapper = Gson().fromJson(response?.body(), DeviceStatusWrapper::class.java)
                                if (dataWrapper.code == 200) {
                                    dataWrapper?.data?.let { isOnline ->//true在线 false不在线
                                        if (!isOnline) {
                                            device?.equipmentState = "1"
                                            PlugOfflineDialog.newInstance().show(childFragmentManager, "")
                                        } else {
                                            device?.equipmentState = "2"
                                        }
                                        EventBus.getDefault().postSticky(device)
                                        device?.irOn = 0
                                        isOn = false
                                        initAirView()
                                        ToastUtils.showShort("操作失败，请稍后重试")
                                    }
                                } else {
                                    ToastUtils.showShort("操作失败，请稍后重试")
                                }
                            } catch (e: java.lang.Exception) {

                            }
                        }
                    })
        }
    }

    companion object {
        fun newInstance(): XPS004IrFragment {
            return XPS004IrFragment()
        }
    }
}
