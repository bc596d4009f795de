/*
 * Lets the user edit an air conditioner's sleep period: a start and end hour, which weekdays it
 * repeats on, and what happens when the period ends. The starting values come from the launching
 * Intent and are shown at once by initView. getSleepData then replaces them with the server's
 * stored sleep settings, and the same request loads the timer list and countdown used for overlap
 * checks. Every picker and dialog writes to the shared fields startTime, endTime, week,
 * delayOperate and delayTime, then refreshes the labels through initView or weekTime. saveAll
 * rejects a period that overlaps a timer or the countdown, and otherwise returns the fields to the
 * caller as the activity result.
 */
package com.welvetro.mindor.business.plug.xps004

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.toColorInt
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.SelectCommonDialog
import com.welvetro.mindor.business.widget.TipDialog
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.Repeat
import com.welvetro.mindor.entity.XPS004AcDataWrapper
import com.utils.MyUtils
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil
import java.util.Calendar
import java.util.Date
import org.apache.commons.lang3.StringUtils

/**
 * 重复：工作日：周一到周五；周末：周六、周日
 * 睡眠时间段与定时 / 倒计时中所设的时间重叠，则该组定时 / 倒计时会失效。
 */
class XPSAirSleepTimeActivity : TitleBarActivity() {
    /**
     * Kept in a field so the buttons of the custom layout can call returnData and dismiss on the
     * picker that owns them.
     */
    private var pvOptions: OptionsPickerView<Any>? = null
    /**
     * Times use the form "HH:mm", and an empty string means not chosen yet. Values written by the
     * hour-only time picker always end in ":00", which initTimePicker and getDis strip to get the
     * hour.
     */
    private var startTime = ""
    private var endTime = ""
    /**
     * Comma-separated day numbers from 1 (Monday) to 7 (Sunday), or "0" for no repeat. An empty
     * value is shown as no repeat.
     */
    var week = ""
    private var entity: XPS004AcDataWrapper.DataDTO.EntityDTO? = null

    private var mDelaysBean: XPS004AcDataWrapper.DataDTO.CountdownEntityDTO? = null
    /**
     * Filled by getSleepData and checked one by one against the sleep period in saveAll. Until the
     * request succeeds it is empty, so a save before then checks no timers.
     */
    private var mTimingsBeans: MutableList<XPS004AcDataWrapper.DataDTO.TimingListDTO> = mutableListOf()

    /**
     * Minutes before the air conditioner turns off, used only when delayOperate is 2. delayOperate
     * is 0 to keep running, 1 to turn off, and 2 to turn off after delayTime.
     */
    private var delayTime = 0
    var delayOperate = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_air_sleep_time_set)
        setTitle("睡眠时间")
        // The `!!` makes a launch without the startTime, endTime or week extras throw, so the
        // caller must always pass all three.
        startTime = intent.getStringExtra("startTime")!!
        endTime = intent.getStringExtra("endTime")!!
        week = intent.getStringExtra("week")!!
        delayTime = intent.getIntExtra("delayTime", 0)
        delayOperate = intent.getIntExtra("delayOperate", 0)
        // Supplies the equipmentId for getSleepData. A server response later replaces it.
        entity = intent.getSerializableExtra("entity") as XPS004AcDataWrapper.DataDTO.EntityDTO?

        val s = "Tis：如睡眠时间段与定时/倒计时中所设的时间重叠，则该组定时/倒计时会失效"
        // The blue span runs from "该组定时" to the end of the text, so only the clause about the
        // timer or countdown becoming invalid is highlighted.
        val style = SpannableString(s)
        style.setSpan(
            ForegroundColorSpan(Color.parseColor("#0091FF")),
            s.indexOf("该组定时", ignoreCase = false),
            s.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tvTip).text = style
        findViewById<RelativeLayout>(R.id.rlStartTime).setOnClickListener {
            initTimePicker(true)
        }
        findViewById<RelativeLayout>(R.id.rlEndTime).setOnClickListener {
            initTimePicker(false)
        }
        findViewById<RelativeLayout>(R.id.rlRepeat).setOnClickListener {
            // Each preset is checked only when week equals its value exactly, so "1,2,3,4,5"
            // matches the workday preset but a reordered list would not.
            val list = mutableListOf<CommonCheck>()
            val noRepeat = CommonCheck().apply {
                name = "不重复"
                isCheck = week == "0"
                value = "0"
            }
            val workDay = CommonCheck().apply {
                name = "工作日（周一到周五）"
                isCheck = week == "1,2,3,4,5"
                value = "1,2,3,4,5"
            }
            val weekend = CommonCheck().apply {
                name = "周末（周六、周日）"
                isCheck = week == "6,7"
                value = "6,7"
            }
            val everyDay = CommonCheck().apply {
                name = "每天"
                isCheck = week == "1,2,3,4,5,6,7"
                value = "1,2,3,4,5,6,7"
            }
            list.add(noRepeat)
            list.add(workDay)
            list.add(weekend)
            list.add(everyDay)
            // Counts the checked presets so the custom entry is checked only when none of them
            // matched. For example, week "1,3" matches no preset and marks custom.
            var checkNum = 0
            for (item in list) {
                if (item.isCheck) {
                    checkNum++
                }
            }
            list.add(
                CommonCheck().apply {
                    name = "自定义"
                    isCheck = (checkNum == 0)
                    value = "8"
                }
            )
            SelectCommonDialog.newInstance()
                .setTitle("重复")
                .setNeedBnt(false)
                .setMultiMode(false)
                .setSourceData(list)
                .setListen { it ->
                    val weekValue = list.get(it[0]).value as String
                    if (weekValue == "8") {
                        showWeekTime()
                    } else {
                        week = weekValue
                        findViewById<TextView>(R.id.tvRepeat).text = weekTime(week)
                    }
                }
                .show(supportFragmentManager, "")
        }
        findViewById<RelativeLayout>(R.id.rlAfter).setOnClickListener {
            val list = mutableListOf<CommonCheck>()
            val action0 = CommonCheck().apply {
                name = "保持现状(需要手动关闭空调)"
                isCheck = delayOperate == 0
                value = 0
            }
            val action1 = CommonCheck().apply {
                name = "关闭空调"
                isCheck = delayOperate == 1
                value = 1
            }
            val action2 = CommonCheck().apply {
                // The row shows the current minutes only when a delayed turn-off is already
                // chosen.
                name = if (delayOperate == 2) "延时关闭时间(${delayTime}分钟)" else "延时关闭"
                isCheck = delayOperate == 2
                value = 2
            }
            list.add(action0)
            list.add(action1)
            list.add(action2)
            SelectCommonDialog.newInstance()
                .setTitle("睡眠结束后")
                .setNeedBnt(false)
                .setMultiMode(false)
                .setSourceData(list)
                .setListen { it ->
                    val operate = list.get(it[0]).value as Int
                    when (operate) {
                        2 -> {
                            showDelayPicker()
                        }

                        else -> {
                            delayOperate = operate
                            initView()
                        }
                    }
                }
                .show(supportFragmentManager, "")
        }

        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            saveAll()
        }

        // The values from the Intent are shown first. getSleepData's response may later overwrite
        // them and call initView again.
        initView()
        getSleepData()
    }

    private fun getSleepData() {
        OkGo.get<String>("https://prod.vendor.example/api/irc/device/getAirConditionerInfo")
            .params("equipmentId", entity?.equipmentId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    try {
                        // The list is cleared before parsing, so a response replaces the timers.
                        // If parsing then throws, the list stays empty.
                        mTimingsBeans.clear()
                        val data = Gson().fromJson(response.body(), XPS004AcDataWrapper::class.java)
                        val sleepEntity = data.data.sleepEntity
                        // The server's entity replaces the one passed in the Intent, along with
                        // the countdown and timers.
                        entity = data.data.entity
                        mDelaysBean = data.data.countdownEntity
                        val timingList = data.data.timingList
                        mTimingsBeans.addAll(timingList)
                        // When the server has no sleep settings, the values from the Intent stay
                        // in place.
                        if (sleepEntity != null) {
                            startTime = sleepEntity.startTime
                            endTime = sleepEntity.endTime
                            week = sleepEntity.week
                            // A null delayTime or delayOperate throws into the catch, so initView
                            // is skipped for this response.
                            delayTime = sleepEntity.delayTime
                            delayOperate = sleepEntity.delayOperate
                        }
                        initView()
                    } catch (e: Exception) {

                    }
                }

                // A failed request leaves every field as it was.
                override fun onError(response: Response<String>) {
                    super.onError(response)
                }
            })
    }

    private fun saveAll() {
        // Both ends of the period must be set before any overlap check runs.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            ToastUtils.showShort("请选择开启时间关闭时间")
            return
        }

        // The first timer for which MyUtils.isEffectiveDate returns true with pattern "HH:mm"
        // shows a tip and stops the save.
        for (it in mTimingsBeans) {
            if (MyUtils.isEffectiveDate(
                    it.startTime,
                    it.endTime,
                    startTime,
                    endTime,
                    "HH:mm"
                )
            ) {
                TipDialog.newInstance()
                    .setTitle("温馨提示")
                    .setContent("定时与安睡模式的时间段重叠，请重新设置")
                    .setOk("确定")
                    .setListen {

                    }.show(supportFragmentManager, "")
                return
            }
        }
        // The countdown is checked only once it has been loaded. Its createTime and executeTime
        // are compared with the sleep period by MyUtils.isDelayContain.
        if (mDelaysBean != null
            && MyUtils.isDelayContain(
                mDelaysBean!!.createTime, mDelaysBean!!.executeTime,
                startTime, endTime
            )
        ) {//判断间隔时间是否再时间段内
            TipDialog.newInstance()
                .setTitle("温馨提示")
                .setContent("倒计时与安睡模式的时间段重叠，请重新设置")
                .setOk("确定")
                .setListen {

                }.show(supportFragmentManager, "")
            return
        }

        // The result carries the time keys that onCreate reads, so the caller can pass them
        // straight back in next time.
        val resultIntent = Intent().apply {
            putExtra("startTime", startTime)
            putExtra("endTime", endTime)
            putExtra("week", week)
            putExtra("delayTime", delayTime)
            putExtra("delayOperate", delayOperate)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }


    /**
     * Converts "HH:mm" to milliseconds after midnight. For example, "07:30" gives 7×3,600,000 +
     * 30×60,000 = 27,000,000. The largest value, for "23:59", is 86,340,000, which still fits in
     * an Int before the conversion to Long.
     */
    private fun getTimeMill(startTime: String): Long {
        val split = startTime.split(":")
        return (split[0].toInt() * 60 * 60 * 1000 + split[1].toInt() * 60 * 1000).toLong()
    }


    fun showDelayPicker() {
        val options1Items: MutableList<Any> = mutableListOf<Any>()
        // Offers delays from 5 to 55 minutes in steps of 5.
        val numbers = listOf(5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55)
        for (d in numbers) {
            options1Items.add(
                Repeat(
                    d.toString(),
                    d.toString()
                )
            )
        }
        // Maps the current delay to its row. For example, 30 minutes gives 30/5−1 = 5, the row for
        // 30. A delay of 0 gives −1, which is raised to row 0 (5 minutes).
        val checkIndex = maxOf(delayTime / 5 - 1, 0)
        //条件选择器初始化，自定义布局
        pvOptions = OptionsPickerBuilder(
            this
        ) { options1: Int, options2: Int, options3: Int, v: View ->
            val select = options1Items[options1] as Repeat
            // Sets the mode to delayed turn-off only here, on confirmation, then converts the
            // selected entry's param to minutes.
            delayOperate = 2
            delayTime = select.param.toInt()
            initView()
        }
            .setLayoutRes(
                R.layout.pickerview_mindor_one_options,
                object : CustomListener {
                    override fun customLayout(v: View) {
                        println("click id ${v.id}")
                        val tvTitle = v.findViewById<TextView>(com.braderio.base.R.id.tvTitle)
                        tvTitle.setText("延时关闭时间")
                        val btnCancel = v.findViewById<Button>(com.welvetro.mindor.R.id.btnCancel)
                        // Cancel dismisses without calling returnData, so the select callback
                        // never runs.
                        btnCancel.setOnClickListener { pvOptions?.dismissImmediately() }
                        val btnSubmit = v.findViewById<Button>(com.welvetro.mindor.R.id.btnSubmit)
                        btnSubmit.setOnClickListener {
                            // returnData runs the select callback with the current row before the
                            // picker closes.
                            pvOptions?.returnData()
                            pvOptions?.dismissImmediately()
                        }
                    }
                })
            .setLabels("分", "分", "分")
            .setSelectOptions(checkIndex)
            .setCancelText(getString(R.string.label_cancel))
            .setSubmitText(getString(R.string.confirm))
            .setSubCalSize(24)
            .setContentTextSize(32)
            .setTitleSize(24)
            .setTitleText(getString(R.string.open_time))
            .setOutSideCancelable(false)
            .setTitleColor("#333333".toColorInt())
            .setSubmitColor("#FF3B30".toColorInt())
            .setCancelColor("#777777".toColorInt())
            .setTitleBgColor("#ffffff".toColorInt())
            .setTextColorCenter("#0091FF".toColorInt())
            .setBgColor(Color.WHITE)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(Color.TRANSPARENT)
            .isCenterLabel(false)
            .isDialog(false)
            .build();
        pvOptions?.setPicker(options1Items);//添加数据源
        pvOptions?.show()
    }


    /**
     * 自定义重复的星期，选中的星期以逗号分隔保存到 week
     */
    fun showWeekTime() {
        val list = mutableListOf<CommonCheck>()
        // Single-digit codes let contains work. For example, "6,7" checks Saturday and Sunday, and
        // "0" checks none.
        for (item in 1..7) {
            list.add(
                CommonCheck().apply {
                    name = getWeekStr(item)
                    isCheck = (week.contains(item.toString()))
                    value = item.toString()
                }
            )
        }
        SelectCommonDialog.newInstance()
            .setTitle("重复")
            .setNeedBnt(true)
            .setMultiMode(true)
            .setSourceData(list)
            .setListen {
                val repeatSb = StringBuffer()
                // Joins the selected values in the order the dialog returns them. For example,
                // indices [0, 2, 4] give "1,3,5".
                for ((index, value) in it.withIndex()) {
                    val item = list.get(value)
                    repeatSb.append(item.value.toString())
                    if (index != (it.size - 1)) {
                        repeatSb.append(",")
                    }
                }
                week = repeatSb.toString()
                findViewById<TextView>(R.id.tvRepeat).text = weekTime(week=week)
            }
            .show(supportFragmentManager, "")

    }


    /**
     * Empty times show the placeholder "- -:- -", and an empty week shows no repeat.
     */
    fun initView() {
        if (TextUtils.isEmpty(startTime)) {
            findViewById<TextView>(R.id.tvStartTime).text = "- -:- -"
        } else {
            findViewById<TextView>(R.id.tvStartTime).text = startTime
        }
        if (TextUtils.isEmpty(endTime)) {
            findViewById<TextView>(R.id.tvEndTime).text = "- -:- -"
        } else {
            findViewById<TextView>(R.id.tvEndTime).text = endTime
        }
        if (TextUtils.isEmpty(week)) {
            findViewById<TextView>(R.id.tvRepeat).text = "不重复"
        } else {
            findViewById<TextView>(R.id.tvRepeat).text = weekTime(week)
        }
        findViewById<TextView>(R.id.tvAfter).text = getSleepAfter()
    }

    /**
     * Any delayOperate other than 0 or 1 is shown as a delayed turn-off using delayTime.
     */
    private fun getSleepAfter(): CharSequence {
        if (delayOperate == 0) {
            return "保持现状(需要手动关闭空调)"
        } else if (delayOperate == 1) {
            return "关闭空调"
        } else {
            return "${delayTime}分钟后关闭空调"
        }
    }

    /**
     * Maps each code to its short day name. For example, "6,7" gives "周六,周日" and "0" gives "不重复".
     * Any seven entries give "每天". A code missing from the map adds null to the list.
     */
    fun weekTime(week: String): String {
        val split = week.split(",")
        val weekList: MutableList<String?> = ArrayList()
        val weekMap: MutableMap<String, String> = HashMap()
        weekMap["0"] = "不重复"
        weekMap["1"] = "周一"
        weekMap["2"] = "周二"
        weekMap["3"] = "周三"
        weekMap["4"] = "周四"
        weekMap["5"] = "周五"
        weekMap["6"] = "周六"
        weekMap["7"] = "周日"
        weekList.clear()
        for (j in split.indices) {
            weekList.add(weekMap[split[j]])
        }
        if (weekList.size == 7) {
            return "每天"
        }
        return StringUtils.join(weekList, ',')
    }

    /**
     * Kept in a field so the buttons of the custom layout can reach the picker.
     */
    private var pvTime: TimePickerView? = null


    private fun initTimePicker(startTimePick: Boolean) {
        val startDate = Calendar.getInstance()
        var startTimePos = 0
        if (startTimePick) {
            if (!TextUtils.isEmpty(startTime)) {
                // Removing ":00" leaves the hour. For example, "08:00" gives 8, which becomes the
                // default hour. An unset time defaults to hour 0.
                startTimePos = startTime.replace(":00", "").toInt()
            }
        } else {
            if (!TextUtils.isEmpty(endTime)) {
                startTimePos = endTime.replace(":00", "").toInt()
            }
        }
        // The minute is zeroed because the picker shows only the hour column.
        startDate.set(Calendar.MINUTE, 0)
        startDate.set(Calendar.HOUR_OF_DAY, startTimePos) //设置默认显示的小时
        pvTime = TimePickerBuilder(
            this
        ) { date: Date?, v: View? ->
            val checkTime: String = DateUtil.covert(date!!.time, "HH:mm")
            Log.e(
                "TAG",
                "时间选择器:checkTime" + checkTime + " startTime" + startTime + " endTime" + endTime
            )
            // A new start is checked against the current end, and a new end against the current
            // start. When the check fails, the field keeps its old value and checkTime has already
            // shown a toast.
            if (startTimePick) {
                if (!TextUtils.isEmpty(endTime)) {
                    if (!checkTime(checkTime, endTime)) {
                        return@TimePickerBuilder
                    }
                }
                startTime = checkTime
            } else {
                if (!TextUtils.isEmpty(startTime)) {
                    if (!checkTime(startTime, checkTime)) {
                        return@TimePickerBuilder
                    }
                }
                endTime = checkTime
            }
            initView()
        }
            .setLayoutRes(
                R.layout.pickerview_mindor_time
            ) { view: View ->
                val btnCancel =
                    view.findViewById<Button>(R.id.btnCancel)
                val btnSubmit =
                    view.findViewById<Button>(R.id.btnSubmit)
                val title = view.findViewById<TextView>(com.braderio.base.R.id.tvTitle)
                if (startTimePick) {
                    title.text = "开启时间"
                } else {
                    title.text = "关闭时间"
                }
                // Cancel closes the picker without returnData, so the selection callback does not
                // run.
                btnCancel.text = "取消"
                btnCancel.setOnClickListener { view: View? -> pvTime?.dismiss() }
                btnSubmit.setOnClickListener { view: View? ->
                    pvTime?.returnData()
                    pvTime?.dismiss()
                }
            }
            .setType(booleanArrayOf(false, false, false, true, false, false)) //年月日时分秒的显示与否，只显示时
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .setTitleColor("#333333".toColorInt())
            .setSubmitColor("#FF3B30".toColorInt())
            .setCancelColor("#777777".toColorInt())
            .setTitleBgColor("#ffffff".toColorInt())
            .setTextColorCenter("#0091FF".toColorInt())
            .setSubCalSize(24)
            .setContentTextSize(32)
            .setTitleSize(24)
            .setSubmitText("确定")
            .setCancelText("取消")
            .setDate(startDate)
            .isCyclic(false)
            .setLineSpacingMultiplier(1.5f)
            .setTextXOffset(0, 0, 0, 0, 0, 0)
            .setDecorView(null)
            .build()
        pvTime?.show()
    }

    /**
     * Rejects equal times, then spans under 3 hours. For example, start "22:00" and end "00:00"
     * give a distance of 2 and are refused, while "22:00" to "06:00" gives 8 and passes.
     */
    private fun checkTime(startTime: String, endTime: String): Boolean {//前3小时判断
        if (TextUtils.equals(startTime, endTime)) {
            ToastUtils.showShort("开启时间关闭时间不能相同")
            return false
        }
        if (!TextUtils.isEmpty(endTime)) {
            val dis = getDis(startTime, endTime)
            Log.d("时间距离", "checkTime: $dis")
            if (dis < 3) {
                ToastUtils.showShort("开启时间到关闭时间不能小于3小时")
                return false
            }
        }
        return true
    }

    /**
     * Returns the hours from start to end, wrapping past midnight. For example, start 22 and end 6
     * give 6−22 = −16, plus 24 = 8. Text that does not parse returns 0, which checkTime then
     * treats as shorter than 3 hours.
     */
    private fun getDis(startTime: String, endTime: String): Int {
        return try {
            val start = startTime.replace(":00", "").toInt()
            val end = endTime.replace(":00", "").toInt()
            val i = end - start
            if (i < 0){
                i+24
            }else{
                i
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Gives the full day name for 1 to 7. showWeekTime calls it only with those values, and any
     * other number falls back to Monday's name.
     */
    private fun getWeekStr(item: Int): String {
        return when (item) {
            1 -> "星期一"
            2 -> "星期二"
            3 -> "星期三"
            4 -> "星期四"
            5 -> "星期五"
            6 -> "星期六"
            7 -> "星期日"
            else -> "星期一"
        }
    }

}
