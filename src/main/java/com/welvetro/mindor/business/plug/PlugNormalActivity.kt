/*
 * Runs the detail screen for one smart plug. It takes its Device from a sticky EventBus event,
 * shows or hides rows by productId, sends commands to the plug as MqttBean events, and reads state
 * back from HTTP calls and pushed events. Each command flips the views at once, posts an MQTT
 * string and arms a 5-second timeout on handler. A matching push cancels the timeout; if none
 * arrives, getDeviceStatus(true) sets isOn to "0", reposts the device and shows a failure toast.
 * Charge state is kept in chargeState and lastChargeState, and setCountView redraws the charge and
 * protect rows from it. Timer state comes from getClockData, which runs on every resume and after
 * each countdown save or delete.
 */
package com.welvetro.mindor.business.plug

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.contrarywind.view.WheelView
import com.example.zhouwei.library.CustomPopWindow
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.PlugOfflineDialog
import com.welvetro.mindor.business.widget.SelectOldCommonDialog
import com.welvetro.mindor.common.PLUG_DETAIL
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UpBaiduUtils
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AddProductBean
import com.welvetro.mindor.entity.BeepInfo
import com.welvetro.mindor.entity.ChargeInfo
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DeviceStatusWrapper
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.PlugInfo
import com.welvetro.mindor.entity.PlugInfoNew
import com.welvetro.mindor.entity.PlugTimeWrapper
import com.welvetro.mindor.entity.ProtectRec
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.SwitchModeInfo
import com.welvetro.mindor.entity.Timming
import com.welvetro.mindor.entity.UpdateCharge
import com.welvetro.mindor.share.ElectricityGetResultBean
import com.welvetro.mindor.share.PowerTodayBean
import com.welvetro.mindor.share.UpdateHummerStateBean
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import com.braderio.utils.DateUtil

import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import me.jessyan.autosize.utils.AutoSizeUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PlugNormalActivity : BaseActivity(){
    private var viewModel: PlugVideModel? = null
    private var titleBar: CommonTitleBar? = null
    /**
     * Set by the sticky device() subscriber. It stays null until that event arrives; most handlers
     * dereference it with !!.
     */
    private var device: Device? = null
    private var pvTime: TimePickerView? = null
    /**
     * Draft of the countdown edited by showTime2Check and sent by postTiming. initClockView sets
     * it back to null whenever no delay is running.
     */
    private var timming: Timming? = null
    /**
     * Holds the latest PlugInfo push. It is stored before the id check, so it can belong to
     * another device.
     */
    private var pushMsg: PlugInfo? = null
    /**
     * The single CountDownTimer showing the remaining delay. initClockView cancels it before
     * creating a new one, so two timers never tick at once.
     */
    private var timer: CountDownTimer? = null
    private var isOnline: Boolean = false
    private var pvTimeStart: TimePickerView? = null
    private var batTip: CustomPopWindow? = null
    private var protectStatus: ElectricityGetResultBean.DataBean? = null
    /**
     * The last charge state known to agree with the server. updateStatus compares against it to
     * skip PUTs that would send the same value again.
     */
    private var lastChargeState = "0"
    /**
     * Charge state as a string: "1" lights the charge row and "2" lights the protect row in
     * setCountView. Any other value, such as "0", lights neither.
     */
    private var chargeState = "0"
    private var chargeInfo: ChargeInfo? = null

    var switchStatus = 1

    private val TAG = "TestPlug"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_normal)
        // With the default POSTING thread mode, EventBus delivers a pending sticky Device to
        // device() inside register(). That is why device can be non-null on the next lines.
        // titleBar is still null during that delivery, so the title is set again below.
        EventBus.getDefault().register(this)
        // Paired with StopService(true) in onDestroy.
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this)[PlugVideModel::class.java]
        titleBar = findViewById<CommonTitleBar>(R.id.title_activity_plug)
        // Shared devices (share == 1) lose the right-hand button. Owned devices get a button that
        // opens showPopWindow.
        device?.let {
            if (it.share == 1){
                titleBar!!.centerTextView.text = it.getEquipmentNote()
                titleBar!!.rightImageButton.visibility = View.GONE
            }else{
                titleBar!!.centerTextView.text = it.getEquipmentNote()
                titleBar!!.rightImageButton.setOnClickListener {
                    showPopWindow()
                }
            }
        }
        setListen()
        // Light status-bar mode is applied 100 ms later, through a runnable posted on the title
        // bar.
        titleBar?.postDelayed({StatusBarUtils.setLightMode(window) }, 100)
        device?.let {
            // A key is used when it starts with the productId, not the other way round. If several
            // keys match, the last one in iteration order sets the image. The FIV and TDQ branches
            // below override it.
            for (key in PLUG_DETAIL.keys){
                if (key.startsWith(it.productId)){
                    findViewById<ImageView>(R.id.iv_ir_tip).setBackgroundResource(PLUG_DETAIL[key]!!)
                }
            }
            // FIV products show the LED-mode row and hide mute. No FIV id matches the mute
            // prefixes checked below, so mute stays hidden.
            if (it.productId.startsWith("FIV")) {
                findViewById<LinearLayout>(R.id.llMode).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llMute).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_ir_tip).setBackgroundResource(R.drawable.selector_plug_fiv)
            } else if (it.productId.startsWith("TDQ")) {
                findViewById<ImageView>(R.id.iv_ir_tip).setBackgroundResource(R.drawable.selector_tdq_ic)
            }


            // Only products whose lowercased id starts with one of these seven prefixes show the
            // charge-protect row. setCountView checks the same prefixes on its own to decide
            // whether to refresh it.
            if (!(it.productId.lowercase(Locale.getDefault()).startsWith("zcz001") || it.productId.lowercase(
                    Locale.getDefault()
                ).startsWith("zcq001") ||
                        it.productId.lowercase(Locale.getDefault()).startsWith("xcz001") || it.productId.lowercase(
                    Locale.getDefault()
                ).startsWith("bcz001")
                        || it.productId.lowercase(Locale.getDefault())
                    .startsWith("xcz002") ||
                        it.productId.lowercase(Locale.getDefault())
                    .startsWith("zcz002") ||
                        it.productId.lowercase(Locale.getDefault())
                    .startsWith("zcz003")
                        )
            ) {
                findViewById<LinearLayout>(R.id.llChargeProtect).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llChargeProtect).visibility = View.VISIBLE
            }
            // The mute row is shown for six lowercase prefixes, compared case-insensitively. For
            // example, "HPS005X" becomes "hps005x" and matches.
            if (it.productId.lowercase(Locale.getDefault()).startsWith("zcz002") ||
                it.productId.lowercase(Locale.getDefault()).startsWith("zcz003") ||
                it.productId.lowercase(
                    Locale.getDefault()
                ).startsWith("zcz005")||
                it.productId.lowercase(Locale.getDefault())
                    .startsWith("hps002") ||
                it.productId.lowercase(Locale.getDefault())
                    .startsWith("hps003") ||
                it.productId.lowercase(Locale.getDefault())
                    .startsWith("hps005")
            ) {
                findViewById<LinearLayout>(R.id.llMute).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.llMute).visibility = View.GONE
            }
            // Unlike the prefix checks above, this is an exact, case-sensitive match. For example,
            // "ZCZ004" does not match "zcz004" and falls into else. The first two branches and
            // else hide power and gas alike; the third keeps power and hides gas.
            when (it.productId) {
                "FIV001","BCZ006","XCZ004","XCZ006","TDQ001"->{
                    findViewById<LinearLayout>(R.id.llPower).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llGas).visibility = View.GONE
                    findViewById<TextView>(R.id.tvGasTip).visibility = View.GONE
                }
                "zcz004"
                ->{
                    findViewById<LinearLayout>(R.id.llPower).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llGas).visibility = View.GONE
                    findViewById<TextView>(R.id.tvGasTip).visibility = View.GONE
                }
                "zcz001","XPS001","BPS001","BCZ001","zcq001"
                ,"XCZ001","XCZ002","zcz006",
                "HPS001","HPS004","HPS006"
                ->{
                    findViewById<LinearLayout>(R.id.llGas).visibility = View.GONE
                    findViewById<TextView>(R.id.tvGasTip).visibility = View.GONE
                }
                "zcz002","zcz003","zcz005",
                "HPS002","HPS003","HPS005" -> {
                    findViewById<LinearLayout>(R.id.llGas).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvGasTip).visibility = View.VISIBLE
                    // zcz002/HPS002 get the carbon-monoxide label and zcz003/HPS003 the second gas
                    // label. zcz005 and HPS005 fall to formaldehyde.
                    when {
                        it.productId.lowercase(Locale.getDefault())
                            .startsWith("zcz002") ||
                                it.productId.lowercase(Locale.getDefault())
                                    .startsWith("hps002")
                        -> findViewById<TextView>(R.id.tvGasName).text = getString(R.string.carbo_monoxide)
                        it.productId.lowercase(Locale.getDefault())
                            .startsWith("zcz003") ||
                                it.productId.lowercase(Locale.getDefault())
                                    .startsWith("hps003")
                        -> findViewById<TextView>(R.id.tvGasName).text = getString(R.string.fir_gas)
                        else -> findViewById<TextView>(R.id.tvGasName).text = getString(R.string.formaldehyde)
                    }
                }
                else -> {
                    findViewById<LinearLayout>(R.id.llPower).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llGas).visibility = View.GONE
                    findViewById<TextView>(R.id.tvGasTip).visibility = View.GONE
                }
            }
        }
        // Fills both value fields with zeros until pushes or the power request replace them.
        setGasTxt( "0%")
        setTodayPowerTxt("0")


        findViewById<LinearLayout>(R.id.llGas).setOnClickListener {
            openActivity(GasWarmActivity3::class.java)
        }

        device?.apply {
            // Posts the device's D1 topic with a true flag. onDestroy posts the same topic with ""
            // and true.
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", productId, equipmentId), true))
        }
        // 获取当前状态的值
        device?.equipmentId?.let {
            // Loads the charge-protect state from the server, then sends a WY+SWITCH=Station
            // command on the C1 topic.
            getProtect(it)
            EventBus.getDefault().post(MqttBean("/${device!!.productId}/${device!!.equipmentId}/C1/", "WY+SWITCH=Station"))
        }
        // Passing false means only the online check runs: no isOn reset and no failure toast
        // unless the server code is not 200.
        getDeviceStatus(false)
    }

    /**
     * Asks the server whether the device is on the network. data is a Boolean: false sets
     * equipmentState to "1" and opens the offline dialog, true sets it to "2". With operate set
     * (the timeout path), isOn is also forced to "0" and a failure toast is shown. Reposting the
     * device as sticky also reaches this activity's device() subscriber, which turns the switch
     * views off. Parse errors are caught and ignored.
     */
    private fun getDeviceStatus(operate:Boolean) {
        device?.apply {
            OkGo.get<String>("https://api.smarthome.example/api/home/rg/getDeviceNetStatus")
                .params("equipmentId", this.equipmentId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "onSuccess: " + response?.body())
                        try {
                            val deviceStatusWrapper = Gson().fromJson(response?.body(), DeviceStatusWrapper::class.java)
                            deviceStatusWrapper?.run {
                                if (code==200) {
                                    this.data?.run {
                                        if (!this) {
                                            device?.equipmentState = "1"
                                            PlugOfflineDialog.newInstance().show(supportFragmentManager,"")
                                        }else{
                                            device?.equipmentState = "2"
                                        }
                                        if (operate){
                                            device?.isOn = "0"
                                            ToastUtils.showShort("操作失败，请稍后重试")
                                        }
                                        EventBus.getDefault().postSticky(device)
                                    }
                                }else{
                                    ToastUtils.showShort("操作失败，请稍后重试")
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
        }
    }

    // 10086 refreshes the timer state, 10087 fires when a command got no reply in time
    private val handler = Handler {
        // The callback returns false, so the Handler's own handleMessage also runs after this one.
        // Exceptions from either branch are swallowed.
        try {
            if (it.what == 10086){
                getClockData()
            }else if (it.what == 10087){
                getDeviceStatus(true)
            }
        }catch (e:Exception){
        }
        false
    }

    /**
     * Only removes the pending 10087 timeout; a queued 10086 clock refresh is left in place.
     */
    private fun cancelTimeOut() {
        Log.d(TAG, "cancelTimeOut: ")
        handler.removeMessages(10087)
    }

    // Checks the device status if no reply arrives within 5 seconds
    private fun startTimeOut() {
        Log.d(TAG, "startTimeOut: ")
        // Removing first means repeated taps restart the 5-second window instead of queuing
        // several status checks.
        handler.removeMessages(10087)
        handler.sendEmptyMessageDelayed(10087, 5000)
    }

    /**
     * Gets message 807 from the today-power request with the raw response body in obj. It parses
     * the body, rounds sumAvg.sum half-up to two places and prints it with "0.00". For example,
     * 3.456 shows as "3.46". A body that is not a String or fails to parse is ignored.
     */
    private val powerToday = Handler{
        if (it.what == 807) try {
            val gson = Gson()
            val getResultBean = gson.fromJson(
                it.obj as String,
                PowerTodayBean::class.java
            )
            val sum = getResultBean.data.sumAvg.sum
            val rounded: Number = BigDecimal(sum).setScale(
                2,
                BigDecimal.ROUND_HALF_UP
            ).toDouble()
            val string = DecimalFormat("0.00").format(rounded)
            findViewById<TextView>(R.id.tv_use_power_two).text = string
        } catch (e: Exception) {
        }
        false
    }

    /**
     * Loads the timer and delay state for this device and user, then passes data to initClockView.
     * If the request or parsing fails, the views keep their previous state.
     */
    private fun getClockData() {
        device?.apply {
            OkGo.get<String>("https://api.smarthome.example/api/time/getTimingState")
                .params("productId", productId)
                .params("equipmentId", equipmentId)
                .params("userId", UserZone.getUserId(this@PlugNormalActivity))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            Log.d("wenTest", "onSuccess: ${response?.body()}")
                            val wrapper =
                                Gson().fromJson(response?.body(), PlugTimeWrapper::class.java)
                            initClockView(wrapper.data)
                        } catch (e: Exception) {
                        }
                    }
                })

        }
    }

    /**
     * llClock1 is selected when havaTime == 1. tvTiming then shows timeHint, or the no_set_up
     * string when the hint is empty or contains "no". Otherwise tvTiming is cleared and hidden.
     */
    private fun initClockView(clock: PlugTimeWrapper.PlugTime?) {
        findViewById<LinearLayout>(R.id.llClock1).isSelected = (clock?.havaTime == 1)
        findViewById<TextView>(R.id.tvTiming).visibility =
            if (findViewById<LinearLayout>(R.id.llClock1).isSelected) {
                findViewById<TextView>(R.id.tvTiming).text =
                    if (clock == null || TextUtils.isEmpty(clock.timeHint)) {
                        Utils.getApp().getString(R.string.no_set_up)
                    } else {
                        if (clock.timeHint.contains("no")) {
                            Utils.getApp().getString(R.string.no_set_up)
                        } else clock.timeHint
                    }
                View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvTiming).text = ""
                View.GONE
            }

        val isOpen = clock?.havaDelay == 1

        if (isOpen) {
            // A null delayTime throws here. The caller in getClockData swallows that, and the view
            // then stays as it was.
            if (clock?.delayTime!!>0) {
                // If reading a property throws, the current device time is used instead.
                val delayCreateTime = try {
                    clock.delayCreateTime
                } catch (e: Exception) {
                    System.currentTimeMillis()
                }
                val serverTime = try {
                    clock.serverTime
                } catch (e: Exception) {
                    System.currentTimeMillis()
                }
                // The remaining time is measured against serverTime, not the phone clock. For
                // example, delayCreateTime 1,000,000, a getHHmmMs result of 1,800,000 and
                // serverTime 2,000,000 give 800,000 ms left.
                val target = delayCreateTime + DateUtil.getHHmmMs(clock.countDownTime)
                Log.d("wenTest", "onSuccess: ${DateUtil.covert(target, "yyyy-MM-dd HH:mm:ss")}")
                val leftTime: Long = target - serverTime
                // A delay already past its target is treated as having no delay: llClock2 is
                // cleared, the timer is stopped, the draft is reset and the row is hidden.
                if (leftTime <= 0) {
                    findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                    timer?.cancel()
                    timming = null
                    findViewById<LinearLayout>(R.id.llCountTime).visibility =
                        View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.llClock2).isSelected = true
                    findViewById<LinearLayout>(R.id.llCountTime).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.tvCountTip).text =
                        if (clock.delayExecuteSwitch == 1) "倒计时开" else "倒计时关"
                    timer?.cancel()
                    // Ticks every 1000 ms and formats the remaining milliseconds with
                    // DateUtil.formatTime. On finish, only the views are cleared; timming is not
                    // reset.
                    timer = object : CountDownTimer(leftTime, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            val format: CharSequence = DateUtil.formatTime(millisUntilFinished)
                            findViewById<TextView>(R.id.tvCountTime).text = format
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
                timer?.cancel()
                timming = null
                findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                findViewById<LinearLayout>(R.id.llCountTime).visibility =
                    View.GONE
            }
        } else {
            timer?.cancel()
            timming = null
            findViewById<LinearLayout>(R.id.llClock2).isSelected = false
            findViewById<LinearLayout>(R.id.llCountTime).visibility = View.GONE
        }
        print("这是啥$clock")
    }

    private fun showPopWindow() {
        titleBar?.let {
            // Passes the title bar as anchor together with the device. device!! throws if no
            // Device has arrived yet.
            UserZone.showWifiPopNew(it,device!!,this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Without a device there is nothing to load. Both the clock refresh and the title reload
        // depend on its ids.
        if(device == null) return
        handler.removeMessages(10086)
        // The removal keeps at most one 10086 pending; sending it now runs getClockData on the
        // next loop pass. onPause removes it again.
        handler.sendEmptyMessage(10086)

        loadDeviceInfo()
    }

    /**
     * Replaces the title with the server's equipmentNote, so a rename made elsewhere appears after
     * resume. Parse failures leave the title unchanged.
     */
    private fun loadDeviceInfo() {
        OkGo.get<String>("https://api.smarthome.example/api/home/dc/loadProduct")
            .params("userId", UserZone.getUserId(this))
            .params("equipmentId", device?.equipmentId)
            .params("productId", device?.productId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess: " + response?.body())
                    try {
                        val addProductBean = Gson().fromJson(response?.body(), AddProductBean::class.java)
                        titleBar?.centerTextView?.let {
                            it.text = addProductBean.data.equipmentNote
                        }
                    } catch (e: Exception) {
                    }
                }
            })
    }

    /**
     * Sets both chargeState and lastChargeState from the server status. A later updateStatus then
     * does not echo the same value back.
     */
    private fun getProtect(equipmentId: String) {
        OkGo.get<String>("https://api.smarthome.example/api/home/ft/getByAppliance")
            .params("equipmentId", equipmentId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val elec = Gson().fromJson(response?.body(), ElectricityGetResultBean::class.java)
                        protectStatus = elec.data
                        if (protectStatus != null) {
                            val status = protectStatus!!.status
                            chargeState = status.toString()
                            lastChargeState = status.toString()
                        }
                        // Passing -1 refreshes only which row is selected. Counts of 0 or below
                        // hide both counter texts.
                        setCountView(-1)
                    } catch (e: Exception) {
                    }
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                }
            })
    }

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
        // Like the other device controls below, this handler checks isDeviceOnline first and stops
        // with a toast if the device is offline.
        findViewById<LinearLayout>(R.id.llClock1).setOnClickListener {
                if (!isDeviceOnline()){
                    ToastUtils.showShort(getString(R.string.device_offline))
                    return@setOnClickListener
                }
            openActivity(PlugAddTime1Activity::class.java)
        }
        findViewById<LinearLayout>(R.id.llClock2).setOnClickListener {
                if (!isDeviceOnline()){
                    ToastUtils.showShort(getString(R.string.device_offline))
                    return@setOnClickListener
                }
            showTime2Check()
        }

        findViewById<RelativeLayout>(R.id.llSwitch).setOnClickListener {
            // The click sound plays before the offline check, so it also plays when the command is
            // refused.
            SoundPoolUtil.getInstance(this).play(1)
                if (!isDeviceOnline()){
                    ToastUtils.showShort(getString(R.string.device_offline))
                    return@setOnClickListener
                }
            MyUtils.setWaiteAni(findViewById<TextView>(R.id.tvSwitchIcon), findViewById<RelativeLayout>(R.id.llSwitch))
            // The views flip before any reply arrives. A PlugInfo or PlugInfoNew push later sets
            // them to the real relay state, and the timeout path turns them off.
            findViewById<TextView>(R.id.tvSwitch).isSelected = !findViewById<TextView>(R.id.tvSwitch).isSelected
            findViewById<TextView>(R.id.tvSwitchIcon).isSelected = !findViewById<TextView>(R.id.tvSwitchIcon).isSelected
            findViewById<ImageView>(R.id.iv_ir_tip).isSelected = findViewById<TextView>(R.id.tvSwitchIcon).isSelected
            val switchValue = if (!findViewById<TextView>(R.id.tvSwitch).isSelected) {
                findViewById<TextView>(R.id.tvSwitch).text = getString(R.string.off)
                "0"
            } else {
                findViewById<TextView>(R.id.tvSwitch).text = getString(R.string.on)
                "1"
            }

            // A switch change can enable or disable the charge and protect rows, since
            // setCountView deselects both while the switch is off.
            setCountView(-1)
            EventBus.getDefault()
                .post(MqttBean("/${device!!.productId}/${device!!.equipmentId}/C1/", String.format("WY+SWITCH=%s", switchValue)))
            startTimeOut()
        }
        findViewById<LinearLayout>(R.id.llCharge).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
                if (!isDeviceOnline()){
                    ToastUtils.showShort(getString(R.string.device_offline))
                    return@setOnClickListener
                }
            // Charging can only be toggled while the switch view is on.
            if (!findViewById<TextView>(R.id.tvSwitch).isSelected) {
                ToastUtils.showShort("请先打开开关")
                return@setOnClickListener
            }
            findViewById<LinearLayout>(R.id.llCharge).isSelected = !findViewById<LinearLayout>(R.id.llCharge).isSelected
            chargeState = if (!findViewById<LinearLayout>(R.id.llCharge).isSelected) "0" else "1"
            // Selecting gives WY+ADC=CHARGE:{"CHARGE_state":1,"power_refer":2,"charge_time":5},
            // and deselecting gives the same with 0. The other two values are fixed.
            EventBus.getDefault().post(MqttBean("/${device!!.productId}/${device!!.equipmentId}/C1/",
                String.format("WY+ADC=CHARGE:{\"CHARGE_state\":%s,\"power_refer\":%s,\"charge_time\":%s}",
                    chargeState, "2", "5")))
            // Tells the server about the new state when it differs from lastChargeState. The
            // timeout still checks that the device itself answered.
            updateStatus()
            setCountView(-1)
            startTimeOut()
        }
        findViewById<TextView>(R.id.tvBatTip).setOnClickListener {
            // Any open tip is dismissed first, so only one popup is shown at a time.
            if (batTip != null) batTip!!.dissmiss()
            val contentView: View = LayoutInflater.from(this).inflate(R.layout.pop_bat_tip, null, false)
            // The popup is 164 by 65 dp. It is shown 15 dp to the left of the tip and 95 dp
            // upward, with TOP gravity.
            batTip = CustomPopWindow.PopupWindowBuilder(this).setOutsideTouchable(true)
                .size(AutoSizeUtils.dp2px(this, 164F), AutoSizeUtils.dp2px(this, 65F)).setView(contentView).create()
            batTip?.showAsDropDown(findViewById<TextView>(R.id.tvBatTip), AutoSizeUtils.dp2px(this, -15F),
                -AutoSizeUtils.dp2px(this, 95F), Gravity.TOP)
        }
        findViewById<LinearLayout>(R.id.llProtect).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
                if (!isDeviceOnline()){
                    ToastUtils.showShort(getString(R.string.device_offline))
                    return@setOnClickListener
                }
            // The protect settings screen also needs the switch on. It gets the current
            // chargeState as an extra; no command is sent from here.
            if (!findViewById<TextView>(R.id.tvSwitch).isSelected) {
                ToastUtils.showShort("请先打开开关")
                return@setOnClickListener
            }
            val intent = Intent(this, PowerBatSetActivity::class.java)
            intent.putExtra("chargeState",chargeState)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.llPowerHis).setOnClickListener {
            // Leaves the current device as the sticky Device event before opening the history
            // screen.
            EventBus.getDefault().postSticky(device)
            openActivity(BatHisActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.llMute).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
                if (!isDeviceOnline()){
                    ToastUtils.showShort(getString(R.string.device_offline))
                    return@setOnClickListener
                }
            // Only the exact lowercase id "zcz001" is refused here; other ids continue.
            if (device?.productId == "zcz001"){
                ToastUtils.showShort(getString(R.string.no_mute))
                return@setOnClickListener
            }
            findViewById<LinearLayout>(R.id.llMute).isSelected = !findViewById<LinearLayout>(R.id.llMute).isSelected
            var hummerState = 0
            // Selected means WY+BEEP=ON and hummerState 1; deselected means OFF and 0.
            val mute = if (findViewById<LinearLayout>(R.id.llMute).isSelected) {
                hummerState = 1
                "ON"
            } else {
                hummerState = 0
                "OFF"
            }
            EventBus.getDefault().post(MqttBean("/${device!!.productId}/${device!!.equipmentId}/C1/", String.format("WY+BEEP=%s", mute)))
            startTimeOut()
            // The server copy of the hummer state is updated at once, without waiting for the
            // device to confirm the beep command.
            device?.let {
                val updateHummerStateBean = UpdateHummerStateBean()
                updateHummerStateBean.equipmentId = it.equipmentId
                updateHummerStateBean.hummerState = hummerState
                OkGo.post<String>("https://api.smarthome.example/api/home/ft/updateHummerState")
                    .params("data", Gson().toJson(updateHummerStateBean))
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            Log.e("TAG", "" + response?.body())
                        }

                        override fun onError(response: Response<String>?) {
                            super.onError(response)
                        }
                    })
            }
        }
        // Today's power is requested once, when listeners are set up in onCreate. The body goes to
        // powerToday as message 807 for parsing and display.
        device?.let {
            OkGo.get<String>("https://api.smarthome.example/api/home/pw/getPowerCountByToday")
                .params("equipmentId",it.equipmentId)
                .execute(object:StringCallback(){
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "onSuccess: "+response?.body() )
                        val msg = Message()
                        msg.what = 807
                        msg.obj = response?.body()
                        powerToday.sendMessage(msg)
                    }
                })
        }
        findViewById<LinearLayout>(R.id.llMode).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
                if (!isDeviceOnline()){
                    ToastUtils.showShort(getString(R.string.device_offline))
                    return@setOnClickListener
                }
            // The LED mode toggles at once and is sent as WY+LEDMODE=1 or 0. No timeout is armed
            // here; a SwitchModeInfo push sets the row from the device's reply.
            findViewById<LinearLayout>(R.id.llMode).isSelected = !findViewById<LinearLayout>(R.id.llMode).isSelected
            val mode = if (findViewById<LinearLayout>(R.id.llMode).isSelected) {
                "1"
            } else {
                "0"
            }
            EventBus.getDefault().post(MqttBean("/${device!!.productId}/${device!!.equipmentId}/C1/", String.format("WY+LEDMODE=%s", mode)))
        }
    }

    /**
     * lastChargeState is updated before the request, so a failed PUT is not retried for the same
     * value. For example, with last "0" and new "1" it sends status=1; a second call with "1"
     * returns early. chargeState.toInt() throws for non-numeric text.
     */
    private fun updateStatus() {
        if (lastChargeState == chargeState) return
        lastChargeState = chargeState
        OkGo.put<String>("https://api.smarthome.example/api/home/ft/updateApplianceStatus")
            .params("equipmentId", device?.equipmentId)
            .params("status", chargeState.toInt())
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    LogUtils.d("更新状态成功$chargeState")
                }
            })
    }

    private fun initTimePicker() {
        val selectedDate = Calendar.getInstance()
        selectedDate[Calendar.MINUTE] = 0
        selectedDate[Calendar.HOUR_OF_DAY] = 0
        try {
            if (timming != null) {
                val countDownTime = timming!!.countDownTime
                val split: List<String> = countDownTime.split(":".toRegex())
                selectedDate[Calendar.MINUTE] = split[1].toInt()
                selectedDate[Calendar.HOUR_OF_DAY] = split[0].toInt()
                switchStatus = timming!!.executeSwitch
            } else {
                timming = Timming()
            }
        } catch (e: Exception) {
        }
        pvTime = TimePickerBuilder(this@PlugNormalActivity) { date, v ->
            val covert = DateUtil.covert(date.time, "HH:mm")

            if (!TextUtils.equals(covert, "00:00")) {
                postTiming(covert)
                Log.e("TAG", "时间选择器:$covert")
            }
        }
            .setLayoutRes(R.layout.pickerview_mindor_time_old_ir) { v ->
                val btnCancel = v.findViewById<Button>(R.id.btnCancel)
                val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
                val tvTask = v.findViewById<TextView>(R.id.tvTask)
                val llTask = v.findViewById<LinearLayout>(R.id.llTask)
                if (switchStatus == 0) tvTask.text = "关闭插座" else tvTask.text = "开启插座"
                if (timming != null) btnCancel.text = "关闭倒计时"
                btnCancel.setOnClickListener {
                    if (TextUtils.equals("关闭倒计时", btnCancel.text.toString())) {
                        deleteTimming()
                    }
                    pvTime?.dismiss()
                }
                btnSubmit.setOnClickListener {
                    pvTime?.returnData()
                    pvTime?.dismiss()
                }
                llTask.setOnClickListener {
                    val commonChecks: MutableList<CommonCheck> = ArrayList()
                    val commonCheck = CommonCheck()
                    commonCheck.name="开启插座"
                    commonCheck.isCheck = switchStatus == 1
                    commonCheck.value = 1

                    val commonCheck2 = CommonCheck()
                    commonCheck2.name="关闭插座"
                    commonCheck2.isCheck = switchStatus == 0
                    commonCheck2.value = 0
                    commonChecks.add(commonCheck)
                    commonChecks.add(commonCheck2)
                    SelectOldCommonDialog.newInstance().setTitle("设置任务动作")
                        .setNeedBnt(false)
                        .setMultiMode(false)
                        .setSourceData(commonChecks)
                        .setListen {
                            for (check in commonChecks) {
                                if (check.isCheck) {
                                    switchStatus = check.value as Int
                                    tvTask.text = check.name
                                }
                            }
                        }.show(supportFragmentManager, "")
                }
            }.setType(booleanArrayOf(false, false, false, true, true, false))
            .setLabel("", "月", "日", "时", "分", "秒").isCenterLabel(false) // 是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .setTitleColor(Color.parseColor("#333333")).setSubmitColor(Color.parseColor("#FF3B30"))
            .setCancelColor(Color.parseColor("#777777")).setTitleBgColor(Color.TRANSPARENT)
            .setTextColorCenter(Color.parseColor("#0091FF")).setBgColor(Color.TRANSPARENT).setSubCalSize(16).setContentTextSize(20)
            .setLabelTextSize(2).setTitleSize(20) //标题文字大小
            .setSubmitText("确定").setCancelText("取消").setDate(selectedDate).setDividerColor(Color.parseColor("#C8C8C8"))
            .setDividerType(WheelView.DividerType.FILL)
            .isCyclic(false).setLineSpacingMultiplier(2.5f).setTextXOffset(0, 0, 0, 0, 0, 0).setDecorView(null)
            .build()
        pvTime?.show()
    }


    /**
     * The picker starts at 00:00, or at the hours and minutes of timming.countDownTime when it is
     * set. The text is split on ":", so a value like "01:30" preselects 1 h 30 min.
     */
    private fun showTime2Check() {
        val selectedDate: Calendar = Calendar.getInstance()
        selectedDate[Calendar.HOUR_OF_DAY] = 0
        selectedDate[Calendar.MINUTE] = 0
        if (timming != null) {
            val countDownTime = if (!TextUtils.isEmpty(timming!!.countDownTime)) {
                timming!!.countDownTime.split(":")
            } else {
                null
            }
            if (countDownTime != null) {
                selectedDate[Calendar.HOUR_OF_DAY] = countDownTime[0].toInt()
            }
            if (countDownTime != null) {
                selectedDate[Calendar.MINUTE] = countDownTime[1].toInt()
            }
        }
        pvTimeStart = TimePickerBuilder(this@PlugNormalActivity) { date, v ->
            val covert = DateUtil.covert(date.time, "HH:mm")
            // Choosing 00:00 sends nothing; any other time is saved through postTiming.
            if (covert != "00:00") {
                postTiming(covert)
            }
        }.setLayoutRes(R.layout.pickerview_mindor_time, object : CustomListener {
            override fun customLayout(v: View) {
                println("click id ${v.id}")
                // The countdown action is the opposite of the current switch: a plug that is on
                // gets executeSwitch 0, and one that is off gets 1.
                if (timming == null) timming = Timming()
                if (findViewById<TextView>(R.id.tvSwitch).isSelected) {
                    if (timming != null) timming!!.executeSwitch = 0
                    v.findViewById<TextView>(R.id.tvTask).text = "倒计时关"
                } else {
                    if (timming != null) timming!!.executeSwitch = 1
                    v.findViewById<TextView>(R.id.tvTask).text = "倒计时开"
                }
                v.findViewById<Button>(R.id.btnSubmit).text = "保存"
                // The cancel button reads "关闭倒计时" only while llClock2 shows an active delay.
                if (!findViewById<LinearLayout>(R.id.llClock2).isSelected) {
                    v.findViewById<Button>(R.id.btnCancel).text = "取消"
                } else {
                    v.findViewById<Button>(R.id.btnCancel).text = "关闭倒计时"
                }
                // Cancel calls deleteTimming, whatever its label, and closes the picker at once.
                v.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                    deleteTimming()
                    pvTimeStart?.dismissImmediately()
                }
                v.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
                    pvTimeStart?.returnData()
                    pvTimeStart?.dismissImmediately()
                }
            }
        }).setType(booleanArrayOf(false, false, false, true, true, false))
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
        if (pvTimeStart != null) pvTimeStart!!.show()
    }

    /**
     * Deletes the countdown on the server with btn 1, then reloads the clock state so the delay
     * row and timer update.
     */
    private fun deleteTimming() {
        device?.let {
            OkGo.delete<String>("https://api.smarthome.example/api/home/cdc/deleteCountDown")
                .params("productId", it.productId)
                .params("equipmentId", it.equipmentId)
                .params("userId", UserZone.getUserId(this))
                .params("btn", 1)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("wenTest", "onSuccess: ${response?.body()}")
                        getClockData()
                    }
                })
        }
    }

    /**
     * Fills the draft with the chosen "HH:mm", the user, the device ids and btn 1, then posts it
     * as JSON. On success the clock state is reloaded one second later, from a runnable posted on
     * tvSwitch.
     */
    private fun postTiming(s: String) {
        if (timming != null) timming!!.countDownTime = s
        if (timming != null) timming!!.userId = UserZone.getUserId(this)
        device?.let {
            if (timming != null) timming!!.productId = it.productId
            if (timming != null) timming!!.equipmentId = it.equipmentId
            if (timming != null) timming!!.btn = 1
            OkGo.post<String>("https://api.smarthome.example/api/home/cdc/countDownOperation")
                .params("data", Gson().toJson(timming))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        findViewById<TextView>(R.id.tvSwitch).postDelayed({
                            getClockData()
                        }, 1000)
                    }
                })
        }
    }

    /**
     * Sets the device and updates the switch views from isOn == "1". It also runs when this
     * activity reposts the device, which is how the timeout path turns the switch off.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        titleBar?.centerTextView?.let {
            it.text = device.getEquipmentNote()
        }
        println("plugdevice$device")
        findViewById<TextView>(R.id.tvSwitch).isSelected = device.getIsOn() == "1"
        findViewById<TextView>(R.id.tvSwitchIcon).isSelected = findViewById<TextView>(R.id.tvSwitch).isSelected
        findViewById<ImageView>(R.id.iv_ir_tip).isSelected = findViewById<TextView>(R.id.tvSwitch).isSelected
        findViewById<TextView>(R.id.tvSwitch).text = if (findViewById<TextView>(R.id.tvSwitch).isSelected)
            getString(R.string.on) else getString(R.string.off)
    }

    @Subscribe
    fun updateChargeState(update: UpdateCharge) {
        // Events for other devices are ignored. chargeState!! throws if the event has no state.
        if (update.equipmentId != device?.equipmentId) return
        chargeState = update.chargeState!!
        cancelTimeOut()
        setCountView(-1)
    }

    @Subscribe
    fun getProtectStatus(pro: ProtectRec) {
        if (pro.equipmentId != device?.equipmentId) return
        // A protect report from the device counts as a reply. It is sent on to the server when it
        // differs from lastChargeState.
        chargeState = pro.state.toString()

        LogUtils.d("更新状态$chargeState")
        cancelTimeOut()
        updateStatus()
        setCountView(-1)
    }

    @Subscribe
    fun getPushMsg(chargeInfo: ChargeInfo) {
        if (chargeInfo.equipmentId != device?.equipmentId) return
        // Stores the whole push, then applies its chargeState and syncs it through updateStatus.
        this.chargeInfo = chargeInfo
        cancelTimeOut()
        chargeState = chargeInfo.chargeState!!
        updateStatus()
        setCountView(-1)
    }

    /**
     * Full state push: sets the switch, mute and LED views and chargeState. It marks the device
     * online ("2"), stores isOn, reposts the device as sticky and reports the switch state through
     * UpBaiduUtils.
     */
    @Subscribe
    fun getPushMsg(plugInfo: PlugInfoNew) {
        if (plugInfo.equipmentId != device?.equipmentId) return
        cancelTimeOut()
        chargeState = plugInfo.CHARGE.toString()
        findViewById<TextView>(R.id.tvSwitch).isSelected = plugInfo.SWITCH == 1
        findViewById<TextView>(R.id.tvSwitchIcon).isSelected = findViewById<TextView>(R.id.tvSwitch).isSelected
        findViewById<ImageView>(R.id.iv_ir_tip).isSelected = findViewById<TextView>(R.id.tvSwitch).isSelected
        findViewById<LinearLayout>(R.id.llMute).isSelected = plugInfo.BEEP == 1
        findViewById<LinearLayout>(R.id.llMode).isSelected = plugInfo.LED == 1
        findViewById<TextView>(R.id.tvSwitch).text = if (findViewById<TextView>(R.id.tvSwitch).isSelected)
            getString(R.string.on) else getString(R.string.off)
        setCountView(-1)
        updateStatus()
        device?.equipmentState = "2"
        device?.isOn = if (findViewById<TextView>(R.id.tvSwitch).isSelected) "1" else "0"
        EventBus.getDefault().postSticky(device)
        UpBaiduUtils.postSwitch(device!!.equipmentId,findViewById<TextView>(R.id.tvSwitch).isSelected)
    }

    @Subscribe
    fun getPushMsg(plugInfo: PlugInfo) {
        try {
            pushMsg = plugInfo
            if (plugInfo.equipmentId != device?.equipmentId || plugInfo.productId != device?.productId) return
            cancelTimeOut()
            isOnline = true
            findViewById<TextView>(R.id.tvSwitchIcon).isSelected = isDeviceOnline() && pushMsg!!.relay_state == 1
            findViewById<TextView>(R.id.tvSwitch).isSelected = isDeviceOnline() && pushMsg!!.relay_state == 1
            findViewById<ImageView>(R.id.iv_ir_tip).isSelected = findViewById<TextView>(R.id.tvSwitch).isSelected
            findViewById<TextView>(R.id.tvSwitch).text = if (isDeviceOnline() && pushMsg!!.relay_state == 1) getString(R.string.on) else
                getString(R.string.off)
            UpBaiduUtils.postSwitch(device!!.equipmentId,findViewById<TextView>(R.id.tvSwitch).isSelected)
            // Exact, case-sensitive ids choose what is displayed. Gas products show their reading
            // with a "%" suffix: co_data, smoke or ZE08B_CH20. Ids in no branch get no power or
            // gas update.
            when (device?.productId) {
                "TDQ001","XPS001","zcq001","BCZ001","BPS001","FIV001"
                ,"XCZ001","XCZ002","zcz001","zcz004","zcz006"
                ,"HPS001","HPS004","HPS006"-> {
                    setPowerTxt(plugInfo.power)
                    findViewById<LinearLayout>(R.id.llGas).visibility = View.GONE
                    findViewById<TextView>(R.id.tvGasTip).visibility = View.GONE
                }
                "zcz002","HPS002" -> {
                    val format = "${plugInfo.co_data}%"
                    setPowerTxt(plugInfo.power)
                    setGasTxt( format)
                    findViewById<LinearLayout>(R.id.llGas).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvGasTip).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvGasName).text = getString(R.string.carbo_monoxide)
                }
                "zcz003","HPS003" -> {
                    val format = "${plugInfo.smoke}%"
                    Log.d("wenTest", "getPushMsg: $format")
                    setPowerTxt(plugInfo.power)
                    setGasTxt(format)
                    findViewById<LinearLayout>(R.id.llGas).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvGasTip).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvGasName).text = getString(R.string.fir_gas)
                }
                "zcz005","HPS005" ->{
                    val format = "${plugInfo.ZE08B_CH20}%"
                    setPowerTxt(plugInfo.power)
                    setGasTxt(format)
                    findViewById<LinearLayout>(R.id.llGas).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvGasTip).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvGasName).text = getString(R.string.formaldehyde)
                }
            }
            // The counter from the push is passed on, so charge or protect time is shown when it
            // is above zero.
            setCountView(plugInfo.charge_counter)
        } catch (e: Exception) {
        }
    }

    /**
     * The last character, taken as the unit, is grey and small (sp_12); the rest is black and
     * sp_24. For example, "0%" gives a large "0" and a small "%". An empty string makes the
     * indexes negative, and the exception is swallowed.
     */
    private fun setGasTxt(tips: String) {
        try {
            val msgStyle = SpannableString(tips)
            msgStyle.setSpan(
                ForegroundColorSpan(Color.parseColor("#000000")), 0, tips.length - 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            msgStyle.setSpan(
                ForegroundColorSpan(Color.parseColor("#7F7F7F")), tips.length - 1, tips.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            msgStyle.setSpan(
                AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.sp_24)), 0, tips.length - 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            msgStyle.setSpan(
                AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.sp_12)), tips.length - 1,
                tips.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.tv_gas_value).text = msgStyle
        } catch (e: Exception) {
        }
    }

    /**
     * Formats the number with at most three decimals and appends the unit character, which gets
     * the small grey style. For example, "2.5" becomes "2.5度". Text that is not a number throws,
     * and the field is left unchanged.
     */
    private fun setTodayPowerTxt(power: String) {
        try {
            val format = DecimalFormat("##.###")
            val s = "${format.format(power.toFloat())}度"
            val msgStyle = SpannableString(s)
            msgStyle.setSpan(
                ForegroundColorSpan(Color.parseColor("#000000")), 0, s.length - 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            msgStyle.setSpan(
                ForegroundColorSpan(Color.parseColor("#7F7F7F")), s.length - 1, s.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            msgStyle.setSpan(
                AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.sp_24)), 0, s.length - 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            msgStyle.setSpan(
                AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.sp_12)), s.length - 1,
                s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.tv_use_power).text = msgStyle
        } catch (e: Exception) {
        }
    }


    /**
     * The power is shown only while the switch icon is selected; otherwise "0.00" is shown. For
     * example, 15 gives "15.00". A null power leaves the text as it was.
     */
    private fun setPowerTxt(power: Int? = 0) {
        if (findViewById<TextView>(R.id.tvSwitchIcon).isSelected) {
            power?.let {
                val number2: Number = BigDecimal(it).setScale(
                    2,
                    BigDecimal.ROUND_HALF_UP
                ).toDouble()
                val string = DecimalFormat("0.00").format(number2)
                findViewById<TextView>(R.id.tv_current_power_two).text = string
            }
        } else {
            findViewById<TextView>(R.id.tv_current_power_two).text = "0.00"
        }

    }

    private fun isDeviceOnline(): Boolean {
        return device!!.isOnline
    }

    override fun onPause() {
        super.onPause()
        // Stops the clock refresh while the screen is hidden. onResume schedules it again.
        handler.removeMessages(10086)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending messages and the timer before posting the stop events, so nothing fires
        // after teardown. Unregistering comes last, after the D1 topic post with "" and true.
        cancelTimeOut()
        timer?.cancel()
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().post(StopService(true))
        device?.apply {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", productId, equipmentId), "", true))
        }
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true)
    fun getPushMsg(info: BeepInfo) {
        cancelTimeOut()
        // The mute row follows chargeState == "1" from the beep event; no device id is compared.
        findViewById<LinearLayout>(R.id.llMute).isSelected = info.chargeState == "1"
    }

    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: SwitchModeInfo) {
        if (plugInfo.equipmentId != device?.equipmentId || plugInfo.productId != device?.productId) return
        isOnline = true
        // Requires both ids to match. The LED-mode row is selected only when the device is online
        // and status is 1.
        findViewById<LinearLayout>(R.id.llMode).isSelected = isDeviceOnline() && plugInfo.status==1
        cancelTimeOut()
    }

    /**
     * Devices outside the charge-protect prefixes return at once. With the switch off, both rows
     * are cleared; otherwise chargeState "1" selects charge and "2" selects protect. The selected
     * row's counter shows chargeCounter as mm:ss. Counts of 0 or below hide both counters, for
     * example the -1 passed on every state-only refresh.
     */
    private fun setCountView(chargeCounter: Int) {
        device?.run {
            if (!(productId.lowercase(Locale.getDefault()).startsWith("zcz001") ||
                        productId.lowercase(Locale.getDefault()).startsWith("zcq001") ||
                        productId.lowercase(Locale.getDefault())
                            .startsWith("xcz001") ||
                        productId.lowercase(Locale.getDefault())
                            .startsWith("bcz001")
                        || productId.lowercase(Locale.getDefault())
                    .startsWith("xcz002")
                        || productId.lowercase(Locale.getDefault())
                    .startsWith("zcz002") ||
                        productId.lowercase(Locale.getDefault())
                    .startsWith("zcz003"))
            ) {
                LogUtils.d("无充电保护家电保护设备无需刷新")
                return
            }


            LogUtils.d("充电保护状态$chargeState chargeCounter$chargeCounter")
            if (!findViewById<TextView>(R.id.tvSwitch).isSelected) {
                findViewById<LinearLayout>(R.id.llCharge).isSelected = false
                findViewById<LinearLayout>(R.id.llProtect).isSelected = false
            } else {
                findViewById<LinearLayout>(R.id.llCharge).isSelected = chargeState == "1"
                findViewById<LinearLayout>(R.id.llProtect).isSelected = chargeState == "2"
            }
            when {
                findViewById<LinearLayout>(R.id.llCharge).isSelected -> {
                    findViewById<TextView>(R.id.tvChargeCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvProtectCount).visibility = View.GONE
                    findViewById<TextView>(R.id.tvChargeCount).text = getFormatTime(chargeCounter)
                }
                findViewById<LinearLayout>(R.id.llProtect).isSelected -> {
                    findViewById<TextView>(R.id.tvChargeCount).visibility = View.GONE
                    findViewById<TextView>(R.id.tvProtectCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvProtectCount).text = getFormatTime(chargeCounter)
                }
                else -> {
                    findViewById<TextView>(R.id.tvChargeCount).visibility = View.GONE
                    findViewById<TextView>(R.id.tvProtectCount).visibility = View.GONE
                }
            }
            if (chargeCounter <= 0) {
                findViewById<TextView>(R.id.tvChargeCount).visibility = View.GONE
                findViewById<TextView>(R.id.tvProtectCount).visibility = View.GONE
            }
        }
    }

    /**
     * Splits seconds into minutes and seconds with two digits each. For example, 125 gives
     * "02:05". Minutes are not capped at 59, so 3725 gives "62:05".
     */
    private fun getFormatTime(timeSecond: Int): String {
        return String.format("%02d:%02d", timeSecond / 60, timeSecond % 60)
    }


}
