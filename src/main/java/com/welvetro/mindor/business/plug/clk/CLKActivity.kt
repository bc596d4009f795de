/*
 * Shows and controls one plug device: its relay switch, an attached light with type, mode,
 * intensity and auto-off settings, a timed schedule and a countdown. The Device arrives as a
 * sticky EventBus event, and device() runs again whenever this screen reposts it. Switch commands
 * go out as MqttBean events. Matching push events (PlugInfoNew, CLKSwitch, PlugInfo) update the
 * switch views and cancel a 3-second offline timeout. Light settings live in lightOpBean, which is
 * loaded once from the server; each tap mutates it, saves the whole object and redraws from it.
 * Schedule and countdown state is refetched by getClockData on every resume and after each
 * countdown change, and initClockView turns it into a CountDownTimer.
 */
package com.welvetro.mindor.business.plug.clk

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.hjq.shape.view.ShapeTextView
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.PlugAddTime1Activity
import com.welvetro.mindor.business.plug.clk.bean.LightModeWrapper
import com.welvetro.mindor.business.plug.clk.bean.LightOpWrapper
import com.welvetro.mindor.business.plug.clk.voice.ClkVoiceActivity
import com.welvetro.mindor.business.widget.PlugOfflineDialog
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UpBaiduUtils
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.CLKSwitch
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DeviceStatusWrapper
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.PlugInfo
import com.welvetro.mindor.entity.PlugInfoNew
import com.welvetro.mindor.entity.PlugTimeWrapper
import com.welvetro.mindor.entity.Timming
import com.utils.JsonCallback
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import com.braderio.utils.DateUtil
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * State lives in fields shared by network callbacks, handler messages and EventBus subscribers,
 * and all of them write to views directly.
 */
class CLKActivity : BaseActivity() {

    private val TAG = "TestPlug"
    private var titleBar: CommonTitleBar? = null
    /**
     * Set only by the sticky device() subscriber. Most actions read it with !!, so it must arrive
     * before the user interacts; the sticky registration in onCreate delivers it at once when a
     * Device was posted earlier.
     */
    private var device: Device? = null
    private var pvTimeStart: TimePickerView? = null
    /**
     * Countdown request body. initClockView clears it whenever no countdown is running, and the
     * picker's custom layout creates it lazily. showTime2Check can only preset the picker from it
     * while it still exists.
     */
    private var timming: Timming? = null
    /**
     * At most one live timer: every place that starts a new one cancels the old one first.
     * onDestroy also cancels it, so onTick stops writing to views.
     */
    private var timer: CountDownTimer? = null
    private val lightTypes: MutableList<LightModeWrapper.DataDTO> = mutableListOf()
    /**
     * The single source of truth for the light panel. loadLightTypes loads it, the click handlers
     * and seek bar mutate it, saveOperate sends it whole and initLightView redraws from it. While
     * it is null, every light handler does nothing.
     */
    private var lightOpBean: LightOpWrapper.LightOpBean? = null

    /**
     * Message 10086 refetches the clock state, and message 10087 is the switch-command timeout
     * armed by startTimeOut. Exceptions are swallowed. Returning false lets a plain Handler fall
     * through to its empty handleMessage.
     */
    private val handler = Handler { message ->
        try {
            if (message.what == 10086) {
                getClockData()
            } else if (message.what == 10087) {
                updateDeviceState(1)
                // Marking the device as not on and reposting it sticky makes this activity's own
                // device() subscriber run again. With isOn "0", tvSwitch ends unselected and shows
                // the off label.
                device?.equipmentState = "1"
                device?.isOn = "0"
                EventBus.getDefault().postSticky(device)
                PlugOfflineDialog.newInstance().show(supportFragmentManager, "")
            }
        } catch (exception: Exception) {

        }

        false
    }

    /**
     * Every matching push handler calls this: a reply from the device means the pending offline
     * timeout must not fire.
     */
    private fun cancelTimeOut() {
        Log.d(TAG, "cancelTimeOut: ")
        handler.removeMessages(10087)
    }

    /**
     * Removing the message first means repeated taps restart one 3000 ms window instead of queuing
     * several. If no push calls cancelTimeOut within that window, the handler marks the device
     * offline.
     */
    private fun startTimeOut() {
        Log.d(TAG, "startTimeOut: ")
        handler.removeMessages(10087)
        handler.sendEmptyMessageDelayed(10087, 3000)
    }

    /**
     * Order matters here. The layout is set before register because registering delivers a pending
     * sticky Device to device() immediately, and device() calls findViewById. That same delivery
     * is what makes device non-null for the title bar and the network calls below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clk)
        EventBus.getDefault().register(this)

        titleBar = findViewById(R.id.title_activity_plug)
        // When no sticky Device was waiting, the title, command, status request and light load are
        // all skipped. A Device that arrives later through device() does not redo them.
        if (device != null) {
            // Shared devices (share == 1) get no right-hand button, so only non-shared devices can
            // reach showPopWindow.
            if (device!!.share == 1) {
                titleBar!!.centerTextView.text = device!!.equipmentNote
                titleBar!!.rightImageButton.visibility = View.GONE
            } else {
                titleBar!!.centerTextView.text = device!!.equipmentNote
                titleBar!!.rightImageButton.setOnClickListener { showPopWindow() }
            }
        }

        setListen()
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window)
        },100)

        // Posts a fixed command string on the EventBus as an MqttBean addressed to the device's
        // /productId/equipmentId/C1/ topic.
        if (device != null && device!!.equipmentId != null) {
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/", device!!.productId, device!!.equipmentId
                    ), "WY+SWITCH=Station"
                )
            )
        }
        if (device != null) {
            OkGo.get<String>("https://api.vendor.example/api/vendor/rg/regainDeviceState")
                .params("equipmentId", device!!.equipmentId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "onSuccess: " + response?.body())
                        try {
                            val deviceStatusWrapper = Gson().fromJson<DeviceStatusWrapper>(response?.body(), DeviceStatusWrapper::class.java)
                            // A 200 response with data false sets the state to "1" and shows the
                            // offline dialog, and data true sets it to "2". Any other code shows
                            // the dialog without changing the state. A parse failure is swallowed
                            // and leaves everything unchanged.
                            if (deviceStatusWrapper.code == 200) {
                                if (deviceStatusWrapper != null && deviceStatusWrapper.data != null) {
                                    if (!deviceStatusWrapper.data!!) {
                                        device?.equipmentState = "1"
                                        PlugOfflineDialog.newInstance().show(supportFragmentManager,"")
                                    } else {
                                        device?.equipmentState = "2"
                                    }
                                }
                            } else {
                                PlugOfflineDialog.newInstance().show(supportFragmentManager, "")
                            }
                        } catch (exception: Exception) {
                        }
                    }
                })
        }

        loadLightTypes()
    }

    private fun showPopWindow() {
        // Uses device!!, so it depends on the listener being attached only when device was
        // non-null, which is how onCreate attaches it.
        titleBar?.let { UserZone.showWifiPopNew(it, device!!, this) }
    }

    /**
     * Fetches schedule and countdown state for the current device and user. It runs from the
     * handler on resume, after deleteTimming, and one second after postTiming. An exception thrown
     * inside initClockView is caught here, so the views keep whatever was set before the failing
     * step.
     */
    private fun getClockData() {
        device?.let {
            OkGo.get<String>("https://api.vendor.example/api/time/getTimingState")
                .params("productId", it.productId)
                .params("equipmentId", it.equipmentId)
                .params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            Log.d("wenTest", "onSuccess: " + response?.body())
                            val plugTimeWrapper = Gson().fromJson(
                                response?.body(), PlugTimeWrapper::class.java
                            )

                            initClockView(plugTimeWrapper.data)
                        } catch (e: Exception) {
                            Log.d("wenTest", "error: " + e)
                        }
                    }
                })
        }
    }


    private fun initClockView(clock: PlugTimeWrapper.PlugTime?) {
        // The schedule row is selected only when havaTime is 1; a null clock counts as unselected.
        findViewById<LinearLayout>(R.id.llClock1).isSelected = clock?.havaTime == 1
        // The visibility expression also sets the label as a side effect. A hint that is null,
        // empty or contains "no" is replaced by the no_set_up string, and an unselected row gets
        // empty text and is hidden.
        findViewById<TextView>(R.id.tvTiming).visibility =
            if (findViewById<LinearLayout>(R.id.llClock1).isSelected) {
                findViewById<TextView>(R.id.tvTiming).text =
                    if (clock != null && !TextUtils.isEmpty(clock.timeHint) && !clock.timeHint!!.contains(
                            "no"
                        )
                    ) clock.timeHint else Utils.getApp()?.getString(R.string.no_set_up)
                View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvTiming).text = ""
                View.GONE
            }
        val isCountTime = clock?.havaDelay == 1
        // Without havaDelay 1 and a positive delayTime there is no countdown: the old timer stops
        // and timming is dropped. havaDelay 1 implies clock is non-null here. A null delayTime
        // throws, and getClockData's catch handles it.
        if (!isCountTime || clock!!.delayTime!! <= 0) {
            timer?.cancel()
            timming = null
            findViewById<LinearLayout>(R.id.llClock2).isSelected = false
            findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
        } else {
            // If reading either timestamp throws, the phone's current time is used instead. When
            // both fall back they nearly cancel, and diff becomes about the full countdown length.
            var createTime = try { clock.delayCreateTime } catch (e: Exception) { System.currentTimeMillis()}
            var serverTime = try { clock.serverTime} catch (e: Exception) { System.currentTimeMillis()}

            // The remaining time is the end time minus the server's now, so the phone's clock does
            // not enter the result. Example: created at 1,000,000, getHHmmMs returns 1,800,000 and
            // server time is 2,000,000. Then diff is 800,000, and the timer runs 800 s, ticking
            // each second.
            var diff: Long = createTime + DateUtil.getHHmmMs(clock.countDownTime) - serverTime
            Log.d("wenTest", "onSuccess: $diff")
            // A countdown that has already expired is handled the same as no countdown.
            if (diff <= 0) {
                findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                timer?.cancel()
                timming = null
                findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llClock2).isSelected = true

                findViewById<LinearLayout>(R.id.llCountTime).visibility = View.VISIBLE
                // The label follows delayExecuteSwitch: 1 picks the first text and any other value
                // the second.
                findViewById<TextView>(R.id.tvCountTip).text =
                    if (clock.delayExecuteSwitch == 1) "倒计时开" else "倒计时关"
                // Cancelling before replacing keeps two timers from writing to tvCountTime at
                // once.
                timer?.cancel()
                timer = object : CountDownTimer(diff, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        val formatTime = DateUtil.formatTime(millisUntilFinished)
                        findViewById<TextView>(R.id.tvCountTime).text = formatTime
                    }

                    // On expiry only the views are hidden. timming and the server state stay as
                    // they are until the next getClockData.
                    override fun onFinish() {
                        Log.d("wenTest", "倒计时结束: ")
                        findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                        findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
                    }

                }
                timer?.start()
            }
        }


        print("这是啥" + clock)
    }

    /**
     * Sending 10086 through the handler, rather than calling getClockData directly, lets onPause
     * drop a fetch that has not run yet. Removing first keeps at most one fetch queued.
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
     * Loads the light settings once, from onCreate. A null response, null body or non-200 code
     * leaves lightOpBean null and the light panel untouched.
     */
    private fun loadLightTypes() {
        device?.let {
            OkGo.get<LightOpWrapper>("https://api.vendor.example/api/ai/voice/light/mode")
                .params("productId", it.productId)
                .params("equipmentId", it.equipmentId)
                .params("userId", UserZone.getUserId(this))
                .execute(object : JsonCallback<LightOpWrapper>() {
                    override fun onSuccess(response: Response<LightOpWrapper>?) {
                        try {
                            if (response == null) return
                            val wrapper = response.body()
                            if (wrapper == null) return
                            if (wrapper.code == 200) {
                                lightOpBean = wrapper.data
                                initLightView()
                            }
                        } catch (ex: Exception) {
                        }
                    }
                })
        }
    }

    /**
     * Rebuilds the whole light panel from lightOpBean, so every handler can just mutate the bean
     * and call this.
     */
    private fun initLightView() {
        lightOpBean ?: return
        // Branches on the exact lightType string written by the tvLightYe, tvLightWarm and
        // tvLightCold handlers. Any other value, including the one the color handlers write, shows
        // the color panel.
        if (lightOpBean!!.lightType == "小夜灯") {
            findViewById<TextView>(R.id.tvLightYe).setTextColor(Color.parseColor("#0091FF"))
            findViewById<TextView>(R.id.tvLightFen).setTextColor(Color.parseColor("#979797"))
            findViewById<LinearLayout>(R.id.llFenLight).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llYeLight).visibility = View.VISIBLE
            // Only "warm" highlights the warm button; every other modeCode, "cold" or not,
            // highlights the cold one.
            if (lightOpBean!!.modeCode == "warm") {
                findViewById<TextView>(R.id.tvLightWarm).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.tvLightWarm)
                    .setBackgroundResource(R.drawable.shape_clk_ye_check)
                findViewById<TextView>(R.id.tvLightCold).setTextColor(Color.parseColor("#979797"))
                findViewById<TextView>(R.id.tvLightCold).setBackgroundResource(0)
            } else {
                findViewById<TextView>(R.id.tvLightWarm).setTextColor(Color.parseColor("#979797"))
                findViewById<TextView>(R.id.tvLightWarm).setBackgroundResource(0)
                findViewById<TextView>(R.id.tvLightCold).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.tvLightCold)
                    .setBackgroundResource(R.drawable.shape_clk_ye_check)
            }
        } else {
            findViewById<TextView>(R.id.tvLightYe).setTextColor(Color.parseColor("#979797"))
            findViewById<TextView>(R.id.tvLightFen).setTextColor(Color.parseColor("#0091FF"))
            findViewById<LinearLayout>(R.id.llFenLight).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llYeLight).visibility = View.GONE

            // All seven swatches are reset first, so only the one matching modeCode ends up with
            // its _c drawable. An unknown code leaves none highlighted.
            findViewById<TextView>(R.id.tvLight1).setBackgroundResource(R.drawable.clk_red)
            findViewById<TextView>(R.id.tvLight2).setBackgroundResource(R.drawable.clk_orange)
            findViewById<TextView>(R.id.tvLight3).setBackgroundResource(R.drawable.clk_yellow)
            findViewById<TextView>(R.id.tvLight4).setBackgroundResource(R.drawable.clk_green)
            findViewById<TextView>(R.id.tvLight5).setBackgroundResource(R.drawable.clk_light_blue)
            findViewById<TextView>(R.id.tvLight6).setBackgroundResource(R.drawable.clk_blue)
            findViewById<TextView>(R.id.tvLight7).setBackgroundResource(R.drawable.clk_purple)

            when (lightOpBean!!.modeCode) {
                "red" -> findViewById<TextView>(R.id.tvLight1).setBackgroundResource(R.drawable.clk_red_c)
                "orange" -> findViewById<TextView>(R.id.tvLight2).setBackgroundResource(R.drawable.clk_orange_c)
                "yellow" -> findViewById<TextView>(R.id.tvLight3).setBackgroundResource(R.drawable.clk_yellow_c)
                "green" -> findViewById<TextView>(R.id.tvLight4).setBackgroundResource(R.drawable.clk_green_c)
                "cyan" -> findViewById<TextView>(R.id.tvLight5).setBackgroundResource(R.drawable.clk_light_blue_c)
                "blue" -> findViewById<TextView>(R.id.tvLight6).setBackgroundResource(R.drawable.clk_blue_c)
                "purple" -> findViewById<TextView>(R.id.tvLight7).setBackgroundResource(R.drawable.clk_purple_c)
                else -> {}
            }
        }

        lightOpBean!!.lightIntensity?.let {
            // Intensities below 1 are shown as 1, the lowest position the bar is set to here. This
            // branch leaves only the let block, so the status, mask and auto-sleep views still update.
            if (it < 1) {
                findViewById<RangeSeekBar>(R.id.seekBar).setProgress(1f)
                return@let
            } else {
                findViewById<RangeSeekBar>(R.id.seekBar).setProgress(it.toFloat())
            }
        }
        // tvMask is shown unless lightStatus is 1, and the status toggle drawable follows the same
        // test.
        findViewById<ShapeTextView>(R.id.tvMask).visibility = if (lightOpBean!!.lightStatus==1) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvLightStatus).setBackgroundResource(
            if (lightOpBean!!.lightStatus == 1) R.drawable.mode_switch_on else R.drawable.mode_switch_off
        )
        // A null lightOffAuto leaves the auto-sleep drawable as it was.
        lightOpBean!!.lightOffAuto?.let {
            findViewById<TextView>(R.id.tvAutoSleep).setBackgroundResource(
                if (it == 1) R.drawable.mode_switch_on else R.drawable.mode_switch_off
            )
        }
    }

    /**
     * Every control except back, llVoice and llIr checks isDeviceOnline first and shows a toast
     * when offline. The light controls change lightOpBean, save it and redraw at once, without
     * waiting for the server.
     */
    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
        findViewById<LinearLayout>(R.id.llClock1).setOnClickListener {
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            this.openActivity(PlugAddTime1Activity::class.java)
        }
        findViewById<LinearLayout>(R.id.llClock2).setOnClickListener {
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            showTime2Check()
        }
        // The tap sound plays even when the device is offline. The switch views flip before the
        // device answers. A matching push sets them again, and if none arrives within 3 s the
        // timeout resets them to off.
        findViewById<RelativeLayout>(R.id.llSwitch).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(
                findViewById<TextView>(R.id.tvSwitchIcon), findViewById(R.id.llSwitch)
            )
            findViewById<TextView>(R.id.tvSwitch).isSelected =
                !findViewById<TextView>(R.id.tvSwitch).isSelected
            findViewById<TextView>(R.id.tvSwitchIcon).isSelected =
                !findViewById<TextView>(R.id.tvSwitchIcon).isSelected
            findViewById<ImageView>(R.id.iv_ir_tip).isSelected =
                findViewById<TextView>(R.id.tvSwitchIcon).isSelected
            // After the flip, a selected tvSwitch means the user asked for on, so status "1" goes
            // into the command string below.
            val status: String
            if (!findViewById<TextView>(R.id.tvSwitch).isSelected) {
                findViewById<TextView>(R.id.tvSwitch).text = getString(R.string.off)
                status = "0"
            } else {
                findViewById<TextView>(R.id.tvSwitch).text = getString(R.string.on)
                status = "1"
            }
            // Uses the same topic format as onCreate, with the chosen status in the command.
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/", device!!.productId, device!!.equipmentId
                    ), String.format("WY+IONfAN=%s", status)
                )
            )
            startTimeOut()
        }
        findViewById<TextView>(R.id.tvLightStatus).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (lightOpBean != null) {
                // A toggle in which 0 becomes 1 and any other value, including 1, becomes 0.
                if (lightOpBean!!.lightStatus == 0) {
                    lightOpBean!!.lightStatus = 1
                } else {
                    lightOpBean!!.lightStatus = 0
                }
                saveOperate()
                initLightView()
            }
        }

        findViewById<TextView>(R.id.tvLightYe).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (lightOpBean != null) {
                // Choosing this type always resets the mode to warm, so initLightView highlights
                // the warm button.
                lightOpBean!!.lightType = "小夜灯"
                lightOpBean!!.modeCode = "warm"
                lightOpBean!!.modeName = "暖色光"
                saveOperate()
                initLightView()
            }
        }
        findViewById<TextView>(R.id.tvLightFen).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (lightOpBean != null) {
                // Switching to the color type always starts at red, which highlights tvLight1.
                lightOpBean!!.lightType = "氛围灯"
                lightOpBean!!.modeCode = "red"
                lightOpBean!!.modeName = "红"
                saveOperate()
                initLightView()
            }
        }
        findViewById<TextView>(R.id.tvLightWarm).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (lightOpBean != null) {
                lightOpBean!!.lightType = "小夜灯"
                lightOpBean!!.modeName = "暖色光"
                lightOpBean!!.modeCode = "warm"
                saveOperate()
                initLightView()
            }
        }
        findViewById<TextView>(R.id.tvLightCold).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (lightOpBean != null) {
                lightOpBean!!.lightType = "小夜灯"
                lightOpBean!!.modeName = "冷色光"
                lightOpBean!!.modeCode = "cold"
                saveOperate()
                initLightView()
            }
        }
        findViewById<TextView>(R.id.tvLight1).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (lightOpBean != null) {
                lightOpBean!!.lightType = "氛围灯"
                lightOpBean!!.modeName = "红"
                lightOpBean!!.modeCode = "red"
                saveOperate()
                initLightView()
            }
        }
        findViewById<TextView>(R.id.tvLight2).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (lightOpBean != null) {
                lightOpBean!!.lightType = "氛围灯"
                lightOpBean!!.modeName = "橙"
                lightOpBean!!.modeCode = "orange"
                saveOperate()
                initLightView()
            }
        }
        findViewById<TextView>(R.id.tvLight3).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (lightOpBean != null) {
                lightOpBean!!.lightType = "氛围灯"
                lightOpBean!!.modeName = "黄"
                lightOpBean!!.modeCode = "yellow"
                saveOperate()
                initLightView()
            }
        }
        findViewById<TextView>(R.id.tvLight4).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (lightOpBean != null) {
                lightOpBean!!.lightType = "氛围灯"
                lightOpBean!!.modeName = "绿"
                lightOpBean!!.modeCode = "green"
                saveOperate()
                initLightView()
            }
        }
        findViewById<TextView>(R.id.tvLight5).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (lightOpBean != null) {
                lightOpBean!!.lightType = "氛围灯"
                lightOpBean!!.modeName = "青"
                lightOpBean!!.modeCode = "cyan"
                saveOperate()
                initLightView()
            }
        }

        findViewById<TextView>(R.id.tvLight6).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (lightOpBean != null) {
                lightOpBean!!.lightType = "氛围灯"
                lightOpBean!!.modeName = "蓝"
                lightOpBean!!.modeCode = "blue"
                saveOperate()
                initLightView()
            }
        }
        findViewById<TextView>(R.id.tvLight7).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (lightOpBean != null) {
                lightOpBean!!.lightType = "氛围灯"
                lightOpBean!!.modeName = "紫"
                lightOpBean!!.modeCode = "purple"
                saveOperate()
                initLightView()
            }
        }

        findViewById<RelativeLayout>(R.id.rlAutoSleep).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (lightOpBean != null) {
                // A null lightOffAuto is not 0, so the first tap stores 0.
                if (lightOpBean!!.lightOffAuto == 0) {
                    lightOpBean!!.lightOffAuto = 1
                } else {
                    lightOpBean!!.lightOffAuto = 0
                }
                saveOperate()
                initLightView()
            }
        }
        findViewById<RangeSeekBar>(R.id.seekBar).setOnRangeChangedListener(object :
            OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean
            ) {
                // Only user drags change lightIntensity, so other range changes are ignored. The
                // float is truncated: 3.7 stores 3.
                if (isFromUser) {
                    lightOpBean?.let {
                        it.lightIntensity = leftValue.toInt()
                    }
                }
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {

            }

            // Saves once when the drag ends rather than on every change.
            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                lightOpBean?.let {
                    saveOperate()
                }
            }
        })


        findViewById<LinearLayout>(R.id.llVoice).setOnClickListener {
            openActivity(ClkVoiceActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.llIr).setOnClickListener {

        }
    }

    /**
     * Sends the whole lightOpBean as JSON. A null body or non-200 code only shows the server's
     * message as a toast, and lightOpBean keeps the local change either way. Network errors are
     * only logged.
     */
    private fun saveOperate() {
        lightOpBean?.let {
            OkGo.post<BaseWrapper>("https://api.vendor.example/api/ai/voice/light/mode/save").upJson(
                Gson().toJson(it)
            ).execute(object : JsonCallback<BaseWrapper>() {
                override fun onSuccess(response: Response<BaseWrapper>) {
                    Log.e("TAG", "onSuccess:" + response.body())
                    if (response.body() == null || response.body().code != 200) {
                        ToastUtils.showShort(response.body()?.message)
                    }
                }

                override fun onError(response: Response<BaseWrapper>) {
                    super.onError(response)
                    Log.e("TAG", "onError:" + response)
                }
            })
        }
    }

    /**
     * Presets the picker to 00:00, or to timming.countDownTime split on ":" into hours and
     * minutes; for example, "01:30" gives 1 and 30.
     */
    private fun showTime2Check() {
        val calendar = Calendar.getInstance()

        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        timming?.let {
            if (!TextUtils.isEmpty(it.countDownTime)) {
                val list = timming?.countDownTime?.split(":")
                list?.get(0)?.let {
                    calendar.set(Calendar.HOUR_OF_DAY, it.toInt())
                }
                list?.get(1)?.let {
                    calendar.set(Calendar.MINUTE, it.toInt())
                }
            }
        }

        // The select callback formats the picked time as HH:mm and drops 00:00, so no zero-length
        // countdown is sent. setType below enables only the hour and minute wheels.
        pvTimeStart = TimePickerBuilder(
            this
        ) { date, v -> //选中事件回调
            val covert = DateUtil.covert(
                date.time, "HH:mm"
            )
            if (covert == "00:00") return@TimePickerBuilder
            postTiming(covert)
        }.setLayoutRes(R.layout.pickerview_mindor_time, object : CustomListener {
            override fun customLayout(v: View) {
                println("click id " + v.id)
                // timming is created here, when the layout is built, so postTiming has an object
                // to fill once the user saves.
                if (timming == null) {
                    timming = Timming()
                }
                // The countdown is set to do the opposite of the current switch state:
                // executeSwitch 0 while the switch is on, and 1 while it is off.
                if (findViewById<TextView>(R.id.tvSwitch).isSelected) {
                    timming?.executeSwitch = 0
                    v.findViewById<TextView>(R.id.tvTip).text = "倒计时关"
                } else {
                    timming?.executeSwitch = 1
                    v.findViewById<TextView>(R.id.tvTip).text = "倒计时开"
                }
                v.findViewById<Button>(R.id.btnSubmit).text = "保存"
                // The left button's label depends on whether a countdown is running, but both
                // labels run deleteTimming.
                if (!findViewById<LinearLayout>(R.id.llClock2).isSelected) {
                    v.findViewById<Button>(R.id.btnCancel).text = "取消"
                } else {
                    v.findViewById<Button>(R.id.btnCancel).text = "关闭倒计时"

                }
                v.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                    deleteTimming()
                    pvTimeStart?.dismissImmediately()
                }
                v.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
                    // returnData hands the selected time to the select callback above, which calls
                    // postTiming; only then is the picker dismissed.
                    pvTimeStart?.returnData()
                    pvTimeStart?.dismissImmediately()
                }
            }
        }).setType(booleanArrayOf(false, false, false, true, true, false))
            .setCancelText(getString(R.string.label_cancel))
            .setSubmitText(getString(R.string.confirm)).setSubCalSize(24).setContentTextSize(32)
            .setTitleSize(24).setTitleText(getString(R.string.open_time)).setOutSideCancelable(false)
            .isCyclic(false).setTitleColor(Color.parseColor("#333333"))
            .setSubmitColor(Color.parseColor("#FF3B30"))
            .setCancelColor(Color.parseColor("#777777"))
            .setTitleBgColor(Color.parseColor("#ffffff"))
            .setTextColorCenter(Color.parseColor("#0091FF")).setBgColor(Color.WHITE)

            .setDate(calendar).setLineSpacingMultiplier(1.5f).setDividerColor(Color.TRANSPARENT)
            .setLabel(
                "",
                "月",
                "日",
                "时",
                "分",
                "秒"
            ).isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false).setOutSideCancelable(true).build()
        pvTimeStart?.show()
    }

    /**
     * Asks the server to remove the countdown, sending btn 1 as postTiming does, and then
     * refetches. The refetch hides the countdown row once the server reports none.
     */
    private fun deleteTimming() {
        device?.let {
            OkGo.delete<String>("https://api.vendor.example/api/vendor/cdc/deleteCountDown")
                .params("productId", it.productId)
                .params("equipmentId", it.equipmentId)
                .params("userId", UserZone.getUserId(this)).params("btn", 1)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("wenTest", "onSuccess: " + response?.body())
                        getClockData()
                    }

                })
        }
    }

    /**
     * Fills timming with the picked HH:mm time, the user and the device ids, then sends it as a
     * JSON form field named data. When timming is null, none of the fields are set. On success the
     * state is refetched one second later rather than at once.
     */
    private fun postTiming(time: String) {
        timming?.countDownTime = time
        timming?.userId = UserZone.getUserId(this)
        device?.let {
            timming?.productId = it.productId
            timming?.equipmentId = it.equipmentId
            timming?.btn = 1
            OkGo.post<String>("https://api.vendor.example/api/vendor/cdc/countDownOperation")
                .params("data", Gson().toJson(timming)).execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {

                        findViewById<TextView>(R.id.tvSwitch).postDelayed({ getClockData() }, 1000)

                    }
                })
        }
    }


    /**
     * Runs on register for a pending sticky Device, and again each time this activity reposts one.
     * It only copies isOn into the switch views: "1" selects them and shows the on label, and any
     * other value shows off.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        System.out.println("plugdevice" + device)
        findViewById<TextView>(R.id.tvSwitch).isSelected = device.isOn == "1"
        findViewById<TextView>(R.id.tvSwitchIcon).isSelected =
            findViewById<TextView>(R.id.tvSwitch).isSelected
        findViewById<ImageView>(R.id.iv_ir_tip).isSelected =
            findViewById<TextView>(R.id.tvSwitch).isSelected
        findViewById<TextView>(R.id.tvSwitch).text =
            if (findViewById<TextView>(R.id.tvSwitch).isSelected) getString(R.string.on) else getString(
                R.string.off
            )
    }

    @Subscribe
    fun getPushMsg(plugInfo: PlugInfoNew) {
        // Ignores pushes for other devices. A matching push marks the state "2", copies SWITCH ==
        // 1 into the switch views and isOn, cancels the offline timeout and reposts the device
        // sticky.
        if (plugInfo.equipmentId != device?.equipmentId) return
        device?.equipmentState = "2"
        findViewById<TextView>(R.id.tvSwitch).isSelected = plugInfo.SWITCH == 1
        findViewById<TextView>(R.id.tvSwitchIcon).isSelected =
            findViewById<TextView>(R.id.tvSwitch).isSelected
        findViewById<ImageView>(R.id.iv_ir_tip).isSelected =
            findViewById<TextView>(R.id.tvSwitch).isSelected
        findViewById<TextView>(R.id.tvSwitch).text =
            if (findViewById<TextView>(R.id.tvSwitch).isSelected) getString(R.string.on) else getString(
                R.string.off
            )
        device?.equipmentState = "2"
        device?.isOn = if (findViewById<TextView>(R.id.tvSwitch).isSelected) "1" else "0"
        UpBaiduUtils.postSwitch(device!!.equipmentId, findViewById<TextView>(R.id.tvSwitch).isSelected)
        cancelTimeOut()
        // Reposting re-enters this activity's device(), which writes the same switch state again.
        EventBus.getDefault().postSticky(device)
        updateDeviceState(2)
        // Only this push type also redraws the light panel, from the lightOpBean already held.
        initLightView()

    }
    @Subscribe
    fun getPushMsg(clkSwitch: CLKSwitch) {
        // Handled like the PlugInfoNew overload but without the light redraw; EventBus picks the
        // overload from the posted event's type.
        if (clkSwitch.equipmentId != device?.equipmentId) return
        device?.equipmentState = "2"
        findViewById<TextView>(R.id.tvSwitch).isSelected = clkSwitch.SWITCH == 1
        findViewById<TextView>(R.id.tvSwitchIcon).isSelected =
            findViewById<TextView>(R.id.tvSwitch).isSelected
        findViewById<ImageView>(R.id.iv_ir_tip).isSelected =
            findViewById<TextView>(R.id.tvSwitch).isSelected
        findViewById<TextView>(R.id.tvSwitch).text =
            if (findViewById<TextView>(R.id.tvSwitch).isSelected) getString(R.string.on) else getString(
                R.string.off
            )
        device?.equipmentState = "2"
        device?.isOn = if (findViewById<TextView>(R.id.tvSwitch).isSelected) "1" else "0"
        UpBaiduUtils.postSwitch(device!!.equipmentId, findViewById<TextView>(R.id.tvSwitch).isSelected)
        cancelTimeOut()
        EventBus.getDefault().postSticky(device)
        updateDeviceState(2)
    }

    private var pushMsg: PlugInfo? = null
    private var isOnline = false

    /**
     * Matches on both equipmentId and productId. The switch shows on only when the device is
     * online and relay_state is 1. Unlike the other overloads, it neither updates isOn nor reposts
     * the device.
     */
    @Subscribe
    fun getPushMsg(plugInfo: PlugInfo) {
        try {
            pushMsg = plugInfo
            if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId
            ) {
                isOnline = true
                device?.equipmentState = "2"
                findViewById<TextView>(R.id.tvSwitchIcon).isSelected =
                    isDeviceOnline() && pushMsg?.relay_state == 1
                findViewById<TextView>(R.id.tvSwitch).isSelected =
                    isDeviceOnline() && pushMsg?.relay_state == 1
                findViewById<ImageView>(R.id.iv_ir_tip).isSelected =
                    findViewById<TextView>(R.id.tvSwitch).isSelected
                findViewById<TextView>(R.id.tvSwitch).text =
                    if (isDeviceOnline() && pushMsg?.relay_state == 1) getString(R.string.on)
                    else getString(R.string.off)
                UpBaiduUtils.postSwitch(
                    device!!.equipmentId, findViewById<TextView>(R.id.tvSwitch).isSelected
                )
                cancelTimeOut()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Uses device!!, so every listener that calls it needs the sticky Device to have arrived.
     */
    private fun isDeviceOnline(): Boolean {
        return device!!.isOnline
    }

    /**
     * Drops a clock fetch that has not run yet; onResume queues a fresh one.
     */
    override fun onPause() {
        super.onPause()
        handler.removeMessages(10086)
    }

    /**
     * Unregistering stops the push handlers and sticky redelivery. The timer and all handler
     * messages are cleared, so nothing later writes to the destroyed views or shows the offline
     * dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        cancelTimeOut()
        timer?.cancel()
        handler.removeCallbacksAndMessages(null)
    }

    private fun updateDeviceState(state: Int) {
    }
}
