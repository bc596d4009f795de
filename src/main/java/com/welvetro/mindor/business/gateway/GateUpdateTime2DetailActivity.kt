/*
 * Lets the user view and edit one delayed-timing entry, then save it with a PUT or remove it with
 * a DELETE, each request keyed by the entry's uuid. The entry and a GateWayDevice arrive as sticky
 * EventBus events that are delivered when onCreate registers, so the subscribers fill brand before
 * anything reads it. The start picker, the end picker and the status toggle all change brand in
 * place and call initView to redraw. Nothing is sent until the save button runs modifyTime1, which
 * checks the times and sends the whole brand.
 */
package com.welvetro.mindor.business.gateway

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.PlugVideModel
import com.welvetro.mindor.entity.GateTime2Entity
import com.welvetro.mindor.entity.GateWayDevice
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Calendar
import java.util.Date
import android.view.View

/**
 * The screen's data is the entity object in brand; startTimeTxt and endTimeTxt hold only the label
 * text drawn by initView.
 */
class GateUpdateTime2DetailActivity : TitleBarActivity() {
    private lateinit var viewModel: PlugVideModel
    private var pvTimeStart: TimePickerView? = null
    /**
     * Holds "--:--" only until onCreate copies brand's start text into it; after that it holds the
     * text the start picker formatted most recently.
     */
    private var startTimeTxt = "--:--"
    private var endTimeTxt = "--:--"
    /**
     * Set only by the sticky GateTime2Entity subscriber; a later post of that event replaces it,
     * but the labels stay as they are until initView runs again.
     */
    private lateinit var brand: GateTime2Entity
    /**
     * Read only to check that the starting intent carried a non-empty value.
     */
    private var unicast: String? = null
    private var pvTimeEnd: TimePickerView? = null
    /**
     * Filled by the sticky GateWayDevice subscriber.
     */
    private lateinit var device: GateWayDevice
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_gate_time2_detail)
        // Registering before reading brand matters: brand is only filled by the sticky
        // GateTime2Entity event, which EventBus delivers during register(); the read of brand below
        // throws if no such event was posted.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)
        unicast = intent.getStringExtra("unicast")
        // finish() only asks for the screen to close and does not return, so the lines below still
        // run and still need brand.
        if (TextUtils.isEmpty(unicast)) {
            finish()
        }
        title = getString(R.string.delay_task)
        // The labels start from the entity's ready-made display strings, not from startTime and
        // startHour, which stay unchanged until a picker overwrites them.
        startTimeTxt = brand.startFinishTime
        endTimeTxt = brand.endFinishTime
        initView()
        setListen()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun setListen() {
        titleBar.rightTextView.setTextColor(Color.BLACK)
        titleBar.rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        titleBar.rightTextView.text = ("清除延时")
        // The right-hand title text clears the entry on the server through delete(); the save
        // button runs modifyTime1.
        titleBar.rightTextView.setOnClickListener { delete() }
        findViewById<Button>(R.id.btnDelay).text = ("修改延时")
        findViewById<Button>(R.id.btnDelay).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlOpenTime).setOnClickListener { choseStartTime() }
        findViewById<RelativeLayout>(R.id.rlCloseTime).setOnClickListener { choseEndTime() }
        findViewById<RelativeLayout>(R.id.rl_exc).setOnClickListener {
            // A status of 1 becomes 0 and any other value becomes 1; the change stays local until
            // the save request carries it.
            brand.status = if (brand.status == 1) 0 else 1
            initView()
        }
        findViewById<Button>(R.id.btnDelay).setOnClickListener { modifyTime1() }
    }

    private fun delete() {
        // Sends only the uuid; the callback has no onError override, so if the request fails the
        // screen stays open.
        OkGo.delete<String>("https://api.example/api/time/deleteGatewayDeviceDelayTiming")
                .params("uuid", brand.uuid).execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>) {
                        try {
                            // finish() is posted to a view's message queue, so it runs on the UI
                            // thread after the current work ends.
                            findViewById<RelativeLayout>(R.id.rl_exc).post { finish() }
                        } catch (e: Exception) {
                        }
                    }
                })
    }

    private fun choseEndTime() {
        //时间选择器
        val startDate = Calendar.getInstance()
        // The Kotlin indexed assignment calls Calendar.set(year, month, day, hour, minute,
        // second), so this is today at 00:01:00, and the wheels open there.
        startDate[startDate[Calendar.YEAR], startDate[Calendar.MONTH], startDate[Calendar.DAY_OF_MONTH], 0, 1] =
                0
        val selectedDate = Calendar.getInstance()
        selectedDate[selectedDate[Calendar.YEAR], selectedDate[Calendar.MONTH], selectedDate[Calendar.DAY_OF_MONTH], 0, 1] =
                0
        val endDate = Calendar.getInstance()
        endDate[endDate[Calendar.YEAR], endDate[Calendar.MONTH], endDate[Calendar.DAY_OF_MONTH], 23, 59] =
                59
        // The callback gets the wheel value as a Date; only its clock part matters, split into
        // minutes:seconds, the hour and a combined label text.
        pvTimeEnd = TimePickerBuilder(this@GateUpdateTime2DetailActivity
        ) { date, v ->
            val time = DateUtil.covert(date.time, "mm:ss")
            val hour = DateUtil.covert(date.time, "HH")
            val timeText = DateUtil.covert(
                    date.time,
                    "HH小时mm分钟ss秒"
            )
            // The label field is set before the zero check, but the TextView only shows it on the
            // next initView call, so a 00:00:00 pick appears after, for example, the status is
            // toggled.
            endTimeTxt = timeText
            // Only a pick of 00:00:00 is ignored; a whole-hour delay such as 02:00:00 is kept.
            if (time != "00:00" || hour != "00") {
                brand.endTime = time
                // Picking 02:05:30 stores endTime "05:30" and endHour 2: "02" starts with "0", so
                // the first "0" is dropped and "2" is parsed.
                brand.endHour= (if (hour.startsWith("0")) Integer.parseInt(hour.replaceFirst("0", "")) else Integer.parseInt(
                        hour
                ))
                initView()
            }
        }
                .setLayoutRes(R.layout.pickerview_mindor_time, object : CustomListener {
                    override fun customLayout(v: View) {
                        println("click id " + v.id)
                        val titleView = v.findViewById<TextView>(R.id.tv_title)
                        titleView.text = (getString(R.string.close_time))
                        // btnCancel only dismisses, while btnSubmit calls returnData() to fire the
                        // time callback above and then dismisses.
                        val btnCancel = v.findViewById<Button>(R.id.btnCancel)
                        btnCancel.setOnClickListener { pvTimeEnd?.dismissImmediately() }
                        val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
                        btnSubmit.setOnClickListener {
                            pvTimeEnd?.returnData()
                            pvTimeEnd?.dismissImmediately()
                        }
                    }
                })
                .setType(booleanArrayOf(false, false, false, true, true, true))
                .setCancelText(this.getString(R.string.label_cancel)) //取消按钮文字
                .setSubmitText(this.getString(R.string.confirm)) //确定按钮文字
                .setSubCalSize(24) //确定和取消文字大小
                .setContentTextSize(32) //滚轮文字大小
                .setTitleSize(24) //标题文字大小
                .setTitleText(this.getString(R.string.open_time)) //标题文字
                .setOutSideCancelable(false) //点击屏幕外部不消失
                .isCyclic(false) //是否循环滚动
                .setTitleColor(Color.parseColor("#333333")) //标题文字颜色
                .setSubmitColor(Color.parseColor("#FF3B30")) //确定按钮文字颜色
                .setCancelColor(Color.parseColor("#777777")) //取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#ffffff")) //标题背景颜色
                .setTextColorCenter(Color.parseColor("#0091FF")) //选中项文字颜色
                .setBgColor(Color.WHITE) //滚轮背景颜色
                .setDate(startDate) // 如果不设置的话，默认是系统时间
                .setLineSpacingMultiplier(1.5f) //设置两横线之间的间隔倍数
                .setDividerColor(Color.TRANSPARENT) //设置分割线的颜色
                .setLabel("", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false) //是否显示为对话框样式
                .build()
        pvTimeEnd?.show()
    }

    /**
     * Builds the same picker as choseEndTime, but it writes startTime, startHour and startTimeTxt,
     * and its custom title uses open_time.
     */
    private fun choseStartTime() {
        //时间选择器
        val startDate = Calendar.getInstance()
        startDate[startDate[Calendar.YEAR], startDate[Calendar.MONTH], startDate[Calendar.DAY_OF_MONTH], 0, 1] =
                0
        val selectedDate = Calendar.getInstance()
        selectedDate[selectedDate[Calendar.YEAR], selectedDate[Calendar.MONTH], selectedDate[Calendar.DAY_OF_MONTH], 0, 1] =
                0
        val endDate = Calendar.getInstance()
        endDate[endDate[Calendar.YEAR], endDate[Calendar.MONTH], endDate[Calendar.DAY_OF_MONTH], 23, 59] =
                59
        pvTimeStart = TimePickerBuilder(this@GateUpdateTime2DetailActivity
        ) { date, v ->
            val time = DateUtil.covert(date.time, "mm:ss")
            val hour = DateUtil.covert(date.time, "HH")
            val timeText = DateUtil.covert(
                    date.time,
                    "HH小时mm分钟ss秒"
            )
            // Same rules as the end picker: the label always changes, but brand changes only when
            // the pick is not 00:00:00.
            startTimeTxt = timeText
            if (time != "00:00" || hour != "00") {
                // As in the end picker, "00" becomes 0 and "14" has no leading zero and is parsed
                // as 14.
                brand.startHour= if (hour.startsWith("0")) Integer.parseInt(hour.replaceFirst("0", "")) else Integer.parseInt(
                        hour
                )
                brand.startTime = time
                initView()
            }
        }
                .setLayoutRes(R.layout.pickerview_mindor_time, object : CustomListener {
                    override fun customLayout(v: View) {
                        println("click id " + v.id)
                        val titleView = v.findViewById<TextView>(R.id.tv_title)
                        titleView.text = (getString(R.string.open_time))
                        val btnCancel = v.findViewById<Button>(R.id.btnCancel)
                        btnCancel.setOnClickListener { pvTimeStart?.dismissImmediately() }
                        val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
                        btnSubmit.setOnClickListener {
                            pvTimeStart?.returnData()
                            pvTimeStart?.dismissImmediately()
                        }
                    }
                })
                .setType(booleanArrayOf(false, false, false, true, true, true))
                .setCancelText(this.getString(R.string.label_cancel)) //取消按钮文字
                .setSubmitText(this.getString(R.string.confirm)) //确定按钮文字
                .setSubCalSize(24) //确定和取消文字大小
                .setContentTextSize(32) //滚轮文字大小
                .setTitleSize(24) //标题文字大小
                .setTitleText(this.getString(R.string.open_time)) //标题文字
                .setOutSideCancelable(false) //点击屏幕外部不消失
                .isCyclic(false) //是否循环滚动
                .setTitleColor(Color.parseColor("#333333")) //标题文字颜色
                .setSubmitColor(Color.parseColor("#FF3B30")) //确定按钮文字颜色
                .setCancelColor(Color.parseColor("#777777")) //取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#ffffff")) //标题背景颜色
                .setTextColorCenter(Color.parseColor("#0091FF")) //选中项文字颜色
                .setBgColor(Color.WHITE) //滚轮背景颜色
                .setDate(startDate) // 如果不设置的话，默认是系统时间
                .setLineSpacingMultiplier(1.5f) //设置两横线之间的间隔倍数
                .setDividerColor(Color.TRANSPARENT) //设置分割线的颜色
                .setLabel("", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false) //是否显示为对话框样式
                .build()
        pvTimeStart?.show()
    }

    /**
     * Redraws from the two label fields and brand.status; the switch shows the on image only when
     * status is exactly 1.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tvOpenTime).text = startTimeTxt
        findViewById<TextView>(R.id.tvCloseTime).text = endTimeTxt
        if (brand.status == 1) {
            findViewById<TextView>(R.id.tvExc).setBackgroundResource(R.mipmap.btn_on)
        } else {
            findViewById<TextView>(R.id.tvExc).setBackgroundResource(R.mipmap.btn_off)
        }
        println("what fuck " + brand.status)
    }

    private fun modifyTime1() {
        // An empty time becomes "00", so the guard below can treat "never set" and "00" alike.
        if (TextUtils.isEmpty(brand.startTime)) {
            brand.startTime = "00"
        }
        if (TextUtils.isEmpty(brand.endTime)) {
            brand.endTime = "00"
        }
        // The request is blocked only when both times equal "00"; a picked value looks like
        // "00:00" (for a pick of 02:00:00), so it passes.
        if (TextUtils.equals(brand.startTime, "00")) {
            if (TextUtils.equals(brand.endTime, "00")) {
                ToastUtils.showShort(getString(R.string.open_less_one_task))
                return
            }
        }
        loadingWithDialog()
        OkGo.put<String>("https://api.example/api/time/updateGatewayDeviceDelayTiming")
                .params("uuid", brand.uuid)
                .params("startTime", brand.startTime)
                .params("endTime", brand.endTime)
                .params("startHour", brand.startHour!!)
                .params("endHour", brand.endHour!!)
                .params("status", brand.status)
                .execute(object : StringCallback() {
                    // Both paths close the loading dialog; only success closes the screen.
                    override fun onSuccess(response: Response<String>?) {
                        println("updateGatewayDeviceDelayTiming" + response?.body())
                        dismissLoadingDialog()
                        finish()
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        dismissLoadingDialog()
                        // Shows the exception message when the response carries one; otherwise it
                        // shows the fixed fallback text.
                        ToastUtils.showShort(response?.exception?.message ?: "修改延时失败")
                    }
                })
    }

    /**
     * Sticky delivery hands over the last posted GateWayDevice during register(), even if it was
     * posted before this screen opened.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.device = device
    }

    /**
     * EventBus chooses between the two overloads by the event's class, so this one receives only
     * GateTime2Entity posts.
     */
    @Subscribe(sticky = true)
    fun device(device: GateTime2Entity) {
        brand = device
    }
}
