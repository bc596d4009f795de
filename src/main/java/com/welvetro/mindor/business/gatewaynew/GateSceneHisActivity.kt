/*
 * Shows one gateway device's records for a chosen day in a list, with a month calendar and a date
 * wheel picker for picking the day. Sticky EventBus events supply the Device and GateWayDevice,
 * and registering in onCreate delivers any already-posted sticky events. Each date choice, whether
 * a calendar tap or a picker confirm, rewrites createTime in the same "yyyy年MM月dd日" form and calls
 * getData. getData fetches records over HTTP and refills the scenes list that the adapter
 * displays. onCreate also posts an MqttBean built from the Device's product and equipment ids.
 */
package com.welvetro.mindor.business.gatewaynew

import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.haibin.calendarview.CalendarView
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateSceneAdapter
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateSceneWrapper
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_scene_his.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateSceneHisActivity : TitleBarActivity(), CalendarView.OnCalendarSelectListener {

    private lateinit var gateSceneAdapter: GateSceneAdapter
    private val scenes: MutableList<GateSceneWrapper.GateScene> = mutableListOf()
    /**
     * Day sent as the createTime query parameter, for example "2024年03月05日"; it stays empty until
     * a date is set.
     */
    private var createTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_his);
        EventBus.getDefault().register(this)


        // The initial date and first fetch happen only when a GateWayDevice has already been
        // delivered by the sticky subscription.
        gateWayDevice?.let {

            // The title depends on the gateway's pid; any other pid keeps the current title.
            if (it.pid == "A8C131") {
                title = "感应记录"
            } else if (it.pid == "A9C131") {
                title = "门铁记录"
            }

            val year = calendarView.curYear
            // Month and day are zero-padded, so month 3 and day 5 give "2024年03月05日", while tvDate
            // shows only "2024年03月".
            val month = String.format("%02d", calendarView.curMonth)
            val day = String.format("%02d", calendarView.curDay)
            createTime = "${year}年${month}月${day}日"
            tvDate.text = "${year}年${month}月"
            getData()
        }

        gateSceneAdapter = GateSceneAdapter(scenes)
        rvHis.layoutManager = LinearLayoutManager(this)
        rvHis.adapter = gateSceneAdapter
        ivLeft.setOnClickListener {
            calendarView.scrollToPre()
        }
        ivRight.setOnClickListener {
            calendarView.scrollToNext()
        }
        title_bar.rightImageButton.setOnClickListener {
            choseMonth()
        }
        // Keeps the month header in step with the calendar page as the arrows or swipes change it.
        calendarView.setOnMonthChangeListener { year, month ->
            tvDate.text = "${year}年${String.format("%02d", month)}月"
        }
        calendarView.setOnCalendarSelectListener(this)
        device?.let {
            // Builds the path "/productId/equipmentId/D1/" from the sticky Device, if one was
            // delivered.
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.equipmentId), true))
        }
    }

    private fun getData() {
        OkGo.get<String>("https://prod.company.example/api/app/gw/getGatewayDeviceRecord")
            .params("gateway", gateWayDevice?.gateway)
            .params("unicast", gateWayDevice?.unicast)
            .params("pid", gateWayDevice?.pid)
            .params("createTime", createTime)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // Old entries are cleared first so the list holds only the latest
                        // requested day; parse errors are caught and ignored.
                        scenes.clear()
                        val wrapper = Gson().fromJson(response?.body(), GateSceneWrapper::class.java)
                        scenes.addAll(wrapper.data)
                        gateSceneAdapter.notifyDataSetChanged()
                    } catch (e: Exception) {

                    }

                }
            })
    }

    /**
     * Held as a field so the buttons in the custom layout can reach the picker they belong to.
     */
    private var pvTimeStart: TimePickerView? = null

    private fun choseMonth() {
        //时间选择器
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        startDate[2022, 0] = 1
        endDate[2099, 11] = 31
        // The picked Date is formatted the same way as calendar selections, so both paths send
        // matching createTime values.
        pvTimeStart = TimePickerBuilder(this) { date, v ->
            createTime = DateUtil.covert(date.time, "yyyy年MM月dd日")
            getData()
        }.setLayoutRes(R.layout.pickerview_mindor_time) {
            println("click id ${it.id}")
            it.findViewById<TextView>(R.id.tv_title).text = "选择日期"

            it.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                pvTimeStart?.dismissImmediately()
            }

            it.findViewById<Button>(R.id.btnSubmit).text = "确定"
            it.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
                // returnData passes the wheel's current date to the builder callback above, which
                // refetches, and then the picker closes.
                pvTimeStart?.returnData()
                pvTimeStart?.dismissImmediately()
            }
        }.setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText(getString(R.string.label_cancel)) //取消按钮文字
            .setSubmitText(getString(R.string.confirm)) //确认按钮文字
            .setContentTextSize(24) //滚轮文字大小
            .setSubCalSize(12) //确定，取消字体大小
            .setTitleSize(14) //标题文字大小
            .setTitleText(getString(R.string.birthday)) //标题文字
            .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(false) //是否循环滚动
            .setTitleColor(Color.parseColor("#333333")) //标题文字颜色
            .setSubmitColor(Color.parseColor("#FF3B30")) //确定按钮文字颜色
            .setCancelColor(Color.parseColor("#777777")) //取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#e5e5e5")) //标题背景颜色
            .setBgColor(Color.WHITE) //滚轮背景颜色
            .setDate(selectedDate)
            .setLabel("年", "月", "日", "时", "分", "秒") //默认设置为年月日时分秒
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。


            .isDialog(false)

            .build()
        pvTimeStart?.show()
    }

    private var device: Device? = null

    /**
     * Sticky, so a Device posted before this activity registered is still received.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    private var gateWayDevice: GateWayDevice? = null

    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.gateWayDevice = device
        device.let {
            // The gateway's name replaces the title bar text, though onCreate may then overwrite
            // it based on pid.
            titleBar?.centerTextView?.text = device.name
        }
        println("plugdevice$device")
    }

    override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
        // Only user taps refetch, and the date uses the same padded format as in onCreate.
        if (isClick) {
            createTime = "${calendar?.year}年${String.format("%02d", calendar?.month)}月${String.format("%02d", calendar?.day)}日"
            getData()
        }
    }

    override fun onDestroy() {
        // Unregistering stops EventBus from delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {

    }
}
