/*
 * Edits and saves an air conditioner's sleep-mode schedule: on/off, a time window with repeat days
 * and an end delay, cooling or heating, fan speed, swing direction and a list of timed temperature
 * nodes. onCreate wires the row listeners and starts getSleepData, whose response overwrites the
 * default fields and calls freshView to redraw. freshView either parses the stored node JSON or
 * has getTempItems build default nodes from the current times. A return from the time screen
 * clears that JSON so the nodes are rebuilt. savaItem checks the window against the fetched
 * timings and countdown before posting everything and closing the screen.
 */
package com.welvetro.mindor.business.plug.xps004

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.AirSleepNodeAdapter
import com.welvetro.mindor.business.widget.SelectCommonDialog
import com.welvetro.mindor.business.widget.TipDialog
import com.welvetro.mindor.entity.AirSleepNode
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.Repeat
import com.welvetro.mindor.entity.XPS004AcDataWrapper
import com.welvetro.mindor.entity.XPS004AcDataWrapper.DataDTO
import com.utils.MyUtils
import com.braderio.base.components.TitleBarActivity

import java.lang.reflect.Type

import kotlinx.android.synthetic.main.activity_air_sleep.*

import org.apache.commons.lang3.StringEscapeUtils
import org.apache.commons.lang3.StringUtils

class XPSAirSleepActivity : TitleBarActivity() {

    private var state = 0  //1开启 0关闭
    private var remoteControlId = 0
    private val TAG = "AirSleepActivity"
    private var entity: DataDTO.EntityDTO? = null
    private var mDelaysBean: DataDTO.CountdownEntityDTO? = null

    private val UPDATE_URL = "https://api.acsleep.example/api/irc/device/operationAirPartnerMode"

    /**
     * Default window, used until getSleepData fills these from the server's sleep entity; when the
     * server has none they stay as they are.
     */
    private var startTime = "23:00"
    private var endTime = "08:00"
    /**
     * Comma-separated day keys read by weekTime; "0" is the key shown as not repeating.
     */
    private var week = "0"
    /**
     * Together with delayOperate == 2, a positive value makes getTempItems add one extra node that
     * many minutes after endTime.
     */
    private var delayTime = 5
    private var delayOperate = 2
    /**
     * Holds one of the codes 1, 4 or 3 offered by the fan speed dialog; fanSpeed maps them to
     * labels, and any other value shows as low.
     */
    var windSpeed = 0
    /**
     * Codes 0, 1 and 3 from the swing dialog; fanDir shows anything other than 1 or 3 as off.
     */
    var windDirection = 0
    /**
     * 1 is cooling and 2 is heating; sleepMode shows every value other than 2 as cooling.
     */
    var mode = 1

    /**
     * JSON of the node list. When it is empty, freshView generates default nodes instead of
     * parsing it, so clearing it forces a rebuild.
     */
    private var temperatureTimeItems: String = ""
    /**
     * The adapter holds this same list, so it is always changed in place (clear and addAll) and
     * then notified, never replaced.
     */
    private val items = ArrayList<AirSleepNode>()
    /**
     * Timed schedules from the server; savaItem rejects a sleep window that overlaps any of them.
     */
    private val mTimingsBeans: MutableList<DataDTO.TimingListDTO> = mutableListOf()

    private var adapter: AirSleepNodeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_air_sleep)
        setTitle("安睡模式")
        titleBar.rightTextView.text = "保存"
        titleBar.rightTextView.setOnClickListener {
            savaItem()
        }
        // Only equipmentId is needed before the fetch; getSleepData later replaces this with the
        // server's entity, whose id and matchCode go into the save request.
        entity = intent.getSerializableExtra("entity") as DataDTO.EntityDTO?
        mDelaysBean = intent.getSerializableExtra("delays") as DataDTO.CountdownEntityDTO?
        rlSwitch.setOnClickListener {
            // Only flips the local flag and redraws; nothing reaches the device until save.
            state = if (state == 0) 1 else 0
            freshView()
        }
        getSleepData()
        rlTime.setOnClickListener {
            val timeIntent = Intent(this, XPSAirSleepTimeActivity::class.java)
            timeIntent.putExtra("remoteControlId", remoteControlId)
            timeIntent.putExtra("startTime", startTime)
            timeIntent.putExtra("endTime", endTime)
            timeIntent.putExtra("week", week)
            timeIntent.putExtra("delayTime", delayTime)
            timeIntent.putExtra("delayOperate", delayOperate)
            timeIntent.putExtra("entity", entity)
            // onActivityResult switches on resultCode alone, so this request code is never
            // checked.
            startActivityForResult(timeIntent, 10086)
        }

        rlMode.setOnClickListener {
            val modes: MutableList<CommonCheck> = ArrayList()
            modes.add(CommonCheck().apply {
                name = "制冷";check =
                mode == 1;value = 1
            })
            modes.add(CommonCheck().apply {
                name = "制热";check =
                mode == 2;value = 2
            })
            // Single-select dialog without a confirm button; the listener gets the chosen indices
            // and only the first one is used.
            SelectCommonDialog.newInstance().setTitle("模式").setNeedBnt(false)
                .setMultiMode(false)
                .setSourceData(modes).setListen { idxs ->
                    mode = modes[idxs[0]].value as Int
                    tvMode.text = sleepMode
                }.show(supportFragmentManager, "")
        }

        rlFanSpeed.setOnClickListener {
            val items: MutableList<CommonCheck> = ArrayList()
            items.add(CommonCheck().apply {
                name = "低速";check =
                windSpeed == 1;value = 1
            })
            items.add(CommonCheck().apply {
                name = "中速";check =
                windSpeed == 4;value = 4
            })
            items.add(CommonCheck().apply {
                name = "高速";check =
                windSpeed == 3;value = 3
            })
            // The codes are 1, 4, 3 in low, medium, high order, not ascending; each label is
            // matched back to its code here and by fanSpeed.
            SelectCommonDialog.newInstance().setTitle("风速").setNeedBnt(false).setMultiMode(false)
                .setSourceData(items).setListen { idxs ->
                    windSpeed = items[idxs[0]].value as Int
                    tvSpeed.text = fanSpeed
                }.show(supportFragmentManager, "")
        }
        rlFanDir.setOnClickListener {
            val items: MutableList<CommonCheck> = ArrayList()
            items.add(CommonCheck().apply {
                name = "关闭";check =
                windDirection == 0;value = 0
            })
            items.add(CommonCheck().apply {
                name = "上下扫风";check =
                windDirection == 1;value = 1
            })
            items.add(CommonCheck().apply {
                name = "左右扫风";check =
                windDirection == 3;value = 3
            })
            SelectCommonDialog.newInstance().setTitle("扫风").setNeedBnt(false).setMultiMode(false)
                .setSourceData(items).setListen { idxs ->
                    windDirection = items[idxs[0]].value as Int
                    tvFanDir.text = fanDir
                }.show(supportFragmentManager, "")
        }
        // The adapter reports a row position, which indexes the activity's own items list to pick
        // the node to edit.
        adapter = AirSleepNodeAdapter(items).apply {
            setListen {
                choseTemp(this@XPSAirSleepActivity.items[it])
            }
        }
        rvTimes.layoutManager = LinearLayoutManager(this)
        rvTimes.adapter = adapter
        freshView()
    }

    private var pvOptions: OptionsPickerView<Any>? = null
    /**
     * Shows a 16–30 degree picker for one node. The start index is temperature minus 16, so 26
     * opens at index 10. A confirmed pick writes the value into the node and re-serializes the
     * whole list.
     */
    private fun choseTemp(airNode: AirSleepNode) {
        val options1Items: ArrayList<Any> = ArrayList()
        for (i in 16..30) {
            options1Items.add(Repeat(i.toString(), i.toString()))
        }
        val select = airNode.temperature - 16
        pvOptions =
            OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
                val param = (options1Items[options1] as Repeat).param
                airNode.setTemperature(param.toInt())
                // Keeps the JSON in step with the edited list, so a later freshView parses these
                // values instead of regenerating 26-degree defaults.
                temperatureTimeItems = Gson().toJson(items)
                adapter?.notifyDataSetChanged()
            }).setLayoutRes(R.layout.pickerview_mindor_one_options, CustomListener {
                println("click id " + it.id)
                it.findViewById<TextView>(R.id.title).text = "空调温度"
                val ivCancel = it.findViewById<Button>(R.id.btnCancel)
                ivCancel.setOnClickListener {
                    pvOptions?.dismissImmediately()
                }
                val ivSubmit =
                    it.findViewById<Button>(R.id.btnSubmit)
                // returnData fires the OnOptionsSelectListener above with the current wheel
                // position; only after that is the picker closed.
                ivSubmit.setOnClickListener {
                    pvOptions?.returnData()
                    pvOptions?.dismissImmediately()
                }
            }).setLabels("度", "度", "度").setSelectOptions(select)
                .setCancelText(getString(R.string.label_cancel))
                .setSubmitText(getString(R.string.confirm)).setSubCalSize(24)
                .setContentTextSize(32).setTitleSize(24)
                .setTitleText(getString(R.string.open_time))
                .setOutSideCancelable(false).setTitleColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#FF3B30"))
                .setCancelColor(Color.parseColor("#777777"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setTextColorCenter(Color.parseColor("#0091FF")).setBgColor(Color.WHITE)
                .setLineSpacingMultiplier(1.5f).setDividerColor(Color.TRANSPARENT).isCenterLabel(false)
                .isDialog(false).build()
        pvOptions?.let {
            it.setPicker(options1Items)
            it.show()
        }
    }

    /**
     * Save runs these checks in order: both times present, no overlap with any timing, no overlap
     * with the countdown. The first failure shows a message and returns without sending anything.
     */
    private fun savaItem() {
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            ToastUtils.showShort("请选择睡眠时间段", *emptyArray<Any>())
            return
        }
        // Each timing's start and end are compared with the sleep window as "HH:mm" strings by
        // MyUtils.isEffectiveDate.
        for (timingListDTO in mTimingsBeans) {
            if (MyUtils.isEffectiveDate(
                    timingListDTO.startTime,
                    timingListDTO.endTime,
                    startTime,
                    endTime,
                    "HH:mm"
                )
            ) {
                TipDialog.newInstance().setTitle("温馨提示").setContent("定时与安睡模式的时间段重叠，请重新设置")
                    .setOk("确定").setListen { }.show(supportFragmentManager, "")
                return
            }
        }
        // Skipped when no countdown was passed in or fetched.
        mDelaysBean?.let { delaysDTO ->
            if (MyUtils.isDelayContain(
                    delaysDTO.createTime,
                    delaysDTO.executeTime,
                    startTime,
                    endTime
                )
            ) {
                TipDialog.newInstance().setTitle("温馨提示").setContent("倒计时与安睡模式的时间段重叠，请重新设置")
                    .setOk("确定").setListen { }.show(supportFragmentManager, "")
                return
            }
        }

        // The node JSON sent here is serialized from the items list itself, not copied from the
        // temperatureTimeItems field.
        val wrapper = XPSAirSleepWrapper.XPSAirSleepBean().apply {
            airPartnerId = entity?.id
            matchCode = entity?.matchCode
            equipmentId = entity?.equipmentId
            windDirection = this@XPSAirSleepActivity.windDirection
            windSpeed = this@XPSAirSleepActivity.windSpeed
            startTime=this@XPSAirSleepActivity.startTime
            endTime=this@XPSAirSleepActivity.endTime
            delayOperate=this@XPSAirSleepActivity.delayOperate
            delayTime=this@XPSAirSleepActivity.delayTime
            mode =this@XPSAirSleepActivity.mode
            week=this@XPSAirSleepActivity.week
            state=this@XPSAirSleepActivity.state
            this.temperatureTimeItems=Gson().toJson(this@XPSAirSleepActivity.items)
        }

        val json = Gson().toJson(wrapper)
        // Only onSuccess is overridden. A non-200 code in the body shows its message, and the
        // screen closes either way, even when the body cannot be parsed.
        OkGo.post<String>(UPDATE_URL).upJson(json).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                try {
                    val base =
                        Gson().fromJson(response?.body(), BaseWrapper::class.java)
                    if (base.code != 200) {
                        ToastUtils.showShort(base.message, *emptyArray<Any>())
                    }
                } catch (e: Exception) {
                }
                finish()
            }
        })
    }

    /**
     * Loads the device's settings by equipmentId. On success it refreshes entity, countdown and
     * timings, copies the sleep settings into the fields and redraws. Any parse error is logged,
     * and the fields keep their earlier values.
     */
    private fun getSleepData() {
        OkGo.get<String>("https://api.acsleep.example/api/irc/device/getAirConditionerInfo")
            .params("equipmentId", entity?.equipmentId).execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    try {
                        // Cleared first so that repeated loads replace the timings rather than add
                        // duplicates.
                        mTimingsBeans.clear()
                        val wrapper: XPS004AcDataWrapper =
                            Gson().fromJson(response.body(), XPS004AcDataWrapper::class.java)
                        val bean = wrapper.data.sleepEntity
                        entity = wrapper.data.entity
                        this@XPSAirSleepActivity.mDelaysBean = wrapper.data.countdownEntity
                        if (wrapper.data.timingList != null) {
                            mTimingsBeans.addAll(wrapper.data.timingList)
                        }
                        // With no stored sleep settings, only the switch is turned off; the
                        // window, mode and fan fields keep their defaults.
                        if (bean == null) {
                            state = 0
                        } else {
                            startTime = bean.startTime
                            endTime = bean.endTime
                            state = bean.state
                            week = bean.week
                            mode = bean.mode
                            delayTime = bean.delayTime
                            delayOperate = bean.delayOperate
                            windSpeed = bean.windSpeed
                            windDirection = bean.windDirection
                            temperatureTimeItems = bean.temperatureTimeItems
                        }
                        freshView()
                    } catch (e: Exception) {
                        Log.d(TAG, "freshView: $e")
                    }
                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                }
            })
    }

    /**
     * Draws the screen from the fields. Everything except the switch is shown only while state is
     * 1. Any exception is swallowed, so a bad field can leave the view partly updated.
     */
    private fun freshView() {

        try {
            tvSwitch.isSelected = state == 1
            Log.d(TAG, "freshView: $state")
            if (tvSwitch.isSelected) {
                llSleepTime.visibility = View.VISIBLE

                //"风向",
                tvFanDir.text = fanDir
                //风速
                tvSpeed.text = fanSpeed
                tvMode.text = sleepMode

                //时间
                if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                    // weekTime turns the day keys into labels, e.g. week "1,3" with 23:00 and
                    // 08:00 shows the Monday and Wednesday labels followed by "23:00～08:00".
                    tvTime.text = String.format("%s %s～%s", weekTime(week), startTime, endTime)
                    tvTime.visibility = View.VISIBLE
                } else {
                    tvTime.visibility = View.GONE
                }
                //温度
                if (TextUtils.isEmpty(temperatureTimeItems)) {
                    getTempItems()
                } else {
                    // The stored JSON is unescaped Java-style first, so a string holding escaped
                    // quotes still parses.
                    val str = StringEscapeUtils.unescapeJava(temperatureTimeItems)
                    println("temperatureTimeItems data $str")
                    val listType: Type = object : TypeToken<List<AirSleepNode>>() {}.type
                    val list: List<AirSleepNode> = Gson().fromJson(str, listType)
                    items.clear()
                    items.addAll(list)
                    adapter?.notifyDataSetChanged()
                }

                // With no nodes, the timeline label and the list are both hidden.
                if (items.size == 0) {
                    tvTimeLine.visibility = View.GONE
                    rvTimes.visibility = View.GONE
                    tvTimeLine.visibility = View.GONE
                } else {
                    tvTimeLine.visibility = View.VISIBLE
                    rvTimes.visibility = View.VISIBLE
                    tvTimeLine.visibility = View.VISIBLE
                }

            } else {
                llSleepTime.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Builds default 26-degree nodes: start, the hour after start, the hour before end, and end.
     * The defaults 23:00 and 08:00 give 23:00, 00:00, 07:00, 08:00. Hours come from removing
     * ":00", so a time like 22:30 fails toInt, the catch swallows it and the old items stay.
     */
    private fun getTempItems() {
        try {
            val timeTempItems = ArrayList<AirSleepNode>()
            val start: Int = startTime.replace(":00", "").toInt()
            val end: Int = endTime.replace(":00", "").toInt()
            val i1 = AirSleepNode().apply {
                setTime(startTime)
                setTemperature(26)
                color = "#ECEBFF"
            }
            timeTempItems.add(i1)
            // Wraps past midnight: start 23 gives 24, which becomes hour 0, shown as "00:00".
            var time = start + 1
            if (time == 24) {
                time = 0
            }
            val time1 = "$time"
            val st = if (time1.length == 1) {
                "0$time1:00"
            } else {
                "$time1:00"
            }
            val i2 = AirSleepNode().apply {
                setTime(st)
                setTemperature(26)
                color = "#DFF8DD"
            }
            timeTempItems.add(i2)
            // End 00:00 gives -1, which wraps to 23:00. Single-digit hours get a leading zero so
            // the strings match the "HH:mm" format used elsewhere.
            var time2 = end - 1
            if (time2 < 0) {
                time2 = 23
            }
            val time3 = "$time2"
            val et = if (time3.length == 1) {
                "0$time3:00"
            } else {
                "$time3:00"
            }

            val i3 = AirSleepNode().apply {
                setTime(et)
                setTemperature(26)
                color = "#EBF6FF"
            }
            timeTempItems.add(i3)

            val i4 = AirSleepNode().apply {
                setTime(endTime)
                setTemperature(26)
                color = "#FFF1E3"
            }
            timeTempItems.add(i4)
            // Adds a node for the delayed end. With endTime 08:00 and delayTime 5 the ":00"
            // becomes ":05", giving "08:05". With 30 it gives "08:30".
            if (delayOperate == 2 && delayTime > 0) {
                val execute: String =
                    if (delayTime.toString().length == 1) {
                        endTime.replace(":00", ":0$delayTime")
                    } else {
                        endTime.replace(":00", ":$delayTime")
                    }
                val i5 = AirSleepNode().apply {
                    setTime(execute)
                    setTemperature(26)
                    color = "#FFF1E3"
                }
                timeTempItems.add(i5)
            }

            // Copies temperatures from any old node with exactly the same time string, so edits
            // to, say, 08:00 survive a rebuild when that time is still present.
            for (timeTempItem in timeTempItems) {
                for (item in items) {
                    if (item.time == timeTempItem.time) {
                        timeTempItem.temperature = item.temperature
                    }
                }
            }
            items.clear()
            items.addAll(timeTempItems)
            // This JSON is taken after the new nodes replace the old items.
            temperatureTimeItems = Gson().toJson(items)
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * 星期拼接
     */
    private fun weekTime(week: String): String {
        // Each key maps to a day label. A key not in the map adds null, and exactly seven entries
        // show as the every-day label, whatever they are.
        val split = week.split(",").toTypedArray()
        val mWeekNames: MutableList<String?> =
            ArrayList()
        val weekMaps: MutableMap<String, String> =
            HashMap()
        weekMaps["0"] = "不重复"
        weekMaps["1"] = "周一"
        weekMaps["2"] = "周二"
        weekMaps["3"] = "周三"
        weekMaps["4"] = "周四"
        weekMaps["5"] = "周五"
        weekMaps["6"] = "周六"
        weekMaps["7"] = "周日"
        mWeekNames.clear()
        for (s in split) {
            mWeekNames.add(weekMaps[s])
        }

        return if (mWeekNames.size == 7) {
            "每天"
        } else StringUtils.join(mWeekNames, ',')
    }


    private val sleepMode: CharSequence
        private get() = if (mode == 2) "制热" else "制冷"
    private val fanSpeed: String
        private get() = when (windSpeed) {
            1 -> "低风"
            4 -> "中风"
            3 -> "大风"
            else -> "低风"
        }
    private val fanDir: String
        private get() = when (windDirection) {
            1 -> "上下扫风"
            3 -> "左右扫风"
            else -> "关闭"
        }

    /**
     * Only the result code is checked. RESULT_OK with data takes the new window and delay
     * settings, and result code 123 closes this screen as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (data != null) {
                    // Clearing the JSON makes freshView call getTempItems, which rebuilds the
                    // nodes for the new times. Temperatures carry over wherever an old node has
                    // the same time.
                    temperatureTimeItems = ""
                    startTime = data.getStringExtra("startTime") as String
                    endTime = data.getStringExtra("endTime") as String
                    week = data.getStringExtra("week") as String
                    delayTime = data.getIntExtra("delayTime", 0)
                    delayOperate = data.getIntExtra("delayOperate", 0)
                    freshView()
                }
            }
            123 -> {
                finish()
            }
        }
    }
}
