/*
 * Edits one gateway timing entry: a start time and an end time, an on/off flag for each, and the
 * repeat weekdays. It then sends the entry with a PUT or deletes it by uuid. Registering with
 * EventBus in onCreate delivers the sticky GateTime1Entity into brand. That is why getDevice runs
 * before initView. The time pickers, the weekday dialog and the two toggles each change brand and
 * then call initView again to redraw. Complete checks the times and sends every field of brand.
 */
package com.welvetro.mindor.business.gateway

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.PlugVideModel
import com.welvetro.mindor.entity.GateTime1Entity
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.ModeIcon
import com.welvetro.mindor.share.SelectWeekTimeDialog
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateUpdateTime1DetailActivity : TitleBarActivity() {
    /**
     * Set only by the sticky getDevice handler, which must run before onCreate calls initView.
     * Every picker, toggle and request reads or changes this same object.
     */
    private lateinit var brand: GateTime1Entity
    /**
     * Only checked for emptiness in onCreate; nothing else in this activity reads it.
     */
    private var unicast: String? = null
    private var device: GateWayDevice? = null
    private lateinit var viewModel: PlugVideModel
    private var pvTimeStart: TimePickerView? = null
    private var pvTimeEnd: TimePickerView? = null
    /**
     * Weekday string from brand.week. A day counts as selected when the string contains that day's
     * digit, 1 (Monday) to 7 (Sunday).
     */
    private var dateInt: String = ""
    private var startTime: String = ""
    private var endTime: String = ""
    /**
     * Filled with seven entries by setListen and passed to the weekday dialog. Its isCheck flags
     * show the current selection.
     */
    private val dateList = mutableListOf<ModeIcon>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_add_time1_detail)
        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)
        // Sticky subscribers get their last posted event during register, so brand and dateInt are
        // filled here, before initView and setListen read them.
        EventBus.getDefault().register(this)
        unicast = intent.getStringExtra("unicast")
        // finish() only schedules closing, so the rest of onCreate still runs when unicast is
        // empty.
        if (TextUtils.isEmpty(unicast)) {
            finish()
        }
        title = getString(R.string.scheduled_task)
        titleBar.rightTextView.text = getString(R.string.complete)
        titleBar.rightTextView.setOnClickListener {
            modifyTime1()
        }
        // Must come after register, since it reads brand.
        initView()
        setListen()
    }

    /**
     * Builds the week list, marks it from dateInt and wires every click handler. It runs once, so
     * the list gets seven entries.
     */
    private fun setListen() {
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.monday), Utils.getApp().getString(R.string.monday), false, 1))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.tuesday), Utils.getApp().getString(R.string.tuesday), false, 2))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.wednesday), Utils.getApp().getString(R.string.wednesday), false, 3))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.thursday), Utils.getApp().getString(R.string.thursday), false, 4))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.friday), Utils.getApp().getString(R.string.friday), false, 5))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.saturday), Utils.getApp().getString(R.string.saturday), false, 6))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.sunday), Utils.getApp().getString(R.string.sunday), false, 7))
        // Example: dateInt "135" checks Monday, Wednesday and Friday. An empty dateInt leaves all
        // seven unchecked.
        if (dateInt.isNotEmpty()) {
            for (i in 0 until dateList.size) {
                dateList[i].isCheck = dateInt.contains(dateList[i].day.toString())
            }
        }
        Log.e("TAG", dateList.toString())
        findViewById<RelativeLayout>(R.id.rlOpenTime).setOnClickListener {
            choseStartTime()
        }
        findViewById<RelativeLayout>(R.id.rlCloseTime).setOnClickListener {
            choseEndTime()
        }
        findViewById<RelativeLayout>(R.id.rl_time1_repeat).setOnClickListener {
            val dialog = SelectWeekTimeDialog.newInstance()
            dialog.setSourceData(dateList)
            // The lambda's dateInt hides the field, so this.dateInt is the activity's copy. The
            // new value goes into both the field and brand.week, and brand.week is what the PUT
            // sends.
            dialog.setListen { dateString, dateInt, dates ->
                findViewById<TextView>(R.id.tv_time1_repeat).text = dateString
                this.dateInt = dateInt
                brand.week = dateInt
                // Marks each returned item again from the new string, with the same digit test as
                // above.
                for (i in 0 until dates.size) {
                    dates[i].isCheck = this.dateInt.contains(dates[i].day.toString())
                }
                Log.e("TAG", dates.toString())
            }
            dialog.show(supportFragmentManager, "")
        }
        // Swaps "1" and "2". Any value other than "1" becomes "1", so a "0" set by getDevice turns
        // into "1" on the first tap.
        findViewById<RelativeLayout>(R.id.rlOpen).setOnClickListener {
            if (brand.openIf == "1") {
                brand.openIf = "2"
            } else {
                brand.openIf = "1"
            }
            initView()
        }
        findViewById<RelativeLayout>(R.id.rlClose).setOnClickListener {
            if (brand.closeIf == "1") {
                brand.closeIf = "2"
            } else {
                brand.closeIf = "1"
            }
            initView()
        }
        // Removes the entry on the server; the edits made on this screen are not sent first.
        findViewById<Button>(R.id.btnDelete).setOnClickListener {
            delete(brand)
        }
    }

    /**
     * Sends a DELETE with the entry's uuid. Only success is handled: it closes the screen. The
     * finish call is posted to the button's message queue, so it runs on the UI thread.
     */
    private fun delete(timing: GateTime1Entity) {
        OkGo.delete<String>("https://prod.vendor.example/api/app/time/deleteGatewayDeviceTiming").params("uuid", timing.uuid)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String?>?) {
                    try {
                        val button = findViewById<Button>(R.id.btnDelete)
                        button.post {
                            finish()
                        }
                    } catch (e: Exception) {
                    }
                }
            })
    }

    /**
     * Builds a picker that shows only hours and minutes and stores the choice as "HH:mm".
     * startDate and endDate are not passed to the builder.
     */
    private fun choseEndTime() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        startDate.set(1899, 0, 1)
        endDate.set(2099, 11, 31)
        // The setType array selects year, month, day, hour, minute and second columns, in that
        // order, so only hour and minute show.
        pvTimeEnd = TimePickerBuilder(
            this
        ) { date, v -> //选中事件回调

            if (DateUtil.covert(date.time, "HH:mm") == brand.startTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
                return@TimePickerBuilder
            }
            // The new time goes both to endTime and to brand.endTime, which is what gets sent.
            endTime = DateUtil.covert(date.time, "HH:mm")
            findViewById<TextView>(R.id.tv_time1_off).text = endTime
            brand.endTime = endTime
            // The time text was already set above. initView writes it again from brand.endTime and
            // refreshes the icons.
            initView()
        }.setLayoutRes(R.layout.pickerview_mindor_time) { v ->
            println("click id ${v.id}")
            val textView = v.findViewById<TextView>(R.id.tvTitle)
            textView.text = getString(R.string.close_time)
            v.findViewById<Button>(R.id.btnCancel).run {
                this.setOnClickListener { pvTimeEnd?.dismissImmediately() }
            }
            v.findViewById<Button>(R.id.btnSubmit).run {
                this.setOnClickListener {
                    pvTimeEnd?.returnData()
                    pvTimeEnd?.dismissImmediately()
                }
            }
        }.setType(
            booleanArrayOf(
                false,
                false,
                false,
                true,
                true,
                false
            )
        )
            .setCancelText(getString(R.string.label_cancel))//取消按钮文字
            .setSubmitText(getString(R.string.confirm))//确认按钮文字
            .setSubCalSize(24)//确定和取消文字大小
            .setContentTextSize(32)//滚轮文字大小
            .setTitleSize(24)//标题文字大小
            .setTitleText(getString(R.string.open_time))//标题文字
            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(false)//是否循环滚动
            .setTitleColor(Color.parseColor("#333333"))//标题文字颜色
            .setSubmitColor(Color.parseColor("#FF3B30"))//确定按钮文字颜色
            .setCancelColor(Color.parseColor("#777777"))//取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色
            .setTextColorCenter(Color.parseColor("#0091FF")) //设置选中项的颜色
            .setBgColor(Color.WHITE)
            .setDate(selectedDate)// 如果不设置的话，默认是系统时间
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(Color.TRANSPARENT)
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false).build()?.also {

                it.show()
            }

    }

    /**
     * Same as choseEndTime but for the start time. It rejects a time equal to brand.endTime and
     * writes to startTime and brand.startTime.
     */
    private fun choseStartTime() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()

        startDate.set(1899, 0, 1)
        endDate.set(2099, 11, 31)

        pvTimeStart = TimePickerBuilder(this) { date, v -> //选中事件回调
            if (DateUtil.covert(date.time, "HH:mm") == brand.endTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
                return@TimePickerBuilder
            }
            startTime = DateUtil.covert(date.time, "HH:mm")
            findViewById<TextView>(R.id.tv_time1_on).text = startTime
            brand.startTime = startTime
            initView()
        }.setLayoutRes(R.layout.pickerview_mindor_time) { v ->
            println("click id ${v.id}")
            val textView = v.findViewById<TextView>(R.id.tvTitle)
            textView.text = getString(R.string.open_time)
            v.findViewById<Button>(R.id.btnCancel).run {
                this.setOnClickListener {
                    pvTimeStart?.dismissImmediately()

                }
            }
            v.findViewById<Button>(R.id.btnSubmit).run {
                this.setOnClickListener {
                    pvTimeStart?.returnData()
                    pvTimeStart?.dismissImmediately()

                }
            }
        }.setType(
            booleanArrayOf(
                false,
                false,
                false,
                true,
                true,
                false
            )
        )
            .setCancelText(getString(R.string.label_cancel))//取消按钮文字
            .setSubmitText(getString(R.string.confirm))//确认按钮文字
            .setSubCalSize(24)//确定和取消文字大小
            .setContentTextSize(32)//滚轮文字大小
            .setTitleSize(24)//标题文字大小
            .setTitleText(getString(R.string.open_time))//标题文字
            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(false)//是否循环滚动
            .setTitleColor(Color.parseColor("#333333"))//标题文字颜色
            .setSubmitColor(Color.parseColor("#FF3B30"))//确定按钮文字颜色
            .setCancelColor(Color.parseColor("#777777"))//取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色
            .setTextColorCenter(Color.parseColor("#0091FF")) //设置选中项的颜色
            .setBgColor(Color.WHITE)
            .setDate(selectedDate)// 如果不设置的话，默认是系统时间
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(Color.TRANSPARENT)
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false).build()?.also {

                it.show()
            }

    }

    /**
     * Redraws the screen from brand alone. Only flag "1" shows the on icon; "0", "2" and anything
     * else show the off icon. Both branches show the stored time text. The repeat label comes from
     * the view model's formatting of brand.week.
     */
    private fun initView() {
        findViewById<Button>(R.id.btnDelete).visibility = View.VISIBLE
        if (TextUtils.equals(brand.openIf, "1")) {
            findViewById<TextView>(R.id.tv_time1_on).text = brand.startTime
            findViewById<ImageView>(R.id.iv_time1_on).setImageResource(R.mipmap.btn_on)
        } else {
            findViewById<TextView>(R.id.tv_time1_on).text = brand.startTime
            findViewById<ImageView>(R.id.iv_time1_on).setImageResource(R.mipmap.btn_off)
        }
        if (TextUtils.equals(brand.closeIf, "1")) {
            findViewById<ImageView>(R.id.iv_time1_off).setImageResource(R.mipmap.btn_on)
            findViewById<TextView>(R.id.tv_time1_off).text = brand.endTime
        } else {
            findViewById<ImageView>(R.id.iv_time1_off).setImageResource(R.mipmap.btn_off)
            findViewById<TextView>(R.id.tv_time1_off).text = brand.endTime
        }
        findViewById<TextView>(R.id.tv_time1_repeat).text =
            viewModel.getTimeRepeat1(brand.week)

    }

    private fun modifyTime1() {
        // The time checks run only for a switch whose flag is "1". The "--:--" placeholder
        // counts as no time chosen.
        if (TextUtils.equals(brand.openIf, "1")) {
            //打开
            if (TextUtils.isEmpty(brand.startTime)) {
                ToastUtils.showShort(getString(R.string.chose_start_time))
                return
            } else if (brand.startTime == "--:--") {
                ToastUtils.showShort(getString(R.string.chose_start_time))
                return
            }
        }
        if (TextUtils.equals(brand.closeIf, "1")) {
            //关闭
            if (TextUtils.isEmpty(brand.endTime)) {
                ToastUtils.showShort(getString(R.string.chose_end_time))
                return
            } else if (brand.endTime == "--:--") {
                ToastUtils.showShort(getString(R.string.chose_end_time))
                return
            }
        }
        // Blank times are sent as "--:--". Example: openIf "2" with startTime "" passes the checks
        // above and sends startTime "--:--".
        if (TextUtils.isEmpty(brand.startTime)) {
            brand.startTime = "--:--"
        }
        if (TextUtils.isEmpty(brand.endTime)) {
            brand.endTime = "--:--"
        }
        // The loading dialog stays up until one of the callbacks below runs.
        loadingWithDialog()
        // Sends every field of brand. status is sent as it came in, because nothing on this screen
        // changes it.
        OkGo.put<String>("https://prod.vendor.example/api/app/time/updateGatewayDeviceTiming").params("uuid", brand.uuid)
            .params("startTime", brand.startTime).params("endTime", brand.endTime)
            .params("closeIf", brand.closeIf)
            .params("openIf", brand.openIf).params("status", brand.status)
            .params("week", brand.week).execute(object : StringCallback() {
                override fun onSuccess(response: Response<String?>?) {
                    println("updateGatewayDeviceTiming" + response?.body())
                    // The loading dialog is dismissed in onSuccess and in onError.
                    dismissLoadingDialog()
                    finish()
                }

                override fun onError(response: Response<String?>?) {
                    super.onError(response)
                    dismissLoadingDialog()
                    // Shows the exception message, if there is one, and leaves the screen open so
                    // the user can try again.
                    response?.exception?.message?.let { ToastUtils.showShort(it) }
                }
            })
    }

    /**
     * Keeps the last sticky GateWayDevice; nothing else in this activity reads it.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.device = device
    }

    /**
     * Receives the entry to edit, during register in onCreate or again whenever a new one is
     * posted.
     */
    @Subscribe(sticky = true)
    fun getDevice(brand: GateTime1Entity) {
        Log.e("TAG", "wrs_data_wifi: " + brand.openIf + "," + brand.closeIf + "," + brand.status)
        this.brand = brand
        // setListen runs after register, so the weekday checks it builds reflect this value.
        this.dateInt = brand.week

        // For status 1, each flag comes from whether its time is the "--:--" placeholder. Example:
        // startTime "07:30" and endTime "--:--" give openIf "1" and closeIf "0". For other status
        // values the received flags are kept.
        if (brand.status == 1) {
            if (!TextUtils.equals(brand.startTime, "--:--")) {
                brand.openIf = "1"
            } else {
                brand.openIf = "0"
            }
            if (!TextUtils.equals(brand.endTime, "--:--")) {
                brand.closeIf = "1"
            } else {
                brand.closeIf = "0"
            }
            // On the first delivery in onCreate this runs before setContentView? No:
            // setContentView has already run, so the views exist; onCreate then calls initView
            // again.
            initView()

        }
    }

    /**
     * Unregisters so EventBus stops delivering events to a destroyed activity.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
