/*
 * Runs a screen for trying out and saving an infrared remote. Sticky EventBus events deliver the
 * IR device, its parent device and an optional list of candidate brands. The screen loads the
 * current candidate's key template into a three-column grid and sends each tapped key to the
 * remote-control service. The before and next buttons step index through the candidates, rewriting
 * the device's kfid and name and reloading the keys; confirm posts the whole device to create the
 * remote. When there is no candidate list, a countdown panel lets the user set, change or delete a
 * timed on/off action: getTimeData and createDelay store it in mDelaysBean, startTimer turns it
 * into remaining milliseconds, and a Timer feeds mHandler once a second to update tvDelay on the
 * main thread.
 */
package com.welvetro.mindor.business.irold

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.contrarywind.view.WheelView
import com.example.rcui.irnew.IrAirFragment
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.IrOldKeyAdapter
import com.welvetro.mindor.business.ir.IrViewModel
import com.welvetro.mindor.business.main.DeviceViewModel
import com.welvetro.mindor.business.widget.SelectOldCommonDialog
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.IROperateWrapper
import com.welvetro.mindor.entity.IrAddEnd
import com.welvetro.mindor.entity.IrDataList
import com.welvetro.mindor.entity.IrDevice
import com.welvetro.mindor.entity.IrTemplateWrapper
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.OldDelayWrapper
import com.welvetro.mindor.entity.OldTimeInfoWrapper
import com.welvetro.mindor.entity.StopService
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil

import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_old_common.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Extends TitleBarActivity, which supplies the titleBar used for the device name and candidate
 * counter, and openActivity.
 */
class OldCommonActivity : TitleBarActivity() {
    private lateinit var viewModel: DeviceViewModel
    private var device: IrDevice? = null
    private var mainDevice: Device? = null
    /**
     * Null when the screen is opened without a brand list; initBottom then leaves the layouts as
     * they are, and showTimeSet reveals the timing panel.
     */
    private var irDataList: IrDataList? = null
    private lateinit var irOldAdapter1: IrOldKeyAdapter
    /**
     * The adapter holds this same list, so getBaseTemp refills it in place rather than replacing
     * it; a key's position here is the keyIndex sent to the service.
     */
    private val keyAll: MutableList<String> = ArrayList()
    /**
     * Given to the adapter on every updateView; set true in onCreate and afterwards changed only
     * when a countdown ends, to that countdown's on/off action.
     */
    private var powerOn = false
    /**
     * Position in irDataList.irBrands of the candidate being tried; the before and next buttons
     * keep it within 0..size-1.
     */
    private var index = 0
    private lateinit var videModel: IrViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_common)
        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        EventBus.getDefault().register(this)
        // Paired with the StopService(true) posted in onDestroy.
        EventBus.getDefault().post(StopService(false))
        videModel = ViewModelProviders.of(this).get(IrViewModel::class.java)
        // device is non-null only if a sticky IrDevice arrived during register; its nowIndex
        // chooses the starting candidate.
        device?.let {
            titleBar!!.centerTextView.text = it.rcName

            index = it.nowIndex
        }
        powerOn = true
        initAdapter()
        setListen()
        initBottom()
    }


    private fun initAdapter() {
        irOldAdapter1 = IrOldKeyAdapter(keyAll, 3, powerOn)
        rvKey1.layoutManager = GridLayoutManager(this, 3)
        rvKey1.adapter = irOldAdapter1
        // Looks the key up by position in keyAll, refreshes the grid with the current powerOn,
        // then sends the key.
        irOldAdapter1.setOnItemClickListener { _, position ->
            val key = keyAll[position]
            irOldAdapter1.updateView(3, powerOn)
            sendTvData(key)
        }
    }


    private fun sendTvData(sendKey: String) {
        LogUtils.d("发送 $sendKey")
        SoundPoolUtil.getInstance(this).play(1)
        //获取对应的按值key索引。
        var keyIndex = -1
        // Scans the whole list without stopping, so if the same key string appears twice the later
        // index is sent; for example, ["power","vol+","power"] sends keyIndex 2 for either
        // "power". -1 remains only if the key is absent.
        run {
            keyAll.forEachIndexed { index, s ->
                if (TextUtils.equals(sendKey, s)) {
                    keyIndex = index
                }
            }
        }

        device?.apply {
            // Nothing is sent when device is null; the request identifies the remote by rcType,
            // kfid, id and the product/equipment pair.
            OkGo.put<IROperateWrapper>("https://prod.remote-service.example/api/irc/remote/operationRemoteControl")
                    .params("deviceId", this.rcType)
                    .params("kfid", this.kfid)
                    .params("type", "brand")
                    .params("id", this.id)
                    .params("keyIndex", keyIndex)
                    .params("productId", productId)
                    .params("equipmentId", equipmentId)
                    .execute(object : JsonCallback<IROperateWrapper>() {
                        override fun onSuccess(response: Response<IROperateWrapper>?) {
                            response?.body()?.apply {
                                if (this.code != null && this.code == 200) {
                                    // The returned data is stored on the shared device object that
                                    // confirm later serializes.
                                    this@apply.data.let {
                                        this@OldCommonActivity.device?.let { irDevice ->
                                            irDevice.rcOperateCode = it
                                        }
                                    }
                                } else
                                    ToastUtils.showShort(this.message)
                            }
                        }
                    })
        }

    }

    /**
     * 初始化底部
     */
    @SuppressLint("SetTextI18n")
    private fun initBottom() {
        try {
            // This branch runs only in brand-browsing mode: it copies the chosen candidate's kfid
            // and sub-brand name into device before the template is requested with that kfid.
            if (irDataList != null) {
                llTimeSet.visibility = View.GONE
                llController.visibility = View.VISIBLE
                this.device?.apply {
                    kfid = irDataList?.irBrands?.get(index)?.kfid
                }

                this.device?.apply {
                    rcName = irDataList?.irBrands?.get(index)?.subBrandName
                }
                // toString on the nullable rcType gives "null" when device is null, which falls to
                // the generic label.
                val deviceType = when (this.device?.rcType.toString()) {
                    "1" -> "空调测试"
                    "2" -> "电视测试"
                    "3" -> "机顶盒测试"
                    "5" -> "电风扇测试"
                    "7" -> "IPTV测试"
                    "10" -> "热水器测试"
                    "11" -> "灯泡测试"
                    else -> "设备测试"
                }

                // For example, a TV (rcType 2) at index 0 of 12 candidates shows "电视测试（1/12)".
                titleBar!!.centerTextView.text = deviceType + "（${index + 1}/${irDataList?.irBrands?.size})"
            }
            // Runs with or without a brand list; an exception earlier in the try block skips it,
            // and the grid keeps its previous keys.
            getBaseTemp()
        } catch (e: Exception) {

        }
    }

    /**
     * 获取按键模板
     */
    private fun getBaseTemp() {
        this.device?.apply {
            OkGo.get<IrTemplateWrapper>("https://prod.remote-service.example/api/irc/remote/getTemplate")
                    .params("deviceId", this.rcType)
                    .params("kfid", this.kfid)
                    .params("type", "brand")
                    .params("id", this.id)
                    .execute(object : JsonCallback<IrTemplateWrapper>() {
                        override fun onSuccess(response: Response<IrTemplateWrapper>?) {
                            response?.body()?.apply {
                                if (this.code != null && this.code == 200) {
                                    // Clearing and refilling keyAll in place keeps the adapter
                                    // bound to the same list.
                                    keyAll.clear()
                                    keyAll.addAll(this.data)
                                    showTimeSet()
                                    irOldAdapter1.updateView(3, powerOn)
                                } else
                                    ToastUtils.showShort(this.message)
                            }
                        }
                    })
        }
    }

    /**
     * 隐藏定时
     */
    private fun hideTimeSet() {
        llTimeSet.visibility = View.GONE
    }

    /**
     * 显示定时
     */
    private fun showTimeSet() {
        // The timing panel is shown only for an existing remote, never while candidate brands are
        // being browsed.
        if (irDataList == null)
            llTimeSet.visibility = View.VISIBLE
    }

    private fun setListen() {
        tvBefore.setOnClickListener {
            // Pre-decrement with a floor: at index 0 a tap stays at 0 and still reloads the same
            // candidate.
            if (--index < 0) {
                index = 0
            }
            initBottom()
        }
        tvNext.setOnClickListener {
            // Clamped to the last candidate; with 5 brands, tapping next at index 4 gives 5 > 4,
            // so index returns to 4.
            if (++index > irDataList!!.irBrands.size - 1) {
                index = irDataList!!.irBrands.size - 1
            }
            initBottom()
        }
        tvConfirm.setOnClickListener {
            try {
                device?.userId = UserZone.getUserId(this)
                // Gson serializes the whole device, including the kfid, rcName and rcOperateCode
                // written by the steps above.
                val json = Gson().toJson(device)
                OkGo.post<BaseWrapper>("https://prod.remote-service.example/api/irc/remote/createBrandRemoteControl")
                        .upJson(json)
                        .execute(object : JsonCallback<BaseWrapper>() {
                            override fun onSuccess(response: Response<BaseWrapper>?) {
                                response?.body()?.apply {
                                    if (this.code == 200) {
                                        EventBus.getDefault().post(IrAddEnd())
                                        // Removing the sticky list means screens registering later
                                        // no longer receive this candidate list.
                                        EventBus.getDefault().removeStickyEvent(IrDataList::class.java)
                                        finish()
                                    } else
                                        ToastUtils.showShort(this.message)
                                }
                            }
                        })
            } catch (e: Exception) {
            }
        }
        llTime.setOnClickListener {
            openActivity(IrAddTime1Activity::class.java)
        }
        llDelay.setOnClickListener {
            initTimePicker()
        }
    }

    /**
     * 时间选择器
     */
    private var pvTime: TimePickerView? = null

    @SuppressLint("SimpleDateFormat")
    private fun initTimePicker() {
        // The picker opens at 00:00 unless an existing countdown supplies its own hours and
        // minutes.
        val selectedDate = Calendar.getInstance()//系统当前时间
        selectedDate.set(Calendar.MINUTE, 0)
        selectedDate.set(Calendar.HOUR_OF_DAY, 0)
        try {
            mDelaysBean?.apply {
                // executeTime is read as "HH:mm", so "01:30" presets hour 1 and minute 30; a
                // malformed value is ignored and the remaining fields keep their defaults. The
                // existing action is also copied into switchStatus.
                val split: List<String> = this.executeTime.split(":")
                selectedDate.set(Calendar.MINUTE, split[1].toInt())
                selectedDate.set(Calendar.HOUR_OF_DAY, split[0].toInt())
                this@OldCommonActivity.switchStatus = this@OldCommonActivity.mDelaysBean!!.switchStatus
            }
        } catch (e: Exception) {
        }
        //时间选择器
        pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            val covert = DateUtil.covert(date.time, "HH:mm")
            // A selection of 00:00 is taken as no delay and creates nothing.
            if (!TextUtils.equals(covert, "00:00")) {
                createDelay(covert)
                Log.e("TAG", "时间选择器:$covert")
            }
        })
                //年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(booleanArrayOf(false, false, false, true, true, false))
                .setLabel("", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setTitleColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#FF3B30"))
                .setCancelColor(Color.parseColor("#777777"))
                .setTitleBgColor(Color.TRANSPARENT)
                .setTextColorCenter(Color.parseColor("#0091FF"))
                .setBgColor(Color.TRANSPARENT)
                .setSubCalSize(16) //确定和取消文字大小
                .setContentTextSize(20) //滚轮文字大小
                .setLabelTextSize(2) //设置label文字大小
                .setTitleSize(20) //标题文字大小
                .setSubmitText("确定") //确定按钮文字
                .setCancelText("取消") //取消按钮文字
                .setDate(selectedDate)
                .setLayoutRes(R.layout.pickerview_mindor_time_old_ir) { v -> //自定义布局
                    val cancel: Button = v.findViewById(R.id.btnCancel)
                    val submit: Button = v.findViewById(R.id.btnSubmit)
                    val tvTask = v.findViewById<TextView>(R.id.tvTask)
                    val llTask = v.findViewById<LinearLayout>(R.id.llTask)
                    // switchStatus 0 means the countdown switches the remote off; any other value
                    // is shown as switching it on.
                    if (switchStatus == 0) {
                        tvTask.text = "关闭遥控"
                    } else {
                        tvTask.text = "开启遥控"
                    }
                    // With a countdown already running, the cancel button turns into a delete
                    // button; its handler tells the two roles apart by this text.
                    if (mDelaysBean != null) {
                        cancel.text = "关闭倒计时"
                    }
                    cancel.setOnClickListener {
                        if (TextUtils.equals("关闭倒计时", cancel.text.toString())) {
                            deleteDelay()
                        }
                        pvTime?.dismiss()
                    } //取消按钮
                    submit.setOnClickListener {
                        // returnData hands the wheel selection to the OnTimeSelectListener above,
                        // which creates or updates the countdown.
                        pvTime?.returnData()
                        pvTime?.dismiss()
                    }
                    llTask.setOnClickListener {
                        val checkSource = ArrayList<CommonCheck>()
                        val on = CommonCheck()
                        on.name = "开启遥控"
                        on.check = switchStatus == 1
                        on.value = 1
                        val off = CommonCheck()
                        off.name = "关闭遥控"
                        off.check = switchStatus == 0
                        off.value = 0
                        checkSource.add(on)
                        checkSource.add(off)
                        // Single-choice dialog with "on" carrying value 1 and "off" carrying value
                        // 0; picked[0] indexes checkSource, and the chosen value goes into
                        // switchStatus for the next createDelay.
                        SelectOldCommonDialog.newInstance()
                                .setTitle("设置任务动作")
                                .setNeedBnt(false)
                                .setMultiMode(false)
                                .setSourceData(checkSource)
                                .setListen { picked ->
                                    switchStatus = checkSource[picked[0]].value as Int
                                    if (switchStatus == 0) {
                                        tvTask.text = "关闭遥控"
                                    } else {
                                        tvTask.text = "开启遥控"
                                    }
                                }
                                .show(supportFragmentManager, "")

                    }
                }.setDividerColor(Color.parseColor("#C8C8C8"))
                .setDividerType(WheelView.DividerType.FILL)
                .isCyclic(false)
                .setLineSpacingMultiplier(2.5f)
                .setTextXOffset(0, 0, 0, 0, 0, 0)
                .setDecorView(null).build()
        pvTime?.show()
    }

    /**
     * 倒计时
     */
    private var timer: Timer? = null
    /**
     * Current countdown from the service, or null when none is active; startTimer and the 402
     * handler read it.
     */
    private var mDelaysBean: OldDelayWrapper.OldDelay? = null

    /**
     * 主线程用Message
     *
     * @param msg
     */
    private val mHandler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            // What 402 carries is the remaining milliseconds sent by the timer thread each tick.
            // The Handler is created while the activity is being constructed, so it uses the main
            // thread's looper and may update views.
            402 -> {
                val longTime = msg.obj as Long
                Log.e("devlog", "newThread" + longTime + "\t" + IrAirFragment.formatTime(longTime))
                // Any value above 1 counts as still running; 1000 still shows the label, while 0
                // or less ends the countdown.
                if (longTime > 1) {
                    var hintName = IrAirFragment.formatTime(longTime)
                    var turnsOn = false
                    mDelaysBean?.let {
                        if (it != null && it.switchStatus != null && it.switchStatus == 1) {
                            turnsOn = true
                        }
                    }
                    hintName = if (turnsOn) "${hintName}后开启" else "${hintName}后关闭"
                    tvDelay.visibility = View.VISIBLE
                    tvDelay.text = hintName
                } else {
                    // At the end the grid takes the countdown's action as its power state
                    // (switchStatus 1 means on); then the bean is cleared and the timer stops.
                    mDelaysBean?.let {
                        powerOn = if (it != null && it.switchStatus != null && it.switchStatus == 1) {
                            true
                        } else false
                        irOldAdapter1.updateView(3, powerOn)
                    }
                    mDelaysBean = null
                    timer?.cancel()
                    tvDelay.visibility = View.GONE
                }
            }
        }
        // Returning false passes the message on to Handler.handleMessage, which this plain Handler
        // leaves empty.
        false
    })


    /**
     * 删除指令
     */
    private fun deleteDelay() {
        // Deletes by the remote's id and requires device to be set.
        OkGo.delete<String>("https://prod.remote-service.example/api/irc/remote/deleteManualRemoteControlDelay")
            .params("id", device!!.id)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        if (mDelaysBean != null) {
                        }
                        // Whatever the body says, the state is re-read from the service, which
                        // resets mDelaysBean and the countdown display.
                        getTimeData()
                    } catch (e: Exception) {
                    }
                }
            })
    }

    private fun createDelay(delayTime: String) {
        val bean = OldDelayWrapper.OldDelay()

        // Reusing the current countdown's id ties the request to the existing countdown when there
        // is one.
        mDelaysBean?.let {
            bean.id = it.id
        }

        // Shared with the picker dialog; 1 means switch on and 0 means switch off.
        bean.switchStatus = switchStatus
        bean.executeTime = delayTime
        bean.rcId = device?.id
        bean.userId = UserZone.getUserId(this)
        val json = Gson().toJson(bean)
        OkGo.post<String>("https://prod.remote-service.example/api/irc/remote/operationManualRemoteControlDelay")
                .upJson(json)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            // The service reply is taken as the new countdown, and startTimer
                            // restarts the display from its createTime.
                            mDelaysBean = Gson().fromJson(response?.body(), OldDelayWrapper::class.java).data
                            startTimer()
                        } catch (e: Exception) {
                            LogUtils.d("启动异常$e")
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to the screen, for example after IrAddTime1Activity, so the timer
        // hint and countdown reflect the service's state.
        getTimeData()
    }

    private fun getTimeData() {
        device?.apply {
            val id = this.id
            OkGo.get<String>("https://prod.remote-service.example/api/irc/remote/getRemoteControlTimeInfo")
                .params("rcId", id)
                .params("userId", UserZone.getUserId(this@OldCommonActivity))
                .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val timeInfoBean =
                            Gson().fromJson(response?.body(), OldTimeInfoWrapper::class.java).data
                        if (!TextUtils.isEmpty(timeInfoBean.timeHint)) {
                            val timeHint = timeInfoBean.timeHint
                            // A hint containing "no" is treated as having no schedule and stays
                            // hidden.
                            if (!timeHint.contains("no")) {
                                tvTime.text = timeInfoBean.timeHint
                                tvTime.visibility = View.VISIBLE
                            } else {
                                tvTime.visibility = View.GONE
                            }
                        } else {
                            tvTime.visibility = View.GONE
                        }
                        // countdownEntity may be null, in which case startTimer stops any timer
                        // and hides tvDelay.
                        mDelaysBean = timeInfoBean.countdownEntity
                        startTimer()
                    } catch (e: Exception) {
                        LogUtils.d("startTimer$e")
                    }
                }
            })
        }
    }

    /**
     * 倒计时剩余毫秒
     */
    private var timeMillis: Long = 0
    private fun startTimer() {
        mDelaysBean?.let {
            tvDelay.visibility = View.VISIBLE
            // executeTime is a duration in "HH:mm" and createTime is epoch milliseconds held as a
            // string; the countdown ends at createTime plus that duration.
            val time = it.executeTime
            val createTime = it.createTime
            val split = time.split(":")
            val intHour = split[0].toInt()
            val intMinute = split[1].toInt()
            // For "01:30", hourMillis is 3,600,000 and minuteMillis is 1,800,000, so delayMillis
            // is 5,400,000.
            val minuteMillis = (intMinute * 1000 * 60).toLong()
            val hourMillis = (intHour * 1000 * 60 * 60).toLong()
            val delayMillis = hourMillis + minuteMillis

            //两个时间相减获得毫秒数
            val nowTime = System.currentTimeMillis()
            val oldTime = createTime.toLong()

            val longTime = oldTime + delayMillis
            // If the countdown was created 600,000 ms ago with that 5,400,000 ms delay, timeMillis
            // is 4,800,000, which is 80 minutes left.
            timeMillis = longTime - nowTime

            //开始启动，重新计算计数。
            excTimer()
        } ?: let {
            // With no countdown, any running timer is stopped and the label is hidden.
            timer?.cancel()
            tvDelay.visibility = View.GONE
        }
    }

    private fun excTimer() {
        // An expired or past delay starts no timer; tvDelay is hidden and mDelaysBean cleared
        // here instead.
        if (timeMillis <= 0) {
            mDelaysBean = null
            timer?.cancel()
            tvDelay.visibility = View.GONE
            return
        }
        LogUtils.d("excTimer")
        // Cancelling first keeps only one timer ticking when startTimer is called again, for
        // example from onResume and createDelay.
        timer?.cancel()
        timer = Timer()
        // Fixed-rate ticks every 1000 ms starting at once; each tick subtracts a second before
        // posting, so the first message already carries the remaining time minus 1000.
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                //此处写需要重复执行的任务代码
                timeMillis -= 1000
                try {
                    // The value crosses from the timer thread to the main thread in a Message,
                    // because views may only be touched on the main thread.
                    val timeMsg = Message()
                    timeMsg.what = 402
                    timeMsg.obj = timeMillis
                    mHandler.sendMessage(timeMsg)
                    Thread.sleep(1000)
                    LogUtils.d("excTimer$timeMillis")
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }, 0, 1000)
    }

    /**
     * The three subscribers share one name; EventBus picks them by parameter type and, being
     * sticky, hands each the last event of that type posted before registration.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.mainDevice = device
    }

    @Subscribe(sticky = true)
    fun device(device: IrDevice) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun device(device: IrDataList) {
        this.irDataList = device
    }

    /**
     * Starts at 1, so a new countdown switches the remote on unless the dialog or an existing
     * countdown changes it.
     */
    var switchStatus = 1

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the timer and dropping queued 402 messages keeps ticks from reaching views
        // after the screen is destroyed.
        timer?.cancel()
        mHandler.removeCallbacksAndMessages(null)
        device?.apply {
            EventBus.getDefault().post(StopService(true))
            // The topic is built as "/productId/equipmentId/D1/"; these posts and the unregister
            // happen only when device is set.
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", productId, equipmentId), "", true))
            EventBus.getDefault().unregister(this@OldCommonActivity)
        }
    }
}
