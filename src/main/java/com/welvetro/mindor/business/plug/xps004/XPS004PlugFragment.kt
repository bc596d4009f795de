/*
 * Shows and controls one smart plug's screen: the on/off switch, current and today's power, a
 * schedule summary and a countdown. The Device comes from a sticky EventBus event, delivered as
 * soon as the fragment registers in onViewCreated if one was posted; that registration must come
 * before setListen and the status query, which both read it. Tapping the switch flips the views at
 * once, publishes an MqttBean command and arms a 3-second timeout. A matching PlugInfo or
 * PlugInfoNew push cancels that timeout; otherwise a status query resets the switch to off. Clock
 * state is fetched on resume and after each countdown save or delete, and a CountDownTimer shows
 * the time left.
 */
package com.welvetro.mindor.business.plug.xps004

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.BatHisActivity
import com.welvetro.mindor.business.plug.PlugAddTime1Activity
import com.welvetro.mindor.business.widget.PlugOfflineDialog
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UpBaiduUtils
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DeviceStatusWrapper
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.PlugInfo
import com.welvetro.mindor.entity.PlugInfoNew
import com.welvetro.mindor.entity.PlugTimeWrapper
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.Timming
import com.welvetro.mindor.share.PowerTodayBean
import com.utils.MyUtils
import com.braderio.base.components.BaseFragment
import com.braderio.utils.DateUtil
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class XPS004PlugFragment : BaseFragment() {
    private val TAG = "TestPlug"
    /**
     * Set only by the sticky Device subscriber. While it is null, the network calls, the resume
     * refresh and the power fetch do nothing, but isDeviceOnline and the switch click dereference
     * it with !!.
     */
    private var device: Device? = null
    /**
     * Stored before the device filter in getPushMsg(PlugInfo), so it can hold another plug's push.
     * It is read only after that filter has passed, when it is the current push.
     */
    private var pushMsg: PlugInfo? = null
    private var isOnline = false

    // 10086: refresh the clock state, 10087: switch command got no reply in time
    private val handler = Handler { msg ->
        try {
            if (msg.what == 10086) {
                getClockData()
            } else if (msg.what == 10087) {
                getDeviceStatus(true)
            }
        } catch (e: Exception) {
        }
        // Returning false tells Handler the callback did not consume the message, so
        // Handler.handleMessage still runs; it is not overridden here.
        false
    }

    /**
     * Asks the server whether the plug is connected. operate is true only when the switch timeout
     * fires; then isOn is forced to "0" and a failure toast is shown. In every handled case the
     * device is re-posted sticky, which reaches this fragment's own device() subscriber and
     * redraws the switch from isOn, so a timed-out tap rolls back to off.
     */
    private fun getDeviceStatus(operate: Boolean) {
        this.device?.let {
            OkGo.get<String>("https://api.vendor.example/api/vendor/rg/getDeviceNetStatus")
                    .params("equipmentId", it.equipmentId)
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            Log.e("TAG", "onSuccess: ${response?.body()}")
                            try {
                                val wrapper: DeviceStatusWrapper = Gson().fromJson(response?.body(), DeviceStatusWrapper::class.java)
                                if (wrapper.code == 200) {
                                    if (wrapper != null) {
                                        wrapper.data?.let {
                                            // When data is false the state becomes "1" and the
                                            // offline dialog opens; when true it becomes "2". A
                                            // null data skips this whole block, including the
                                            // rollback.
                                            if (!it) {
                                                device?.equipmentState = "1"
                                                PlugOfflineDialog.newInstance().show(childFragmentManager, "")
                                            } else {
                                                device?.equipmentState = "2"
                                            }
                                            if (operate) {
                                                device?.isOn = "0"
                                                ToastUtils.showShort("操作失败，请稍后重试")
                                            }
                                            EventBus.getDefault().postSticky(device)
                                        }
                                    }
                                } else {
                                    // A non-200 code only shows the toast and posts nothing, so a
                                    // switch flipped by a tap keeps its flipped look.
                                    ToastUtils.showShort("操作失败，请稍后重试")
                                }
                            } catch (e: Exception) {
                            }
                        }
                    })
        }
    }


    /**
     * Called from both push handlers, so a reply that arrives within 3 s stops the rollback in
     * getDeviceStatus(true).
     */
    private fun cancelTimeOut() {
        Log.d(TAG, "cancelTimeOut: ")
        handler.removeMessages(10087)
    }

    private fun startTimeOut() {
        Log.d(TAG, "startTimeOut: ")
        // Any pending timeout is dropped first, so at most one is queued; a second tap within 3 s
        // restarts the window from that tap.
        handler.removeMessages(10087)
        handler.sendEmptyMessageDelayed(10087, 3000)
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_xps004, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering delivers the last sticky Device at once through device(), so this.device is
        // set before setListen and getDeviceStatus read it. This is paired with unregister in
        // onDestroyView, because EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        setListen()
        getDeviceStatus(false)
    }


    /**
     * Called from handler message 10086, after deleteTimming succeeds, and one second after
     * postTiming succeeds. Parse errors are logged and leave the clock views unchanged.
     */
    private fun getClockData() {
        device?.let {
            context?.let { context ->
                OkGo.get<String>("https://api.vendor.example/api/time/getTimingState")
                    .params("productId", it.productId)
                    .params("equipmentId", it.equipmentId)
                    .params("userId", UserZone.getUserId(context))
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            try {
                                Log.d("devTest", "onSuccess: ${response?.body()}")
                                val wrapper: PlugTimeWrapper =
                                    Gson()
                                        .fromJson(
                                            response?.body(),
                                            PlugTimeWrapper::class.java
                                        )
                                initClockView(wrapper.data)
                            } catch (e: Exception) {
                                Log.d("devTest", "error: $e")
                            }
                        }
                    })
            }
        }
    }

    /**
     * Draws both clock rows from one server response. clock may be null, which clears the schedule
     * row and the countdown. The selected flag of llClock1 decides whether tvTiming is shown.
     */
    private fun initClockView(clock: PlugTimeWrapper.PlugTime?) {
        this.view?.findViewById<LinearLayout>(R.id.llClock1)!!.isSelected =
            clock != null && clock.havaTime == 1
        this.view?.findViewById<TextView>(R.id.tvTiming)!!.visibility =
            if (this.view?.findViewById<LinearLayout>(R.id.llClock1)!!.isSelected) {
                // The hint falls back to R.string.no_set_up when timeHint is empty or contains
                // "no"; otherwise the raw hint is shown.
                val hint =
                    if (!TextUtils.isEmpty(clock?.timeHint)) {
                        if (clock!!.timeHint.contains("no")) {
                            Utils.getApp().getString(R.string.no_set_up)
                        } else {
                            clock.timeHint
                        }
                    } else {
                        Utils.getApp().getString(R.string.no_set_up)
                    }
                this.view?.findViewById<TextView>(R.id.tvTiming)!!.text = hint
                View.VISIBLE
            } else {
                this.view?.findViewById<TextView>(R.id.tvTiming)!!.text = ""
                View.GONE
            }


        // A countdown is drawn only when havaDelay is 1 and delayTime is positive; every other
        // case falls to the else branch below.
        if (clock?.havaDelay == 1 && clock.delayTime > 0) {
            var createTime = 0L
            // Each try falls back to the phone's current time if reading the field throws. If both
            // fall back, remaining is roughly the full countdown length.
            try {
                createTime = clock.delayCreateTime
            } catch (e: Exception) {
                createTime = System.currentTimeMillis()
            }

            var serverTime = 0L
            try {
                serverTime = clock.serverTime
            } catch (e: Exception) {
                serverTime = System.currentTimeMillis()
            }

            // The countdown ends at creation time plus the countdown length. Server time is used
            // rather than the phone clock for the remaining time. Example: created at 1,000,000 ms
            // with a length of 1,800,000 ms gives endTime = 2,800,000; with serverTime 2,000,000,
            // remaining = 800,000 ms left.
            val endTime = createTime + DateUtil.getHHmmMs(clock.countDownTime)

            DateUtil.covert(endTime, "yyyy-MM-dd HH:mm:ss")
            val remaining = endTime - serverTime
            Log.d("devTest", "onSuccess: $remaining")
            // remaining <= 0 means the countdown has already run out on the server, so the
            // countdown row is hidden and the cached timming cleared.
            if (remaining <= 0) {
                this.view?.findViewById<LinearLayout>(R.id.llClock2)!!.isSelected = false
                timer?.cancel()
                timming = null
                this.view?.findViewById<LinearLayout>(R.id.llCountTime)!!.visibility = View.GONE
            } else {
                this.view?.findViewById<LinearLayout>(R.id.llClock2)!!.isSelected = true
                this.view?.findViewById<LinearLayout>(R.id.llCountTime)!!.visibility = View.VISIBLE
                this.view?.findViewById<TextView>(R.id.tvCountTip)!!.text =
                    if (clock.delayExecuteSwitch == 1) "倒计时开" else "倒计时关"
                // The old timer is cancelled before it is replaced, so only one timer writes
                // tvCountTime even though refreshes repeat on every resume and after each save.
                timer?.cancel()
                // Counts down from remaining in 1000 ms steps. onFinish only clears the row
                // locally and does not ask the server again.
                timer = object : CountDownTimer(remaining, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        val time = DateUtil.formatTime(millisUntilFinished)
                        this@XPS004PlugFragment.view?.findViewById<TextView>(R.id.tvCountTime)!!.text =
                            time
                    }

                    override fun onFinish() {
                        Log.d("devTest", "倒计时结束: ")
                        this@XPS004PlugFragment.view?.findViewById<LinearLayout>(R.id.llClock2)!!.isSelected =
                            false
                        this@XPS004PlugFragment.view?.findViewById<LinearLayout>(R.id.llCountTime)!!.visibility =
                            View.GONE
                    }
                }

                timer?.start()

            }
        } else {
            // With no active countdown, the views get the same reset as when a countdown has
            // expired.
            timer?.cancel()
            timming = null
            this.view?.findViewById<LinearLayout>(R.id.llClock2)!!.isSelected = false
            this.view?.findViewById<LinearLayout>(R.id.llCountTime)!!.visibility = View.GONE
        }
        print("这是啥$clock")
    }

    /**
     * Queues a clock refresh on each resume, removing any pending one first so refreshes do not
     * stack. It is skipped until a Device has arrived.
     */
    override fun onResume() {
        super.onResume()
        if (device == null) {
            return
        }
        handler.removeMessages(10086)
        handler.sendEmptyMessage(10086)
    }

    /**
     * Replaced on each refresh that finds an active countdown, and cancelled on refreshes without
     * one and in onDestroyView.
     */
    private var timer: CountDownTimer? = null


    /**
     * Wires the four click targets and fetches today's power once. It runs after registration, so
     * device is already set if a sticky Device existed.
     */
    private fun setListen() {

        this.view?.findViewById<LinearLayout>(R.id.llClock1)!!.setOnClickListener {
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
            } else{
                openActivity(PlugAddTime1Activity::class.java)
            }
        }

        // Opens the countdown picker only when the device reports online.
        this.view?.findViewById<LinearLayout>(R.id.llClock2)!!.setOnClickListener {
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
            } else {
                showTime2Check()
            }
        }

        this.view?.findViewById<RelativeLayout>(R.id.llSwitch)!!.setOnClickListener {
            // The click sound plays before the online check, so it plays for offline taps too.
            SoundPoolUtil.getInstance(context).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
            } else {
                MyUtils.setWaiteAni(
                    this.view?.findViewById<TextView>(R.id.tvSwitchIcon)!!,
                    this.view?.findViewById<RelativeLayout>(R.id.llSwitch)!!
                )
                // The views flip before any reply arrives; the 3 s timeout armed below is what
                // rolls them back if no push confirms the change.
                this.view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected =
                    !this.view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected

                this.view?.findViewById<TextView>(R.id.tvSwitchIcon)!!.isSelected =
                    !this.view?.findViewById<TextView>(R.id.tvSwitchIcon)!!.isSelected

                this.view?.findViewById<ImageView>(R.id.iv_ir_tip)!!.isSelected = this.view?.findViewById<TextView>(R.id.tvSwitchIcon)!!.isSelected
                // value reflects the state after the flip, so "1" means the switch was just turned
                // on.
                val value =
                    if (!this.view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected) {
                        this.view?.findViewById<TextView>(R.id.tvSwitch)!!.text = getString(R.string.off)
                        "0"
                    } else {
                        this.view?.findViewById<TextView>(R.id.tvSwitch)!!.text = getString(R.string.on)
                        "1"
                    }
                // For example, productId "P" and equipmentId "E" turning on give the topic
                // "/P/E/C1/" and the payload "WY+SWITCH=1".
                EventBus.getDefault().post(
                    MqttBean(
                        String.format(
                            "/%s/%s/C1/",
                            device!!.productId, device!!.equipmentId
                        ), "WY+SWITCH=${value}"
                    )
                )

                startTimeOut()
            }
        }

        // Posts the device sticky before starting BatHisActivity; this target has no online check.
        this.view?.findViewById<LinearLayout>(R.id.llPowerHis)!!.setOnClickListener {
            EventBus.getDefault().postSticky(device)
            openActivity(BatHisActivity::class.java)
        }

        device?.let {
            OkGo.get<String>("https://api.vendor.example/api/vendor/pw/getPowerCountByToday")
                .params("equipmentId", it.equipmentId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            val usePower =Gson().fromJson(response?.body(), PowerTodayBean::class.java)

                            // A sum of 3.456, for example, rounds half-up to 3.46 and shows
                            // "3.46". Any parse error leaves tv_use_power_two unchanged.
                            var bd = BigDecimal(usePower.data.sumAvg.sum).setScale(
                                2,
                                BigDecimal.ROUND_HALF_UP
                            )
                            val df = DecimalFormat("0.00")
                            this@XPS004PlugFragment.view?.findViewById<TextView>(R.id.tv_use_power_two)!!.text = df.format(bd.toDouble())
                        } catch (e: Exception) {

                        }


                    }
                })
        }
    }


    /**
     * Opens a picker with only the hour and minute wheels enabled by setType, preset to the saved
     * countdown or to 00:00.
     */
    private fun showTime2Check() {
        val startDate = Calendar.getInstance()
        startDate.set(Calendar.HOUR_OF_DAY, 0)
        startDate.set(Calendar.MINUTE, 0)
        // countDownTime is expected as "HH:mm". Index 0 becomes the hour and index 1 the minute; a
        // value without ":" would make timeParts[1] throw. With no saved value the picker opens at
        // 00:00.
        var timeParts = timming?.run {
            if (!TextUtils.isEmpty(this.countDownTime)) {
                this.countDownTime?.split(":")
            } else {
                null
            }
        }
        if (timeParts != null) {
            startDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]))
            startDate.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]))
        }

        pvTimeStart = TimePickerBuilder(context, OnTimeSelectListener { date, v ->
            val time = DateUtil.covert(date.time, "HH:mm")
            // 00:00 is dropped, so a zero-length countdown is never sent; any other value goes to
            // postTiming.
            if (time != "00:00") {
                postTiming(time)
            }
        })
            .setLayoutRes(
                R.layout.pickerview_mindor_time,
                object : CustomListener {
                    // Creates timming if it is missing, so postTiming has an object to fill. The
                    // action follows the current switch: when on, executeSwitch is 0 with the
                    // "倒计时关" title; when off, 1 with "倒计时开".
                    override fun customLayout(v: View) {
                        println("click id " + v.id);
                        if (timming == null) {
                            timming = Timming()
                        }
                        if (this@XPS004PlugFragment.view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected) {
                            timming?.executeSwitch = 0
                            v.findViewById<TextView>(R.id.tvPickerViewTitle).text = "倒计时关"
                        } else {
                            timming?.executeSwitch = 1
                            v.findViewById<TextView>(R.id.tvPickerViewTitle).text = "倒计时开"
                        }
                        v.findViewById<Button>(R.id.btnSubmit).text = "保存"
                        // Only the cancel button's label depends on whether a countdown is active;
                        // either label deletes the countdown on the server.
                        if (!this@XPS004PlugFragment.view?.findViewById<LinearLayout>(R.id.llClock2)!!.isSelected) {
                            v.findViewById<Button>(R.id.btnCancel).text = "取消"
                        } else {
                            v.findViewById<Button>(R.id.btnCancel).text = "关闭倒计时"
                        }
                        v.findViewById<Button>(R.id.btnCancel)
                            .setOnClickListener {
                                deleteTimming()
                                pvTimeStart?.dismissImmediately()
                            }
                        v.findViewById<Button>(R.id.btnSubmit)
                            .setOnClickListener {
                                // returnData passes the wheels' value to the OnTimeSelectListener
                                // above, which leads to postTiming.
                                pvTimeStart?.returnData()
                                pvTimeStart?.dismissImmediately()
                            }
                    }
                })
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setCancelText(getString(R.string.label_cancel))
            .setSubmitText(getString(R.string.confirm))
            .setSubCalSize(24)
            .setContentTextSize(32)
            .setTitleSize(24)
            .setTitleText(getString(R.string.open_time))
            .setOutSideCancelable(false)
            .isCyclic(false)
            .setTitleColor(
                Color.parseColor(
                    "#333333"
                )
            )//标题文字颜色
            .setSubmitColor(
                Color.parseColor(
                    "#FF3B30"
                )
            )//确定按钮文字颜色
            .setCancelColor(
                Color.parseColor(
                    "#777777"
                )
            )//取消按钮文字颜色
            .setTitleBgColor(
                Color.parseColor(
                    "#ffffff"
                )
            )//标题背景颜色
            .setTextColorCenter(Color.parseColor("#0091FF"))
            .setBgColor(Color.WHITE)
            .setDate(startDate)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(Color.TRANSPARENT)
            .setLabel("", "月", "日", "时", "分", "秒")//设置空字符串以隐藏单位提示
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)//是否显示为对话框样式
            .setOutSideCancelable(true)
            .build()
        pvTimeStart?.show()
    }

    /**
     * The countdown being edited. It is created when the picker's layout is built, filled and sent
     * by postTiming, and nulled whenever a clock refresh finds no running countdown.
     */
    private var timming: Timming? = null
    private var pvTimeStart: TimePickerView? = null


    /**
     * Deletes the countdown with btn 1 and, on success, redraws the clock from a fresh
     * getClockData. There is no failure callback, so on failure the views stay as they were.
     */
    private fun deleteTimming() {
        device?.let {
            context?.let { context ->

                OkGo.delete<String>("https://api.vendor.example/api/vendor/cdc/deleteCountDown")
                    .params("productId", it.productId)
                    .params("equipmentId", it.equipmentId)
                    .params("userId", UserZone.getUserId(context))
                    .params("btn", 1)
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            Log.d("devTest", "onSuccess: ${response?.body()}")
                            getClockData()
                        }
                    })

            }
        }
    }


    /**
     * Sends nothing when context or device is null. It copies the picked HH:mm and the ids into
     * timming and posts it as JSON in a single "data" form field.
     */
    private fun postTiming(startTime: String) {
        context?.let { context ->
            timming?.let {
                it.countDownTime = startTime
            }
            timming?.userId = UserZone.getUserId(context)
            device?.let {
                timming?.productId = it.productId
                timming?.equipmentId = it.equipmentId
                timming?.btn = 1

                OkGo.post<String>("https://api.vendor.example/api/vendor/cdc/countDownOperation")
                    .params("data", Gson().toJson(timming))
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            // The refresh runs one second later through the switch view; if the
                            // view is gone, no refresh is scheduled.
                            this@XPS004PlugFragment.view?.findViewById<TextView>(R.id.tvSwitch)
                                ?.postDelayed({
                                    getClockData()
                                }, 1000)
                        }
                    })
            }
        }

    }

    /**
     * Receives the sticky Device on registration and on every later postSticky, including this
     * fragment's own posts from getDeviceStatus, getPushMsg(PlugInfoNew) and the power-history
     * click. It redraws the switch from isOn, where "1" means on.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        println("plugdevice$device")
        this.view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected = device.isOn == "1"
        this.view?.findViewById<TextView>(R.id.tvSwitchIcon)!!.isSelected =
            this.view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected
        this.view?.findViewById<ImageView>(R.id.iv_ir_tip)!!.isSelected = this.view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected
        this.view?.findViewById<TextView>(R.id.tvSwitch)!!.text =
            if (this.view?.findViewById<TextView>(
                    R.id.tvSwitch
                )!!.isSelected
            ) getString(R.string.on) else getString(R.string.off)
    }

    /**
     * Handles pushes that carry SWITCH; only equipmentId is compared, not productId. For example,
     * SWITCH 0 turns the views off, stores isOn "0", cancels the timeout and re-posts the device,
     * which device() redraws with the same values.
     */
    @Subscribe
    fun getPushMsg(plugInfo: PlugInfoNew) {
        if (plugInfo.equipmentId != device?.equipmentId) {
            return
        }
        device?.equipmentState = "2"
        this.view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected =
            plugInfo.SWITCH == 1

        this.view?.findViewById<TextView>(R.id.tvSwitchIcon)!!.isSelected =
            this.view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected
        this.view?.findViewById<ImageView>(R.id.iv_ir_tip)!!.isSelected = this.view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected
        this.view?.findViewById<TextView>(R.id.tvSwitch)!!.text =
            if (this.view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected) {
                getString(R.string.on)
            } else {
                getString(R.string.off)
            }

        device?.equipmentState = "2"


        device?.isOn = if (this.view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected) "1" else "0"

        UpBaiduUtils.postSwitch(device!!.equipmentId, view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected)
        cancelTimeOut()
        EventBus.getDefault().postSticky(device)
        updateDeviceState(2)
    }


    /**
     * Stores the push first, then requires both ids to match. The switch shows on only if
     * isDeviceOnline() is true and relay_state is 1. Any exception here, including one from a
     * missing view, is swallowed.
     */
    @Subscribe
    fun getPushMsg(plugInfo: PlugInfo) {
        try {
            pushMsg = plugInfo
            if (plugInfo.equipmentId != device?.equipmentId || plugInfo.productId != device?.productId) {
                return
            }
            isOnline = true
            device?.equipmentState = "2"
            this.view?.findViewById<TextView>(R.id.tvSwitchIcon)!!.isSelected =
                isDeviceOnline() && pushMsg?.relay_state == 1
            this.view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected =
                isDeviceOnline() && pushMsg?.relay_state == 1
            this.view?.findViewById<ImageView>(R.id.iv_ir_tip)!!.isSelected = this.view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected
            this.view?.findViewById<TextView>(R.id.tvSwitch)!!.text =
                if (isDeviceOnline()) {
                    if (pushMsg?.relay_state == 1) {
                        getString(R.string.on)
                    } else {
                        getString(R.string.off)
                    }
                } else {
                    getString(R.string.off)
                }

            UpBaiduUtils.postSwitch(device!!.equipmentId, view?.findViewById<TextView>(R.id.tvSwitch)!!.isSelected)
            cancelTimeOut()
            // Runs after the icon state is set, so the power reading appears only while the switch
            // shows on.
            setPowerTxt(plugInfo.power)
        } catch (e: Exception) {

        }

    }

    /**
     * For example, power 15 while on shows "15.00"; when the switch is off or power is null, the
     * text is "0.00".
     */
    private fun setPowerTxt(power: Int? = 0) {
        if (this.view?.findViewById<TextView>(R.id.tvSwitchIcon)!!.isSelected && power != null) {
            var bd = BigDecimal(power).setScale(
                2,
                BigDecimal.ROUND_HALF_UP
            )
            val df = DecimalFormat("0.00")
            this.view?.findViewById<TextView>(R.id.tv_current_power_two)!!.text = df.format(bd.toDouble())
        } else {
            this.view?.findViewById<TextView>(R.id.tv_current_power_two)!!.text = "0.00"
        }
    }

    /**
     * Requires device to be set; a null device throws here.
     */
    private fun isDeviceOnline() = device!!.isOnline

    companion object {
        fun newInstance() =
            XPS004PlugFragment()
    }




    override fun onPause() {
        super.onPause()
        // Drops a queued clock refresh while paused; onResume queues a new one.
        handler.removeMessages(10086)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register in onViewCreated. Cancelling the timer stops ticks that write to
        // this view.
        EventBus.getDefault().unregister(this)
        timer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelTimeOut()
        // Clears every pending message and callback, so no clock refresh or switch timeout fires
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    private fun updateDeviceState(status: Int) {

    }

}
