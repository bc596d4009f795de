/*
 * Drives the control screen for a single-outlet smart plug. It shows the outlet's on/off and mode
 * state, sends commands as MqttBean events on the device's C1 topic, and manages the server-side
 * timer and countdown over HTTP. The Device arrives as a sticky EventBus event while onCreate
 * registers, and the network calls, push subscribers and click handlers all read that shared
 * field. A command updates the UI at once and arms a three-second timeout on handler. A matching
 * push (SwtPlugStatus, SwitchModeInfo or Switch1Info) cancels that timeout; otherwise
 * getDeviceStatus(true) clears the switch state, and onResume loads schedule and countdown state
 * through getClockData.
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
import com.welvetro.mindor.entity.SwitchModeInfo
import com.welvetro.mindor.entity.SwitchStatus
import com.welvetro.mindor.entity.SwtPlugStatus
import com.welvetro.mindor.entity.TimmerWraper
import com.welvetro.mindor.entity.Timming
import com.welvetro.mindor.entity.UpdatePlugName
import com.welvetro.mindor.share.DeviceUpdateBean
import com.welvetro.mindor.share.DeviceUpdateDialogFragment
import com.welvetro.mindor.share.PlugUpdateNewActivity
import com.welvetro.mindor.share.TimeShareBean
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import com.braderio.utils.DateUtil
import com.braderio.utils.SpUtils

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Tracks one Device at a time, and the fields below cache its last known outlet state so freshView
 * can redraw without a network round trip.
 */
class SwitchZWT001PlugActivity :BaseActivity(){
    /**
     * Set only by the sticky Device subscriber. While it is null, onResume returns early and most
     * network helpers skip their request through device?.also.
     */
    private var device: Device? =null
    private var viewModel: PlugVideModel? =null
    /**
     * Last known on/off state of the outlet. A tap sets it before any confirmation, pushes
     * overwrite it, the timeout path resets it to false, and freshView reads it.
     */
    private var swt1On:Boolean =false
    /**
     * Copied from the server's timing flag for the first button; it drives the selected state of
     * llClock1.
     */
    private var time1On:Boolean =false
    private var delay1On:Boolean =false

    /**
     * Never reassigned, so every postThreeSwitch call passes 1.
     */
    private var switchCount:Int =1
    /**
     * Fallback name; freshView writes the same default back into device when the device carries no
     * usable button name.
     */
    private var btn1Name:String ="开关1"
    /**
     * Fallback room; freshView writes this default into device.equipmentRoom when it is empty.
     */
    private var room1Name:String ="客厅"
    private var chargeInfo: ChargeInfo? =null
    /**
     * Starts false, and each matching push event sets it to true; nothing here sets it back to
     * false. isDeviceOnline accepts either this flag or device.isOnline.
     */
    private var isOnline:Boolean =false
    /**
     * The countdown for button 1 from the last getCountDown reply, or a blank one that the
     * countdown picker creates. getClockData clears it before each reload, and postTiming
     * serializes it.
     */
    private var timming: Timming? =null
    private var titleBar:CommonTitleBar? =null
    private var pvTime: TimePickerView? =null
    private var pvTimeStart: TimePickerView? =null
    /**
     * Running countdown timers. getClockData cancels and clears them before starting new ones, and
     * onDestroy cancels them so no tick touches a destroyed view.
     */
    private val timmers: MutableList<CountDownTimer> = ArrayList()
    var switchStatus:Int =1
    /**
     * Order matters here. The layout is set before register because sticky push subscribers call
     * findViewById. register then delivers the sticky Device synchronously, so device is already
     * set when the title block below reads it, while titleBar is still null inside device().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_zwt001_plug)
        EventBus.getDefault().register(this)
        // Paired with StopService(true) in onDestroy, so the flag is false for as long as this
        // screen exists.
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)
        titleBar = findViewById(R.id.titleBar)
        titleBar?.apply {
            device?.apply {
                // A device with share equal to 1 gets no menu button; any other device opens the
                // Wi-Fi popup from it.
                if(share==1){
                    centerTextView.text = device?.equipmentNote
                    rightImageButton.visibility = View.GONE
                }else{
                    centerTextView.text = device?.equipmentNote
                    rightImageButton.setOnClickListener {
                        showPopWindow()
                    }
                }
                freshView()
            }
        }
        setListen()
        // The light status bar mode is applied 100 ms after creation instead of at once.
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window)
        }, 100)
        // With operate false, this check only updates equipmentState and may show the offline
        // dialog; it leaves the switch state alone.
        getDeviceStatus(false)
    }
    /**
     * Asks the server whether the device is reachable. On code 200 a data value of false marks
     * equipmentState "1" and opens PlugOfflineDialog, and true marks it "2". A null data value
     * changes nothing. Any non-200 code shows the failure toast, and parse errors are swallowed.
     */
    private fun getDeviceStatus(operate:Boolean){
        device?.also {
            OkGo.get<String>("https://prod.vendor.example/api/vendor/rg/getDeviceNetStatus")
                .params("equipmentId",it.equipmentId)
                .execute(object :StringCallback(){
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "onSuccess: ${response?.body()}")
                        try {
                            val wrapper: DeviceStatusWrapper = Gson().fromJson(response?.body(),DeviceStatusWrapper::class.java)
                            if(wrapper.code==200){
                                wrapper.data?.also { res->
                                    if(!res){
                                        device?.equipmentState ="1"
                                        PlugOfflineDialog.newInstance().show(supportFragmentManager,"")
                                    }else{
                                        device?.equipmentState ="2"
                                    }
                                    // This is the timeout path. Whatever the network result, the
                                    // outlet is shown as off and the user sees the failure toast,
                                    // because no push confirmed the command within three seconds.
                                    if(operate){
                                        device?.isOn = "0"
                                        swt1On = false
                                        ToastUtils.showShort("操作失败，请稍后重试")
                                    }
                                    // postSticky also reaches this activity's own device()
                                    // subscriber, which redraws through freshView. Other screens
                                    // holding the sticky Device see the new equipmentState.
                                    EventBus.getDefault().postSticky(device)
                                }
                            }else{
                                ToastUtils.showShort("操作失败，请稍后重试")
                            }
                        }catch (e:Exception){
                        }
                    }
                })

        }
    }
    /**
     * Called by every matching push subscriber, so the rollback in getDeviceStatus(true) never
     * runs once the device has answered.
     */
    private fun cancelTimeOut(){
        Log.d(TAG, "cancelTimeOut: ")
        handler.removeMessages(0x2767)
    }
    /**
     * Removing the message first keeps at most one timeout pending. Repeated taps restart the
     * three-second window instead of stacking several checks.
     */
    private fun startTimeOut(){
        Log.d(TAG, "startTimeOut: ")
        handler.removeMessages(0x2767)
        handler.sendEmptyMessageDelayed(0x2767,3000L)
    }
    private val TAG ="TestPlug"
    /**
     * Main-thread dispatcher. 0x2766 reloads schedule and countdown data, and 0x2767 is the
     * command timeout. Exceptions are swallowed so that a failed reload cannot crash the message
     * loop.
     */
    private val handler: Handler = Handler(Handler.Callback {
        try {
            if(it.what==0x2766){
                getClockData()
            }else if(it.what ==0x2767){
                getDeviceStatus(true)
            }
        }catch (e:java.lang.Exception){
        }
        // Returning false lets the Handler fall through to its default handleMessage, which does
        // nothing.
        false
    })
    /**
     * Requires device to be set, because of device!!; it runs only from the title bar button that
     * onCreate wires once device is known.
     */
    private fun showPopWindow() {
        titleBar?.also {
            UserZone.showWifiPopNew(it,device = device!!,this)
        }

    }

    /**
     * Runs on every return to the screen, so the topic setup and the timer and countdown state are
     * refreshed after a visit to another screen, such as the timer editor.
     */
    override fun onResume() {
        super.onResume()
        if(device==null){
            return
        }
        device?.also {
            // For productId P and equipmentId E this posts for "/P/E/D1/" with the flag set; it is
            // the counterpart of the three-argument post in onDestroy.
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.equipmentId), true))
            // The C1 query runs on its own thread, so its 100 ms sleep keeps it behind the D1 post
            // without blocking the UI thread.
            val run = Runnable {
                Thread.sleep(100)
                EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", it.productId, it.equipmentId), "WY+4SWITCH=Station"))
            }
            Thread(run).start()
        }
        // Routed through handler, so getClockData runs on the main thread like the other 0x2766
        // reloads.
        handler.sendEmptyMessage(0x2766)
        loadDeviceInfo()
    }
    /**
     * Refreshes only the title from the server's equipmentNote. A reply that fails to parse, or
     * has null data, leaves the old title in place.
     */
    private fun loadDeviceInfo(){
        OkGo.get<String>("https://prod.vendor.example/api/vendor/dc/loadProduct")
            .params("userId", UserZone.getUserId(this))
            .params("equipmentId",device?.equipmentId)
            .params("productId",device?.productId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess: " + response?.body())
                    try {
                        val bean= Gson().fromJson<AddProductBean>(response?.body(),AddProductBean::class.java)
                        titleBar?.centerTextView?.text = bean.data.equipmentNote
                    } catch (e: Exception) {
                    }
                }
            })
    }
    /**
     * Wires the back button and the four controls. Each control except the back button first
     * checks isDeviceOnline and stops with a toast when the device is offline.
     */
    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener { v: View? ->
            println("leftTextView finish ")
            finish()
        }
        // The toggle is applied right away and a Switch1Info is posted. The real state
        // is confirmed only by a push or by the timeout check.
        findViewById<RelativeLayout>(R.id.rlSwt1).setOnClickListener {
            SoundPoolUtil.getInstance(this@SwitchZWT001PlugActivity).play(1)
            // isDeviceOnline uses device!!, so a tap before the Device event arrives throws.
            if(!isDeviceOnline()){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(findViewById<TextView>(R.id.tvSwitchIcon1),findViewById<RelativeLayout>(R.id.rlSwt1))
            // Flips the tile's selected state, mirrors it to the label, and makes it the new
            // swt1On.
            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = !findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            findViewById<TextView>(R.id.tvSwt1).isSelected = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            swt1On = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            val switch1Info=Switch1Info()
            switch1Info.productId=device?.productId
            switch1Info.equipmentId=device?.equipmentId
            switch1Info.status=if(swt1On) 1 else 0
            // With the default posting mode this event reaches getPushMsg(Switch1Info) here
            // synchronously, and that subscriber calls cancelTimeOut. It must run before
            // startTimeOut below, or it would remove the timeout that was just armed.
            EventBus.getDefault().post(switch1Info)
            val value =if(findViewById<RelativeLayout>(R.id.rlSwt1).isSelected) "1" else "0"
            UpBaiduUtils.postThreeSwitch(device!!.equipmentId,findViewById<RelativeLayout>(R.id.rlSwt1).isSelected,findViewById<LinearLayout>(R.id.llMode).isSelected,switchCount,1)
            // Turning on gives "WY+3.1SWITCH=1" and turning off gives "WY+3.1SWITCH=0", sent on
            // the device's C1 topic.
            val msg:String=String.format("WY+3.1SWITCH=%s",value)
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/",device!!.productId,device!!.equipmentId),msg))

            startTimeOut()
            // Redraws from the new swt1On before any confirmation arrives.
            freshView()
        }
        // Opens the timer editor for button 1; its result comes back through the timing state that
        // onResume reloads.
        findViewById<LinearLayout>(R.id.llClock1).setOnClickListener {

            if(!isDeviceOnline()){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            goToTimeSwt(1)
        }

        // Opens the countdown picker, which both sets a countdown and removes one.
        findViewById<LinearLayout>(R.id.llClock2).setOnClickListener {
            if(!isDeviceOnline()){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            showTime2Check()
        }
        // Toggles the LED mode tile and sends "WY+LEDMODE=1" or "=0". A SwitchModeInfo or
        // SwtPlugStatus push confirms it; if no push comes, the timeout clears swt1On and does not
        // undo the mode tile.
        findViewById<LinearLayout>(R.id.llMode).setOnClickListener {
            SoundPoolUtil.getInstance(this@SwitchZWT001PlugActivity).play(1)
            if(!isDeviceOnline()){
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            findViewById<LinearLayout>(R.id.llMode).isSelected = !findViewById<LinearLayout>(R.id.llMode).isSelected
            val value =if(findViewById<LinearLayout>(R.id.llMode).isSelected) "1" else "0"
            UpBaiduUtils.postThreeSwitch(device!!.equipmentId,findViewById<RelativeLayout>(R.id.rlSwt1).isSelected,findViewById<LinearLayout>(R.id.llMode).isSelected,switchCount,1)
            val msg:String=String.format("WY+LEDMODE=%s",value)
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/",device!!.productId,device!!.equipmentId),msg))

            startTimeOut()
        }

    }

    private fun initTimePicker() {
        val selectedDate = Calendar.getInstance()
        selectedDate.set(Calendar.MINUTE,0)
        selectedDate.set(Calendar.HOUR_OF_DAY,0)
        try {
            if(timming!=null){
                timming?.also {
                    val arr =it.countDownTime.split(":")
                    selectedDate.set(Calendar.MINUTE,arr[1].toInt())
                    selectedDate.set(Calendar.HOUR_OF_DAY,arr[0].toInt())
                    switchStatus = it.executeSwitch
                }
            }else{
                timming =Timming()
            }
        }catch (e:Exception){
        }
        pvTime = TimePickerBuilder(this) { date, v ->
            val res = date.time
            val time = DateUtil.covert(res,"HH:mm")
            if(TextUtils.equals(time,"00:00")){
                return@TimePickerBuilder
            }
            postTiming(time)
            Log.e("TAG", "时间选择器:$time")
        }
            .setLayoutRes(R.layout.pickerview_mindor_time_old_ir) { v ->
                val cancelBtn = v.findViewById<Button>(R.id.btnCancel)
                val submitBtn = v.findViewById<Button>(R.id.btnSubmit)
                val tvTask = v.findViewById<TextView>(R.id.tvTask)
                val llTask = v.findViewById<LinearLayout>(R.id.llTask)
                if(switchStatus==0){
                    tvTask.text="关闭插座"
                }else{
                    tvTask.text="开启插座"
                }
                if(timming!=null){
                    cancelBtn.text = "关闭倒计时"
                }
                cancelBtn.setOnClickListener {
                    if(TextUtils.equals("关闭倒计时",cancelBtn.text.toString())){
                        deleteTimming()
                    }
                    pvTime?.dismiss()
                }
                submitBtn.setOnClickListener { pvTime?.returnData()
                    pvTime?.dismiss() }
                llTask.setOnClickListener {
                    val items: MutableList<CommonCheck> =ArrayList()
                    val one = CommonCheck()
                    one.setName("开启插座")
                    one.setCheck(switchStatus==1)
                    one.setValue(1)
                    val two =CommonCheck()
                    two.setName("关闭插座")
                    two.setCheck(switchStatus==0)
                    two.setValue(0)
                    items.add(one)
                    items.add(two)
                    SelectOldCommonDialog.newInstance()
                        .setTitle("设置任务动作")
                        .setNeedBnt(false)
                        .setMultiMode(false)
                        .setSourceData(items)
                        .setListen { selecteds ->
                            val item: CommonCheck = items[selecteds[0]]
                            switchStatus = item.value as Int
                            if(switchStatus==0){
                                tvTask.text="关闭插座"
                            }else{
                                tvTask.text="开启插座"
                            }
                        }.show(supportFragmentManager,"")
                }
            }
            .setType(booleanArrayOf(false,false,false, true, true, false))
            .setLabel("","月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .setTitleColor(Color.parseColor("#333333"))
            .setSubmitColor(Color.parseColor("#FF3B30"))
            .setCancelColor(Color.parseColor("#777777"))
            .setTitleBgColor(Color.TRANSPARENT)
            .setTextColorCenter(Color.parseColor("#0091FF"))
            .setBgColor(Color.TRANSPARENT)
            .setSubCalSize(16)
            .setContentTextSize(20)
            .setLabelTextSize(2)
            .setTitleSize(20)
            .setSubmitText("确定")
            .setCancelText("取消")
            .setDate(selectedDate)
            .setDividerColor(Color.parseColor("#C8C8C8"))
            .setDividerType(WheelView.DividerType.FILL)
            .isCyclic(false)
            .setLineSpacingMultiplier(2.5f)
            .setTextXOffset(0, 0, 0, 0, 0, 0)
            .setDecorView(null)
            .build()
        pvTime?.show()
    }

    /**
     * Builds an hour and minute picker for the button 1 countdown and opens it at once. The start
     * position is 00:00, or the existing countdown when timming holds one.
     */
    private fun showTime2Check(){
        val cStartTime = Calendar.getInstance()
        cStartTime.set(Calendar.HOUR_OF_DAY, 0)
        cStartTime.set(Calendar.MINUTE, 0)

        // "01:30" splits into ["01","30"] and seeds the wheels at 1 hour and 30 minutes. A value
        // with no colon makes get(1) throw, and nothing here catches that.
        if(timming!=null&&!TextUtils.isEmpty(timming?.countDownTime)){
            var times: List<String>? =null
            timming?.countDownTime?.also {
                times = it.split(":")
            }
            if(times!=null){
                times?.get(0)?.also { cStartTime.set(Calendar.HOUR_OF_DAY, it.toInt()) }
            }
            if(times!=null){
                times?.get(1)?.also { cStartTime.set(Calendar.MINUTE,it.toInt())}
            }
        }
        // Runs when the submit button calls returnData, receiving the wheel time formatted as
        // HH:mm.
        pvTimeStart = TimePickerBuilder(this) { date, v ->
            val timeStr = DateUtil.covert(date.time, "HH:mm")
            // A 00:00 duration is dropped, so a zero-length countdown is never sent to the server.
            if (timeStr == "00:00") {
                return@TimePickerBuilder
            } else {
                postTiming(timeStr)
            }

        }
            .setLayoutRes(R.layout.pickerview_mindor_time,
                object : CustomListener {
                    // Also creates timming when none exists. postTiming writes through timming?.,
                    // so without this a first countdown would send no fields.
                    override fun customLayout(v: View) {
                        println("click id " + v.id)
                        if(timming==null){
                            timming = Timming()
                        }
                        // The action is the opposite of the icon's selected state: a selected icon
                        // gives executeSwitch 0 and shows the "off" label, otherwise 1 and the
                        // "on" label.
                        if(findViewById<TextView>(R.id.tvSwitchIcon1).isSelected){
                            timming?.executeSwitch = 0
                            v.findViewById<TextView>(R.id.tvTask).text = "倒计时关"
                        }else{
                            timming?.executeSwitch = 1
                            v.findViewById<TextView>(R.id.tvTask).text = "倒计时开"
                        }
                        v.findViewById<TextView>(R.id.btnSubmit).text = "保存"
                        //自定义布局中的控件初始化及事件处理
                        if(!findViewById<LinearLayout>(R.id.llClock2).isSelected){
                            v.findViewById<Button>(R.id.btnCancel).text = "取消"
                        }else{
                            v.findViewById<Button>(R.id.btnCancel).text = "关闭倒计时"
                        }
                        // Calls deleteTimming whichever label is shown.
                        v.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                            this@SwitchZWT001PlugActivity.deleteTimming()
                            pvTimeStart?.dismissImmediately()
                        }
                        // returnData triggers the builder's callback above, which posts the chosen
                        // time; after that the picker closes.
                        v.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
                            pvTimeStart?.returnData()
                            pvTimeStart?.dismissImmediately()
                        }
                    }
                })
            .setType(booleanArrayOf(false,false,false, true, true, false))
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
            .setDate(cStartTime)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(Color.TRANSPARENT)
            .setLabel("","月", "日", "时", "分", "秒")
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false) //是否显示为对话框样式
            .setOutSideCancelable(true)
            .build()

        pvTimeStart?.show()
    }

    /**
     * Deletes the button 1 countdown and then reloads through getClockData, which hides the
     * countdown row and cancels running timers when none remain. Failures are not reported.
     */
    private fun deleteTimming(){
        device?.also {
            OkGo.delete<String>("https://prod.vendor.example/api/vendor/cdc/deleteCountDown")
                .params("productId", device!!.productId)
                .params("equipmentId", device!!.equipmentId)
                .params("userId", UserZone.getUserId(this@SwitchZWT001PlugActivity))
                .params("btn", 1)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("wenTest", "onSuccess: " + response?.body())
                        getClockData()
                    }
                })
        }
    }

    /**
     * Stores the chosen HH:mm duration, owner and device ids in timming with btn 1, then sends the
     * whole object as JSON in the data parameter.
     */
    private fun postTiming(startTime:String){
        timming?.countDownTime = startTime
        timming?.userId = UserZone.getUserId(this@SwitchZWT001PlugActivity)
        device?.also {
            timming?.productId = device?.productId
            timming?.equipmentId = device?.equipmentId
            timming?.btn = 1
            OkGo.post<String>("https://prod.vendor.example/api/vendor/cdc/countDownOperation")
                .params("data", Gson().toJson(timming))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // Waits one second before reloading, and the view post keeps the reload on
                        // the main thread.
                        findViewById<TextView>(R.id.tvSwitch1).postDelayed({
                            getClockData()
                        },1000)
                    }
                })
        }
    }
    /**
     * swtBut tells PlugAddTime1Activity which button's timers to edit; this screen only ever
     * passes 1.
     */
    private fun goToTimeSwt(swtBut:Int){
        startActivity(Intent(this, PlugAddTime1Activity::class.java).apply {
            putExtra("swtBut",swtBut)
        })
    }

    /**
     * Sticky, so it fires during register in onCreate and again on each later postSticky of a
     * Device, including the one in getDeviceStatus.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device=device
        titleBar?.apply {
            centerTextView.text = device?.equipmentNote
            freshView()
        }
        println("plugdevice$device")


    }
    /**
     * Main-thread handler for replies that getClockData forwards. A 0x1F5 message carries the
     * getTimeState body as a String, which is parsed into TimeShareBean and passed to
     * initClockView. Parse errors are swallowed.
     */
    private val timeHandler: Handler=Handler(Handler.Callback {
        try {
            if (it.what == 0x1F5) {
                val gson = Gson()
                val responseBody: TimeShareBean =
                    gson.fromJson(it.obj as String, TimeShareBean::class.java)
                initClockView(responseBody.data)
            }else if(it.what==0x2C7) {
                val gson = Gson()
                val response: DeviceUpdateBean =
                    gson.fromJson(it.obj as String, DeviceUpdateBean::class.java)
                if (response.code == 200 && response.data.isStatus) {
                    val dialog = DeviceUpdateDialogFragment()
                    val ignoreKey =response.data.entity.equipmentId+response.data.entity.productVersion
                    if(!SpUtils.getBoolean(this@SwitchZWT001PlugActivity, ignoreKey, true)){
                        LogUtils.d("已忽略当前版本")
                        return@Callback false
                    }
                    val bundle = Bundle()
                    bundle.putString("Data01", response.data.hint)
                    dialog.arguments = bundle
                    dialog.show(supportFragmentManager, "")
                    dialog.onSetClickDialogListener(object : DeviceUpdateDialogFragment.SetOnClickDialogListener {
                        override fun onClickDialogListener() {
                            val updata=Intent(this@SwitchZWT001PlugActivity,PlugUpdateNewActivity::class.java)
                                .apply {
                                    putExtra("equipmentId",response.data.entity.equipmentId)
                                    putExtra("productId",response.data.entity.productId)
                                }
                            startActivity(updata)
                        }

                        override fun onCancel() {
                            val key =response.data.entity.equipmentId+response.data.entity.productVersion
                            //传递标记
                            SpUtils.putBoolean(this@SwitchZWT001PlugActivity, key, false)
                        }
                    })
                }

            }
        }catch (e:Exception){

        }
        false
    })
    /**
     * Shows one countdown in the llCountTime2 row and starts a one-second CountDownTimer for it.
     * The view post keeps the work on the main thread; a null res changes nothing.
     */
    private fun initTimingClockView(res: Timming?){
        findViewById<LinearLayout>(R.id.llCountTime2).post {
            res?.also { data->
                findViewById<LinearLayout>(R.id.llCountTime2).visibility = View.VISIBLE
                val tvCountTime:TextView? = findViewById<TextView>(R.id.tvCountTime2)
                val tvCountTip:TextView? = findViewById<TextView>(R.id.tvCountTip2)
                // If createTime does not parse, the current device time is used; serverTime falls
                // back the same way below.
                val createTime =try {
                    res.createTime.toLong()
                }catch (e:java.lang.Exception){
                    System.currentTimeMillis()
                }
                val serverTime =try {
                    res.serverTime.toLong()
                }catch (e:java.lang.Exception){
                    System.currentTimeMillis()
                }
                // Remaining time is measured against the server's clock, not the phone's. Say
                // createTime is 1,000,000, countDownTime maps to 1,800,000 ms and serverTime is
                // 1,600,000: endTime is 2,800,000 and 1,200,000 ms (20 minutes) remain.
                val endTime = createTime+DateUtil.getHHmmMs(data.countDownTime)
                Log.d("wenTest", "onSuccess: " + DateUtil.covert(endTime,"yyyy-MM-dd HH:mm:ss"))
                val timeLong = endTime-serverTime
                // A countdown that has already expired leaves the row in the state getClockData
                // set, which is hidden, and starts no timer.
                if(timeLong<=0){
                    Log.d("wenTest", "倒计时已过期: " )
                    freshView()
                    return@post
                }
                // executeSwitch 1 reads as a countdown to on, and any other value as a countdown
                // to off; each tick then prefixes the remaining time.
                tvCountTip?.text = if(res.executeSwitch==1) "倒计时开" else "倒计时关"
                val timer = object : CountDownTimer(timeLong, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        val timeStr = DateUtil.formatTime(millisUntilFinished)
                        tvCountTime?.text = timeStr
                        tvCountTip?.text = timeStr + if(res.executeSwitch==1) " 后开" else " 后关"
                    }

                    override fun onFinish() {
                        Log.d("wenTest", "倒计时结束: " +res.btn)
                        findViewById<LinearLayout>(R.id.llCountTime2).visibility = View.GONE
                        freshView()
                    }
                }
                // Tracked so the next getClockData or onDestroy can cancel it.
                timmers.add(timer)
                timer.start()
            }
        }
    }
    /**
     * Only the but01 flags are read; the selected state of llClock1 is the user's sign that a
     * timer exists.
     */
    private fun initClockView(clock: SwitchStatus) {
        Log.d("wenTest", "initClockView: " + clock)
        time1On = clock.but01.isTimingIf
        delay1On = clock.but01.isTimingDelayIf
        findViewById<LinearLayout>(R.id.llClock1).isSelected =time1On

    }


    /**
     * Redraws the outlet tile and labels from device and swt1On. It returns when device is null,
     * and exceptions are only printed.
     */
    internal fun freshView(){
        try{
            if(device==null){
                return
            }
            // An empty room is replaced in the Device object itself, so later readers see the
            // default too.
            if(TextUtils.isEmpty(device!!.equipmentRoom)){
                device?.equipmentRoom ="客厅"
            }
            room1Name =device!!.equipmentRoom
            if(TextUtils.isEmpty(device!!.butNames)){
                device?.butNames ="开关1"
            }
            // Only a single name is kept. A comma list such as "A,B" splits into 2 parts, and the
            // name is replaced with the default.
            if(device!!.butNames.split(",").size==1){

            }else{
                device?.butNames ="开关1"
            }
            btn1Name =device!!.butNames
            findViewById<TextView>(R.id.tvName1).text =btn1Name
            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = swt1On
            findViewById<TextView>(R.id.tvSwt1).isSelected = swt1On
            findViewById<TextView>(R.id.tvSwitch1).text =  room1Name + "｜" +if(swt1On) getString(R.string.on) else getString(R.string.off)
            findViewById<TextView>(R.id.tvName1).text =  if(swt1On) getString(R.string.on) else getString(R.string.off)
            findViewById<TextView>(R.id.tvSwitch1).visibility=View.GONE
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
    /**
     * Starts two independent requests. getTimeState goes through timeHandler to initClockView, and
     * getCountDown rebuilds the countdown row and timers. Both callbacks run in whatever order the
     * replies arrive.
     */
    private fun getClockData(){
        device?.also {
            val request = OkGo.get<String>("https://prod.vendor.example/api/vendor/time/getTimeState")
                .params("productId", device!!.productId)
                .params("equipmentId", device!!.equipmentId)
                .params("userId", UserZone.getUserId(this))
            request.execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.d("wenTest", "onSuccess: " + response?.body())
                    val message = Message()
                    message.what = 0x1F5
                    message.obj = response?.body()
                    timeHandler.sendMessage(message)
                }
            })
            // Cleared before the reply, so when no countdown with btn 1 comes back, timming stays
            // null and the picker starts from 00:00.
            timming = null
            //获取倒计时数据
            OkGo.get<String>("https://prod.vendor.example/api/vendor/cdc/getCountDown")
                .params("productId", device!!.productId)
                .params("equipmentId", device!!.equipmentId)
                .params("isMore",1)
                .params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("wenTest", "onSuccess: " + response?.body())
                        val wraper: TimmerWraper? =Gson().fromJson(response?.body(),TimmerWraper::class.java)
                        // The indicator, row and old timers are reset before the new list is
                        // applied, so a deleted countdown disappears and no timer runs twice.
                        findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                        findViewById<LinearLayout>(R.id.llCountTime2).visibility =View.GONE
                        for(timmer in timmers){
                            timmer.cancel()
                        }
                        timmers.clear()
                        freshView()
                        wraper?.data?.also {
                            findViewById<LinearLayout>(R.id.llClock2).isSelected =it.isNotEmpty()
                            // Every item starts its own timer writing into the same row and
                            // labels, but only an item with btn 1 becomes timming.
                            for(item in it){
                                if(item.btn==1){
                                    timming= item
                                }
                                initTimingClockView(item)
                            }
                        }
                    }
                })
        }


    }

    @Subscribe(sticky = true)
    fun getPushMsg(chargeInfo: ChargeInfo) {
        this.chargeInfo =chargeInfo
    }
    /**
     * Full status push. When productId and equipmentId both match, it marks the device online,
     * takes the switch and mode state, and cancels the pending timeout.
     */
    @Subscribe(sticky = true)
    fun getSwtStatus(plugInfo: SwtPlugStatus){
            Log.d("wenTest", "getPushMsg: " + plugInfo)
            if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
                isOnline = true
                swt1On = plugInfo.switch1==1
                device?.equipmentState ="2"
                findViewById<LinearLayout>(R.id.llMode).isSelected = plugInfo.mode==1
                // Reports status 2 to the server; 2 is the same value getDeviceStatus stores when
                // the server says the device is reachable.
                updateDeviceState(2)
                cancelTimeOut()
                freshView()
            }

    }
    /**
     * Mode-only confirmation; it updates the mode tile and leaves swt1On untouched.
     */
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: SwitchModeInfo) {
        if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
            isOnline = true
            cancelTimeOut()
            findViewById<LinearLayout>(R.id.llMode).isSelected = plugInfo.status==1
        }
    }
    /**
     * Also receives the Switch1Info that the tap handler posts itself, not only pushes from
     * elsewhere.
     */
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch1Info) {
        if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
            isOnline = true
            swt1On = plugInfo.status==1
            cancelTimeOut()
            freshView()
        }
    }
    /**
     * Not sticky, so only renames posted while this screen is registered are applied.
     */
    @Subscribe
    fun gateInfo(gate: UpdatePlugName) {
        if(!TextUtils.isEmpty(gate.deviceName)){
            device?.setEquipmentNote(gate.deviceName)
            titleBar?.centerTextView?.text= gate.deviceName
        }
        // Button names and room are always overwritten, even with empty values; freshView then
        // puts the defaults back.
        device?.setButNames(gate.butNames)
        device?.setEquipmentRoom(gate.butRooms)
        Log.d(TAG, "gateInfo:" + device?.butNames + " " + device?.equipmentRoom)
        freshView()
    }
    /**
     * True when either the Device says it is online or a matching push has arrived since the
     * screen opened. device must not be null.
     */
    private fun isDeviceOnline():Boolean{
        return device!!.isOnline||isOnline
    }
    /**
     * Sends status to the server without checking the reply.
     */
    private fun updateDeviceState(status:Int){
        device?.also {
            OkGo.put<String>("https://prod.vendor.example/api/dc/updateDeviceStatus")
                .params("equipmentId",device!!.equipmentId)
                .params("status",status)
                .execute(object :StringCallback(){
                    override fun onSuccess(response: Response<String>?) {
                    }
                })
        }
    }

    /**
     * The D1 topic is unsubscribed and the background service is told to stop. The topic is
     * released only when device is set.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Stops every countdown timer so no onTick or onFinish runs after the views are gone.
        for (item in timmers) {
            item.cancel()
        }
        // Drops any pending timeout or reload message, so getDeviceStatus(true) cannot fire after
        // the screen is closed.
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().post(StopService(true))
        if (device != null) {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", device!!.productId, device!!.equipmentId), "", true))
        }
        EventBus.getDefault().unregister(this)
    }
}
