/*
 * Drives the control screen for a plug with one, two or three switch buttons, plus an LED mode
 * toggle and timer and countdown entry points. The Device arrives as a sticky EventBus event when
 * onCreate registers, and the button count derived from its productId picks the visible rows;
 * freshView then repaints names, rooms and on/off labels from the swtNOn flags. A tap flips its
 * row at once, sends an MQTT command wrapped in an MqttBean over EventBus and arms a 3 s timeout
 * on handler. A matching push subscriber cancels that timeout and records the real state, while an
 * expired timeout falls back to an HTTP reachability check. onResume subscribes to the device
 * topic, queries its state and starts getClockData, whose two HTTP calls feed the timer flags and
 * the per-button CountDownTimers, and onDestroy cancels those timers and pending messages before
 * unregistering.
 */
package com.welvetro.mindor.business.plug

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.contrarywind.view.WheelView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.PlugOfflineDialog
import com.welvetro.mindor.business.widget.SelectOldCommonDialog
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UpBaiduUtils
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AddProductBean
import com.welvetro.mindor.entity.ChargeInfo
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DeviceStatusWrapper
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.Switch1Info
import com.welvetro.mindor.entity.Switch2Info
import com.welvetro.mindor.entity.Switch3Info
import com.welvetro.mindor.entity.SwitchModeInfo
import com.welvetro.mindor.entity.SwitchStatus
import com.welvetro.mindor.entity.SwtPlugStatus
import com.welvetro.mindor.entity.TimmerWraper
import com.welvetro.mindor.entity.Timming
import com.welvetro.mindor.entity.UpdatePlugName
import com.welvetro.mindor.share.DeviceUpdateBean
import com.welvetro.mindor.share.DeviceUpdateDialogFragment
import com.welvetro.mindor.share.SwtStatusBean
import com.welvetro.mindor.share.TimeShareBean
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import com.braderio.utils.DateUtil
import com.braderio.utils.SpUtils
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.Serializable
import java.util.Calendar

/**
 * All state lives in fields shared by the click handlers, the HTTP callbacks and the EventBus
 * subscribers, and the views are re-read by id each time instead of being cached.
 */
class SwitchPlugActivity : BaseActivity() {
    /**
     * Each picker is held in a field so that the buttons in its custom layout can call returnData
     * and dismiss on the same instance; pvTime belongs to initTimePicker and pvTimeStart to
     * showTime2Check.
     */
    private var pvTime: TimePickerView? = null
    private var pvTimeStart: TimePickerView? = null

    private var titleBar: CommonTitleBar? = null
    private var viewModel: PlugVideModel? = null
    /**
     * The sticky subscriber device() sets this field. Most methods skip their work through
     * device?.let or an early return when it is null, but the click handlers, showPopWindow and
     * isDeviceOnline dereference it with !!.
     */
    var device: Device? = null
    /**
     * onCreate sets this from the product's button count, and any count other than 1 or 2 is
     * treated as 3. It is passed to the analytics call and to PlugTime1CheckActivity.
     */
    private var switchCount = 1             //开关个数
    /**
     * These flags hold the last known on state of each button. Clicks write them at once and
     * device pushes write them again with the real state, and they reach the screen only through
     * freshView.
     */
    private var swt1On = false      //开关状态
    private var swt2On = false      //开关状态
    private var swt3On = false      //开关状态

    /**
     * These are placeholder names that freshView replaces with the comma-separated entries of
     * device.butNames and device.equipmentRoom.
     */
    private var btn1Name = "开关1"
    private var btn2Name = "开关2"
    private var btn3Name = "开关3"
    private var room1Name = "客厅"
    private var room2Name = "客厅"
    private var room3Name = "客厅"
    /**
     * The sticky ChargeInfo subscriber stores the latest charge event here.
     */
    private var chargeInfo: ChargeInfo? = null
    /**
     * Each countdown returned by the server gets one running timer in this list. getClockData
     * cancels and clears the list before building new timers, and onDestroy cancels them, so no
     * stale timer keeps writing into the labels.
     */
    private val timmers: MutableList<CountDownTimer> = ArrayList()
    /**
     * This list is reused for the snapshots handed to PlugTimeCheckActivity and is cleared before
     * each fill, so repeated taps never append duplicate rows.
     */
    private val swtList: MutableList<SwtStatusBean> = ArrayList()

    /**
     * initClockView fills these from the getTimeState reply, and only the timeN flags decide
     * whether llClock1 shows as selected.
     */
    private var time1On = false
    private var time2On = false
    private var time3On = false
    /**
     * Any push for this device sets this flag to true. Nothing here sets it back to false, so
     * after the first push isDeviceOnline lets taps through for the rest of the activity's life.
     */
    private var isOnline = false
    private var delay1On: Boolean = false           //延时   默认关闭
    private var delay2On: Boolean = false           //延时   默认关闭
    private var delay3On: Boolean = false           //延时   默认关闭

    /**
     * This is the task action shown and chosen in initTimePicker: 1 opens the socket and 0 closes
     * it. It is copied from timming.executeSwitch or set from the task dialog.
     */
    var switchStatus = 1
    private val TAG = "TestPlug"

    /**
     * Asks the server whether the device is reachable. onCreate calls it with operate false on
     * opening, and the 10087 timeout calls it with operate true when a switch command got no push
     * reply within 3 s.
     */
    private fun getDeviceStatus(operate: Boolean) {
        device?.let {
            OkGo.get<String>("https://api.plugcloud.example/api/app/rg/getDeviceNetStatus")
                    .params("equipmentId", it.equipmentId)
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            Log.e("TAG", "onSuccess: ${response?.body()}")
                            try {
                                // The body is parsed inside the try block, so a null or malformed
                                // body throws and is swallowed without any toast.
                                val wrapper =
                                        Gson().fromJson(response?.body(), DeviceStatusWrapper::class.java)
                                if (wrapper.code == 200) {
                                    // A data value of false stores state "1" and opens the offline
                                    // dialog, while true stores "2". A null data value skips the
                                    // whole block, including the failure toast below.
                                    wrapper?.data?.let {
                                        if (!it) {
                                            device?.equipmentState = "1"
                                            PlugOfflineDialog.newInstance()
                                                    .show(supportFragmentManager, "")
                                        } else {
                                            device?.equipmentState = "2"
                                        }
                                        // On the timeout path the failure toast and isOn "0" apply
                                        // whether or not the server reports the device online,
                                        // because the command itself went unanswered.
                                        if (operate) {
                                            device?.isOn = "0"
                                            ToastUtils.showShort("操作失败，请稍后重试")
                                        }
                                        // postSticky replaces the stored Device event and is
                                        // delivered to this activity's own device() subscriber,
                                        // which repaints the title and rows, as well as to any
                                        // other subscriber.
                                        EventBus.getDefault().postSticky(device)
                                    }
                                } else {
                                    ToastUtils.showShort("操作失败，请稍后重试")
                                }
                            } catch (e: Exception) {

                            }
                        }

                    })
        }

    }

    /**
     * The Handler is created without an explicit Looper, so it binds to the looper of the thread
     * that builds the activity. Message 10086 is sent by onResume and fetches clock data; message
     * 10087 is armed by startTimeOut and fires the timeout check. Returning false hands the
     * message on to the Handler's own handleMessage.
     */
    private var handler = Handler(Handler.Callback {
        try {
            if (it.what == 10086) {
                getClockData()
            }else if (it.what==10087){
                getDeviceStatus(true)
            }
            } catch (e: Exception) {

        }
        false
    })
    /**
     * Message 501 carries the raw getTimeState body and leads to initClockView. Message 711
     * carries a firmware update JSON string. Bad JSON, or an obj that is not a String, throws and
     * is ignored.
     */
    private var timeHandler = Handler(Handler.Callback {
        try {
            if (it.what == 501) {
                var gson = Gson()
                var clock = gson.fromJson<TimeShareBean>(
                        it.obj as String,
                        TimeShareBean::class.java
                ).data
                initClockView(clock)
            } else if (it.what == 711) {
                var gson = Gson()
                var devUpBean=gson.fromJson<DeviceUpdateBean>(
                        it.obj as String,
                        DeviceUpdateBean::class.java
                )
                // Only a reply with code 200 and data.isStatus true prompts the user at all.
                if (devUpBean.code==200&&devUpBean.data.isStatus){
                    val fragment = DeviceUpdateDialogFragment()
                    // The key joins the equipment id and firmware version. For example, "E9" plus
                    // "2.1" gives "E92.1", so ignoring one version does not silence a later one.
                    // SpUtils defaults to true here, so a key that was never stored counts as not
                    // ignored.
                    val resFlag=devUpBean.data.entity.equipmentId+devUpBean.data.entity.productVersion
                    if(!SpUtils.getBoolean(this,resFlag,true)){
                        LogUtils.d("已忽略当前版本")
                        return@Callback false
                    }

                    val arg = Bundle()
                    arg.putString("Data01", devUpBean.data.hint)
                    fragment.arguments = arg
                    fragment.show(supportFragmentManager, "")
                    fragment.onSetClickDialogListener { data01, ignore ->
                        var version=devUpBean.data.entity

                        // On "ignore", store false under the key so this version is never
                        // prompted again.
                        if(ignore==true){
                            SpUtils.put(this,resFlag,false)
                            ToastUtils.showShort("已忽略当前版本,去设置页面可以修改")
                        }else{
                            // Both branches send the update request, and only a non-empty firmware
                            // URL adds the long toast warning that the device will be offline
                            // during the update.
                            if(!TextUtils.isEmpty(version.equipmentVersionFirmwareUrl)){
                                UpdateSocketUtil.instance.sendUpDateMsg(version,this)
                                ToastUtils.showLong("开始更新,此时更新期间设备会处于无网络连接状态,请耐心等待更新完成")
                            }else UpdateSocketUtil.instance.sendUpDateMsg(version,this)
                        }
                    }
                }

            }
        } catch (e: Exception) {
        }
        false
    })


    /**
     * Every push subscriber for this device calls this. It removes only message 10087 and leaves a
     * pending 10086 clock fetch untouched.
     */
    private fun cancelTimeOut() {
        Log.d(TAG, "cancelTimeOut: ")
        handler.removeMessages(10087)


    }

    /**
     * The pending timeout is removed first so that repeated taps restart the 3 s window instead of
     * stacking checks. For example, taps at 0 s and 2 s lead to one check at 5 s, unless a push
     * arrives first.
     */
    private fun startTimeOut() {
        Log.d(TAG, "startTimeOut: ")
        handler.removeMessages(10087)
        handler.sendEmptyMessageDelayed(10087, 3000L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_plug)
        // Registering delivers the stored sticky events to the matching subscribers right here, so
        // device is normally set before the next lines run. titleBar is still null at that moment,
        // so device() skips its repaint, and the device?.let block below does it instead.
        EventBus.getDefault().register(this)
        // Posts StopService(false) here, and onDestroy posts StopService(true) when the screen
        // goes away.
        EventBus.getDefault().post(StopService(false))

        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)
        titleBar = findViewById(R.id.titleBar)

        // For a device with share 1 the settings button is hidden. Otherwise the button opens the
        // network popup.
        device?.let {
            if (it.share == 1) {
                titleBar!!.centerTextView.text = it.equipmentNote
                titleBar!!.rightImageButton.visibility = View.GONE
            } else {
                titleBar!!.centerTextView.text = it.equipmentNote
                titleBar!!.rightImageButton.setOnClickListener {
                    showPopWindow()
                }

            }
            freshView()
        }


        // The layout depends on the button count. A single button keeps row 1 and hides tvLine1.
        // Two buttons hide row 3 and tvLine2 and give tvSwt2 a 63 dp left margin and no right
        // margin. Three buttons show every row and give tvSwt2 15 dp on each side.
        when (Device.getSwtBtnCount(device?.productId)) {
            1 -> {
                switchCount = 1
                findViewById<TextView>(R.id.tvSwt1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSwt2).visibility = View.GONE
                findViewById<TextView>(R.id.tvSwt3).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlSwt1).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt2).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlSwt3).visibility = View.GONE
                findViewById<TextView>(R.id.tvLine1).visibility = View.GONE
            }
            2 -> {
                findViewById<TextView>(R.id.tvSwt1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSwt2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSwt3).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlSwt1).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt2).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt3).visibility = View.GONE
                findViewById<TextView>(R.id.tvLine2).visibility = View.GONE
                val params = findViewById<TextView>(R.id.tvSwt2).getLayoutParams() as LinearLayout.LayoutParams
                params.leftMargin = AutoSizeUtils.dp2px(this, 63F)
                params.rightMargin = AutoSizeUtils.dp2px(this, 0F)
                findViewById<TextView>(R.id.tvSwt2).layoutParams = params
                switchCount = 2
            }
            else -> {
                findViewById<TextView>(R.id.tvSwt1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSwt2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSwt3).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt1).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt2).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt3).visibility = View.VISIBLE
                val params = findViewById<TextView>(R.id.tvSwt2).getLayoutParams() as LinearLayout.LayoutParams
                params.leftMargin = AutoSizeUtils.dp2px(this, 15F)
                params.rightMargin = AutoSizeUtils.dp2px(this, 15F)
                findViewById<TextView>(R.id.tvSwt2).layoutParams = params
                switchCount = 3
            }
        }
        setListen()
        // The status bar change is deferred 100 ms through the title bar's message queue.
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window)
        }, 100)
        // The reachability check runs with operate false, so opening the screen never shows the
        // operation-failed toast.
        getDeviceStatus(false)
    }

    /**
     * The popup needs a non-null device, and onCreate wires this method up only inside
     * device?.let.
     */
    private fun showPopWindow() {
        titleBar?.let {
            UserZone.showWifiPopNew(it, device!!, this)
        }
    }

    /**
     * Sends two independent requests whose completion order is not fixed. getTimeState reaches
     * initClockView through message 501 on timeHandler, and the countdown list rebuilds the
     * per-button countdown timers. It is called on resume, after any timer finishes and after a
     * countdown is saved or deleted.
     */
    fun getClockData() {
        device?.let {
            OkGo.get<String>("https://api.plugcloud.example/api/app/time/getTimeState")
                    .params("productId", it.productId)
                    .params("equipmentId", it.equipmentId)
                    .params("userId", UserZone.getUserId(this))
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            Log.d("wenTest", "onSuccess: ${response?.body()}")
                            val msg = Message()
                            msg.what = 501
                            msg.obj = response?.body()
                            timeHandler.sendMessage(msg)
                        }
                    })
            // timming is cleared before the countdown request so that, if the new list has no
            // entry for button 1, both pickers start from an empty Timming. The callback sets it
            // again when such an entry exists.
            timming = null
            OkGo.get<String>("https://api.plugcloud.example/api/app/cdc/getCountDown")
                    .params("productId", it.productId)
                    .params("equipmentId", it.equipmentId)
                    .params("isMore", 1)
                    .params("userId", UserZone.getUserId(this))
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            Log.d("wenTest", "onSuccess: ${response?.body()}")
                            var timmerWrapper = Gson().fromJson(
                                    response?.body(),
                                    TimmerWraper::class.java
                            )
                            // The screen is reset to having no countdown before the new list is
                            // applied. llClock2 is cleared, the large countdown is hidden, all
                            // running timers are cancelled and dropped, and freshView restores the
                            // tvSwitchN labels that the timer ticks had overwritten.
                            findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                            findViewById<LinearLayout>(R.id.llCountTime2).visibility = View.GONE
                            if (Device.getSwtBtnCount(device?.productId)==1){
                                findViewById<TextView>(R.id.tv_time_new_small).visibility = View.GONE
                            }
                            for (timer in timmers){
                                timer.cancel()
                            }
                            timmers.clear()
                            freshView()

                            if (timmerWrapper != null && timmerWrapper.data != null) {
                                // llClock2 is selected whenever the list is non-empty. If the list
                                // holds several entries for button 1, the last one ends up in
                                // timming.
                                findViewById<LinearLayout>(R.id.llClock2).isSelected = timmerWrapper.data.size > 0
                                for (countdown in timmerWrapper.data) {
                                    if (countdown.btn == 1) {
                                        this@SwitchPlugActivity.timming = countdown
                                    }
                                    initTimingClockView(countdown)                                }
                            }
                        }
                    })
        }


    }

    /**
     * Runs inside llCountTime2.post, so the view work happens on the UI thread after any pending
     * layout pass. A null timming does nothing.
     */
    private fun initTimingClockView(timming: Timming?) {
        findViewById<LinearLayout>(R.id.llCountTime2).post {
            if (timming != null) {
                var tvClockTip: TextView? = null
                var btnTV: TextView? = null
                var tvCountTip: TextView? = null

                // The target views depend on the entry. Button 1 on a single-button product uses
                // the large countdown area and its tip text. Button 1 on a multi-button product,
                // and buttons 2 and 3, use the matching tvSwitchN label. Any other btn value gets
                // no target views, but its timer still runs.
                if (timming.btn == 1) {
                    if (Device.getSwtBtnCount(device?.productId)==1){
                        findViewById<LinearLayout>(R.id.llCountTime2).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_time_new_small).visibility = View.GONE
                        tvClockTip = findViewById<TextView>(R.id.tvCountTime2)
                        tvCountTip = findViewById<TextView>(R.id.tvCountTip2)
                    }else{
                        btnTV = findViewById<TextView>(R.id.tvSwitch1)
                    }

                } else if (timming.btn == 2) {
                    btnTV = findViewById<TextView>(R.id.tvSwitch2)
                } else if (timming.btn == 3) {
                    btnTV = findViewById<TextView>(R.id.tvSwitch3)
                }
                // createTime arrives as a string. If it cannot be parsed, the current phone time
                // is used, so the countdown is treated as starting now.
                var createTime = 0L
                try {
                    createTime = timming.createTime.toLong()
                } catch (e: Exception) {
                    createTime = System.currentTimeMillis()
                }
                var serverTime = 0L
                try {
                    serverTime = timming.serverTime
                } catch (e: Exception) {
                    serverTime = System.currentTimeMillis()
                }
                // The end time is the creation time plus the millisecond duration that
                // DateUtil.getHHmmMs returns for the HH:mm countDownTime.
                var endTime = createTime + DateUtil.getHHmmMs(timming.countDownTime)
                Log.d(
                        "wenTest",
                        "onSuccess: ${DateUtil.covert(endTime, "yyyy-MM-dd HH:mm:ss")}"
                )
                // The time left is measured against the server's clock, and the phone clock is
                // used only as a fallback. For example, if getHHmmMs gives 1,800,000 and
                // serverTime is 1,200,000 ms after createTime, then remaining is 600,000 ms.
                var remaining = endTime - serverTime
                // An expired countdown only repaints the labels and starts no timer.
                if (remaining <= 0) {
                    //时间已过期
                    Log.d("wenTest", "倒计时已过期: ")
                    freshView()
                } else {
                    // The tip text is set only for the single-button large view, because
                    // tvCountTip stays null in every other case.
                    tvCountTip?.text = if (timming.executeSwitch == 1) "倒计时开" else "倒计时关"
                    // 每秒刷新剩余时间，结束后重新拉取倒计时
                    var timer = object : CountDownTimer(remaining, 1000L) {
                        override fun onTick(millisUntilFinished: Long) {
                            // The display is built from whole seconds left. For example, 3,725 s
                            // gives 3725/3600 = 1 hour, 125/60 = 2 minutes and 5 seconds, shown as
                            // "01:02:05". Hours are not wrapped at 24.
                            val seconds = millisUntilFinished / 1000
                            val leftTime = String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
                            tvClockTip?.text = leftTime
                            btnTV?.text = leftTime
                        }

                        // When a countdown finishes, the lists are fetched again. getClockData
                        // cancels every timer, including this one, and rebuilds from the server's
                        // data.
                        override fun onFinish() {
                            getClockData()
                        }
                    }
                    timmers.add(timer)
                    timer.start()

                }
            }
        }


    }

    /**
     * The mapping depends on the button count. One-button products read only but02 into time2On
     * and delay2On. Two-button products read but01 and but03. All others read all three. llClock1
     * is selected when any of the timeN flags that were read is on.
     */
    private fun initClockView(clock: SwitchStatus) {
        Log.d("wenTest", "initClockView: $clock")
        when (Device.getSwtBtnCount(device?.productId)) {
            1 -> {
                time2On = clock.but02.isTimingIf
                delay2On = clock.but02.isTimingDelayIf

                findViewById<LinearLayout>(R.id.llClock1).isSelected = time2On
            }
            2 -> {
                time1On = clock.but01.isTimingIf
                delay1On = clock.but01.isTimingDelayIf
                time3On = clock.but03.isTimingIf
                delay3On = clock.but03.isTimingDelayIf
                findViewById<LinearLayout>(R.id.llClock1).isSelected = time1On || time3On
                Log.d("wenTest", "initClockView: ${findViewById<LinearLayout>(R.id.llClock2).isSelected}")
            }
            else -> {
                time1On = clock.but01.isTimingIf
                delay1On = clock.but01.isTimingDelayIf
                time2On = clock.but02.isTimingIf
                delay2On = clock.but02.isTimingDelayIf
                time3On = clock.but03.isTimingIf
                delay3On = clock.but03.isTimingDelayIf
                findViewById<LinearLayout>(R.id.llClock1).isSelected = time1On || time2On || time3On
            }
        }
    }

    /**
     * Each resume subscribes to the device topic again and asks for fresh state, so changes made
     * elsewhere show up on return. Nothing happens until a device is known.
     */
    override fun onResume() {
        super.onResume()
        if (device == null) return


        // Topics are built from the two ids. For example, productId "P1" and equipmentId "E9" give
        // "/P1/E9/D1/" here and "/P1/E9/C1/" for commands.
        EventBus.getDefault().post(
            MqttBean(
                "/%s/%s/D1/".format(device!!.productId, device!!.equipmentId),
                true
            )
        )
        // The queries run on a background thread because of the sleeps. The state query follows
        // the subscription post by 100 ms. Products that are not of the new type get a second
        // query for the LED mode 1 s after that.
        Thread(Runnable {
            Thread.sleep(100)
            //查询状态
            if (Device.isNewSwt(device!!.productId)){
                EventBus.getDefault().post(
                    MqttBean(
                        "/%s/%s/C1/".format(device!!.productId, device!!.equipmentId),
                        "WY+4SWITCH=Station"
                    )
                )
            }else{
                EventBus.getDefault().post(
                    MqttBean(
                        "/%s/%s/C1/".format(device!!.productId, device!!.equipmentId),
                        "WY+3SWITCH=Station"
                    )
                )
                Thread.sleep(1000L)
                EventBus.getDefault().post(
                        MqttBean(
                                "/%s/%s/C1/".format(device!!.productId, device!!.equipmentId),
                                "WY+LEDMODE=Station"
                        )
                )

            }
        }).start()
        // The clock fetch is sent through handler, so getClockData starts from the UI thread.
        handler.sendEmptyMessage(10086)
        loadDeviceInfo()
    }

    /**
     * Refreshes only the title from the server's equipmentNote. Parse failures, or a null data
     * field, are swallowed and leave the current title in place.
     */
    private fun loadDeviceInfo() {
        val userId = UserZone.getUserId(this)
        OkGo.get<String>("https://api.plugcloud.example/api/app/dc/loadProduct")
                .params("userId", userId)
                .params("equipmentId", device?.equipmentId)
                .params("productId", device?.productId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "onSuccess: ${response?.body()}")
                        try {
                            val addProductBean = Gson().fromJson(
                                    response?.body(),
                                    AddProductBean::class.java
                            )
                            titleBar?.centerTextView?.text = addProductBean.data.equipmentNote
                        } catch (e: Exception) {

                        }
                    }
                })
    }

    /**
     * Wires the back button, the three switch rows, the two timer entries and the LED mode toggle.
     * It runs once, from onCreate.
     */
    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View?) {
                println("leftTextView finish ")
                finish()
            }
        })
        // Each switch row follows the same pattern. It checks online state, flips the local
        // selected state at once, posts a SwitchNInfo, reports to the analytics helper,
        // sends the MQTT command and then arms the 3 s reply timeout. The device's push later sets
        // the real state.
        findViewById<RelativeLayout>(R.id.rlSwt1).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if(!isDeviceOnline()){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(findViewById(R.id.tvSwitchIcon1),findViewById(R.id.rlSwt1))
            // The row's selected flag is the optimistic new state, and the tvSwt1 text mirrors it.
            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = !findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            findViewById<TextView>(R.id.tvSwt1).isSelected = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            swt1On = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            var swt1=Switch1Info()
            swt1.productId=device?.productId
            swt1.equipmentId=device?.equipmentId
            swt1.status= if (swt1On)1 else 0
            // Posted, so this activity's own Switch1Info subscriber also receives it and sets
            // swt1On, along with any other subscribers.
            EventBus.getDefault().post(swt1)

            // The open string is "1" when the row is now selected and "0" otherwise, and it
            // becomes the value sent in the command.
            var open=if (findViewById<RelativeLayout>(R.id.rlSwt1).isSelected) "1" else "0";
            // The analytics call receives the row state, the current mode toggle, the button count
            // and the button index, which is 1 here.
            UpBaiduUtils.postThreeSwitch(
                    device!!.equipmentId,
                    findViewById<RelativeLayout>(R.id.rlSwt1).isSelected,
                    findViewById<LinearLayout>(R.id.llMode).isSelected,
                    switchCount,
                    1
            )
            var mode:String?=null

            // The command format depends on the product type. For example, turning button 1 on
            // gives "WY+4.1SWITCH=1" on a new-type product and "WY+3.1SWITCH=1" otherwise.
            if (Device.isNewSwt(device?.productId)){
                mode="WY+4.1SWITCH=%s".format(open)
            }else{
                mode="WY+3.1SWITCH=%s".format(open)
            }


            EventBus.getDefault().post(
                    MqttBean(
                            "/%s/%s/C1/".format(device!!.productId, device!!.equipmentId),
                            mode
                    )
            )

            // The timeout must be armed after the post. The self-delivered Switch1Info has already
            // run cancelTimeOut during the post, so arming it earlier would cancel it at once and
            // leave no fallback.
            startTimeOut()
            // Repaints the label text, such as the room name followed by the on or off string,
            // using swt1On.
            freshView()
        }
        findViewById<RelativeLayout>(R.id.rlSwt2).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if(!isDeviceOnline()){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(findViewById(R.id.tvSwitchIcon2),findViewById(R.id.rlSwt2))
            findViewById<RelativeLayout>(R.id.rlSwt2).isSelected = !findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            findViewById<TextView>(R.id.tvSwt2).isSelected = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            swt2On = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            var swt2=Switch2Info()
            swt2.productId=device?.productId
            swt2.equipmentId=device?.equipmentId
            swt2.status=if (swt2On)1 else 0

            EventBus.getDefault().post(swt2)
            var open=if (findViewById<RelativeLayout>(R.id.rlSwt2).isSelected) "1" else "0";
            UpBaiduUtils.postThreeSwitch(
                    device!!.equipmentId,
                    findViewById<RelativeLayout>(R.id.rlSwt2).isSelected,
                    findViewById<LinearLayout>(R.id.llMode).isSelected,
                    switchCount,
                    2
            )
            var mode:String?=null

            if (Device.isNewSwt(device?.productId)){
                // Same format as button 1 with index 2, for example "WY+4.2SWITCH=0" when turning
                // button 2 off on a new-type product.
                mode="WY+4.2SWITCH=%s".format(open)
            }else{
                mode="WY+3.2SWITCH=%s".format(open)
            }
            EventBus.getDefault().post(
                    MqttBean(
                            "/%s/%s/C1/".format(device!!.productId, device!!.equipmentId),
                            mode
                    )
            )
            startTimeOut()
            freshView()
        }
        findViewById<RelativeLayout>(R.id.rlSwt3).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if(!isDeviceOnline()){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(findViewById(R.id.tvSwitchIcon3),findViewById(R.id.rlSwt3))
            findViewById<RelativeLayout>(R.id.rlSwt3).isSelected = !findViewById<RelativeLayout>(R.id.rlSwt3).isSelected
            findViewById<TextView>(R.id.tvSwt3).isSelected = findViewById<RelativeLayout>(R.id.rlSwt3).isSelected
            swt3On = findViewById<RelativeLayout>(R.id.rlSwt3).isSelected
            // For row 3 the open string is computed before the Switch3Info post. The subscriber
            // changes only swt3On and not the row's selected flag, so the value is the same either
            // way.
            var open=if (findViewById<RelativeLayout>(R.id.rlSwt3).isSelected) "1" else "0";
            var swt3=Switch3Info()
            swt3.productId=device?.productId
            swt3.equipmentId=device?.equipmentId
            swt3.status=if (swt3On)1 else 0

            EventBus.getDefault().post(swt3)

            UpBaiduUtils.postThreeSwitch(
                    device!!.equipmentId,
                    findViewById<RelativeLayout>(R.id.rlSwt3).isSelected,
                    findViewById<LinearLayout>(R.id.llMode).isSelected,
                    switchCount,
                    3
            )
            var mode:String?=null

            if (Device.isNewSwt(device?.productId)){
                // Index 3 command, for example "WY+3.3SWITCH=1" on an older product.
                mode="WY+4.3SWITCH=%s".format(open)
            }else{
                mode="WY+3.3SWITCH=%s".format(open)
            }

            EventBus.getDefault().post(
                    MqttBean(
                            "/%s/%s/C1/".format(device!!.productId, device!!.equipmentId),
                            mode
                    )
            )
            startTimeOut()
            freshView()
        }
        // On a single-button product this goes straight to adding a timer for button 1. Otherwise
        // the timer check screen opens and receives the button count.
        findViewById<LinearLayout>(R.id.llClock1).setOnClickListener {
            if(!isDeviceOnline()){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (Device.getSwtBtnCount(device?.productId) == 1) {
                goToTimeSwt(1)
            } else {
                var intent = Intent(this, PlugTime1CheckActivity::class.java)
                intent.putExtra("switchCount", switchCount)
                startActivity(intent)
            }
        }
        // On a single-button product this opens the countdown picker for button 1. Otherwise it
        // passes a snapshot of each visible row's on state to the countdown check screen.
        findViewById<LinearLayout>(R.id.llClock2).setOnClickListener {
            if(!isDeviceOnline()){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            if (Device.getSwtBtnCount(device?.productId) == 1) {
                showTime2Check()
            } else {
                if (!swtList.isEmpty()) {
                    swtList.clear()
                }
                if (Device.getSwtBtnCount(device?.productId) == 1) {
                    var swt2: SwtStatusBean = SwtStatusBean()
                    swt2.setOpenStatus(findViewById<RelativeLayout>(R.id.rlSwt2).isSelected)
                    swt2.rlSwtPosition = "rlSwt2"
                    swtList.add(swt2)
                } else if (Device.getSwtBtnCount(device?.productId) == 2) {
                    // For two buttons the list holds rows 1 and 2. Each entry records its on state
                    // and the id name of its row.
                    var swt1: SwtStatusBean = SwtStatusBean()
                    var swt2: SwtStatusBean = SwtStatusBean()
                    swt1.setOpenStatus(findViewById<RelativeLayout>(R.id.rlSwt1).isSelected)
                    swt1.rlSwtPosition = "rlSwt1"
                    swt2.setOpenStatus(findViewById<RelativeLayout>(R.id.rlSwt2).isSelected)
                    swt2.rlSwtPosition = "rlSwt2"
                    swtList.add(swt1)
                    swtList.add(swt2)
                } else {
                    // For three buttons the list holds rows 1 to 3, in order.
                    var swt1: SwtStatusBean = SwtStatusBean()
                    var swt2: SwtStatusBean = SwtStatusBean()
                    var swt3: SwtStatusBean = SwtStatusBean()
                    swt1.setOpenStatus(findViewById<RelativeLayout>(R.id.rlSwt1).isSelected)
                    swt1.rlSwtPosition = "rlSwt1"
                    swt2.setOpenStatus(findViewById<RelativeLayout>(R.id.rlSwt2).isSelected)
                    swt2.rlSwtPosition = "rlSwt2"
                    swt3.setOpenStatus(findViewById<RelativeLayout>(R.id.rlSwt3).isSelected)
                    swt3.rlSwtPosition = "rlSwt3"
                    swtList.add(swt1)
                    swtList.add(swt2)
                    swtList.add(swt3)
                }

                var intent = Intent(this, PlugTimeCheckActivity::class.java)
                // The cast works because the list is an ArrayList, which is Serializable.
                intent.putExtra("list", swtList as Serializable)
                startActivity(intent)
            }
        }

        // The LED mode lives only in llMode's selected flag, so this handler flips that flag and
        // does no freshView. The analytics call reports button index 1 together with row 1's
        // state.
        findViewById<LinearLayout>(R.id.llMode).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if(!isDeviceOnline()){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            findViewById<LinearLayout>(R.id.llMode).isSelected = !findViewById<LinearLayout>(R.id.llMode).isSelected
            var open=if (findViewById<LinearLayout>(R.id.llMode).isSelected) "1" else "0";
            UpBaiduUtils.postThreeSwitch(
                    device!!.equipmentId,
                    findViewById<RelativeLayout>(R.id.rlSwt1).isSelected,
                    findViewById<LinearLayout>(R.id.llMode).isSelected,
                    switchCount,
                    1
            )
            // The mode command carries the new state, for example "WY+LEDMODE=1" when the toggle
            // is now selected.
            EventBus.getDefault().post(
                    MqttBean(
                            "/%s/%s/C1/".format(device!!.productId, device!!.equipmentId),
                            "WY+LEDMODE=%s".format(open)
                    )
            )

            // A SwitchModeInfo or a full status push for this device cancels this timeout.
            startTimeOut()
        }
    }

    /**
     * Holds the countdown for button 1 from the last fetch, or the one being edited in a picker.
     * getClockData resets it, and postTiming and deleteTimming always address button 1.
     */
    private var timming: Timming? = null
    /**
     * Builds and shows an hours-and-minutes picker, since setType enables only the hour and minute
     * wheels. It is preset from timming's countDownTime and comes with a task row for choosing
     * whether the countdown opens or closes the socket.
     */
    private fun initTimePicker() {
        var selectedDate = Calendar.getInstance()
        selectedDate.set(Calendar.MINUTE, 0)
        selectedDate.set(Calendar.HOUR_OF_DAY, 0)
        try {
            if (timming != null) {
                var timStr = timming!!.countDownTime
                // The countDownTime "01:30" presets hour 1 and minute 30. A string without a colon
                // throws on splits[1] and is swallowed, which leaves 00:00 and switchStatus
                // unchanged.
                var splits = timStr.split(":".toRegex()).toTypedArray()
                selectedDate.set(Calendar.MINUTE, splits[1].toInt())
                selectedDate.set(Calendar.HOUR_OF_DAY, splits[0].toInt())
                switchStatus = timming!!.executeSwitch
            } else {
                timming = Timming()
            }
        } catch (e: Exception) {
        }
        //时间选择器
        pvTime = TimePickerBuilder(this,
                OnTimeSelectListener { date, v ->//选中事件回调
                    var time = DateUtil.covert(date.time, "HH:mm")
                    // A choice of 00:00 is dropped, so a zero-length countdown is never posted.
                    if (TextUtils.equals(time, "00:00")) return@OnTimeSelectListener

                    postTiming(time)
                    Log.e("TAG", "时间选择器:$time")
                }).setLayoutRes(
                R.layout.pickerview_mindor_time_old_ir
        ) { v ->
            var tvCancel = v.findViewById<Button>(R.id.btnCancel)
            var tvCommit = v.findViewById<Button>(R.id.btnSubmit)
            var tvTask = v.findViewById<TextView>(R.id.tvTask)
            var llTask = v.findViewById<LinearLayout>(R.id.llTask)
            // The task text follows switchStatus, which is copied from the existing countdown or
            // left at its default of 1.
            if (switchStatus == 0) {
                tvTask.text = "关闭插座"
            } else {
                tvTask.text = "开启插座"
            }
            if (timming != null) {
                tvCancel.text = "关闭倒计时"
            }
            // This button deletes the countdown only while it is labelled as the close-countdown
            // button. Otherwise it just dismisses the picker.
            tvCancel.setOnClickListener {
                if (TextUtils.equals("关闭倒计时", tvCancel.text.toString())) {
                    deleteTimming()
                }
                pvTime?.dismiss()
            }
            // returnData fires the OnTimeSelectListener above, and that listener posts the chosen
            // time.
            tvCommit.setOnClickListener {
                pvTime?.returnData()
                pvTime?.dismiss()
            }
            // Opens a single-choice dialog with the two actions and pre-checks the one matching
            // switchStatus.
            llTask.setOnClickListener {
                var list = ArrayList<CommonCheck>()
                var onOption = CommonCheck()
                onOption.name = "开启插座"
                onOption.isCheck = switchStatus == 1
                onOption.value = 1
                var offOption = CommonCheck()
                offOption.name = "关闭插座"
                offOption.isCheck = switchStatus == 0
                offOption.value = 0
                list.add(onOption)
                list.add(offOption)
                SelectOldCommonDialog.newInstance().setTitle("设置任务动作")
                        .setNeedBnt(false)
                        .setMultiMode(false)
                        .setSourceData(list)
                        .setListen {
                            // After the choice, the list is scanned and the last checked entry
                            // sets switchStatus and the task text.
                            for (bean in list){
                                if (bean.isCheck){
                                    switchStatus = bean.value as Int
                                    tvTask.text = bean.name
                                }
                            }
                        }
                        .show(supportFragmentManager, "")
            }
        }
                .setType(booleanArrayOf(false, false, false, true, true, false))
                .setLabel("", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setTitleColor(Color.parseColor("#333333")) //标题文字颜色
                .setSubmitColor(Color.parseColor("#FF3B30")) //确定按钮文字颜色
                .setCancelColor(Color.parseColor("#777777")) //取消按钮文字颜色
                .setTitleBgColor(Color.TRANSPARENT) //标题背景颜色
                .setTextColorCenter(Color.parseColor("#0091FF")) //选中项文字
                .setBgColor(Color.TRANSPARENT) //滚轮背景颜
                .setSubCalSize(16)
                .setContentTextSize(20)
                .setLabelTextSize(2)
                .setTitleSize(20)
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消") //取消按钮文字
                .setDate(selectedDate)
                .setDividerColor(Color.parseColor("#C8C8C8")) //分割线
                .setDividerType(WheelView.DividerType.FILL) //设置分割线的类型
                .isCyclic(false) //是否循环滚动
                .setLineSpacingMultiplier(2.5f)
                .setTextXOffset(0, 0, 0, 0, 0, 0) //设置X轴倾斜角度[ -90 , 90°]
                .setDecorView(null)
                .build()
        pvTime?.show()
    }

    /**
     * Shows the countdown picker for button 1 on single-button products. It is preset from
     * timming, and its custom layout decides the action and the label of the cancel button.
     */
    private fun showTime2Check() {
        var selectedDate = Calendar.getInstance()
        selectedDate.set(Calendar.HOUR_OF_DAY, 0)
        selectedDate.set(Calendar.MINUTE, 0)
        if (timming != null) {
            // The preset is used only when countDownTime is non-empty. This branch has no try
            // block, so a string without a colon or with non-numeric parts throws here, before the
            // picker is built.
            if (!TextUtils.isEmpty(timming!!.countDownTime)) {
                var splits = timming!!.countDownTime.split(":".toRegex()).toTypedArray()
                selectedDate.set(Calendar.HOUR_OF_DAY, splits[0].toInt())
                selectedDate.set(Calendar.MINUTE, splits[1].toInt())
            }
        }
        pvTimeStart = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            var time = DateUtil.covert(date.getTime(), "HH:mm")
            // As in initTimePicker, a choice of 00:00 is ignored.
            if (TextUtils.equals(time, "00:00")) return@OnTimeSelectListener
            postTiming(time)
        }).setLayoutRes(R.layout.pickerview_mindor_time,
                object: CustomListener{
                    override fun customLayout(v: View) {
                        println("click id " + v.id)
                        // A Timming is created on demand so that the action chosen below has
                        // somewhere to be stored before postTiming sends it.
                        if (timming == null) {
                            timming = Timming()
                        }
                        Log.e("TAG", "one:" + findViewById<TextView>(R.id.tvSwitchIcon1).isSelected + "\t" + findViewById<RelativeLayout>(R.id.rlSwt1).isSelected + "\t" + findViewById<TextView>(R.id.tvSwt1).isSelected + "\t" + "," +
                                "two:" + findViewById<TextView>(R.id.tvSwitchIcon2).isSelected + "\t" + findViewById<RelativeLayout>(R.id.rlSwt2).isSelected + "\t" + findViewById<TextView>(R.id.tvSwt2).isSelected + "\t" + "," +
                                "three:" + findViewById<TextView>(R.id.tvSwitchIcon3).isSelected + "\t" + findViewById<RelativeLayout>(R.id.rlSwt3).isSelected + "\t" + findViewById<TextView>(R.id.tvSwt3).isSelected)
                        // The action is the opposite of the current icon state. A selected
                        // tvSwitchIcon1 gives executeSwitch 0, a countdown to off, and an
                        // unselected one gives 1, a countdown to on.
                        if (findViewById<TextView>(R.id.tvSwitchIcon1).isSelected) {
                            timming?.executeSwitch = 0
                            v.findViewById<TextView>(R.id.tvTask).setText("倒计时关")
                        } else {
                            timming?.executeSwitch = 1
                            v.findViewById<TextView>(R.id.tvTask).setText("倒计时开")
                        }
                        v.findViewById<Button>(R.id.btnSubmit).text = "保存"
                        // An existing countdown, shown by llClock2 being selected, relabels the
                        // cancel button as closing the countdown.
                        if (!findViewById<LinearLayout>(R.id.llClock2).isSelected) {
                            //新建
                            v.findViewById<Button>(R.id.btnCancel).text = "取消"
                        } else {
                            //关闭
                            v.findViewById<Button>(R.id.btnCancel).text = "关闭倒计时"
                        }

                        // Whatever its label says, this button sends the delete request before
                        // closing the picker.
                        v.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                            deleteTimming()
                            pvTimeStart?.dismissImmediately()
                        }

                        // returnData runs the listener above, which posts the chosen time, and the
                        // picker then closes at once.
                        v.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
                            pvTimeStart?.returnData()
                            pvTimeStart?.dismissImmediately()
                        }
                    }

                }
                ).setType(booleanArrayOf(false, false, false, true, true, false))
                .setCancelText(getString(R.string.label_cancel)).setSubmitText(getString(R.string.confirm)).setSubCalSize(24).setContentTextSize(32).setTitleSize(24).setTitleText(getString(R.string.open_time))
                .setOutSideCancelable(false).isCyclic(false).setTitleColor(Color.parseColor("#333333")) //标题文字颜色
                .setSubmitColor(Color.parseColor("#FF3B30")) //确定按钮文字颜色
                .setCancelColor(Color.parseColor("#777777")) //取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#ffffff")) //标题背景颜色
                .setTextColorCenter(Color.parseColor("#0091FF")).setBgColor(Color.WHITE).setDate(selectedDate).setLineSpacingMultiplier(1.5f)
                .setDividerColor(Color.TRANSPARENT).setLabel("", "月", "日", "时", "分", "秒").isCenterLabel(false).isDialog(false).setOutSideCancelable(true).build()
        pvTimeStart?.show()
    }

    /**
     * Deletes the countdown for button 1 only, then refetches both lists on success so that the
     * timers and labels match the server.
     */
    private fun deleteTimming() {
        device?.let {
            OkGo.delete<String>("https://api.plugcloud.example/api/app/cdc/deleteCountDown")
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
     * Sends timming to the server as JSON under the "data" form field, with the chosen "HH:mm"
     * written into countDownTime. The user and device ids are filled in and btn is always 1.
     */
    private fun postTiming(startTime: String) {
        if (timming != null) {
            timming!!.countDownTime = startTime
        }

        timming?.userId = UserZone.getUserId(this)
        device?.let {
            timming?.productId = it.productId
            timming?.equipmentId = it.equipmentId
            timming?.btn = 1
            OkGo.post<String>("https://api.plugcloud.example/api/app/cdc/countDownOperation")
                    .params(
                            "data",
                            Gson().toJson(timming)
                    )
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            // The refetch runs 1 s later through tvSwitch1's postDelayed, so
                            // getClockData starts on the UI thread.
                            findViewById<TextView>(R.id.tvSwitch1).postDelayed(Runnable {
                                getClockData()
                    }, 1000)
                        }
                    })
        }
    }

    /**
     * Opens the add-timer screen for the given button. llClock1 passes 1 on single-button
     * products.
     */
    private fun goToTimeSwt(swtBut: Int) {
        var intent = Intent(this, PlugAddTime1Activity::class.java)
        intent.putExtra("swtBut", swtBut)
        startActivity(intent)
    }


    /**
     * Also receives the sticky Device posted by getDeviceStatus. During register in onCreate
     * titleBar is still null, so only the field is set, and later deliveries repaint the title and
     * rows.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        if (titleBar != null) {
            titleBar?.centerTextView?.text = device.equipmentNote
            freshView()
        }
        println("plugdevice$device")
    }

    /**
     * Normalises device.equipmentRoom and device.butNames to the button count, writing defaults
     * back into the device, then pushes the swtNOn flags into the rows and the labels. It returns
     * early when there is no device, and any exception is only printed.
     */
    fun freshView() {
        try {
            if (device == null) return
            if (TextUtils.isEmpty(device?.equipmentRoom)) {
                device?.equipmentRoom = "客厅"
            }
            // Rooms come from the comma-separated string. On a two-button product "卧室,厨房" gives 卧室
            // and 厨房, while a bare "卧室" does not match the count and both fall back to 客厅.
            var rooms = device?.equipmentRoom!!.split(",".toRegex()).toTypedArray()
            if (Device.getSwtBtnCount(device?.productId) == 2) {
                if (rooms.size != 2) {
                    rooms = arrayOf("客厅", "客厅")
                }
                this.room1Name = rooms[0]
                this.room2Name = rooms[1]
            } else if (Device.getSwtBtnCount(device?.productId) == 3) {
                if (rooms.size != 3) {
                    rooms = arrayOf("客厅", "客厅", "客厅")
                }
                this.room1Name = rooms[0]
                this.room2Name = rooms[1]
                this.room3Name = rooms[2]
            } else {
                // A single-button product uses the whole equipmentRoom string as its room, commas
                // included.
                this.room1Name = device?.equipmentRoom!!
            }
            if (Device.getSwtBtnCount(device?.productId) == 1) {
                if (TextUtils.isEmpty(device?.butNames)) {
                    device?.butNames = "开关1"
                }
                // A one-button product needs exactly one name, so "A,B" is replaced by the
                // default. The elvis return only triggers if butNames is still null.
                if ((device?.butNames?.split(",")?.toTypedArray() ?: return).size != 1) {
                    device?.butNames = "开关1"
                }
                this.btn1Name = device!!.butNames
                findViewById<TextView>(R.id.tvName1).text = this.btn1Name
            } else if (Device.getSwtBtnCount(device?.productId) == 2) {
                if (TextUtils.isEmpty(device?.butNames)) {
                    device?.butNames = "开关1,开关2"
                }
                var btnNames = device?.butNames!!.split(",".toRegex()).toTypedArray()
                // A name count that does not match the button count resets all names to the
                // defaults, for example "灯" on a two-button product becomes "开关1,开关2".
                if (btnNames.size != 2) {
                    device?.butNames = "开关1,开关2"
                    btnNames = device?.butNames!!.split(",".toRegex()).toTypedArray()
                }
                this.btn1Name = btnNames[0]
                this.btn2Name = btnNames[1]
                findViewById<TextView>(R.id.tvName1).text = this.btn1Name
                findViewById<TextView>(R.id.tvName2).text = this.btn2Name
            } else {
                if (TextUtils.isEmpty(device?.butNames)) {
                    device?.butNames = "开关1,开关2,开关3"
                }
                var btnNames = device?.butNames!!.split(",".toRegex()).toTypedArray()
                if (btnNames.size != 3) {
                    device?.butNames = "开关1,开关2,开关3"
                    btnNames = device?.butNames!!.split(",".toRegex()).toTypedArray()
                }
                this.btn1Name = btnNames[0]
                this.btn2Name = btnNames[1]
                this.btn3Name = btnNames[2]
                findViewById<TextView>(R.id.tvName1).text = this.btn1Name
                findViewById<TextView>(R.id.tvName2).text = this.btn2Name
                findViewById<TextView>(R.id.tvName3).text = this.btn3Name
            }

            // All three rows are repainted even when some are hidden, so hidden rows simply keep a
            // consistent state.
            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = swt1On
            findViewById<RelativeLayout>(R.id.rlSwt2).isSelected = swt2On
            findViewById<RelativeLayout>(R.id.rlSwt3).isSelected = swt3On
            findViewById<TextView>(R.id.tvSwt1).isSelected = swt1On
            findViewById<TextView>(R.id.tvSwt2).isSelected = swt2On
            findViewById<TextView>(R.id.tvSwt3).isSelected = swt3On
            Log.e("wenTest", "testSwitch:$swt1On\t$swt2On\t$swt3On")

            // Each label is the room name, a full-width bar and the on or off string, for example
            // "客厅｜" followed by the on string.
            findViewById<TextView>(R.id.tvSwitch1).text = room1Name + "｜" + if (swt1On) {
                getString(R.string.on)
            } else {
                getString(R.string.off)
            }
            findViewById<TextView>(R.id.tvSwitch2).text = room2Name + "｜" + if (swt2On) {
                getString(R.string.on)
            } else {
                getString(R.string.off)
            }
            findViewById<TextView>(R.id.tvSwitch3).text = room3Name + "｜" + if (swt3On) {
                getString(R.string.on)
            } else {
                getString(R.string.off)
            }
            // A single-button product shows on or off in tvName1 instead of the name set above and
            // hides tvSwitch1, because its countdown uses the large view.
            if (Device.getSwtBtnCount(device?.productId) == 1) {
                findViewById<TextView>(R.id.tvName1).text = if (swt1On) {
                    getString(R.string.on)
                } else {
                    getString(R.string.off)
                }
                findViewById<TextView>(R.id.tvSwitch1).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(sticky = true)
    fun getPushMsg(chargeInfo: ChargeInfo) {
        this.chargeInfo = chargeInfo
    }

    /**
     * A full status push. Matching on both ids drops events for other devices, which matters
     * because EventBus is shared and sticky events from earlier screens are delivered on register.
     */
    @Subscribe(sticky = true)
    fun getSwtStatus(plugInfo: SwtPlugStatus) {
        Log.d("wenTest", "getPushMsg: $plugInfo")
        if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
            isOnline=true
            this.swt1On = plugInfo.switch1==1
            this.swt2On = plugInfo.switch2==1
            this.swt3On = plugInfo.switch3==1
            findViewById<LinearLayout>(R.id.llMode).isSelected = plugInfo.mode==1
            // The device is marked online both in the local record and on the server, and the
            // pending command timeout is then dropped.
            device?.equipmentState = "2"
            updateDeviceState(2)
            cancelTimeOut()
            freshView()
        }
    }
    /**
     * Mode-only push. It sets just the LED toggle and needs no freshView.
     */
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: SwitchModeInfo) {
        if (plugInfo.equipmentId == device?.equipmentId&&plugInfo.productId == device?.productId) {
            isOnline=true
            cancelTimeOut()
            findViewById<LinearLayout>(R.id.llMode).isSelected = plugInfo.status==1
        }
    }
    /**
     * Besides device pushes, this also receives the Switch1Info that the row 1 click posts, so a
     * tap updates swt1On here before startTimeOut runs.
     */
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch1Info) {
        if (plugInfo.equipmentId == device?.equipmentId&&plugInfo.productId == device?.productId) {
            isOnline=true
            this.swt1On = plugInfo.status==1
            cancelTimeOut()
            freshView()        }
    }
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch2Info) {
        if (plugInfo.equipmentId == device?.equipmentId&&plugInfo.productId == device?.productId) {
            isOnline=true
            this.swt2On = plugInfo.status==1
            cancelTimeOut()
            freshView()
        }
    }
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch3Info) {
        if (plugInfo.equipmentId == device?.equipmentId&&plugInfo.productId == device?.productId) {
            isOnline=true
            swt3On = plugInfo.status==1
            cancelTimeOut()
            freshView()
        }
    }


    //修改设备名称
    @Subscribe
    fun gateInfo(gate: UpdatePlugName) {
        // A blank deviceName keeps the current title. The names and rooms are replaced even when
        // blank, and freshView then restores the defaults.
        if (!TextUtils.isEmpty(gate.deviceName)) {
            device?.equipmentNote = gate.deviceName
            titleBar!!.centerTextView.text = gate.deviceName
        }
        device?.butNames = gate.butNames
        device?.equipmentRoom = gate.butRooms
        Log.d(TAG, "gateInfo:${device?.butNames} ${device?.equipmentRoom}")
        freshView()
    }

    /**
     * Counts the device as online if its record says so or if any push for it arrived during this
     * activity's life.
     */
    private fun isDeviceOnline():Boolean{
        return device!!.isOnline()||isOnline
    }

    /**
     * Reports the device's status to the server, and the reply is ignored. Only the full status
     * push calls this, with 2.
     */
    private fun updateDeviceState(status: Int) {
        device?.let {
            OkGo.put<String>("https://api.plugcloud.example/api/dc/updateDeviceStatus")
                    .params("equipmentId", it.equipmentId)
                    .params("status", status)
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                        }
                    })
        }
    }


    /**
     * Cancels the countdown timers and pending handler messages so that no tick, timeout check or
     * clock fetch runs after destruction. It then posts StopService(true) and the D1 topic bean,
     * and unregisters last.
     */
    override fun onDestroy() {
        super.onDestroy()
        for (timer in timmers) {
            timer.cancel()
        }
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().post(StopService(true))
        // The D1 post here carries an empty payload with the flag true, and pairs with the D1
        // subscription posted in onResume.
        if (device != null) EventBus.getDefault().post(
            MqttBean(
                "/%s/%s/D1/".format(device!!.productId, device!!.equipmentId),
                "",
                true
            )
        )
        EventBus.getDefault().unregister(this)
    }

}
