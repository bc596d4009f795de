/*
 * An activity for trying air-conditioner infrared codes, one candidate brand at a time. It sends
 * each key press to a remote-control server, reads the returned operate code back into local state
 * and redraws the controls, and saves the chosen candidate when the user confirms. Device and
 * candidate-list data come from sticky EventBus events, which are delivered while onCreate
 * registers. So registration must come before the device is read. A separate path handles a
 * delayed power action: server data sets mDelaysBean, startTimer works out the remaining
 * milliseconds, and a background Timer posts a message every second to mHandler, which updates the
 * countdown label on the main thread.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.contrarywind.view.WheelView
import com.example.rcui.irnew.IrAirFragment
import com.google.gson.Gson
import com.king.view.arcseekbar.ArcSeekBar
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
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

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OldTempActivity : TitleBarActivity() {
    /**
     * The device under test, set by the sticky IrDevice subscriber. Its kfid, rcName, userId and
     * rcOperateCode are changed here before it is posted as JSON on confirm.
     */
    private var device: IrDevice? = null
    private lateinit var viewModel: DeviceViewModel
    private lateinit var videModel: IrViewModel
    /**
     * Candidate brands to test; index picks the current one. Null when no sticky IrDataList was
     * posted, in which case initBottom does nothing.
     */
    private var irDataList: IrDataList? = null
    /**
     * Position in irDataList.irBrands. It starts from device.nowIndex, and the previous and next
     * buttons keep it within 0..size-1.
     */
    private var index = 0
    /**
     * At most one countdown timer runs: excTimer cancels the old one before scheduling a new one,
     * and onDestroy cancels it as well.
     */
    private var timer: Timer? = null
    /**
     * The pending delayed action from the server, or null when none exists. It decides whether the
     * picker's cancel button deletes the delay, and which suffix the countdown shows.
     */
    private var mDelaysBean: OldDelayWrapper.OldDelay? = null
    /**
     * Remaining countdown in milliseconds. It is written by startTimer and decreased by the timer
     * thread.
     */
    private var timeMillis: Long = 0
    private var pvTime: TimePickerView? = null
    /**
     * Cleared and refilled as a whole on each successful template fetch.
     */
    private val baseTemps: MutableList<String> = ArrayList()
    /**
     * Action of the delayed task: 1 turns the remote on, 0 turns it off. It defaults to 1 and is
     * reloaded from mDelaysBean whenever the picker opens.
     */
    var switchStatus = 1
    private var isOn = 0
    private var mode=1
    /**
     * Kept within 16..30 by tempUp and tempDown. The arc seek bar shows tem-16, so the default 26
     * appears as progress 10.
     */
    private var tem=26
    private var speed=1
    private var dir=1
    private var mainDevice: Device? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_temp)
        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        // Sticky events already posted are delivered during this call, which is how device and
        // irDataList are filled before the null check below.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        videModel = ViewModelProviders.of(this).get(IrViewModel::class.java)
        if (device != null) {
            index = device!!.nowIndex
            titleBar.centerTextView.text = device?.rcName
            if (!TextUtils.isEmpty(device?.rcOperateCode)) {
                try {
                    // Fields 3..7 of the operate code: power, mode, temperature, fan speed, fan direction
                    val split = device?.rcOperateCode?.split(",")
                    // Parsing stops at the first bad field, so earlier fields keep their new
                    // values. For example, the code "a,b,c,1,2" sets isOn=1 and mode=2, then fails
                    // at index 5, leaving tem at 26.
                    isOn = split!!.get(3).toInt()
                    mode = split.get(4).toInt()
                    tem = split.get(5).toInt()
                    speed = split.get(6).toInt()
                    dir = split.get(7).toInt()
                } catch (e: Exception) {
                }
            }
        }
        // initView must follow the parse so the controls show the stored state. initBottom then
        // replaces the title with the test counter when a candidate list exists.
        initView()
        initBottom()
        setListen()
        getBaseTemp()
    }

    /**
     * Requests the template list for the current device's rcType, kfid and id. A non-200 code only
     * shows the server message, and a null device sends no request.
     */
    private fun getBaseTemp() {
        if(device==null)
            return
        OkGo.get<IrTemplateWrapper>("https://api.remote-service.example/api/irc/remote/getTemplate")
            .params("deviceId", device!!.rcType)
            .params("kfid", device!!.kfid)
            .params("type", "brand")
            .params("id", device!!.id)
            .execute(object : JsonCallback<IrTemplateWrapper>() {

                override fun onSuccess(response: Response<IrTemplateWrapper>?) {
                    if (response != null) {
                        response.body()?.let {
                            if (it.code == 200) {
                                baseTemps.clear()
                                baseTemps.addAll(it.data)
                            } else {
                                ToastUtils.showShort(it.message)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Redraws every control from isOn, mode, tem, speed and dir. Each state change calls it before
     * or after a command is sent.
     */
    private fun initView() {
        findViewById<ArcSeekBar>(R.id.seekBar).progress = tem - 16
        findViewById<TextView>(R.id.tvTemp).text = "${tem.toString()}℃"
        findViewById<TextView>(R.id.tvSpeed).text = getFanSpeedText()
        findViewById<TextView>(R.id.tvDir).text = getFanDirText()
        findViewById<ImageView>(R.id.ivMode).setImageResource(getImgMode(mode))
        // Both the power button's selected state and dragging on the arc follow isOn, so a
        // switched-off unit shows a fixed temperature arc.
        findViewById<TextView>(R.id.tvOnOff).isSelected=isOn==1
        findViewById<ArcSeekBar>(R.id.seekBar).setEnabledDrag(isOn==1)
    }

    /**
     * Modes 0..4 map to icons. Any other value returns 0, which is not a valid resource.
     */
    private fun getImgMode(mode: Int): Int {
        var res = 0
        when (mode) {
            0 -> res = R.mipmap.air_autoed
            1 -> res = R.mipmap.air_colded
            2 -> res = R.mipmap.air_damped
            3 -> res = R.mipmap.air_faned
            4 -> res = R.mipmap.air_hoted
        }
        return res
    }

    /**
     * Only 0 and 1 have their own labels. Other values can only come from a parsed operate code,
     * because the direction button alternates between 0 and 1.
     */
    private fun getFanDirText(): String {
        return when (dir) {
            0 -> {
                "上下扫风"
            }
            1 -> {
                "左右扫风"
            }
            else -> {
                "自动"
            }
        }
    }

    /**
     * Speeds 1..3 get their own labels. Speed 0 and any value outside 0..3 share the default
     * label.
     */
    private fun getFanSpeedText(): String {
        var text = "自动"
        when (speed) {
            0 -> {
                text = "自动"
            }
            1 -> {
                text = "小风"
            }
            2 -> {
                text = "中风"
            }
            3 -> {
                text = "大风"
            }
        }
        return text
    }

    /**
     * Mode 0 and any value outside 1..4 fall into the else label.
     */
    private fun getModeText(): String {

        return when (mode) {
            1 -> {
                "制冷"
            }
            2 -> {
                "除湿"
            }
            3 -> {
                "送风"
            }
            4 -> {
                "制热"
            }
            else -> {
                "自动"
            }
        }
    }

    private fun setListen() {
        // initView above has already set drag to isOn==1; this call keeps the same state.
        findViewById<ArcSeekBar>(R.id.seekBar).setEnabledDrag(isOn==1)
        findViewById<ArcSeekBar>(R.id.seekBar).setOnChangeListener(object :
            ArcSeekBar.OnChangeListener {
            // Only drags by the user send a command. The float progress is truncated, so 9.7
            // becomes 9 and tem becomes 25. It then sends key index 8 with tem as the argument.
            override fun onProgressChanged(progress: Float, max: Float, isFromUser: Boolean) {
                if (isFromUser) {
                    tem = progress.toInt() + 16
                    initView()
                    sendAcData(8)
                }
            }

            override fun onStartTrackingTouch(isCanDrag: Boolean) {

            }

            override fun onStopTrackingTouch(isCanDrag: Boolean) {

            }

            override fun onSingleTapUp() {

            }

        })
        // Every control except the power button is blocked with a toast while isOn is 0.
        findViewById<TextView>(R.id.tvDown).setOnClickListener {
            if (isOn==0) {
                ToastUtils.showShort("请先开启电源")
                return@setOnClickListener
            }
            tempDown()
        }
        findViewById<TextView>(R.id.tvUp).setOnClickListener {
            if (isOn==0) {
                ToastUtils.showShort("请先开启电源")
                return@setOnClickListener
            }
            tempUp()
        }
        findViewById<TextView>(R.id.tvMode).setOnClickListener {
            if (isOn==0) {
                ToastUtils.showShort("请先开启电源")
                return@setOnClickListener
            }
            // Mode cycles 0→1→2→3→4→0, and the key index sent is mode+2, in the range 2..6. For
            // example, stepping from 4 wraps to 0 and sends 2.
            mode++


            if(mode>4)mode=0
            initView()
            sendAcData(mode+2)
        }
        findViewById<LinearLayout>(R.id.llFanDir).setOnClickListener {
            if (isOn==0) {
                ToastUtils.showShort("请先开启电源")
                return@setOnClickListener
            }
            // Direction alternates between 0 and 1, sending key index 13 or 14.
            dir++
            dir %= 2
            initView()
            sendAcData(dir+13)
        }
        findViewById<LinearLayout>(R.id.llFanSpeed).setOnClickListener {
            if (isOn==0) {
                ToastUtils.showShort("请先开启电源")
                return@setOnClickListener
            }
            // Speed cycles 0..3, sending key indices 9..12. For example, stepping from 3 wraps to
            // 0 and sends 9.
            speed++
            speed %= 4
            initView()
            sendAcData(speed+9)
        }
        findViewById<TextView>(R.id.tvOnOff).setOnClickListener {
            // Power toggles and sends the new isOn as the key index: 1 when switching on, 0 when
            // switching off.
            isOn = if(isOn==1)0 else 1
            findViewById<ArcSeekBar>(R.id.seekBar).setEnabledDrag(isOn==1)
            initView()
            sendAcData(isOn)
        }
        findViewById<TextView>(R.id.tvBefore).setOnClickListener {
            // Moves to the previous candidate, stopping at 0. initBottom then copies that
            // candidate's kfid and name into device, so later commands test it.
            index--
            if (index < 0) {
                index = 0
            }
            initBottom()
        }
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            // Moves to the next candidate, stopping at the last one. With 5 brands, pressing next
            // at index 4 keeps it at 4.
            index++
            if (index > irDataList?.irBrands?.size!! - 1) {
                index = irDataList?.irBrands?.size!! - 1
            }
            initBottom()
        }
        // The user id is set before serializing, so it is included in the posted JSON. Saving is
        // refused until a test command has stored an operate code that is not "ERROR". On code 200
        // it posts IrAddEnd, removes the sticky IrDataList so later subscribers do not receive
        // this list again, and closes.
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            try {
                if (device != null)
                    device?.userId = UserZone.getUserId(this)
                val str = Gson().toJson(device)
                if (TextUtils.isEmpty(device?.rcOperateCode) || device?.rcOperateCode == "ERROR") {
                    ToastUtils.showShort("请先点击按钮测试")
                    return@setOnClickListener
                }
                OkGo.post<BaseWrapper>("https://api.remote-service.example/api/irc/remote/createBrandRemoteControl")
                    .upJson(str)
                    .execute(object : JsonCallback<BaseWrapper>() {

                        override fun onSuccess(response: Response<BaseWrapper>?) {
                            if (response != null) {
                                response.body()?.let {
                                    if (it.code == 200) {
                                        EventBus.getDefault().post(IrAddEnd())
                                        EventBus.getDefault().removeStickyEvent(IrDataList::class.java)
                                        finish()
                                    } else {
                                        ToastUtils.showShort(it.message)
                                    }
                                }
                            }
                        }
                    })
            } catch (e: Exception) {
            }

        }

        // No result is handled here; onResume refetches the timing info when the user comes back.
        findViewById<LinearLayout>(R.id.llTime).setOnClickListener {
            openActivity(IrAddTime1Activity::class.java)
        }
        findViewById<LinearLayout>(R.id.llDelay).setOnClickListener {
            initTimePicker()
        }
    }

    /**
     * Builds and shows an hour/minute picker for the delayed action. It starts at 00:00, or at the
     * existing delay's executeTime and switchStatus when one is loaded. A parse failure keeps the
     * 00:00 default.
     */
    private fun initTimePicker() {
        val selectedDate = Calendar.getInstance()
        selectedDate.set(Calendar.MINUTE, 0)
        selectedDate.set(Calendar.HOUR_OF_DAY, 0)
        try {
            if (mDelaysBean != null) {
                val split = mDelaysBean!!.executeTime.split(":").toTypedArray()
                selectedDate.set(Calendar.MINUTE, split[1].toInt())
                selectedDate.set(Calendar.HOUR_OF_DAY, split[0].toInt())
                switchStatus = mDelaysBean!!.switchStatus!!
            }
        } catch (e: Exception) {
        }
        pvTime = TimePickerBuilder(this) { date, v ->
            val data = DateUtil.covert(date.time, "HH:mm")
            // A 00:00 pick is ignored, because it would give a zero-length countdown. Any other
            // time is sent to createDelay.
            if (TextUtils.equals(data, "00:00")) {
                return@TimePickerBuilder
            }
            createDelay(data)
            Log.e("TAG", "时间选择器:$data")
        }
            .setLayoutRes(R.layout.pickerview_mindor_time_old_ir) { view ->
                val btnCancel = view.findViewById<Button>(R.id.btnCancel)
                val btnSubmit = view.findViewById<Button>(R.id.btnSubmit)
                val tvTask = view.findViewById<TextView>(R.id.tvTask)
                val llTask = view.findViewById<LinearLayout>(R.id.llTask)

                // The custom layout's task label and buttons are set up from switchStatus and
                // mDelaysBean as they are when the picker is built.
                if (switchStatus == 0) {
                    tvTask.text = "关闭遥控"
                } else {
                    tvTask.text = "开启遥控"
                }
                if (mDelaysBean != null) {
                    btnCancel.text = "关闭倒计时"
                }
                btnCancel.setOnClickListener {
                    // The cancel button deletes the server delay only when its text was switched
                    // to the delete wording above, that is, when a delay exists. In every case it
                    // closes the picker.
                    if (TextUtils.equals("关闭倒计时", btnCancel.text.toString())) {
                        deleteDelay()
                    }
                    if (pvTime != null) {
                        pvTime!!.dismiss()
                    }
                }

                btnSubmit.setOnClickListener {
                    if (pvTime != null) {
                        // returnData calls the select callback above with the chosen time, and
                        // then the picker is dismissed.
                        pvTime!!.returnData()
                    }
                    if (pvTime != null) {
                        pvTime!!.dismiss()
                    }
                }
                llTask.setOnClickListener {
                    // Offers two choices whose values are 1 (on) and 0 (off), pre-checked from
                    // switchStatus. The selected position is mapped back through list to its
                    // value.
                    val list = ArrayList<CommonCheck>()
                    val checkOn =
                        CommonCheck()
                    checkOn.setName("开启遥控")
                    checkOn.setCheck(switchStatus == 1)
                    checkOn.setValue(1)

                    val checkOff = CommonCheck()
                    checkOff.setName("关闭遥控")
                    checkOff.setCheck(switchStatus == 0)
                    checkOff.setValue(0)
                    list.add(checkOn)
                    list.add(checkOff)
                    SelectOldCommonDialog.newInstance()
                        .setTitle("设置任务动作").setNeedBnt(false).setMultiMode(false)
                        .setSourceData(list)
                        .setListen { integers ->
                            switchStatus = list[integers[0]].value as Int

                            if (switchStatus == 0) {
                                tvTask.text = "关闭遥控"
                            } else {
                                tvTask.text = "开启遥控"
                            }
                        }
                        .show(supportFragmentManager, "")
                }
            }
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .setTitleColor(Color.parseColor("#333333"))
            .setSubmitColor(Color.parseColor("#FF3B30"))
            .setCancelColor(Color.parseColor("#777777"))
            .setTitleBgColor(Color.TRANSPARENT)
            .setTextColorCenter(Color.parseColor("#0091FF"))
            .setBgColor(Color.TRANSPARENT)
            .setSubCalSize(16)
            .setContentTextSize(20).setLabelTextSize(2).setTitleSize(20)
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
        if (pvTime != null) {
            pvTime!!.show()
        }
    }

    /**
     * The temperature stops at 30, but key index 8 is still sent when already at 30.
     */
    private fun tempUp() {
        if(tem+1<=30)
            tem++
        initView()
        sendAcData(8)
    }

    /**
     * The temperature stops at 16, and key index 7 is sent on every press.
     */
    private fun tempDown() {
        if(tem-1>=16)
            tem--
        initView()
        sendAcData(7)

    }



    /**
     * Plays the key sound even when device is null, and then returns without sending. Each command
     * carries keyIndex and the current tem as arg, along with the device identifiers.
     */
    private fun sendAcData(keyIndex: Int) {
        SoundPoolUtil.getInstance(this).play(1)
        if (device == null) {
            return
        }
        OkGo.put<IROperateWrapper>("https://api.remote-service.example/api/irc/remote/operationRemoteControl")
            .params("deviceId", device!!.rcType)
            .params("kfid", device!!.kfid)
            .params("type", "brand")
            .params("id", device!!.id)
            .params("keyIndex", keyIndex)
            .params("arg", tem)
            .params("productId", device!!.productId)
            .params("equipmentId", device!!.equipmentId)
            .execute(object : JsonCallback<IROperateWrapper>() {
                override fun onSuccess(response: Response<IROperateWrapper>?) {
                    if (response != null) {
                        response.body()?.apply {
                            if (code == 200) {
                                // The returned data becomes rcOperateCode, which confirm checks
                                // before saving. Fields 3..7 are then re-parsed, so the server's
                                // state replaces the values the click handler set locally.
                                device?.rcOperateCode = response.body()?.data
                                try {
                                    val split = data?.split(",")
                                    isOn = split!!.get(3).toInt()
                                    mode = split.get(4).toInt()
                                    tem = split.get(5).toInt()
                                    speed = split.get(6).toInt()
                                    dir = split.get(7).toInt()
                                } catch (e: Exception) {
                                }
                                initView()
                            } else {
                                ToastUtils.showShort(response.body()?.message)
                            }
                        }
                    }
                }
            })
    }


    /**
     * Applies the candidate at index to device (kfid and subBrand name), shows the controller
     * panel and sets the title counter. For example, index 0 of 12 brands shows 1/12. An exception
     * partway through is swallowed, keeping whatever was already applied.
     */
    private fun initBottom() {
        try {
            if (irDataList == null)
                return
            findViewById<LinearLayout>(R.id.llTimeSet).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llController).visibility = View.VISIBLE
            if (device != null) {
                device?.kfid = irDataList?.irBrands?.get(index)?.kfid
            }
            if (device != null) {
                device?.rcName = irDataList?.irBrands?.get(index)?.subBrandName
            }
            titleBar.centerTextView.text =
                "空调测试（${index + 1}/${irDataList?.irBrands?.size})"
        } catch (e: Exception) {
        }

    }

    /**
     * Refreshes the timing info each time the activity becomes visible, including after returning
     * from the time screen.
     */
    override fun onResume() {
        super.onResume()
        getTimeData()
    }

    /**
     * Deletes the delay by the device's id. On success it refetches the timing info, so
     * mDelaysBean and the countdown follow the server's state.
     */
    private fun deleteDelay() {
        OkGo.delete<String>("https://api.remote-service.example/api/irc/remote/deleteManualRemoteControlDelay")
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
     * Carries the existing delay's id when one is loaded, together with switchStatus and the
     * picked HH:mm. The delay in the response replaces mDelaysBean and restarts the countdown.
     */
    private fun createDelay(data: String) {
        val delay = OldDelayWrapper.OldDelay()
        if (mDelaysBean != null) {
            delay.id = mDelaysBean?.id
        }
        delay.switchStatus = switchStatus
        delay.executeTime = data
        delay.rcId = device?.id
        delay.userId = UserZone.getUserId(this)
        OkGo.post<String>("https://api.remote-service.example/api/irc/remote/operationManualRemoteControlDelay")
            .upJson(Gson().toJson(delay))
            .execute(object : StringCallback() {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val timeInfoWrapper =
                            Gson().fromJson(response?.body(), OldDelayWrapper::class.java)
                        mDelaysBean = timeInfoWrapper.data
                        startTimer()
                    } catch (e: Exception) {
                        LogUtils.d("启动异常$e")
                    }
                }
            })
    }

    /**
     * Returns at once when there is no device id. The hint label is shown unless it is empty or
     * contains "no". A null countdownEntity makes startTimer hide the countdown and cancel the
     * timer.
     */
    private fun getTimeData() {
        val id = device?.id ?: return
        OkGo.get<String>("https://api.remote-service.example/api/irc/remote/getRemoteControlTimeInfo")
            .params("rcId", id)
            .params("userId", UserZone.getUserId(this))
            .execute(object : StringCallback() {

                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: Response<String>?) {


                    try {
                        val timeInfoWrapper =
                            Gson().fromJson(response?.body(), OldTimeInfoWrapper::class.java)
                        val tvTime = findViewById<TextView>(R.id.tvTime)
                        val data = timeInfoWrapper.data
                        if (!TextUtils.isEmpty(data.timeHint) && !data.timeHint.contains("no")
                        ) {
                            tvTime.text = data.timeHint
                            tvTime.visibility = View.VISIBLE
                        } else {
                            tvTime.visibility = View.GONE
                        }
                        mDelaysBean = data.countdownEntity
                        startTimer()
                    } catch (e: Exception) {
                        LogUtils.d("startTimer$e")
                    }
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private val mHandler = Handler(Handler.Callback { msg ->
        if (msg.what == 402) {
            val time = msg.obj as Long
            Log.e("OldTemp", "newThread$time\t" + IrAirFragment.formatTime(time))
            // While time remains, the label shows the formatted time with an on or off suffix,
            // taken from the delay's switchStatus.
            if (time > 1) {
                var text = IrAirFragment.formatTime(time)
                val on = mDelaysBean?.switchStatus != null && mDelaysBean?.switchStatus == 1
                text += if (on) {
                    "后开启"
                } else {
                    "后关闭"
                }
                findViewById<TextView>(R.id.tvDelay).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvDelay).text = text
            } else {
                // When the countdown ends, the power button and isOn take the delay's action. For
                // example, switchStatus 0 leaves the button unselected and isOn 0. The delay is
                // then cleared and the timer stopped.
                if (mDelaysBean != null) {
                    findViewById<TextView>(R.id.tvOnOff).isSelected =
                        mDelaysBean != null && mDelaysBean?.switchStatus != null && mDelaysBean?.switchStatus == 1
                    isOn = if (findViewById<TextView>(R.id.tvOnOff).isSelected) 1 else 0
                }
                mDelaysBean = null
                if (timer != null) {
                    timer?.cancel()
                }
                findViewById<TextView>(R.id.tvDelay).visibility = View.GONE
            }
        }
        false
    })

    /**
     * remaining = hours·3,600,000 + minutes·60,000 − (now − createTime). For example, "01:30"
     * created 10 minutes ago gives 5,400,000 − 600,000 = 4,800,000 ms. A null mDelaysBean hides
     * the label and cancels any timer.
     */
    private fun startTimer() {
        if (mDelaysBean != null) {
            findViewById<TextView>(R.id.tvDelay).visibility = View.VISIBLE
            val split = mDelaysBean!!.executeTime.split(":").toTypedArray()
            val createTime = mDelaysBean!!.createTime
            timeMillis = split[0].toInt() * 60 * 60 * 1000 +
                    split[1].toInt() * 60 * 1000 - (System.currentTimeMillis()
                    - createTime.toLong())
            excTimer()
        } else {
            if (timer != null) {
                timer!!.cancel()
            }
            findViewById<TextView>(R.id.tvDelay).visibility = View.GONE
        }
    }

    private fun excTimer() {
        // A countdown that has already run out schedules no timer; tvDelay is hidden and
        // mDelaysBean cleared here instead.
        if (timeMillis <= 0) {
            mDelaysBean = null
            timer?.cancel()
            findViewById<TextView>(R.id.tvDelay).visibility = View.GONE
            return
        }
        LogUtils.d("excTimer")
        if (timer != null) {
            timer!!.cancel()
        }
        timer = Timer()
        // The first run happens immediately and then every second, on the Timer's own thread. Each
        // run lowers timeMillis by 1000 before posting it, so a start of 3000 posts 2000, then
        // 1000, then 0, and the 0 ends the countdown in mHandler.
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                timeMillis -= 1000
                try {
                    val msg = Message()
                    msg.what = 402
                    msg.obj = timeMillis
                    mHandler.sendMessage(msg)
                    Thread.sleep(1000)
                    LogUtils.d("excTimer$timeMillis")
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }, 0, 1000)

    }

    /**
     * Sticky subscribers are dispatched by parameter type, so these three overloads each receive
     * their own event, delivered during register in onCreate.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        mainDevice = device
    }

    /**
     * Fills the device that onCreate reads right after registering.
     */
    @Subscribe(sticky = true)
    fun device(device: IrDevice) {
        this.device = device
    }

    /**
     * Cancels the timer so no more countdown messages are posted, and unregisters from sticky
     * events.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            timer!!.cancel()
        }
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true)
    fun device(irDataList: IrDataList) {
        this.irDataList = irDataList
    }
}
