/*
 * Lets the user set a gateway delay task's open time, close time and on/off status, then posts it
 * to the server. onCreate seeds a GateTime2Entity (brand) from the GateWayDevice delivered as a
 * sticky EventBus event and from the intent's unicast extra. Each of the two time pickers writes
 * its pick into brand and into a label text, the switch row flips brand.status, and initView
 * redraws all three. The save button runs modifyTime1, which refuses a task whose start and end
 * times are both still "00" and otherwise sends brand as JSON, closing the screen once the request
 * succeeds.
 */
package com.welvetro.mindor.business.gateway

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.PlugVideModel
import com.welvetro.mindor.entity.GateTime2Entity
import com.welvetro.mindor.entity.GateWayDevice
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_add_gate_time2_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateAddTime2DetailActivity : TitleBarActivity() {

    private lateinit var viewModel: PlugVideModel
    private lateinit var device: GateWayDevice
    private var unicast: String? = null
    /**
     * The request body being built; startTime and endTime hold the picked minutes and seconds as
     * "mm:ss" (or the marker "00" before any pick), while the hours are kept separately in
     * startHour and endHour.
     */
    private lateinit var brand: GateTime2Entity
    private var pvTimeStart: TimePickerView? = null
    private var pvTimeEnd: TimePickerView? = null

    /**
     * Label texts for the two times; each stays "--:--" until its picker returns a value.
     */
    private var startTimeTxt = "--:--"
    private var endTimeTxt = "--:--"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_gate_time2_detail)
        // Registering here also delivers any sticky GateWayDevice to device() on this thread,
        // which sets the lateinit device read a few lines down; if none was posted, those reads
        // throw.
        EventBus.getDefault().register(this)

        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)
        unicast = intent.getStringExtra("unicast")
        // Without a unicast target the screen is closed.
        if (TextUtils.isEmpty(unicast)) {
            finish()
        }
        title = getString(R.string.delay_task)
        brand = GateTime2Entity()
        brand.gateway = device.gateway
        brand.pid = device.pid
        brand.unicast = unicast
        // "00" is the unset marker that modifyTime1 checks for; status starts at 1, which initView
        // shows as on.
        brand.startTime = "00"
        brand.endTime = "00"
        brand.startHour = 0
        brand.endHour = 0
        brand.status = 1
        initView()
        setListen()
    }

    private fun setListen() {
        btnDelay.text = "保存延时"
        btnDelay.visibility = View.VISIBLE
        rlOpenTime.setOnClickListener {
            choseStartTime()
        }
        rlCloseTime.setOnClickListener {
            choseEndTime()
        }
        rl_exc.setOnClickListener {
            // Flips status between 1 and 0 and redraws the switch image.
            brand.status = if (brand.status == 1) 0 else 1
            initView()
        }
        btnDelay.setOnClickListener {
            modifyTime1()
        }
    }

    private fun choseEndTime() {
        // The six-index assignment calls Calendar.set(year, month, day, hour, minute, second), so
        // the wheels open at 00:01:00 today.
        val selectedDate = Calendar.getInstance()
        selectedDate[selectedDate[Calendar.YEAR], selectedDate[Calendar.MONTH], selectedDate[Calendar.DAY_OF_MONTH], 0, 1] =
            0
        val startDate = Calendar.getInstance()
        startDate[startDate[Calendar.YEAR], startDate[Calendar.MONTH], startDate[Calendar.DAY_OF_MONTH], 0, 1] = 0
        val endDate = Calendar.getInstance()
        endDate[endDate[Calendar.YEAR], endDate[Calendar.MONTH], endDate[Calendar.DAY_OF_MONTH], 23, 59] = 59

        // setType below shows only the hour, minute and second wheels, so date carries today's
        // date with the chosen time of day.
        pvTimeEnd = TimePickerBuilder(this)
        { date, v -> //选中事件回调
            val time = DateUtil.covert(date.time, "mm:ss")
            val hour = DateUtil.covert(date.time, "HH")
            endTimeTxt = DateUtil.covert(date.time, "HH小时mm分钟ss秒")
            // A pick of zero hours, minutes and seconds leaves brand untouched and skips the
            // refresh, even though endTimeTxt has already been updated.
            if (time == "00:00" && hour == "00")
                return@TimePickerBuilder
            brand.endTime = time
            // Strips one leading zero before parsing, so "07" gives 7, "00" gives 0 and "12" gives
            // 12.
            brand.endHour = if (hour.startsWith("0")) Integer.parseInt(hour.replaceFirst("0", "")) else hour.toInt()
            initView()
        }
            .setLayoutRes(
                R.layout.pickerview_mindor_time,
                object : CustomListener {
                    // The custom layout replaces the stock header: its title is set to the
                    // close-time string, cancel just dismisses, and submit calls returnData, which
                    // runs the selection callback above before dismissing.
                    override fun customLayout(v: View?) {
                        val tvTitle: TextView = v!!.findViewById(R.id.tvTitle)
                        println("click id " + v.id)
                        tvTitle.text = getString(R.string.close_time)
                        val btnCancel: Button = v.findViewById(R.id.btnCancel)
                        btnCancel.setOnClickListener {
                            pvTimeEnd?.dismissImmediately()
                        }
                        val btnSubmit: Button = v.findViewById(R.id.btnSubmit)
                        btnSubmit.setOnClickListener {
                            pvTimeEnd?.returnData()
                            pvTimeEnd?.dismissImmediately()
                        }
                    }
                }
            )
            .setType(booleanArrayOf(false, false, false, true, true, true))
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
            .setDate(selectedDate)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(Color.TRANSPARENT)
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false)
            .build()
        pvTimeEnd?.show()
    }

    private fun choseStartTime() {
        // Same wheel setup as choseEndTime, opening at 00:01:00 today.
        val selectedDate = Calendar.getInstance()
        selectedDate[selectedDate[Calendar.YEAR], selectedDate[Calendar.MONTH], selectedDate[Calendar.DAY_OF_MONTH], 0, 1] =
            0
        val startDate = Calendar.getInstance()
        startDate[startDate[Calendar.YEAR], startDate[Calendar.MONTH], startDate[Calendar.DAY_OF_MONTH], 0, 1] = 0
        val endDate = Calendar.getInstance()
        endDate[endDate[Calendar.YEAR], endDate[Calendar.MONTH], endDate[Calendar.DAY_OF_MONTH], 23, 59] = 59

        // Example: picking 1 h 30 min 0 s gives startHour 1, startTime "30:00" and startTimeTxt
        // "01小时30分钟00秒".
        pvTimeStart = TimePickerBuilder(this)
        { date, _ -> //选中事件回调
            val time = DateUtil.covert(date.time, "mm:ss")
            val hour = DateUtil.covert(date.time, "HH")
            startTimeTxt = DateUtil.covert(date.time, "HH小时mm分钟ss秒")
            // Same all-zero rule as the close time: startTimeTxt changes, but
            // brand keeps its earlier start values.
            if (time == "00:00" && hour == "00")
                return@TimePickerBuilder
            brand.startHour = if (hour.startsWith("0")) Integer.parseInt(hour.replaceFirst("0", "")) else hour.toInt()
            brand.startTime = time
            initView()
        }
            .setLayoutRes(
                R.layout.pickerview_mindor_time,
                object : CustomListener {
                    // Here the title is the open-time string; cancel and submit behave as in the
                    // close-time picker.
                    override fun customLayout(v: View?) {
                        val tvTitle: TextView = v!!.findViewById(R.id.tvTitle)
                        println("click id " + v.id)
                        tvTitle.text = getString(R.string.open_time)
                        val btnCancel: Button = v.findViewById(R.id.btnCancel)
                        btnCancel.setOnClickListener {
                            pvTimeStart?.dismissImmediately()
                        }
                        val btnSubmit: Button = v.findViewById(R.id.btnSubmit)
                        btnSubmit.setOnClickListener {
                            pvTimeStart?.returnData()
                            pvTimeStart?.dismissImmediately()
                        }
                    }
                }
            )
            .setType(booleanArrayOf(false, false, false, true, true, true))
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
            .setDate(selectedDate)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(Color.TRANSPARENT)
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false)
            .build()
        pvTimeStart?.show()
    }

    override fun onDestroy() {
        // Pairs with the register in onCreate so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Labels are drawn from the cached text fields, not from brand, so a label can show a pick
     * that brand did not take.
     */
    private fun initView() {
        tvOpenTime.text = startTimeTxt
        tvCloseTime.text = endTimeTxt
        if (brand.status == 1) {
            tvExc.setBackgroundResource(R.mipmap.btn_on)
        } else {
            tvExc.setBackgroundResource(R.mipmap.btn_off)
        }
    }

    private fun modifyTime1() {
        // Empty times fall back to the "00" marker so the check below treats them as unset.
        if (TextUtils.isEmpty(brand.startTime)) {
            brand.startTime = "00"
        }
        if (TextUtils.isEmpty(brand.endTime)) {
            brand.endTime = "00"
        }
        // Refuses the save only when neither picker has stored a value; one set time is enough,
        // e.g. start "05:00" with end "00" passes.
        if (TextUtils.equals(brand.startTime, "00") &&
            TextUtils.equals(brand.endTime, "00")) {
            ToastUtils.showShort(getString(R.string.open_less_one_task))
            return
        }
        loadingWithDialog()
        // The whole of brand (gateway, pid, unicast, both times, both hours and status) goes as
        // one JSON string in the form field data.
        OkGo.post<String>("https://api.example/api/app/time/createGatewayDeviceDelayTiming")
            .params("data", Gson().toJson(brand))
            .execute(object : StringCallback() {
                // The screen closes on any HTTP success, whatever the body contains; on failure
                // the loading dialog is dismissed and the screen stays open.
                override fun onSuccess(response: Response<String>?) {
                    println("createGatewayDeviceDelayTiming" + response?.body())
                    dismissLoadingDialog()
                    finish()
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Sticky, so a GateWayDevice posted before this activity existed is still delivered on
     * register; a later post replaces device, but brand keeps the gateway and pid copied in
     * onCreate.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.device = device
    }
}
