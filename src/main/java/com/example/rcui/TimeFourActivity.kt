/*
 * Lets the user create, edit or delete one remote-control timer made of a start time, an end time,
 * an on/off flag for each, and a set of repeat weekdays. onCreate copies the intent extras into
 * the ScheduleBean held in brand. The time pickers, the weekday dialog and the two toggle rows all
 * write into brand, and initView redraws the screen from it. Saving checks brand, checks it
 * against an active sleep period, then posts it as JSON; deleting sends a timer id. Both network
 * replies go as messages to addTimeHandler, which parses them, sets the rc_refresh preference flag
 * and closes the screen on code 200.
 */
package com.example.rcui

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
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.TipDialog
import com.welvetro.mindor.entity.AirSleepWrapper
import com.welvetro.mindor.entity.GateTime1Entity
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.ModeIcon
import com.welvetro.mindor.share.IOSTimeErrorDialog
import com.welvetro.mindor.share.SelectWeekTimeDialog
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil
import com.braderio.utils.SpUtils
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TimeFourActivity : TitleBarActivity() {
    private lateinit var commonTitleBar: CommonTitleBar
    /**
     * Comma-separated weekday digits, "1" for Monday through "7" for Sunday, matched with contains
     * against ModeIcon.day; it starts from the week extra and is replaced whenever the weekday
     * dialog returns.
     */
    var dateInt = ""
    private val dateList = mutableListOf<ModeIcon>()
    private var brandId = ""
    private var modeId = ""
    private var productId = ""
    private var equipmentId = ""
    /**
     * openIf and closeIf use 1 for on; the toggle rows switch between 1 and 2, and initView and
     * modifyTime1 treat any value other than 1 as off.
     */
    private var openIf = 0
    private var closeIf = 0
    /**
     * True when the screen is opened for an existing timer; then brand.id takes the id extra and
     * the title bar's right text is shown.
     */
    private var isEditTimeView = false
    private var url = "https://prod.timer-service.example/api/irc/time/createAndUpdateRcTiming"
    private var urlDelete = "https://prod.timer-service.example/api/irc/time/deleteTimeById"
    /**
     * Request body for saving; it is lateinit, so it must be built in onCreate before initView or
     * any listener reads it.
     */
    lateinit var brand: ScheduleBean
    /**
     * Filled from the timeId extra and sent by modifyTimeDelete, while timingId comes from the id
     * extra and becomes brand.id in edit mode.
     */
    private var timeId = 0
    private var timingId = 0
    private var startTime = ""
    private var endTime = ""
    private var week = ""
    private var remoteControlId = 0
    /**
     * Optional sleep period; when it is present with state 1, modifyTime1 refuses a timer that
     * overlaps it.
     */
    private var sleepBean: AirSleepWrapper.AirSleepBean? = null

    /**
     * what 887 carries the save reply body and what 888 the delete reply body; returning false
     * also lets Handler.handleMessage run, which is empty by default.
     */
    private var addTimeHandler = Handler(Handler.Callback {
        message: Message ->
        if (message.what == 887) {
            val rcTimeBean = Gson().fromJson(message.obj as String, RcTimeBean::class.java)
            // The flag is written and the screen closed only on code 200; any other code closes
            // the loading dialog and shows an error dialog, so the user stays on the form.
            if (rcTimeBean.code == 200) {
                SpUtils.putBoolean(this, "rc_refresh", true)
                dismissLoadingDialog()
                finish()
            } else {
                dismissLoadingDialog()
                IOSTimeErrorDialog().show(
                    supportFragmentManager,
                    "iosTimeErrorDialog"
                )
            }
        } else if (message.what == 888) {
            val deleteRcBean = Gson().fromJson(message.obj as String, DeleteRcBean::class.java)
            // Only code 200 acts; any other code leaves the screen unchanged with no notice, and
            // there is no loading dialog to close because deletion never opens one.
            if (deleteRcBean.code == 200) {
                Log.e("TAG", "定时删除成功")
                SpUtils.putBoolean(this, "rc_refresh", true)
                finish()
            }
        }
        false
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rc_four_time)
        commonTitleBar = findViewById(R.id.title_bar)
        EventBus.getDefault().register(this)
        setTitle("定时设置")
        // The !! operators make these string extras required: a missing brandId, modeId,
        // productId, equipmentId, startTime, endTime or week throws a NullPointerException during
        // onCreate.
        brandId = intent.getStringExtra("brandId")!!
        modeId = intent.getStringExtra("modeId")!!
        productId = intent.getStringExtra("productId")!!
        equipmentId = intent.getStringExtra("equipmentId")!!
        // Integer extras fall back to 0 when they are absent.
        remoteControlId = intent.getIntExtra ("remoteControlId", 0)
        timeId = intent.getIntExtra("timeId", 0)
        isEditTimeView = intent.getBooleanExtra("isEditTimeView",false)

        startTime = intent.getStringExtra("startTime")!!
        endTime = intent.getStringExtra("endTime")!!
        openIf = intent.getIntExtra("openIf",0)
        closeIf = intent.getIntExtra("closeIf",0)

        timingId = intent.getIntExtra("id",0)
        week = intent.getStringExtra("week")!!

        // A missing sleep extra gives null, which skips the overlap check in modifyTime1.
        sleepBean = intent.getSerializableExtra("sleep") as AirSleepWrapper.AirSleepBean?


        brand = ScheduleBean()
        brand.brandId = brandId
        brand.modeId = modeId
        brand.productId = productId
        brand.equipmentId = equipmentId

        brand.startTime = startTime
        brand.endTime = endTime
        brand.openIf = openIf
        brand.closeIf = closeIf
        brand.remoteControlId = remoteControlId
        brand.week = week
        // dateInt and brand.week start from the same string, and the weekday dialog callback
        // updates both together.
        dateInt = week

        // An id of 0 marks a new timer; an edit sends the existing id, so the same request can
        // serve both create and update.
        if (isEditTimeView){
            brand.id = timingId
            commonTitleBar.rightTextView.visibility = View.VISIBLE
        }else{
            brand.id = 0
                commonTitleBar.rightTextView.visibility = View.INVISIBLE//隐藏

        }
        // The right text and the right button both lead to deletion.
        commonTitleBar.setListener { _, action, _ ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    finish()
                }
                CommonTitleBar.ACTION_RIGHT_TEXT -> {
                    Log.e("TAG", "遥控定时删除")
                    modifyTimeDelete()
                }
                CommonTitleBar.ACTION_RIGHT_BUTTON -> {
                    Log.e("TAG", "遥控定时删除")
                    modifyTimeDelete()
                }
            }


        }
        // initView reads only brand, so it can run before setListen fills dateList.
        initView()
        setListen()
    }

    /**
     * Builds the seven weekday entries with day values 1 to 7, marks them from dateInt, and wires
     * every click listener; each call adds another seven entries, so it runs once, from onCreate.
     */
    private fun setListen() {
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.monday),
                Utils.getApp().getString(R.string.monday),
                false,
                1
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.tuesday),
                Utils.getApp().getString(R.string.tuesday),
                false,
                2
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.wednesday),
                Utils.getApp().getString(R.string.wednesday),
                false,
                3
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.thursday),
                Utils.getApp().getString(R.string.thursday),
                false,
                4
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.friday),
                Utils.getApp().getString(R.string.friday),
                false,
                5
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.saturday),
                Utils.getApp().getString(R.string.saturday),
                false,
                6
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.sunday),
                Utils.getApp().getString(R.string.sunday),
                false,
                7
            )
        )
        // For example, dateInt "1,3,5" marks Monday, Wednesday and Friday, because each
        // single-digit day is found in the string by contains.
        if (dateInt.isNotEmpty()) {
            for (i in 0 until dateList.size) {
                dateList[i].isCheck = dateInt.contains(dateList[i].day.toString())
            }
        }
        Log.e("TAG", "$dateList")

        findViewById<RelativeLayout>(R.id.rlOpenTime).setOnClickListener {
            choseStartTime()
        }
        findViewById<RelativeLayout>(R.id.rlCloseTime).setOnClickListener {
            choseEndTime()
        }
        findViewById<RelativeLayout>(R.id.rl_time1_repeat).setOnClickListener {
            SelectWeekTimeDialog.newInstance().apply {
                setSourceData(dateList)
                // The callback's dateInt parameter shadows the field, which is why the field is
                // reached through this@TimeFourActivity.
                setListen { dateString, dateInt, dates ->
                    findViewById<TextView>(R.id.tv_time1_repeat).text = dateString
                    this@TimeFourActivity.dateInt = dateInt
                    brand.week = dateInt
                    for (i in 0 until dates.size) {
                        // Re-derives each returned entry's isCheck from the new string, using the
                        // same contains match as at start-up.
                        dates[i].isCheck = this@TimeFourActivity.dateInt.contains(dates[i].day.toString())
                    }
                    Log.e("TAG", "$dates")
                }
            }.show(supportFragmentManager, "")
        }
        findViewById<RelativeLayout>(R.id.rlOpen).setOnClickListener {
            // Any value other than 1, including the default 0, becomes 1; so the sequence from 0
            // is 0, 1, 2, 1.
            if (brand.openIf == 1) {
                brand.openIf = 2
            } else {
                brand.openIf = 1
            }
            initView()
        }

        findViewById<RelativeLayout>(R.id.rlClose).setOnClickListener {
            if (brand.closeIf == 1) {
                brand.closeIf = 2
            } else {
                brand.closeIf = 1
            }
            initView()
        }

        findViewById<Button>(R.id.btn_rc_save).setOnClickListener {
            Log.e("TAG", "btn_rc_save click wrs")
            modifyTime1()
        }

    }

    /**
     * Builds a fresh hour-and-minute picker on each call. On confirm, the chosen time is formatted
     * as HH:mm, and a value equal to startTime is rejected with a toast. Otherwise it is stored in
     * endTime and brand.endTime and the screen is redrawn. For example, with start "08:00",
     * picking 08:00 as the end keeps the old end time.
     */
    @SuppressLint("ResourceAsColor")
    private fun choseEndTime() {
        // The picker opens at the current time, since this calendar is passed to setDate.
        val calendar = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        startDate.set(1899, 0, 1)
        endDate.set(2099, 11, 31)
        pvTimeEnd = TimePickerBuilder(this) { date, v ->
            if (DateUtil.covert(date.time, "HH:mm") == startTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
                return@TimePickerBuilder
            }
            endTime = DateUtil.covert(date.time, "HH:mm")
            findViewById<TextView>(R.id.tv_time1_off).text = endTime
            brand.endTime = endTime
            initView()
        }
            .setLayoutRes(R.layout.pickerview_mindor_time) { v ->
                println("click id ${v.id}")
                val tvTitle = v.findViewById<TextView>(R.id.pickerview_time_title)
                tvTitle.text = getString(R.string.close_time)
                val btnCancel = v.findViewById<Button>(R.id.btnCancel)
                btnCancel.setOnClickListener {
                    pvTimeEnd?.dismissImmediately()
                }
                val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
                btnSubmit.setOnClickListener {
                    pvTimeEnd?.apply {
                        returnData()
                        dismissImmediately()
                    }
                }
            }
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setCancelText(getString(R.string.label_cancel))//取消按钮文字
            .setSubmitText(getString(R.string.confirm))//确认按钮文字
            .setSubCalSize(24)//确定和取消文字大小
            .setContentTextSize(32)//滚轮文字大小
            .setTitleSize(24)//标题文字大小
            .setTitleText(getString(R.string.open_time))
            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(false)//是否循环滚动
            .setTitleColor(Color.parseColor("#333333"))//标题文字颜色
            .setSubmitColor(Color.parseColor("#FF3B30"))//确定按钮文字颜色
            .setCancelColor(Color.parseColor("#777777"))//取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色 Night mode
            .setTextColorCenter(Color.parseColor("#0091FF"))
            .setBgColor(Color.WHITE)
            .setDate(calendar)// 如果不设置的话，默认是系统时间
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(0)
            .setLabel("", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)//是否显示为对话框样式
            .build()
        // Each call shows the newly built picker, which replaces the one held before in pvTimeEnd.
        pvTimeEnd?.show()
    }

    /**
     * Mirrors choseEndTime for the start time: it rejects a value equal to endTime, then writes
     * startTime and brand.startTime and redraws.
     */
    @SuppressLint("ResourceAsColor")
    private fun choseStartTime() {
        val calendar = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        startDate.set(1899, 0, 1)
        endDate.set(2099, 11, 31)
        pvTimeStart = TimePickerBuilder(this) { date, v ->
            if (DateUtil.covert(date.time, "HH:mm") == endTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
                return@TimePickerBuilder
            }
            startTime = DateUtil.covert(date.time, "HH:mm")
            findViewById<TextView>(R.id.tv_time1_on).text = startTime
            brand.startTime = startTime
            initView()
        }
            .setLayoutRes(R.layout.pickerview_mindor_time) { v ->
                println("click id ${v.id}")
                val tvTitle = v.findViewById<TextView>(R.id.pickerview_time_title)
                tvTitle.text = getString(R.string.open_time)
                val btnCancel = v.findViewById<Button>(R.id.btnCancel)
                btnCancel.setOnClickListener {
                    pvTimeStart?.dismissImmediately()
                }
                val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
                btnSubmit.setOnClickListener {
                    // The buttons reach the picker through the field at click time, because it
                    // only exists once build has returned.
                    pvTimeStart?.apply {
                        returnData()
                        dismissImmediately()
                    }
                }
            }
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setCancelText(getString(R.string.label_cancel))//取消按钮文字
            .setSubmitText(getString(R.string.confirm))//确认按钮文字
            .setSubCalSize(24)//确定和取消文字大小
            .setContentTextSize(32)//滚轮文字大小
            .setTitleSize(24)//标题文字大小
            .setTitleText(getString(R.string.open_time))
            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(false)//是否循环滚动
            .setTitleColor(Color.parseColor("#333333"))//标题文字颜色
            .setSubmitColor(Color.parseColor("#FF3B30"))//确定按钮文字颜色
            .setCancelColor(Color.parseColor("#777777"))//取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色 Night mode
            .setTextColorCenter(Color.parseColor("#0091FF"))
            .setBgColor(Color.WHITE)
            .setDate(calendar)// 如果不设置的话，默认是系统时间
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(0)
            .setLabel("", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)//是否显示为对话框样式
            .build()

        pvTimeStart?.show()

    }

    /**
     * Picker fields stay null until the first chooser call, so the buttons use safe calls on them.
     */
    private var pvTimeStart: TimePickerView? = null
    private var pvTimeEnd: TimePickerView? = null

    /**
     * Redraws from brand: both time texts are shown whatever the toggles say, and only the switch
     * icons follow openIf and closeIf; the delete button is hidden on every redraw.
     */
    private fun initView() {
        findViewById<Button>(R.id.btnDelete).visibility = View.GONE
        if (brand.openIf == 1) {
            findViewById<TextView>(R.id.tv_time1_on).text = brand.startTime
            findViewById<ImageView>(R.id.iv_time1_on).setImageResource(R.mipmap.btn_on)
        } else {
            findViewById<TextView>(R.id.tv_time1_on).text = brand.startTime
            findViewById<ImageView>(R.id.iv_time1_on).setImageResource(R.mipmap.btn_off)
        }
        if (brand.closeIf == 1) {
            findViewById<ImageView>(R.id.iv_time1_off).setImageResource(R.mipmap.btn_on)
            findViewById<TextView>(R.id.tv_time1_off).text = brand.endTime
        } else {
            findViewById<ImageView>(R.id.iv_time1_off).setImageResource(R.mipmap.btn_off)
            findViewById<TextView>(R.id.tv_time1_off).text = brand.endTime
        }
        findViewById<TextView>(R.id.tv_time1_repeat).text = getTimeRepeat1(brand.week)
    }


    /**
     * Turns the weekday string into display text. An empty string or "0" gives the no-repeat
     * label, exactly seven items give a fixed every-day label, and other lists give the weekday
     * names separated by spaces. For example, "1,3" gives Monday and Wednesday, and the trailing
     * space is cut. Items outside 1 to 7 are skipped.
     */
    private fun getTimeRepeat1(repeat: String): String {
        if (TextUtils.isEmpty(repeat) || repeat == "0") {
            return Utils.getApp().getString(R.string.no_repeat)
        }
        var texts: String = ""
        val datas: List<String> = repeat.split(",")
        val sb = StringBuffer()
        // Counts the split items, not distinct days, so any seven comma-separated items pick the
        // every-day label.
        if (datas.size == 7) {
            texts = "每天"
        } else {
            for (item in datas) {
                when (item) {
                    "1" -> sb.append(Utils.getApp().getString(R.string.monday)).append(" ")
                    "2" -> sb.append(Utils.getApp().getString(R.string.tuesday)).append(" ")
                    "3" -> sb.append(Utils.getApp().getString(R.string.wednesday)).append(" ")
                    "4" -> sb.append(Utils.getApp().getString(R.string.thursday)).append(" ")
                    "5" -> sb.append(Utils.getApp().getString(R.string.friday)).append(" ")
                    "6" -> sb.append(Utils.getApp().getString(R.string.saturday)).append(" ")
                    "7" -> sb.append(Utils.getApp().getString(R.string.sunday)).append(" ")
                }
            }
            texts = sb.toString()
            // Removes the one trailing space left by the last append.
            if (texts.length > 2) {
                texts = texts.substring(0, texts.length - 1)
            }
        }
        return texts
    }


    /**
     * Sends a DELETE request with timeId and the type "timing"; the success body goes to
     * addTimeHandler as what 888. onError only calls the superclass, so a failed request leaves
     * the screen unchanged.
     */
    private fun modifyTimeDelete() {
        OkGo.delete<String>(urlDelete)
            .params("id", timeId)
            .params("type", "timing")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val msg = Message()
                    msg.what = 888
                    msg.obj = response?.body()
                    addTimeHandler.sendMessage(msg)
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                }
            })
    }


    /**
     * When a side is switched on, its time must be non-empty and not the "--:--" placeholder, or a
     * toast is shown and nothing is sent. An empty time on a side that is off is replaced by
     * "--:--", so the request always carries both fields.
     */
    private fun modifyTime1() {
        if (brand.openIf == 1) {
            if (TextUtils.isEmpty(brand.startTime)) {
                ToastUtils.showShort(getString(R.string.chose_start_time))
                return
            }
            if (brand.startTime == "--:--") {
                ToastUtils.showShort(getString(R.string.chose_start_time))
                return
            }
        }
        if (brand.closeIf == 1) {
            if (TextUtils.isEmpty(brand.endTime)) {
                ToastUtils.showShort(getString(R.string.chose_end_time))
                return
            }
            if (brand.endTime == "--:--") {
                ToastUtils.showShort(getString(R.string.chose_end_time))
                return
            }
        }
        if (TextUtils.isEmpty(brand.startTime)) {
            // For example, with openIf 2 and an empty start time, the request sends "--:--" as the
            // start.
            brand.startTime = "--:--"
        }
        if (TextUtils.isEmpty(brand.endTime)) {
            brand.endTime = "--:--"
        }

        //如果空调安睡打开 判断是否在安睡的时间段里
        sleepBean?.apply {
            // Compares the activity's startTime and endTime fields with the sleep period in HH:mm
            // format; a true result shows a tip dialog and returns before any request is sent.
            if (state == 1) {
                val resSleep = MyUtils.isEffectiveDate(
                    this@TimeFourActivity.startTime,
                    this@TimeFourActivity.endTime,
                    sleepBean?.startTime,
                    sleepBean?.endTime,
                    "HH:mm"
                )
                if (resSleep) {
                    TipDialog.newInstance()
                        .setTitle("温馨提示")
                        .setContent("定时与安睡模式的时间段重叠，请重新设置")
                        .setOk("确定")
                        .setListen {
                        }
                        .show(supportFragmentManager, "")
                    return
                }
            }
        }
        // The loading dialog opens only after every check has passed, so the early returns need no
        // dismiss; the handler or onError closes it.
        loadingWithDialog()
        // The whole bean is serialized by Gson into a single "data" parameter, so ScheduleBean's
        // field names become the JSON keys that are sent.
        OkGo.post<String>(url).params("data", Gson().toJson(brand))
             .execute(object :StringCallback(){
                 // Only success replies are turned into a message; a failed request closes the
                 // loading dialog and shows a short notice.
                 override fun onSuccess(response: Response<String>?) {
                     Log.e("TAG", "onSuccess: ${response?.body()}")
                     val msg = Message()
                     msg.what = 887
                     msg.obj = response?.body()
                     addTimeHandler.sendMessage(msg)
                 }

                 // A failed save closes the loading dialog and shows a toast, and the screen stays
                 // open for another try.
                 override fun onError(response: Response<String>?) {
                     super.onError(response)
                     dismissLoadingDialog()
                     ToastUtils.showShort("保存失败，请重试")
                 }
             })
    }

    override fun onDestroy() {
        // Matches the register call in onCreate, so the activity is not kept by EventBus after it
        // is destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
    }
    @Subscribe(sticky = true)
    fun getDevice(brands: GateTime1Entity) {
    }


}
