/*
 * Edits an air conditioner's sleep schedule: a start hour, an end hour, the repeat days and what
 * happens once sleep ends. The starting values come from the launching Intent and are held in the
 * activity's fields. Each picker or dialog writes the new choice into those fields and then calls
 * initView to redraw all labels. saveAll checks the window against the passed-in timing and
 * countdown beans and returns the fields with the same extra keys they were read from.
 */
package com.example.rcui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.SelectCommonDialog
import com.welvetro.mindor.business.widget.TipDialog
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.Repeat
import com.utils.MyUtils
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil
import java.util.ArrayList
import java.util.Calendar
import org.apache.commons.lang3.StringUtils

class AirSleepTimeActivity : TitleBarActivity() {
    /**
     * These are used only by saveAll to check for overlap; when a bean is null its check is
     * skipped.
     */
    private var mTimingsBean: ClodAirBean.DataBean.ModesBean.TimingsBean? = null
    private var mDelaysBean: ClodAirBean.DataBean.ModesBean.DelaysBean? = null

    /**
     * Pickers are rebuilt each time one is opened. They are held in fields so the custom layout's
     * button handlers can reach the finished picker when clicked, after build() has assigned it.
     */
    private var pvTime: TimePickerView? = null
    private var pvOptions: OptionsPickerView<Any>? = null
    /**
     * Empty means not set yet. Otherwise it holds an "HH:mm" string on a whole hour, because the
     * hour parsing in initTimePicker and getDis removes ":00" before calling toInt.
     */
    private var startTime="";
    private var endTime="";
    /**
     * Holds comma-separated day codes, 1 through 7, or "0" for no repeat; weekTime turns the codes
     * into labels.
     */
    var week="";
    //睡眠结束后操作（0:保持现状,1:关闭空调,2:延时关闭）
    var  delayOperate = 0
    //倒计时时间
    private var delayTime = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_air_sleep_time_set)
        setTitle("睡眠时间")
        // The caller must supply these three string extras; if any is missing, the !! throws a
        // NullPointerException.
        startTime=intent.getStringExtra("startTime")!!;
        endTime=intent.getStringExtra("endTime")!!;
        week=intent.getStringExtra("week")!!;
        delayTime=intent.getIntExtra("delayTime", 0);
        delayOperate=intent.getIntExtra("delayOperate", 0);
        // If the extra is absent, the result is null and the later overlap check for it is
        // skipped.
        mTimingsBean=intent.getSerializableExtra("timings") as ClodAirBean.DataBean.ModesBean.TimingsBean?;
        mDelaysBean=intent.getSerializableExtra("delays") as ClodAirBean.DataBean.ModesBean.DelaysBean?;

        val styledText = "Tis：如睡眠时间段与定时/倒计时中所设的时间重叠，则该组定时/倒计时会失效"
        val styledString = SpannableString(styledText)
        // Only the text from the start of "该组定时" up to the fixed end offset is coloured, so a
        // change to the tip text needs the offset checked as well.
        styledString.setSpan(
            ForegroundColorSpan(
                Color.parseColor("#0091FF")
            ),
            styledText.indexOf("该组定时"),
            38,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tvTip).text = styledString
        findViewById<RelativeLayout>(R.id.rlStartTime).setOnClickListener {
            // 打开开始时间
            initTimePicker(true)
        }
        findViewById<RelativeLayout>(R.id.rlEndTime).setOnClickListener {
            // 打开结束时间
            initTimePicker(false)
        }
        findViewById<RelativeLayout>(R.id.rlRepeat).setOnClickListener {
            // 重复时间
            var dataList: MutableList<CommonCheck> = mutableListOf()
            // Each preset is marked checked only when week equals its value exactly, so
            // "1,2,3,4,5" matches the workday row but "5,4,3,2,1" matches none.
            val commonCheckNone= CommonCheck()
            commonCheckNone.name = "不重复"
            commonCheckNone.isCheck = week=="0"
            commonCheckNone.value = "0"
            dataList.add(commonCheckNone)
            val commonCheck= CommonCheck()
            commonCheck.name = "工作日（周一到周五）"
            commonCheck.isCheck = week=="1,2,3,4,5"
            commonCheck.value = "1,2,3,4,5"
            dataList.add(commonCheck)
            val commonCheckWeekend= CommonCheck()
            commonCheckWeekend.name = "周末（周六、周日）"
            commonCheckWeekend.isCheck = week=="6,7"
            commonCheckWeekend.value = "6,7"
            dataList.add(commonCheckWeekend)
            val commonCheckEveryday= CommonCheck()
            commonCheckEveryday.name = "每天"
            commonCheckEveryday.isCheck = week=="1,2,3,4,5,6,7"
            commonCheckEveryday.value = "1,2,3,4,5,6,7"
            dataList.add(commonCheckEveryday)
            // Counts how many presets matched; at most one can, because each compares against a
            // different string.
            var checked=0
            dataList.forEach {
                if (it.isCheck){
                    checked+=1
                }
            }
            // The value "8" is a marker for custom days and is never stored in week; this row is
            // checked when no preset matched.
            val commonCheckUser= CommonCheck()
            commonCheckUser.name = "自定义"
            commonCheckUser.isCheck = checked==0
            commonCheckUser.value = "8"
            dataList.add(commonCheckUser)
            SelectCommonDialog
                .newInstance()
                .setTitle("重复")
                .setNeedBnt(false)
                .setMultiMode(false)
                .setSourceData( dataList)
                .setListen {
                    // The dialog is single-select, so only the first selected index is read.
                    // Values in this list are Strings, so the cast must match how they were set
                    // above.
                    if (dataList[it[0]].value as String=="8"){
                        showWeekTime()
                    }else{
                        week=dataList[it[0]].value as String
                        findViewById<TextView>(R.id.tvRepeat).text = weekTime(week)
                    }
                }
                .show(supportFragmentManager, "")


        }
        findViewById<RelativeLayout>(R.id.rlAfter).setOnClickListener {
            // 睡眠结束后操作
            var dataList: MutableList<CommonCheck> = mutableListOf()
            val commonCheckNone= CommonCheck()
            commonCheckNone.name = "保持现状(需要手动关闭空调)"
            commonCheckNone.isCheck = delayOperate==0
            commonCheckNone.value = 0
            dataList.add(commonCheckNone)
            val commonCheck= CommonCheck()
            commonCheck.name = "关闭空调"
            commonCheck.isCheck = delayOperate==1
            commonCheck.value = 1
            dataList.add(commonCheck)
            val commonCheckWeekend= CommonCheck()
            // Only the delay row shows the current minutes, and only while delay is already the
            // active choice.
            if (delayOperate==2){
                commonCheckWeekend.name = "延时关闭时间(${delayTime}分钟)"
            }else{
                commonCheckWeekend.name = "延时关闭"
            }
            commonCheckWeekend.isCheck = delayOperate==2
            commonCheckWeekend.value = 2
            dataList.add(commonCheckWeekend)
            SelectCommonDialog
                .newInstance()
                .setTitle("睡眠结束后")
                .setNeedBnt(false)
                .setMultiMode(false)
                .setSourceData( dataList)
                .setListen {
                    // Values here are Ints, unlike the repeat list. Choosing 2 does not change
                    // delayOperate yet; showDelayPicker sets it only on confirm, so cancelling
                    // keeps the previous choice.
                    val operate=dataList[it[0]].value as Int
                    if (operate!=2){
                        delayOperate=operate
                        initView()
                    }else{
                        //延时
                        showDelayPicker()
                    }

                }
                .show(supportFragmentManager, "")


        }
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            saveAll()
        }

        initView()
    }

    /**
     * Validation stops at the first failure: missing times, then overlap with a timing, then
     * overlap with a countdown. Only when all pass is a result set and the activity finished.
     */
    private fun saveAll(){
        if (TextUtils.isEmpty(startTime)|| TextUtils.isEmpty(endTime)){
            ToastUtils.showShort("请选择开启时间关闭时间")
            return
        }
        mTimingsBean?.let {
            // The timing bean's own window is compared with the chosen window, using the "HH:mm"
            // pattern.
            if (MyUtils.isEffectiveDate(it.startTime,it.endTime, startTime, endTime,"HH:mm")){
                TipDialog.newInstance()
                    .setTitle("温馨提示")
                    .setContent("定时与安睡模式的时间段重叠，请重新设置")
                    .setOk("确定")
                    .setListen { }
                    .show( supportFragmentManager, "");
                return
            }
        }
        mDelaysBean?.let {
            if (MyUtils.isDelayContain(it.createTime,it.executeTime,startTime,endTime)){
                TipDialog.newInstance()
                    .setTitle("温馨提示")
                    .setContent("倒计时与安睡模式的时间段重叠，请重新设置")
                    .setOk("确定")
                    .setListen { }
                    .show( supportFragmentManager, "");
                return
            }
        }
        // The keys match the ones read in onCreate, so the caller can pass the result straight
        // back in.
        val intent= Intent()
        intent.putExtra("startTime", startTime)
        intent.putExtra("endTime", endTime)
        intent.putExtra("week", week)
        intent.putExtra("delayTime", delayTime)
        intent.putExtra("delayOperate", delayOperate)

        setResult(RESULT_OK,intent)
        finish()
    }


    private fun getTimeMill(startTime: String): Long {
        val split = startTime.split(":")
        val hours = split[0].toInt()
        val minute = split[1].toInt()
        return (hours * 60 * 60 * 1000 + minute * 60 * 1000).toLong()
    }



    internal fun showDelayPicker() {
        // This builds eleven choices, from 5 to 55 minutes in steps of 5. Each Repeat carries the
        // same text twice, and param is parsed back to minutes on confirm.
        val options1Items = ArrayList<Repeat>()
        val allDelay = intArrayOf(5, 10, 15,20,25, 30, 35, 40, 45,50,55)
        var i = 0
        val len = allDelay.size
        while (i < len) {
            options1Items.add(Repeat(allDelay[i].toString(), allDelay[i].toString()))
            i++
        }
        // This maps minutes to a row; for example, 20 gives (20/5)-1 = 3, the "20" row. A
        // delayTime of 0 gives -1 and is clamped to the first row.
        var indexDelay=(delayTime / 5) - 1
        if (indexDelay < 0) {
            indexDelay = 0
        }
        pvOptions = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, options2, options3, v ->
                delayOperate=2
                delayTime=options1Items[options1].param.toInt()
                initView()
            })
            .setLayoutRes(R.layout.pickerview_mindor_one_options) { v ->
                System.out.println("click id " + v.getId());
                v.findViewById<TextView>(R.id.tvTitle).text = "延时关闭时间"
                val btnCancel: Button = v.findViewById<Button>(R.id.btnCancel)
                // Cancel dismisses without returnData, so the select listener never fires and the
                // fields stay unchanged.
                btnCancel.setOnClickListener(View.OnClickListener { pvOptions?.dismissImmediately() })
                val btnSubmit: Button = v.findViewById<Button>(R.id.btnSubmit)
                btnSubmit.setOnClickListener(View.OnClickListener {
                    pvOptions?.returnData()
                    pvOptions?.dismissImmediately()
                })
            }
            .setLabels("分", "分", "分")
            .setSelectOptions(indexDelay)//默认选中项
            .setCancelText(getString(R.string.label_cancel))
            .setSubmitText(getString(R.string.confirm))
            .setSubCalSize(24)
            .setContentTextSize(32)
            .setTitleSize(24)
            .setTitleText(getString(R.string.open_time))
            .setOutSideCancelable(false)
            .setTitleColor(Color.parseColor("#333333"))
            .setSubmitColor(Color.parseColor("#FF3B30"))
            .setCancelColor(Color.parseColor("#777777"))
            .setTitleBgColor(Color.parseColor("#ffffff"))
            .setTextColorCenter(Color.parseColor("#0091FF"))
            .setBgColor(Color.WHITE)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(Color.TRANSPARENT)
            .isCenterLabel(false).isDialog(false)
            .build();
        pvOptions?.setPicker(options1Items as List<Any>?)//添加数据源

        pvOptions?.show()
    }

    /**
     * Shows a multi-select of the seven days, with their codes 1–7 as values, pre-checked from the
     * current week string.
     */
    internal fun showWeekTime(){
        var dataList: MutableList<CommonCheck> = mutableListOf()
        for (index in 1 until 8) {
            val commonCheck= CommonCheck()
            commonCheck.name = getWeekStr(index)
            // This is a substring test; it works because every code is a single digit, and a week
            // of "0" checks no day.
            commonCheck.isCheck = week.contains(index.toString())
            commonCheck.value = index.toString()
            dataList.add(commonCheck)
        }
        SelectCommonDialog
            .newInstance()
            .setTitle("重复")
            .setNeedBnt(true)
            .setMultiMode(true)
            .setSourceData( dataList)
            .setListen {
                // Joins the chosen values with commas in the order the dialog reports the indices.
                // An empty selection leaves week as an empty string.
                val builder = StringBuffer()
                for (index in it.indices) {
                    builder.append(dataList[it[index]].value.toString())
                    if (index != it.size - 1) {
                        builder.append(",")
                    }
                }

                week=builder.toString()
                findViewById<TextView>(R.id.tvRepeat).text = weekTime(week)
            }
            .show(supportFragmentManager, "")
    }
    /**
     * Redraws every label from the fields and is called after each change, so it must stay free of
     * side effects on the state. Empty times show a dash placeholder.
     */
    internal fun initView(){
        if (TextUtils.isEmpty(startTime)){
            findViewById<TextView>(R.id.tvStartTime).text="- -:- -"
        }else{
            findViewById<TextView>(R.id.tvStartTime).text=startTime
        }
        if (TextUtils.isEmpty(endTime)){
            findViewById<TextView>(R.id.tvEndTime).text="- -:- -"
        }else{
            findViewById<TextView>(R.id.tvEndTime).text=endTime
        }
        if (TextUtils.isEmpty(week)){
            findViewById<TextView>(R.id.tvRepeat).text="不重复"
        }else{
            findViewById<TextView>(R.id.tvRepeat).text=weekTime(week)
        }
        findViewById<TextView>(R.id.tvAfter).text=getSleepAfter()
    }
    /**
     * Any value other than 0 or 1 is shown as a delay; for example, 2 with delayTime 30 gives
     * "30分钟后关闭空调".
     */
    private fun getSleepAfter():String{
       return if (delayOperate==0){
            "保持现状(需要手动关闭空调)"
        }else if (delayOperate==1){
           "关闭空调"
       }else {
            delayTime.toString()+"分钟后关闭空调"
        }
    }
    internal fun weekTime(week: String):String{
        // Codes are split on commas and looked up one by one; for example, "6,7" becomes "周六,周日".
        val split = week.split(",")

        val lDays: MutableList<String?> = ArrayList<String?>()

        val sortMap: MutableMap<String, String> = HashMap()
        sortMap["0"] = "不重复"
        sortMap["1"] = "周一"
        sortMap["2"] = "周二"
        sortMap["3"] = "周三"
        sortMap["4"] = "周四"
        sortMap["5"] = "周五"
        sortMap["6"] = "周六"
        sortMap["7"] = "周日"
        lDays.clear()
        for (str in split) {
            // A code missing from the map adds null, which StringUtils.join writes as an empty
            // item.
            lDays.add(sortMap.get(str))
        }
        // Any seven entries give "每天". This counts entries, not distinct days.
        if (lDays.size==7){
            return "每天"
        }else{
            return StringUtils.join(lDays, ',')
        }
    }
    private fun initTimePicker(start: Boolean) {

        // When no time is set, hour stays 0, so the picker opens at 00:00.
        val selectedDate = Calendar.getInstance()
        var hour = 0
        // The hour comes from removing ":00" from the stored time; for example, "22:00" gives 22
        // and "00:00" gives 0. A time with non-zero minutes would make toInt throw.
        hour = if (start) {
            if (!TextUtils.isEmpty(startTime)) {
                startTime.replace(":00", "").toInt()
            } else {
                0
            }
        } else {
            if (!TextUtils.isEmpty(endTime)) {
                endTime.replace(":00", "").toInt()
            } else {
                0
            }
        }

        // Minutes are set to 0 and only the hour wheel is shown, so each selected time falls on a
        // whole hour.
        selectedDate[Calendar.MINUTE] = 0
        selectedDate[Calendar.HOUR_OF_DAY] = hour
        // The flags map to year, month, day, hour, minute and second; only the hour is true.
        val type = booleanArrayOf(false, false, false, true, false, false)
        pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val format: String = DateUtil.covert(date.time, "HH:mm")
            Log.e("TAG", "时间选择器:checkTime$format startTime$startTime endTime$endTime")
            if (start) {
                // The new start is checked against the end only when an end already exists. The
                // end is checked the same way below, so either side can be set first.
                if (TextUtils.isEmpty(endTime) || checkTime(format, endTime)) {
                    startTime = format
                    initView()
                }
            } else {
                if (TextUtils.isEmpty(startTime) || checkTime(startTime, format)) {
                    endTime = format
                    initView()
                }
            }
        })
            .setLayoutRes(R.layout.pickerview_mindor_time) { v ->
                val tvCancel: Button = v.findViewById<Button>(R.id.btnCancel) //取消按钮
                val tvSubmit: Button = v.findViewById<Button>(R.id.btnSubmit) //确定按钮
                val tvTitle: TextView = v.findViewById<TextView>(R.id.tvTitle)
                if (start) {
                    tvTitle.text = "开启时间"
                } else {
                    tvTitle.text = "关闭时间"
                }
                tvCancel.text = "取消"
                // Cancel dismisses without returnData, so the OnTimeSelectListener does not run
                // and the current times are kept.
                tvCancel.setOnClickListener(View.OnClickListener { pvTime?.dismiss() })
                tvSubmit.setOnClickListener(View.OnClickListener {
                    pvTime?.returnData()
                    pvTime?.dismiss()
                })
            }
            .setType(type) //只显示小时
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .setTitleColor(Color.parseColor("#333333"))
            .setSubmitColor(Color.parseColor("#FF3B30"))
            .setCancelColor(Color.parseColor("#777777"))
            .setTitleBgColor(Color.parseColor("#ffffff"))
            .setTextColorCenter(Color.parseColor("#0091FF"))
            .setSubCalSize(24)
            .setContentTextSize(32)
            .setTitleSize(24)
            .setSubmitText("确定")
            .setCancelText("取消")
            .setDate(selectedDate)
            .isCyclic(false)
            .setLineSpacingMultiplier(1.5f)
            .setTextXOffset(0, 0, 0, 0, 0, 0).setDecorView(null).build()

        pvTime?.show()
    }

    /**
     * This rejects an equal start and end, and any window under 3 hours. Each rejection shows a
     * toast and returns false, so the caller leaves the field unchanged.
     */
    private fun checkTime(startTime: String, endTime: String): Boolean {
        if (TextUtils.equals(startTime, endTime)) {
            ToastUtils.showShort("开启时间关闭时间不能相同")
            return false
        }
        if (!TextUtils.isEmpty(endTime)) {
            val dis: Int = getDis(startTime, endTime)
            Log.d("时间距离", "checkTime: " + dis)
            // Windows that cross midnight are measured forward: 22:00 to 01:00 gives 3 and passes,
            // while 23:00 to 01:00 gives 2 and is rejected.
            if (dis < 3) {
                ToastUtils.showShort("开启时间到关闭时间不能小于3小时")
                return false
            }
        }
        return true
    }
    /**
     * Returns the number of hours going forward from start to end, on a 24-hour clock.
     */
    private fun getDis(startTime: String, endTime: String): Int {
        return try {
            val startHour = startTime.replace(":00", "").toInt()
            val endHour = endTime.replace(":00", "").toInt()
            var dis = endHour - startHour
            // A negative difference means the end is on the next day; for example, 1 - 22 = -21
            // becomes 3.
            if (dis < 0) {
                dis += 24
            }
            dis
        } catch (e: Exception) {
            // Unparseable input, such as a time with minutes, gives 0, which checkTime then
            // rejects as under 3 hours.
            0
        }
    }
    private fun getWeekStr(index: Int): String {
        var s: String = ""
        // Codes 2 to 7 have their own labels; 1 and any other value fall through to 星期一.
        when (index) {
            2 -> {
                s = "星期二"
            }

            3 -> {
                s = "星期三"
            }

            4 -> {
                s = "星期四"
            }

            5 -> {
                s = "星期五"
            }

            6 -> {
                s = "星期六"
            }

            7 -> {
                s = "星期日"
            }

            else -> {
                s = "星期一"
            }
        }
        return s
    }
}
