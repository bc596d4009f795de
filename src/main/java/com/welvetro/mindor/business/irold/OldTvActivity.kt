/*
 * Drives an infrared TV remote screen. The IR device, an optional list of candidate brands and the
 * main device arrive as sticky EventBus events during registration in onCreate. The key template
 * for the current device is then fetched and split into two grids plus five navigation keys, which
 * have their own click methods. Each key press is sent to the remote-control API by its position
 * in the full key list, and the returned operate code is kept on the device, so confirming posts
 * the whole device to create a brand remote. When a brand list is present, previous/next buttons
 * step through it, relabel the device and reload its template, while otherwise a countdown feature
 * loads, creates or deletes a timed on/off action whose Timer thread feeds a main-thread Handler
 * that updates tvDelay and, at zero, the first grid's power state.
 */
package com.welvetro.mindor.business.irold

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
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.contrarywind.view.WheelView
import com.example.rcui.irnew.IrAirFragment
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.callback.StringCallback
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

import java.util.ArrayList
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_old_tv.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OldTvActivity : TitleBarActivity() {

    /**
     * Countdown currently known for this remote, set by getTimeData or createDelay; null means
     * none, which makes startTimer cancel the timer and hide tvDelay.
     */
    private var mDelaysBean: OldDelayWrapper.OldDelay? = null
    private var pvTime: TimePickerView? = null
    /**
     * Only one Timer runs at a time: excTimer cancels the previous one before scheduling, and
     * startTimer, mHandler and onDestroy cancel it too.
     */
    private var timer: Timer? = null
    /**
     * Remaining countdown in milliseconds; lowered by 1000 on the timer thread each tick and
     * handed to mHandler as the message object.
     */
    private var timeMillis: Long = 0

    private lateinit var viewModel: DeviceViewModel
    private lateinit var videModel: IrViewModel
    /**
     * Key names from the last successful template response, in server order.
     */
    private var baseTemps: MutableList<String> = ArrayList()

    private var irDataList: IrDataList? = null
    /**
     * Position in irDataList.irBrands; starts at device.nowIndex and is clamped by the
     * previous/next buttons.
     */
    private var index = 0

    private var device: IrDevice? = null
    private lateinit var irOldAdapter1: IrOldKeyAdapter
    private lateinit var irOldAdapter2: IrOldKeyAdapter

    /**
     * Power state last set by a finished countdown (true when its action was switch-on); passed to
     * the first grid's adapter on each refresh.
     */
    private var powerOn: Boolean = false

    /**
     * Full key list in server order; a key's position here is the keyIndex sent to the API, and
     * the navigation methods look their keys up here.
     */
    private val keyAll: MutableList<String> = ArrayList()
    /**
     * Up to nine non-navigation keys for rvKey1, with the rest in keys2 for rvKey2; both lists are
     * cleared and refilled rather than reassigned, so the adapters built in initAdapter keep the
     * same list objects.
     */
    private val keys1: MutableList<String> = ArrayList()
    private val keys2: MutableList<String> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_tv)
        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        // Registration must come before the device check below: sticky IrDevice, IrDataList and
        // Device events reach the subscriber methods at register time, which is how device and
        // irDataList get set.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        videModel =
            ViewModelProviders.of(this).get(IrViewModel::class.java)
        // Without a delivered IrDevice the title and index keep their defaults, and every network
        // call that needs device is skipped.
        if (device != null) {
            titleBar.centerTextView.text = device?.rcName
            index = device!!.nowIndex
        }
        powerOn = false
        // The adapters must exist before any template response can refresh them, so initAdapter
        // runs before the template is requested.
        initAdapter()
        setListen()
        initBottom()
        getBaseTemp()
    }

    private fun getBaseTemp() {
        // Nothing is requested when no device was delivered; a null rcType or kfid throws at the
        // !! before the request is built.
        device?.let { it ->
            OkGo.get<IrTemplateWrapper>("https://api.irhub.example/api/irc/remote/getTemplate")
                .params("deviceId", it.rcType!!)
                .params("kfid", it.kfid!!)
                .params("type", "brand")
                .params("id", it.id)
                .execute(object : JsonCallback<IrTemplateWrapper>() {
                    override fun onSuccess(responce: Response<IrTemplateWrapper>?) {
                        responce?.let {
                            it.body()?.let { body ->
                                when (body.code) {
                                    200 -> {
                                        // On code 200 the template replaces all key lists; keyAll
                                        // keeps every key, including the navigation ones.
                                        baseTemps.clear()
                                        baseTemps.addAll(body.data)

                                        keyAll.clear()
                                        keys1.clear()
                                        keys2.clear()
                                        keyAll.clear()
                                        keyAll.addAll(baseTemps)
                                        val temps: MutableList<String> = ArrayList()
                                        // Up, down, left, right and OK are left out of the grids;
                                        // okBtn and the four direction methods send them instead.
                                        for (temp in keyAll) {
                                            if (!TextUtils.equals(temp, "上") &&
                                                !TextUtils.equals(temp, "下") &&
                                                !TextUtils.equals(temp, "左") &&
                                                !TextUtils.equals(temp, "右") &&
                                                !TextUtils.equals(temp, "OK")
                                            ) {
                                                temps.add(temp)
                                            }

                                        }
                                        // The split comes after nine items, which fills three rows
                                        // of the 3-column first grid. Example: a 20-key template
                                        // with all five navigation keys leaves 15, giving 9 in
                                        // keys1 and 6 in keys2. The loop variable index shadows
                                        // the brand index field and does not change it.
                                        for ((index, item) in temps.withIndex()) {
                                            if (index < 9) {
                                                keys1.add(item)
                                            } else {
                                                keys2.add(item)
                                            }
                                        }
                                        // showTimeSet reveals the timer panel only outside brand
                                        // browsing; both grids are then refreshed, the first with
                                        // the current powerOn.
                                        showTimeSet()
                                        irOldAdapter1.updateView(3,powerOn)
                                        irOldAdapter2.notifyDataSetChanged()
                                    }
                                    else -> {
                                        // Any other code only shows the server message and leaves
                                        // the existing key lists untouched.
                                        ToastUtils.showShort(body.message)
                                    }
                                }


                            }
                        }
                    }
                })
        }
    }

    private fun initAdapter() {
        // The first grid receives powerOn to render by power state; the second is always built
        // with true.
        irOldAdapter1 = IrOldKeyAdapter(keys1, 3,powerOn)
        rvKey1.layoutManager = GridLayoutManager(this, 3)
        rvKey1.adapter = irOldAdapter1
        // A click re-applies powerOn to the first grid before sending the key.
        irOldAdapter1.setOnItemClickListener { itemView, position ->
            val sendKey = keys1.get(position)
            irOldAdapter1.updateView(3,powerOn)
            sendTvData(sendKey)
        }

        irOldAdapter2 = IrOldKeyAdapter(keys2, 3,true)
        rvKey2.layoutManager = GridLayoutManager(this, 3)
        rvKey2.adapter = irOldAdapter2
        irOldAdapter2.setOnItemClickListener { itemView, position ->
            sendTvData(keys2.get(position))
        }

    }

    /**
     * Sends one key press: it plays sound 1, resolves the key's position in keyAll and PUTs it
     * together with the device identifiers.
     */
    private fun sendTvData(sendKey: String) {
        LogUtils.d("发送 " + sendKey)
        SoundPoolUtil.getInstance(this).play(1)
        var keyIndex = -1
        // The loop does not stop at the first match, so a name listed twice resolves to its last
        // position, and a name missing from keyAll is sent as -1. Example: keyAll A, OK, B with
        // key B gives keyIndex 2.
        for ((index, item) in keyAll.withIndex()) {
            if (TextUtils.equals(sendKey, item)) {
                keyIndex = index
            }

        }
        device?.let { it ->
            OkGo.put<IROperateWrapper>("https://api.irhub.example/api/irc/remote/operationRemoteControl")
                .params("deviceId", it.rcType!!)
                .params("kfid", it.kfid!!)
                .params("type", "brand")
                .params("id", it.id)
                .params("keyIndex", keyIndex)
                .params("id", it.id)
                .params("keyIndex", keyIndex)
                .params("productId", it.productId)
                .params("equipmentId", it.equipmentId)
                .execute(object : JsonCallback<IROperateWrapper>() {
                    override fun onSuccess(responce: Response<IROperateWrapper>?) {
                        responce?.let {
                            it.body()?.let { body ->
                                when (body.code) {
                                    200 -> {
                                        // The returned operate code is stored on the device, so
                                        // the JSON posted by tvConfirm carries the code of the
                                        // last successful key press.
                                        device?.let { device ->
                                            device.rcOperateCode = body.data
                                        }
                                    }
                                    else -> {
                                        ToastUtils.showShort(body.message)
                                    }
                                }


                            }
                        }
                    }
                })
        }
    }


    /**
     * Every exception here is caught silently, including a brand index beyond irBrands; an
     * exception before the last step also skips getBaseTemp.
     */
    private fun initBottom() {
        try {

            // In brand-browsing mode the device takes the kfid and name of irBrands[index], so the
            // later template and key requests use that brand.
            if (irDataList != null) {
                llTimeSet.visibility = View.GONE
                llController.visibility = View.VISIBLE
                device?.let { device ->
                    device.kfid = irDataList?.irBrands?.get(index)?.kfid
                }
                device?.let { device ->
                    device.rcName = irDataList?.irBrands?.get(index)?.subBrandName
                }
                val type = device?.rcType
                // rcType is compared through toString, so a null type becomes "null" and falls to
                // the generic label.
                val deviceName = when (type.toString()) {
                    "1" -> "空调测试"
                    "2" -> "电视测试"
                    "3" -> "机顶盒测试"
                    "5" -> "电风扇测试"
                    "7" -> "IPTV测试"
                    "10" -> "热水器测试"
                    "11" -> "灯泡测试"
                    else -> "设备测试"
                }
                // The title shows the type label and a 1-based position; for example, index 2 of 5
                // brands gives (3/5).
                titleBar.centerTextView.text =
                    "" + (deviceName) + "（${index + 1}/${irDataList?.irBrands?.size})"
            }


            getBaseTemp()
        } catch (e: Exception) {
        }
    }

    private fun hideTimeSet() {
        llTimeSet.visibility = View.GONE
    }

    /**
     * The timer panel is shown only when no brand list was delivered; while browsing brands it
     * stays hidden.
     */
    private fun showTimeSet() {
        if (irDataList == null) {
            llTimeSet.visibility = View.VISIBLE
        }
    }

    private fun setListen() {
        tvBefore.setOnClickListener {
            // The index is decremented first and then clamped, so pressing at index 0 reloads
            // brand 0 again.
            if (--index < 0) {
                index = 0
            }
            initBottom()

        }

        tvNext.setOnClickListener {
            // The index is clamped to the last brand, so with 3 brands pressing next at index 2
            // stays at 2; the !! dereferences throw when no IrDataList was delivered.
            ++index
            if (index > irDataList!!.irBrands!!.size - 1) {
                index = irDataList!!.irBrands!!.size - 1
            }
            initBottom()
        }

        tvConfirm.setOnClickListener {
            try {
                device?.let { it ->
                    it.userId = UserZone.getUserId(this)
                }
                // The whole device is posted, including kfid and rcName from initBottom and
                // rcOperateCode from sendTvData.
                var json = Gson().toJson(device)
                OkGo.post<BaseWrapper>("https://api.irhub.example/api/irc/remote/createBrandRemoteControl")
                    .upJson(json)
                    .execute(object : JsonCallback<BaseWrapper>() {
                        override fun onSuccess(responce: Response<BaseWrapper>?) {
                            responce?.let {
                                it.body()?.let { body ->
                                    when (body.code) {
                                        200 -> {
                                            // IrAddEnd is broadcast and the sticky IrDataList is
                                            // removed, so a subscriber registering later does not
                                            // receive this brand list again; then the screen
                                            // closes.
                                            EventBus.getDefault().post(IrAddEnd())
                                            EventBus.getDefault().removeStickyEvent(IrDataList::class.java)
                                            finish()


                                        }
                                        else -> {
                                            ToastUtils.showShort(body.message)

                                        }
                                    }


                                }
                            }
                        }
                    })
            } catch (e: Exception) {
            }

        }

        llTime.setOnClickListener {
            // Timed schedules are edited in IrAddTime1Activity; onResume reloads the time info
            // when this screen comes back.
            openActivity(IrAddTime1Activity::class.java)
        }

        llDelay.setOnClickListener {
            initTimePicker()
        }
    }


    /**
     * Builds and shows an hour/minute picker for the countdown. The wheels start at 00:00, or at
     * the existing countdown's executeTime with its switchStatus restored. A parse failure is
     * swallowed and leaves 00:00.
     */
    private fun initTimePicker() {
        var selectDate: Calendar = Calendar.getInstance()
        selectDate.set(Calendar.MINUTE, 0)
        selectDate.set(Calendar.HOUR_OF_DAY, 0)
        try {
            mDelaysBean?.let {
                // executeTime is "HH:mm", so "01:30" selects hour 1 and minute 30.
                val split = it.executeTime.split(":".toRegex())
                selectDate.set(Calendar.MINUTE, split[1].toInt())
                selectDate.set(Calendar.HOUR_OF_DAY, split[0].toInt())
                switchStatus = it.switchStatus!!
            }
        } catch (e: Exception) {
        }
        pvTime = TimePickerBuilder(
            this
        ) { date, v ->
            val covert = DateUtil.covert(date.time, "HH:mm")
            // A 00:00 selection creates nothing, so a zero-length countdown is never posted.
            if (!TextUtils.equals(covert, "00:00")) {
                createDelay(covert)
                Log.e("TAG", "时间选择器:$covert")
            }
        }.setLayoutRes(R.layout.pickerview_mindor_time_old_ir) { v ->
            val btnCancel = v.findViewById<Button>(R.id.btnCancel)
            val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
            val tvTask = v.findViewById<TextView>(R.id.tvTask)
            val lLTask = v.findViewById<LinearLayout>(R.id.llTask)
            if (switchStatus == 0) {
                tvTask.text = "关闭遥控"
            } else {
                tvTask.text = "开启遥控"
            }
            // With a countdown loaded, the cancel button becomes the delete-countdown button; its
            // click handler tells the two modes apart by this text.
            if (mDelaysBean != null) {
                btnCancel.text = "关闭倒计时"
            }
            btnCancel.setOnClickListener {
                if (TextUtils.equals("关闭倒计时", btnCancel.text.toString())) {
                    deleteDelay()
                }
                pvTime?.dismiss()
            }
            btnSubmit.setOnClickListener {
                // returnData fires the selection callback above, which formats the chosen time and
                // calls createDelay.
                pvTime?.returnData()
                pvTime?.dismiss()
            }
            // Opens a single-choice dialog of two actions, value 1 for switch-on and 0 for
            // switch-off, with the current switchStatus checked; the pick is stored in
            // switchStatus for the next createDelay.
            lLTask.setOnClickListener {
                val actionDialog = SelectOldCommonDialog.newInstance()
                val datas = ArrayList<CommonCheck>()
                var check = CommonCheck()
                check.name = "开启遥控"
                check.isCheck = switchStatus == 1
                check.value = 1
                datas.add(check)
                check = CommonCheck()
                check.name = "关闭遥控"
                check.isCheck = switchStatus == 0
                check.value = 0
                datas.add(check)
                actionDialog.setTitle("设置任务动作").setNeedBnt(false).setMultiMode(false)
                    .setSourceData(datas)
                    .setListen { selects ->
                        datas[selects[0]].value.let {
                            switchStatus = it as Int
                        }
                        if (switchStatus == 0) {
                            tvTask.text = "关闭遥控"
                        } else {
                            tvTask.text = "开启遥控"
                        }
                    }.show(supportFragmentManager, "")
            }
        }.setType(booleanArrayOf(false, false, false, true, true, false))
            .setLabel("", "月", "日", "时", "分", "秒")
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
            .setDate(selectDate)
            .setDividerColor(Color.parseColor("#C8C8C8"))
            .setDividerType(WheelView.DividerType.FILL)
            .isCyclic(false)
            .setLineSpacingMultiplier(2.5f)
            .setTextXOffset(0, 0, 0, 0, 0, 0)
            .setDecorView(null)
            .build()
        pvTime?.let { it.show() }

    }

    override fun onResume() {
        super.onResume()
        // Reloads the countdown and the schedule hint each time the screen becomes visible,
        // including after IrAddTime1Activity closes.
        getTimeData()
    }

    private fun deleteDelay() {
        // The request is keyed by the device id; on success the time info is fetched again, which
        // sets mDelaysBean from the server and then restarts or stops the countdown.
        OkGo.delete<String>("https://api.irhub.example/api/irc/remote/deleteManualRemoteControlDelay")
            .params("id", device!!.id)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        getTimeData()
                    } catch (e: Exception) {
                    }
                }
            })
    }

    /**
     * Action of the countdown, where 1 is switch on and 0 is switch off; it starts at 1 and is
     * shared by the picker, its task dialog and createDelay.
     */
    private var switchStatus = 1
    private fun createDelay(time: String) {
        // The loaded countdown's id is carried over when one exists; otherwise the id stays unset.
        var delay = OldDelayWrapper.OldDelay()
        mDelaysBean?.run {
            delay.id = this.id
        }

        delay.switchStatus = switchStatus
        delay.executeTime = time
        delay.rcId = device?.id
        delay.userId = UserZone.getUserId(this)

        OkGo.post<String>("https://api.irhub.example/api/irc/remote/operationManualRemoteControlDelay")
            .upJson(Gson().toJson(delay))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // The response's data becomes the current countdown and the timer restarts
                        // from its createTime; a parse failure is only logged.
                        mDelaysBean =
                            Gson().fromJson(response?.body(), OldDelayWrapper::class.java).data
                        startTimer()
                    } catch (e: Exception) {
                        LogUtils.d("启动异常" + e)
                    }
                }
            })
    }


    private fun getTimeData() {
        this.device?.let {
            val deviceId = it.id
            OkGo.get<String>("https://api.irhub.example/api/irc/remote/getRemoteControlTimeInfo")
                .params("rcId", deviceId)
                .params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            val bean =
                                Gson().fromJson(response?.body(), OldTimeInfoWrapper::class.java).data
                            // tvTime shows the hint unless it is empty or contains "no".
                            if (!TextUtils.isEmpty(bean.timeHint)) {
                                if (bean.timeHint ==
                                    null || bean.timeHint.contains("no")
                                ) {
                                    tvTime.visibility = View.GONE
                                } else {
                                    tvTime.visibility = View.VISIBLE
                                    tvTime.text = bean.timeHint
                                }
                            } else {
                                tvTime.visibility = View.GONE
                            }
                            // A missing countdownEntity makes startTimer cancel the timer and hide
                            // tvDelay.
                            mDelaysBean = bean.countdownEntity
                            startTimer()

                        } catch (e: Exception) {
                            LogUtils.d("startTimer" + e)
                        }
                    }
                })
        }
    }

    /**
     * 开启计时器
     */
    private fun startTimer() {
        // executeTime is the countdown length as HH:mm and createTime its start in epoch
        // milliseconds, so the remainder is the length minus the time elapsed. Example: "01:30"
        // created 10 minutes ago gives 5,400,000 − 600,000 = 4,800,000 ms.
        if (mDelaysBean != null) {
            tvDelay.visibility = View.VISIBLE
            val executeTime = mDelaysBean!!.executeTime
            val createTime = mDelaysBean!!.createTime
            val split = executeTime.split(":".toRegex())
            val hour = split[0].toInt()
            val minute = split[1].toInt()
            // Computed in Int; 23:59 is 86,340,000 ms, far below the Int limit.
            val delayTime = hour * 60 * 60 * 1000 + minute * 60 * 1000

            val now = System.currentTimeMillis()
            timeMillis = delayTime - (now - createTime.toLong())
            excTimer()
        } else {
            timer?.cancel()
            tvDelay.visibility = View.GONE
        }
    }

    private fun excTimer() {
        // A countdown that already expired starts no timer; tvDelay is hidden and mDelaysBean
        // cleared here instead.
        if (timeMillis <= 0) {
            mDelaysBean = null
            timer?.cancel()
            tvDelay.visibility = View.GONE
            return
        }
        LogUtils.d("excTimer")
        // The previous Timer is cancelled first, so restarting never leaves two threads
        // decrementing timeMillis.
        timer?.cancel()
        timer = Timer()
        timer?.let {
            // Ticks start immediately and repeat every second on the Timer's own thread; views are
            // only touched through mHandler.
            it.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // The first tick already subtracts a second, so a 4,800,000 ms remainder is
                    // first shown as 4,799,000.
                    timeMillis -= 1000
                    try {
                        val message = Message()
                        message.what = 402
                        message.obj = timeMillis
                        mHandler.sendMessage(message)
                        Thread.sleep(1000)
                        LogUtils.d("excTimer$timeMillis")
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }, 0, 1000)
        }

    }


    /**
     * Runs on the thread that constructed the activity. A remainder above 1 ms updates tvDelay
     * with the formatted time and whether the countdown will switch on or off, and zero or below
     * ends the countdown. Example: a 123 ms remainder is still shown, and the next tick gives
     * −877, which ends it.
     */
    private val mHandler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            402 -> {
                val mMilliseconds = msg.obj as Long
                Log.e("ird", "newThread" + mMilliseconds + "\t" + IrAirFragment.formatTime(mMilliseconds))
                if (mMilliseconds > 1) {
                    val decide = mDelaysBean?.switchStatus == 1
                    var content = IrAirFragment.formatTime(mMilliseconds) + "后"
                    if (decide) {
                        content += "开启"
                    } else {
                        content += "关闭"
                    }
                    tvDelay.visibility = View.VISIBLE
                    tvDelay.text = content
                } else {
                    if (mDelaysBean != null) {
                        // At the end, the first grid is redrawn with the power state implied by
                        // the countdown's action; then the countdown is dropped and the timer
                        // cancelled.
                        powerOn = mDelaysBean?.switchStatus == 1
                        irOldAdapter1.updateView(3, powerOn)
                    }
                    mDelaysBean = null
                    timer?.cancel()
                    tvDelay.visibility = View.GONE
                }
            }
            else -> {
            }
        }
        // Returning false also lets the Handler's own handleMessage run, which does nothing on
        // this plain Handler.
        false
    })

    private var mainDevice: Device? = null
    /**
     * Sticky subscribers: all three are named device and are told apart by parameter type; they
     * run during register in onCreate as well as on later posts.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        mainDevice = device
    }

    @Subscribe(sticky = true)
    fun device(device: IrDevice) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun device(irDataList: IrDataList) {
        this.irDataList = irDataList
    }

    /**
     * okBtn and the four direction methods send their key only if the template contains it,
     * because these keys are kept out of the grids; otherwise a toast reports the key as
     * unsupported.
     */
    fun okBtn(view: View) {
        for (key in keyAll) {
            if (key == "OK") {
                sendTvData(key)
                return
            }
        }
        ToastUtils.showShort("不支持OK键")
    }

    fun rightKey(view: View) {
        for (key in keyAll) {
            if (key == "右") {
                sendTvData(key)
                return
            }
        }
        ToastUtils.showShort("不支持右键")
    }

    fun leftKey(view: View) {
        for (key in keyAll) {
            if (key == "左") {
                sendTvData(key)
                return
            }
        }
        ToastUtils.showShort("不支持左键")
    }

    fun upKey(view: View) {
        for (key in keyAll) {
            if (key == "上") {
                sendTvData(key)
                return
            }
        }
        ToastUtils.showShort("不支持上键")
    }

    fun downKey(view: View) {
        for (key in keyAll) {
            if (key == "下") {
                sendTvData(key)
                return
            }
        }
        ToastUtils.showShort("不支持下键")
    }

    /**
     * The StopService(true) and MqttBean posts happen only when a device was delivered.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The timer and any queued 402 messages are cleared, so no tick reaches the views after
        // destruction.
        timer?.cancel()
        mHandler.removeMessages(402)
        if (device != null) {
            EventBus.getDefault().post(StopService(true))
            // The topic path is built from the device ids; for example, productId p1 and
            // equipmentId e9 give /p1/e9/D1/.
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/D1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), "", true
                )
            )
        }
        EventBus.getDefault().unregister(this)

    }
}
