/*
 * Shows a device's switch log history for one month, with a calendar that highlights the days that
 * have entries. The calendar and its listeners drive a single createTime string, which getData
 * sends to the log endpoint as its year and month. The response fills the shared logs list shown
 * by LogHisOutAdapter and also fills schemeDateMap, which the calendar uses to mark days and to
 * block clicks on empty ones. The device arrives as a sticky EventBus event, so registration in
 * onCreate has to come before any check of device.
 */
package com.welvetro.mindor.business.plug

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.LogHisOutAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.PlugLogWrapper
import com.uuzuche.lib_zxing.DisplayUtil
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil

import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_log_his.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PlugLogHisActivity : TitleBarActivity(), CalendarView.OnCalendarSelectListener {
    private lateinit var outAdapter: LogHisOutAdapter
    /**
     * Always "yyyy-MM-dd". getData sends only its first seven characters ("yyyy-MM") and uses the
     * whole string to find the log entry to scroll to.
     */
    private var createTime = ""
    /**
     * Lets the month-change listener skip its first notification; later month changes reset
     * createTime and reload.
     */
    private var first = true

    /**
     * Days that have log entries, rebuilt on each successful load. The intercept listener treats a
     * day as clickable only when its key is present here.
     */
    private lateinit var schemeDateMap: HashMap<String, Calendar>
    /**
     * The same list instance is handed to outAdapter, so it is cleared and refilled in place and
     * never reassigned.
     */
    private val logs = mutableListOf<PlugLogWrapper.DataDTO>()
    private var device: Device? = null
    private var manager: LinearLayoutManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_his)
        // EventBus hands a pending sticky Device to device() during register, so the null check
        // below sees it only because registration happens first.
        EventBus.getDefault().register(this)
        schemeDateMap = hashMapOf()
        // Without a device, no title is set and no initial load happens here.
        if (device != null) {
            setTitle("开关日志")
            createTime =
                "${calendarView.curYear}-${String.format("%02d", calendarView.curMonth)}-${
                    String.format(
                        "%02d",
                        calendarView.curDay
                    )
                }"
            tvDate.text =
                "${calendarView.curYear}年${String.format("%02d", calendarView.curMonth)}月"
            Log.d("testData", "initData: $createTime")
            getData()
        }
        outAdapter = LogHisOutAdapter(logs)
        manager = LinearLayoutManager(this)
        rvHis.layoutManager = manager
        rvHis.adapter = outAdapter
        ivLeft.setOnClickListener {
            calendarView.scrollToPre()
        }
        ivRight.setOnClickListener {
            calendarView.scrollToNext()
        }
        // Returning true blocks the day. A day is built into a compact yyyyMMdd key, and any key
        // missing from schemeDateMap is intercepted.
        calendarView.setOnCalendarInterceptListener(object : CalendarView.OnCalendarInterceptListener {
            override fun onCalendarIntercept(calendar: Calendar?): Boolean {
                val time = "${calendar?.year}${String.format("%02d", calendar?.month)}${String.format("%02d", calendar?.day)}"
                Log.d("wenTest", "onCalendarIntercept: ${schemeDateMap.containsKey(time)}")
                return !schemeDateMap.containsKey(time)
            }

            // Only a real tap on a blocked day shows the no-data toast.
            override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
                val s = "${calendar?.year}-${String.format("%02d", calendar?.month)}-${String.format("%02d", calendar?.day)}"
                Log.d("wenTest", "onCalendarInterceptClick: $s")
                if (isClick){
                    ToastUtils.showShort("暂无数据")
                }
            }

        })
        calendarView.setOnCalendarSelectListener(this)
        // Toggles between the collapsed week view and the expanded month view.
        llExpandLog.setOnClickListener {
            llExpandLog.isSelected = !llExpandLog.isSelected
            shirkView(llExpandLog.isSelected)
        }
        // Pulling the list up collapses the calendar to its week row, and pulling down expands it
        // again.
        rvHis.addOnScrollListener(RecyclerViewOnScrollListener(object :
            RecyclerViewOnScrollListener.UpPullOnScrollListener() {
            override fun onLoadMore() {
                shirkView(true)
            }

            override fun onRefresh() {
                shirkView(false)
            }

        }))
        // Selectable range runs from three months before today through today. Calendar months are
        // zero-based, hence the +1 passed to setRange.
        val st = java.util.Calendar.getInstance()
        st.add(java.util.Calendar.MONTH, -3)
        val calendar = java.util.Calendar.getInstance()
        calendarView.setRange(st.get(java.util.Calendar.YEAR), st.get(java.util.Calendar.MONTH) + 1, st.get(java.util.Calendar.DATE),
            calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DATE))
        // After the first call, a month change points createTime at day 01 of the new month before
        // reloading.
        calendarView.setOnMonthChangeListener { year, month ->
            if (first) {
                first = false
                return@setOnMonthChangeListener
            }
            createTime = "$year-${String.format("%02d", month)}-${String.format("%02d", 1)}"
            tvDate.text = "${year}年${String.format("%02d", month)}月"
            Log.d("testData", "setOnMonthChangeListener: $createTime")
            getData()
        }
        calendarView.scrollToCurrent(true)
        // Posts an MqttBean whose topic has the form "/productId/equipmentId/D1/", built from the
        // current device.
        device?.also {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.equipmentId), true))
        }
    }

    /**
     * true collapses to the week pager and false shows the month pager. The arrow is rotated 180°
     * while expanded.
     */
    private fun shirkView(shirk: Boolean) {
        llExpandLog.isSelected = shirk
        val param = calendarView.layoutParams as LinearLayout.LayoutParams
        if (shirk) {
            tvExpandLog.rotation = 0f
            calendarView.monthViewPager.visibility = View.GONE
            calendarView.weekViewPager.visibility = View.VISIBLE
            param.height = DisplayUtil.dip2px(this, 110f)
            param.height = LinearLayout.LayoutParams.WRAP_CONTENT
        } else {
            param.height = LinearLayout.LayoutParams.WRAP_CONTENT
            calendarView.monthViewPager.visibility = View.VISIBLE
            calendarView.weekViewPager.visibility = View.GONE
            tvExpandLog.rotation = 180f
        }
        calendarView.layoutParams = param
    }

    /**
     * Shows the loading dialog, and every path below dismisses it: the delayed block on success,
     * the catch, or onError.
     */
    private fun getData() {
        loadingAniDialog()
        OkGo.get<String>("https://api.vendor.example/api/log/getDeviceLogList")
            .params("userId", UserZone.getUserId(this))
            .params("equipmentId", device?.equipmentId)
            .params("createTime", createTime.substring(0, 7))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // Cleared before parsing, so a failed parse leaves an empty list, which
                        // the catch then renders.
                        logs.clear()
                        val wrapper = Gson().fromJson(response?.body(), PlugLogWrapper::class.java)
                        if (wrapper.code == 200) {
                            // Uses the month's real day count from createTime (for example 30), so
                            // only the first 30 entries of data are considered.
                            val time = DateUtil.covertToMill(createTime, "yyyy-MM-dd")
                            val cal: java.util.Calendar = java.util.Calendar.getInstance()
                            cal.time = Date(time)
                            val maxDate = cal.getActualMaximum(java.util.Calendar.DATE) //获取本月最大天数
                            Log.d("testData", "本月天数:$maxDate")
                            schemeDateMap.clear()
                            // Each day index is compared with every entry index, so each entry at
                            // position 0 to maxDate-1 is visited once. Entries with a null or
                            // empty list are dropped from both logs and the scheme map.
                            for (index in 0 until maxDate) {
                                wrapper.data.forEachIndexed { index1, data ->
                                    if (index == index1) {
                                        if (data.list != null && data.list.isNotEmpty()) {
                                            logs.add(data)
                                            // data.date is read by fixed offsets, so it must have
                                            // the "yyyy-MM-dd" layout.
                                            val year = data.date.substring(0, 4).toInt()
                                            val month = data.date.substring(5, 7).toInt()
                                            val day = data.date.substring(8, 10).toInt()
                                            val s = getSchemeCalendar(year, month, day, 0x00, "这是啥")
                                            schemeDateMap[s.toString()] = s
                                        }
                                    }
                                }
                            }
                            calendarView.setSchemeDate(schemeDateMap)
                        } else {
                            ToastUtils.showShort("暂无数据")
                            // A non-200 code clears all day highlights.
                            calendarView.setSchemeDate(null)
                        }
                        // Picks the log whose date equals createTime exactly. Otherwise it falls
                        // back to the first log, or stays -1 when logs is empty.
                        var index = -1
                        logs.forEachIndexed { i, entity ->
                            if (entity.date == createTime) {
                                index = i
                            }
                        }
                        if (index == -1 && logs.size > 0) {
                            index = 0
                        }
                        outAdapter.notifyDataSetChanged()
                        if (logs.size == 0) {
                            ToastUtils.showShort("暂无数据")
                        }
                        // Runs 300 ms later, after the adapter update. It moves the calendar to
                        // the chosen log's day, or to day 1 of createTime's month when there are
                        // no logs, then scrolls the list.
                        rvHis.postDelayed({
                            try {
                                if (index != -1) {
                                    val log = logs[index]
                                    calendarView.scrollToCalendar(
                                        log.date.substring(0, 4).toInt(),
                                        log.date.substring(5, 7).toInt(),
                                        log.date.substring(8, 10).toInt(), false, false
                                    )
                                } else {
                                    calendarView.scrollToCalendar(
                                        createTime.substring(0, 4).toInt(),
                                        createTime.substring(5, 7).toInt(),
                                        1, false, false
                                    )
                                    // With no logs, the list is still scrolled to position 0.
                                    index = 0
                                }
                            } catch (e: Exception) {
                            }
                            // Runs even when the calendar scroll above throws, so the dialog is
                            // still dismissed.
                            manager?.scrollToPositionWithOffset(index, 0)
                            dismissAniDialog()
                        }, 300)
                    }catch (e:Exception){
                        outAdapter.notifyDataSetChanged()
                        dismissAniDialog()
                    }

                }

                // On a network or HTTP failure, logs and highlights keep their previous contents.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissAniDialog()
                    ToastUtils.showShort("加载失败")
                }
            })
    }

    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color
        calendar.scheme = text
        return calendar
    }

    /**
     * Sticky, so a Device posted before this screen opened is still delivered when it registers.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Called when a day outside the three-month range set in onCreate is chosen.
     */
    override fun onCalendarOutOfRange(calendar: Calendar?) {
        Log.d("wenTest", "onCalendarOutOfRange: ")
        ToastUtils.showShort("最多查看三个月内的记录")
    }

    /**
     * Only user taps reload. Selections made by code, such as scrollToCalendar in getData, do not
     * reload, which avoids a load loop.
     */
    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        if (isClick) {
            createTime =
                "${calendar?.year}-${String.format("%02d", calendar?.month)}-${String.format("%02d", calendar?.day)}"
            Log.d("testData", "onCalendarSelect: $createTime")
            getData()
        }

    }
}
