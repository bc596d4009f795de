/*
 * Drives a control screen for one networked lamp. The lamp arrives as a sticky EventBus Device
 * event. Commands leave as MqttBean events on topics built from productId and equipmentId: C1 for
 * commands, and D1 once in onCreate and once in onDestroy. Matching LumData and PlugInfo pushes
 * repaint the switch, brightness bar, colour wheel and mode icon. Each onResume queries the lamp
 * and queues a handler message that loads the schedule and countdown cards through getClockData,
 * and saving or deleting a countdown reloads them.
 */
package com.welvetro.mindor.business.light

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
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
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.PlugAddTime1Activity
import com.welvetro.mindor.business.plug.PlugVideModel
import com.welvetro.mindor.business.widget.CircleColorPickView
import com.welvetro.mindor.business.widget.MyScrollView
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UpBaiduUtils
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.LumData
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.PlugClock
import com.welvetro.mindor.entity.PlugInfo
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.TimmerWraper
import com.welvetro.mindor.entity.Timming
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import com.braderio.utils.DateUtil

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LumActivity : BaseActivity() {
    /**
     * Set only by the sticky device() subscriber. EventBus delivers a stored sticky event during
     * register(), so onCreate registers first and the device?.run blocks after it can already see
     * the lamp.
     */
    private var device: Device? = null
    private var titleBar: CommonTitleBar? = null
    /**
     * Lamp mode sent as LAMPMODE. 0 shows the off icon with no text, and 1 to 3 pick the presets
     * in setModeView. Any manual brightness or colour change resets it to 0.
     */
    private var nowMode = 0
    private lateinit var viewModel: PlugVideModel
    /**
     * Counts onRangeChanged calls flagged as from the user during one drag. onStopTrackingTouch
     * sends only when the count is above 1, so a touch that produces a single user change sends
     * nothing.
     */
    private var seekBarFromUser = 0
    private var pvTimeStart: TimePickerView? = null
    /**
     * Countdown record from the server, or a blank one made when the picker layout is built. It is
     * null when the server has none.
     */
    private var timming: Timming? = null
    /**
     * At most one countdown ticks at a time, because the old timer is cancelled before it is
     * replaced.
     */
    private var timer: CountDownTimer? = null


    /**
     * Last PlugInfo received, kept whether or not its ids match this lamp.
     */
    private var pushMsg: PlugInfo? = null
    private var isOnline: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lum)
        EventBus.getDefault().register(this)
        // onCreate posts StopService(false) and onDestroy posts StopService(true).
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)
        titleBar = findViewById(R.id.title_activity_plug)
        // Shared devices (share == 1) hide the right title button, so only non-shared devices can
        // open showPopWindow.
        device?.run {
            if (share == 1) {
                titleBar!!.centerTextView.setText(equipmentNote)
                titleBar!!.rightImageButton.visibility = View.GONE
            } else {
                titleBar!!.centerTextView.setText(equipmentNote)
                titleBar!!.rightImageButton.setOnClickListener {
                    showPopWindow()
                }

            }
        }
        setListen()
        titleBar?.postDelayed({ StatusBarUtils.setLightMode(window) }, 100)
        device?.run {
            // Gives a topic of the form "/P/E/D1/" for productId P and equipmentId E. onDestroy
            // posts to the same topic with an empty payload.
            val format = String.format("/%s/%s/D1/", productId, equipmentId)
            EventBus.getDefault().post(MqttBean(format, true))
        }
    }

    /**
     * Runs two independent loads. The schedule comes from the view model and uses the first
     * element of its data. The countdown comes from an HTTP GET whose JSON body is parsed into
     * TimmerWraper. Errors on the schedule stream go to an empty handler.
     */
    @SuppressLint("CheckResult")
    private fun getClockData() {
        device?.run {
            viewModel.getClockStatus(productId, equipmentId)
                .autoDispose(this@LumActivity)
                .sub({
                    initClockView(it.data!![0])

                }) {}
            OkGo.get<String>("https://api.lamp-cloud.example/api/app/cdc/getCountDown")
                .params("productId", productId)
                .params("equipmentId", equipmentId)
                .params("userId", UserZone.getUserId(this@LumActivity))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<String>?) {
                        Log.d("wenTest", "onSuccess: ${response?.body()}")
                        val powerTimmerWraper =
                            Gson().fromJson(response?.body(), TimmerWraper::class.java)
                        // An empty list passes null, which hides the countdown card and clears
                        // timming.
                        if (powerTimmerWraper?.data!!.size > 0) {
                            initTimingClockView(powerTimmerWraper.data[0])
                        } else {
                            initTimingClockView(null)
                        }
                    }
                })

        }
    }

    /**
     * Work is posted to llCountTime's message queue, so all view updates run on the UI thread. A
     * non-null record is stored in timming before the timer is set up, and showTime2Check later
     * reads it.
     */
    private fun initTimingClockView(res: Timming?) {
        findViewById<LinearLayout>(R.id.llCountTime).post {
            if (res != null) {
                timming = res
                // createTime is read as epoch milliseconds. A value that will not parse falls back
                // to now, so the countdown counts from this moment.
                val createTime = try {
                    res.createTime.toLong()
                } catch (e: Exception) {
                    System.currentTimeMillis()
                }
                val openTime = createTime + DateUtil.getHHmmMs(res.countDownTime)
                Log.d("wenTest", "onSuccess: ${DateUtil.covert(openTime, "yyyy-MM-dd HH:mm:ss")}")
                // Remaining time is openTime minus now. For example, if openTime lies 90,000 ms
                // ahead, the timer runs with one tick each 1,000 ms until it finishes. A remaining
                // time of zero or less is treated as expired, and the card is hidden.
                val time = openTime - System.currentTimeMillis()
                if (time <= 0) {
                    findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                    Log.d("wenTest", "倒计时已过期: ")
                    findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.llClock2).isSelected = true
                    findViewById<LinearLayout>(R.id.llCountTime).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCountTip).text =
                        if (res.executeSwitch == 1) "倒计时开" else "倒计时关"
                    // Cancel the old timer first, or two timers would both write tvCountTime.
                    timer?.cancel()
                    timer = object : CountDownTimer(time, 1000) {
                        override fun onTick(leftTime: Long) {
                            findViewById<TextView>(R.id.tvCountTime).setText(
                                DateUtil.formatTime(leftTime)
                            )
                        }

                        // On finish only the card state is cleared. timming keeps its values, so
                        // the picker still opens at the last duration.
                        override fun onFinish() {
                            Log.d("wenTest", "倒计时结束: ")
                            findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                            findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
                        }
                    };
                    timer?.start()
                }
            } else {
                // Clearing timming makes showTime2Check start at 00:00, and the picker layout then
                // creates a new Timming.
                timer?.cancel()
                timming = null
                findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
            }
        }

    }


    /**
     * llClock1's selected state comes from viewModel.hasSetClock1. The time text is filled and
     * shown only while it is selected, and is emptied and hidden otherwise.
     */
    private fun initClockView(data: PlugClock) {
        findViewById<LinearLayout>(R.id.llClock1).isSelected = viewModel.hasSetClock1(data)
        System.out.print("这是啥${data}")
        findViewById<TextView>(R.id.tvTiming).visibility =
            if (findViewById<LinearLayout>(R.id.llClock1).isSelected) {
                findViewById<TextView>(R.id.tvTiming).text = viewModel.getClockTime1(data)
                View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvTiming).text = ""
                View.GONE
            }
    }

    override fun onResume() {
        super.onResume()
        // Without a device nothing is queried and no refresh message is queued.
        if (device == null) return
        // The three commands are each delayed 300 ms on the same view queue, so they run in
        // posting order: switch query, LED query, then the page-open flag that onPause reverses.
        titleBar!!.postDelayed({
            device?.run {
                val format = String.format("/%s/%s/C1/", productId, equipmentId)
                EventBus.getDefault()
                    .post(MqttBean(format, "WY+SWITCH=Station"))//获取开关状态
            }
        }, 300)
        titleBar!!.postDelayed({
            device?.run {
                val format = String.format("/%s/%s/C1/", productId, equipmentId)
                EventBus.getDefault()
                    .post(MqttBean(format, "WY+LEDSET=Station"))
            }
        }, 300)

        titleBar!!.postDelayed({
            device?.run {
                val format = String.format("/%s/%s/C1/", productId, equipmentId)
                EventBus.getDefault()
                    .post(MqttBean(format, "WY+APPYM=YES"))//标记处于页面
            }
        }, 300)
        // Removing the pending message before sending keeps at most one refresh queued when
        // onResume repeats.
        handler.removeMessages(10086)
        handler.sendEmptyMessage(10086)
    }

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }

        findViewById<LinearLayout>(R.id.llClock1).setOnClickListener {
            // The online check reads device.isOnline through isDeviceOnline.
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            openActivity(PlugAddTime1Activity::class.java)
        }
        findViewById<LinearLayout>(R.id.llClock2).setOnClickListener {
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            showTime2Check()
        }
        findViewById<RelativeLayout>(R.id.llSwitch).setOnClickListener {
            // The click sound plays before the online check, so it also plays when the device is
            // offline.
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(findViewById(R.id.tvSwitchIcon), findViewById(R.id.llSwitch))
            // The UI flips before any reply. The pushed state from getPushMsg later overwrites it.
            findViewById<TextView?>(R.id.tvSwitch).isSelected =
                !findViewById<TextView?>(R.id.tvSwitch).isSelected
            findViewById<TextView?>(R.id.tvSwitchIcon).isSelected =
                !findViewById<TextView?>(R.id.tvSwitchIcon).isSelected
            findViewById<ImageView?>(R.id.iv_ir_tip).isSelected =
                findViewById<TextView?>(R.id.tvSwitchIcon).isSelected
            // The payload follows the new state: "1" when tvSwitch is now selected and "0"
            // otherwise. For example, a lamp shown off becomes selected and sends WY+SWITCH=1.
            val param = if (!findViewById<TextView?>(R.id.tvSwitch).isSelected) {
                findViewById<TextView?>(R.id.tvSwitch).text = getString(R.string.off)
                "0"
            } else {
                findViewById<TextView?>(R.id.tvSwitch).text = getString(R.string.on)
                "1"
            }
            UpBaiduUtils.postSwitch(device!!.equipmentId, findViewById<TextView>(R.id.tvSwitch).isSelected)

            device?.run {
                val format = String.format("/%s/%s/C1/", productId, equipmentId)
                val itemdata = String.format("WY+SWITCH=%s", param)
                EventBus.getDefault().post(MqttBean(format, itemdata))
            }

        }
        findViewById<RangeSeekBar>(R.id.seekBar).setOnRangeChangedListener(object :
            OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // The label follows the left thumb's value as it moves. The lamp itself is updated
                // only when the drag ends.
                findViewById<TextView>(R.id.tvLight).text =
                    "${getString(R.string.lum_light_progress,leftValue.toInt())}%"
                println("isFromUser ${isFromUser}")
                if (isFromUser) {
                    seekBarFromUser++
                }
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                // Page scrolling is disabled during a drag so that vertical finger movement is not
                // taken by MyScrollView. It is turned back on when the drag stops.
                findViewById<MyScrollView>(R.id.scrollView).isEnableScrolling = false
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                // Any manual brightness change leaves the preset, so the mode falls back to 0
                // before sending.
                nowMode = 0
                setModeView()
                if (seekBarFromUser > 1)
                    sendLumData()
                // Reset for the next drag whether or not a command was sent.
                seekBarFromUser = 0
                findViewById<MyScrollView>(R.id.scrollView).isEnableScrolling = true
            }

        })
        findViewById<CircleColorPickView>(R.id.ivSeWen).setChangeListener(object :
            CircleColorPickView.OnProgressChangeListener {
            // Called during a change on the colour wheel, so scrolling stays off until the change
            // ends.
            override fun onProgressChange(duration: Int, progress: Int) {
                findViewById<MyScrollView>(R.id.scrollView).isEnableScrolling = false
            }

            // Every finished wheel change sends, with no count like the seek bar's.
            override fun onProgressChangeEnd(duration: Int, progress: Int) {
                findViewById<MyScrollView>(R.id.scrollView).isEnableScrolling = true
                nowMode = 0
                setModeView()
                sendLumData()
            }

            override fun onRgbPick(red: Int, green: Int, blue: Int, white: Int) {

            }

        })
        findViewById<LinearLayout>(R.id.llMode).setOnClickListener {
            // Cycles 0→1→2→3→0. sendLumData and setModeView both read the new value.
            nowMode++
            if (nowMode > 3) {
                nowMode = 0
            }
            sendLumData()
            setModeView()
        }
    }


    /**
     * The picker starts at 00:00. If timming holds a countDownTime such as "01:30", the split
     * gives hour 1 and minute 30, and the picker opens there.
     */
    private fun showTime2Check() {
        val selectedDate = Calendar.getInstance()
        selectedDate.set(Calendar.HOUR_OF_DAY, 0)
        selectedDate.set(Calendar.MINUTE, 0)

        timming?.run {
            if (!TextUtils.isEmpty(countDownTime)) {
                val tm = timming?.countDownTime?.split(":")
                tm?.get(0)?.run {
                    selectedDate.set(Calendar.HOUR_OF_DAY, toInt())
                }
                tm?.get(1)?.run {
                    selectedDate.set(Calendar.MINUTE, toInt())
                }
            }
        }
        // The select callback formats the chosen time as HH:mm and ignores "00:00", so a zero
        // countdown is never posted. setType shows only the hour and minute columns.
        pvTimeStart = TimePickerBuilder(this) { date, v ->
            val time = DateUtil.covert(date.time, "HH:mm")
            if (time != "00:00") {
                postTiming(time)
            }
        }
            .setLayoutRes(R.layout.pickerview_mindor_time) { v ->
                println("click id ${v.id}")
                // Making a Timming here lets postTiming fill in the fields that the callback
                // needs.
                if (timming == null) {
                    timming = Timming()
                }
                // The countdown action is the opposite of the current switch state. A lamp shown
                // on gets executeSwitch 0, and a lamp shown off gets 1.
                if (findViewById<TextView>(R.id.tvSwitch).isSelected) {
                    timming?.run {
                        timming?.executeSwitch = 0
                    }
                    v.findViewById<TextView>(R.id.tv_time_open_or_close).text = "倒计时关"
                } else {
                    timming?.run {
                        timming?.executeSwitch = 1
                    }
                    v.findViewById<TextView>(R.id.tv_time_open_or_close).text = "倒计时开"
                }
                v.findViewById<Button>(R.id.btnSubmit).text = "保存"
                // The cancel button's label depends on whether timming has an id, but in both
                // cases it calls deleteTimming.
                if (TextUtils.isEmpty(timming?.id)) {
                    v.findViewById<Button>(R.id.btnCancel).text = "取消"

                } else {
                    v.findViewById<Button>(R.id.btnCancel).text = "关闭倒计时"

                }
                v.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                    deleteTimming()
                    pvTimeStart?.dismissImmediately()
                }
                v.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
                    // returnData fires the select callback above, which may call postTiming,
                    // before the picker is dismissed.
                    pvTimeStart?.returnData()
                    pvTimeStart?.dismissImmediately()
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
            .setDate(selectedDate)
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
     * Sends an HTTP DELETE with btn 1 for this lamp and user. On success it reloads through
     * getClockData, which hides the card when the list comes back empty.
     */
    private fun deleteTimming() {
        device?.run {
            OkGo.delete<String>("https://api.lamp-cloud.example/api/app/cdc/deleteCountDown")
                .params("productId", productId)
                .params("equipmentId", equipmentId)
                .params("userId", UserZone.getUserId(this@LumActivity))
                .params("btn", 1)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<String>?) {
                        Log.d("wenTest", "onSuccess: ${response?.body()}")
                        getClockData()
                    }
                })
        }
    }

    /**
     * Fills timming with the HH:mm duration, user and device ids, and btn 1. It then posts timming
     * as JSON in the "data" form field, and success reloads both cards.
     */
    private fun postTiming(str: String) {
        timming?.countDownTime = str
        timming?.userId = UserZone.getUserId(this@LumActivity)
        device?.run {
            timming?.productId = productId
            timming?.equipmentId = equipmentId
            timming?.btn = 1
            OkGo.post<String>("https://api.lamp-cloud.example/api/app/cdc/countDownOperation")
                .params("data", Gson().toJson(timming))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<String>?) {
                        getClockData()
                    }
                })
        }
    }

    /**
     * A nowMode outside 0 to 3 leaves the text and icon as they were.
     */
    private fun setModeView() {
        if (nowMode==0){
            findViewById<TextView>(R.id.tvMode).text = ""
            findViewById<ImageView>(R.id.ivMode).setImageResource(R.mipmap.mode_off)
        }else if (nowMode==1){
            findViewById<TextView>(R.id.tvMode).text = getString(R.string.day_light_mode)
            findViewById<ImageView>(R.id.ivMode).setImageResource(R.mipmap.mode_day_light)
        }else if (nowMode==2){
            findViewById<TextView>(R.id.tvMode).text = getString(R.string.night_mode)
            findViewById<ImageView>(R.id.ivMode).setImageResource(R.mipmap.mode_night)
        }else if (nowMode==3){
            findViewById<TextView>(R.id.tvMode).text = getString(R.string.read_mode)
            findViewById<ImageView>(R.id.ivMode).setImageResource(R.mipmap.mode_read)
        }
    }

    /**
     * Builds one LEDSET command from the wheel progress, the left thumb's brightness and nowMode.
     */
    private fun sendLumData() {
        val seWen = findViewById<CircleColorPickView>(R.id.ivSeWen).progress
        var lumindance = findViewById<RangeSeekBar>(R.id.seekBar).leftSeekBar.progress.toInt()
        var temp = seWen
        // Zero values are raised to 1 and a colour value above 98 is raised to 100. For example,
        // wheel 99, brightness 0 and mode 2 send
        // WY+LEDSET=set:{"SEWEN":100,"LIANGDU":1,"LAMPMODE":2}.
        if (temp == 0) {
            temp = 1
        }
        if (lumindance == 0) {
            lumindance = 1
        }
        if (temp > 98) {
            temp = 100
        }

        device?.run {
            val format = String.format("/%s/%s/C1/", productId, equipmentId)
            val itemdata = String.format(
                "WY+LEDSET=set:{\"SEWEN\":%d,\"LIANGDU\":%d,\"LAMPMODE\":%d}",
                temp,
                lumindance,
                nowMode
            )
            EventBus.getDefault().post(MqttBean(format, itemdata))
        }
    }




    /**
     * As a sticky subscriber it also receives a Device posted before this screen opened. It stores
     * the device and sets the title text.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        titleBar?.run {
            centerTextView.text = device.equipmentNote
        }
        println("plugdevice$device")
    }

    private fun showPopWindow() {
        titleBar?.run {
            device?.run {
                // The pop window is given the title bar as its anchor and the current device.
                UserZone.showWifiPop(titleBar!!, device!!, this@LumActivity)
            }
        }
    }

    /**
     * Built on the thread that creates the activity. Message 10086 triggers getClockData.
     * Returning false lets Handler.handleMessage run afterwards.
     */
    @SuppressLint("HandlerLeak")
    private var handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == 10086){
                getClockData()
            }
            return false
        }

    })

    @Subscribe(sticky = true)
    fun getPushMsg(msg: LumData) {
        try {
            // Only pushes whose equipmentId and productId both match this lamp are applied.
            if (msg.equipmentId == device?.equipmentId && msg.productId == device?.productId) {
                isOnline = true
                // An onOff of -1 leaves the switch views untouched. Mode, colour and brightness
                // are applied from every matching LumData.
                if (msg.onOff != -1){
                    findViewById<TextView>(R.id.tvSwitchIcon).isSelected =
                        isDeviceOnline() && msg.onOff == 1
                    findViewById<TextView>(R.id.tvSwitch).isSelected =
                        isDeviceOnline() && msg.onOff == 1
                    findViewById<RelativeLayout>(R.id.llSwitch).isSelected =
                        findViewById<TextView?>(R.id.tvSwitch).isSelected
                    findViewById<ImageView?>(R.id.iv_ir_tip).isSelected =
                        findViewById<TextView?>(R.id.tvSwitch).isSelected
                   findViewById<TextView>(R.id.tvSwitch).text =
                        if (isDeviceOnline() && msg.onOff == 1) getString(R.string.on) else getString(
                            R.string.off
                        )
                }
                Log.d("wenTest", "getPushMsg: ${msg}")
                nowMode = msg.LAMPMODE
                findViewById<CircleColorPickView>(R.id.ivSeWen).progress = msg.SEWEN
                setModeView()
                findViewById<RangeSeekBar>(R.id.seekBar).setProgress(msg.LIANGDU.toFloat())
                findViewById<RangeSeekBar>(R.id.seekBar).invalidate()
            }
        } catch (e: Exception) {
            Log.d("wenTest", "getPushMsg: $e")
        }
    }

    @Subscribe(sticky = true)
    fun getPushMsg(msg: PlugInfo) {
        try {
            pushMsg = msg
            if (msg.equipmentId == device?.equipmentId && msg.productId == device?.productId) {
                isOnline = true
                findViewById<TextView>(R.id.tvSwitchIcon).isSelected =
                    isDeviceOnline() && pushMsg?.relay_state == 1
                findViewById<TextView>(R.id.tvSwitch).isSelected =
                    isDeviceOnline() && pushMsg?.relay_state == 1

                findViewById<RelativeLayout>(R.id.llSwitch).isSelected =
                    findViewById<TextView?>(R.id.tvSwitch).isSelected
                findViewById<ImageView?>(R.id.iv_ir_tip).isSelected =
                    findViewById<TextView?>(R.id.tvSwitch).isSelected
                findViewById<CircleColorPickView>(R.id.ivSeWen).setSwitchOn(
                    findViewById<TextView?>(R.id.tvSwitch).isSelected
                )
                findViewById<TextView>(R.id.tvSwitch).text =
                    if (isDeviceOnline() && pushMsg?.relay_state == 1) getString(R.string.on) else getString(
                        R.string.off
                    )

            }
        } catch (e: Exception) {
            Log.d("wenTest", "getPushMsg: $e")
        }
    }

    private fun isDeviceOnline(): Boolean {
        // Reads the flag on the device object, so it throws if no Device has been received.
        return device!!.isOnline
    }

    override fun onPause() {
        super.onPause()
        // Drops a queued refresh so it cannot run while the page is paused.
        handler.removeMessages(10086)
        if (device != null) {
            device?.run {
                val format = String.format("/%s/%s/C1/", productId, equipmentId)
                // Sends the closing flag, the counterpart of WY+APPYM=YES sent in onResume.
                EventBus.getDefault()
                    .post(MqttBean(format, "WY+APPYM=NO"))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message, including the 10086 refresh.
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().post(StopService(true))
        if (device != null) {
            device?.run {
                val format = String.format("/%s/%s/D1/", productId, equipmentId)
                EventBus.getDefault().post(MqttBean(format, "", true))
            }
        }
        // Unregistering last means no sticky or push event reaches the activity after teardown.
        EventBus.getDefault().unregister(this)
    }
}
