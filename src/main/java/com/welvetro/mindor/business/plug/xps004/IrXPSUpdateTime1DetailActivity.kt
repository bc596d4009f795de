/*
 * Shows one existing infrared timing entry for editing: its on and off times, on/off switches and
 * repeat weekdays, and saves it back to the server or deletes it. The entry arrives as a sticky
 * EventBus event in getDevice. The activity stores it in brand, and every handler edits that
 * object in place. initView redraws the screen from brand after each change. modifyTime1 checks
 * the entry, serializes the whole object to JSON and posts it. A successful save or delete closes
 * the screen.
 */
package com.welvetro.mindor.business.plug.xps004

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.PlugVideModel
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.ModeIcon
import com.welvetro.mindor.entity.XPS004AcDataWrapper
import com.welvetro.mindor.share.SelectWeekTimeDialog
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_plug_add_time1_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Editing screen for one timing entry. It relies on a sticky event having been posted before
 * launch, because brand has no other source.
 */
class IrXPSUpdateTime1DetailActivity : TitleBarActivity() {

    /**
     * create or update old ir timing
     * */
    private val createAndUpdateOldRcTiming = "https://api.example/api/irc/device/operationTiming"
    /**
     * Endpoint for removing a timing entry. It is called with the entry's id, airPartnerId and
     * equipmentId as request parameters.
     */
    private val deleteOldTimeById = "https://api.example/api/irc/device/deleteTiming"
    /**
     * The pickers are kept in fields because the custom layout's buttons must reach the built
     * instance to dismiss it or return its value.
     */
    private var pvTimeStart: TimePickerView? = null
    private var pvTimeEnd: TimePickerView? = null
    /**
     * Holds the last weekday string chosen in the repeat dialog. brand.weeks is updated with the
     * same value.
     */
    var dateInt = "0"
    /**
     * These two fields start empty and are set only by the pickers. Each picker compares its
     * choice against them to reject equal start and end times.
     */
    private var startTime = ""
    private var endTime = ""
    /**
     * The seven weekday items passed to the repeat dialog, numbered 1 for Monday through 7 for
     * Sunday.
     */
    private val dateList = mutableListOf<ModeIcon>()
    /**
     * Set only by the sticky subscriber. Reading it before that event arrives throws
     * UninitializedPropertyAccessException.
     */
    private  lateinit var brand: XPS004AcDataWrapper.DataDTO.TimingListDTO
    private lateinit var viewModel: PlugVideModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_add_time1_detail)
        // EventBus delivers a matching sticky event during register. With the default posting
        // thread mode, that means brand is filled here, before initView and setListen read it
        // below.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this)[PlugVideModel::class.java]
        setTitle("定时设置")
        titleBar.rightTextView.text = getString(R.string.complete)
        // The title bar's right text acts as the save button.
        titleBar.rightTextView.setOnClickListener { modifyTime1() }

        initView()
        setListen()

    }

    @SuppressLint("SetTextI18n")
    private fun setListen() {

        // The last argument is the day number that is matched against brand.weeks.
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.monday), Utils.getApp().getString(R.string.monday), false, 1))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.tuesday), Utils.getApp().getString(R.string.tuesday), false, 2))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.wednesday), Utils.getApp().getString(R.string.wednesday), false, 3))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.thursday), Utils.getApp().getString(R.string.thursday), false, 4))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.friday), Utils.getApp().getString(R.string.friday), false, 5))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.saturday), Utils.getApp().getString(R.string.saturday), false, 6))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.sunday), Utils.getApp().getString(R.string.sunday), false, 7))

        // A day is checked when its number appears as a substring of weeks. For example, weeks
        // "1,3,5" checks Monday, Wednesday and Friday. If weeks is empty, every day stays
        // unchecked.
        if (brand.weeks.isNotEmpty()) {
            dateList.indices.forEach {
                dateList[it].isCheck = brand.weeks.contains(dateList[it].day.toString())
            }
        }


        Log.e("TAG",dateList.toString())
        rlOpenTime.setOnClickListener {
            choseStartTime()
        }
        rlCloseTime.setOnClickListener {
            choseEndTime()
        }
        rl_time1_repeat.setOnClickListener {
            val dialog = SelectWeekTimeDialog.newInstance()
            dialog.setSourceData(dateList)
            // The dialog returns a display string, a day-number string and its item list. The
            // day-number string becomes brand.weeks and is also kept in dateInt. The items are
            // re-checked against it so the next opening of the dialog shows the same days.
            dialog.setListen { dateString: String, dateInt: String, dates: List<ModeIcon> ->
                brand.weeks = dateInt
                dates.indices.forEach {
                    dates[it].isCheck = brand.weeks.contains(dates[it].day.toString())
                }
                Log.e("TAG",dates.toString())
                tv_time1_repeat.text = dateString
                brand.weeks = dateInt
                this@IrXPSUpdateTime1DetailActivity.dateInt = dateInt
            }
            dialog.show(supportFragmentManager, "")
        }
        rlOpen.setOnClickListener {

            // Toggles the switch: a value of 1 becomes 0, and any other value becomes 1. initView
            // then redraws the icon.
            if (brand.startState != 1) {
                brand.startState = 1
            } else {
                brand.startState = 0
            }


            this.initView()
        }
        rlClose.setOnClickListener {
            if (brand.endState != 1) {
                brand.endState = 1
            } else {
                brand.endState = 0
            }
            this.initView()
        }
        btnDelete.setOnClickListener {
            loadingWithDialog("正在删除...")
            // Sends an HTTP DELETE carrying the entry's identifiers as parameters.
            OkGo.delete<String>(deleteOldTimeById)
                .params("id", brand.id)
                .params("airPartnerId", brand.airPartnerId)
                .params("equipmentId", brand.equipmentId)
                .execute(object : StringCallback(){
                    // The response body is not read, so any successful HTTP response closes the
                    // screen.
                    override fun onSuccess(response: Response<String>) {
                        dismissLoadingDialog()
                        finish()
                    }

                    // On failure a toast is shown and the screen stays open, so the user can
                    // retry.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        ToastUtils.showShort("删除失败")
                        dismissLoadingDialog()
                   }

                })
        }

    }

    private fun choseEndTime() {
        //时间选择器
        //时间选择器 ，自定义布局
        //时间选择器 ，自定义布局
        val selectedDate: Calendar = Calendar.getInstance()
        val startDate: Calendar = Calendar.getInstance()
        startDate.set(1899, 0, 1)
        val endDate: Calendar = Calendar.getInstance()
        endDate.set(2099, 11, 31)
        // Only the hour and minute wheels are shown. The chosen time is formatted as HH:mm. If it
        // equals the start time picked on this screen, a toast is shown and nothing changes.
        // Otherwise the time is stored in both endTime and brand, and picking a time also switches
        // the off task on.
        pvTimeEnd = TimePickerBuilder(this@IrXPSUpdateTime1DetailActivity) { date: Date, v: View? ->
            if (DateUtil.covert(date.time,"HH:mm") == startTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
            } else {
                endTime = DateUtil.covert(date.time,"HH:mm")
                tv_time1_off.text = endTime
                brand.endTime = endTime
                brand.endState = 1
                initView()
            }
        }
            .setLayoutRes(R.layout.pickerview_mindor_time) { v ->
                println("click id ${v.id}")
                val tv_title = v.findViewById<TextView>(R.id.tv_pickview_title_content)
                tv_title.text = getString(R.string.close_time)
                val btnCancel = v.findViewById<Button>(R.id.btnCancel)
                btnCancel.setOnClickListener { pvTimeEnd?.dismissImmediately() }
                val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
                btnSubmit.setOnClickListener {
                    // returnData hands the current wheel value to the listener passed to the
                    // builder above. Dismissing afterwards closes the picker without its own
                    // animation.
                    pvTimeEnd?.returnData()
                    pvTimeEnd?.dismissImmediately()
                }
            }
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setCancelText(getString(R.string.label_cancel)) //取消按钮文字
            .setSubmitText(getString(R.string.confirm)) //确认按钮文字
            .setSubCalSize(24) //确定和取消文字大小
            .setContentTextSize(32)
            .setTitleSize(24) //标题文字大小
            .setTitleText(getString(R.string.open_time)) //标题文字
            .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(false) //是否循环滚动
            .setTitleColor(Color.parseColor("#333333")) //标题文字颜色
            .setSubmitColor(Color.parseColor("#FF3B30")) //确定按钮文字颜色
            .setCancelColor(Color.parseColor("#777777")) //取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#ffffff")) // 标题背景颜色 Night mode
            .setTextColorCenter(Color.parseColor("#0091FF")) //滚轮文字颜色
            .setBgColor(Color.WHITE) //滚轮背景颜色 Night mode
            .setDate(selectedDate) // 如果不设置的话，默认是系统时间
            .setLineSpacingMultiplier(1.5f) //设置两横线之间的间距
            .setDividerColor(Color.TRANSPARENT)
            .setLabel("", "月", "日", "时", "分", "秒") //设置空字符串以隐藏单位提示   hide label
            .isCenterLabel(false)
            .isDialog(false) //是否开启弹窗模式
            .build()

        pvTimeEnd?.show()
    }

    /**
     * Mirrors choseEndTime for the on time. The conflict check runs against endTime, and a
     * successful pick switches the on task on.
     */
    private fun choseStartTime() {
        //时间选择器
        //时间选择器 ，自定义布局
        //时间选择器 ，自定义布局
        val selectedDate: Calendar = Calendar.getInstance()
        val startDate: Calendar = Calendar.getInstance()
        startDate.set(1899, 0, 1)
        val endDate: Calendar = Calendar.getInstance()
        endDate.set(2099, 11, 31)
        // For example, picking 07:30 while endTime is "07:30" only shows the toast. Any other
        // value is stored in startTime and brand.startTime.
        pvTimeStart = TimePickerBuilder(this@IrXPSUpdateTime1DetailActivity) { date: Date, v: View? ->
            if (DateUtil.covert(date.time,"HH:mm") == endTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
            } else {
                startTime = DateUtil.covert(date.time,"HH:mm")
                tv_time1_on.text = startTime
                brand.startState = 1
                brand.startTime = startTime
                initView()
            }
        }
            .setLayoutRes(R.layout.pickerview_mindor_time) { v ->
                println("click id ${v.id}")
                val tv_title = v.findViewById<TextView>(R.id.tv_pickview_title_content)
                tv_title.text = getString(R.string.open_time)
                val btnCancel = v.findViewById<Button>(R.id.btnCancel)
                btnCancel.setOnClickListener { pvTimeStart?.dismissImmediately() }
                val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
                btnSubmit.setOnClickListener {
                    pvTimeStart?.returnData()
                    pvTimeStart?.dismissImmediately()
                }
            }
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setCancelText(getString(R.string.label_cancel)) //取消按钮文字
            .setSubmitText(getString(R.string.confirm)) //确认按钮文字
            .setSubCalSize(24) //确定和取消文字大小
            .setContentTextSize(32)
            .setTitleSize(24) //标题文字大小
            .setTitleText(getString(R.string.open_time)) //标题文字
            .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(false) //是否循环滚动
            .setTitleColor(Color.parseColor("#333333")) //标题文字颜色
            .setSubmitColor(Color.parseColor("#FF3B30")) //确定按钮文字颜色
            .setCancelColor(Color.parseColor("#777777")) //取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#ffffff")) // 标题背景颜色 Night mode
            .setTextColorCenter(Color.parseColor("#0091FF")) //滚轮文字颜色
            .setBgColor(Color.WHITE) //滚轮背景颜色 Night mode
            .setDate(selectedDate) // 如果不设置的话，默认是系统时间
            .setLineSpacingMultiplier(1.5f) //设置两横线之间的间距
            .setDividerColor(Color.TRANSPARENT) //设置两横线颜色（下划线）
            .setLabel("", "月", "日", "时", "分", "秒") //设置空字符串以隐藏单位提示   hide label
            .isCenterLabel(false)
            .isDialog(false) //是否开启弹窗模式
            .build()

        pvTimeStart?.show()
    }

    /**
     * Redraws the whole screen from brand. It is called after every change to brand, so the views
     * never hold state of their own.
     */
    private fun initView() {
        btnDelete.isVisible = true

            // Only the switch icon depends on the state. The time text is shown from brand in both
            // branches.
            if (brand.startState != 1) {
                tv_time1_on.text = brand.startTime
                iv_time1_on.setImageResource(R.mipmap.btn_off)

            } else {
                tv_time1_on.text = brand.startTime
                iv_time1_on.setImageResource(R.mipmap.btn_on)
            }
            if (brand.endState != 1) {
                iv_time1_off.setImageResource(R.mipmap.btn_off)
                tv_time1_off.text = brand.endTime
            } else {
                iv_time1_off.setImageResource(R.mipmap.btn_on)
                tv_time1_off.text = brand.endTime
            }
            // The repeat label comes from the view model, computed from the weekday string.
            tv_time1_repeat.text = viewModel.getTimeRepeat1(brand.weeks)

    }


    /**
     * Validates brand, then posts it. Each failed check shows a toast and returns before any
     * request is sent.
     */
    @SuppressLint("SimpleDateFormat")
    private fun modifyTime1() {
            // A disabled endpoint with a blank time gets the "--:--" placeholder. This lets it
            // pass the checks below and be sent with a time value.
            if (brand.startState != 1) {
                if (TextUtils.isEmpty(brand.startTime)) brand.startTime = "--:--"
            }
            if (brand.endState != 1) {
                if (TextUtils.isEmpty(brand.endTime)) brand.endTime = "--:--"
            }
            // An enabled endpoint must have a real time. A blank value or the placeholder blocks
            // the save.
            if ((TextUtils.isEmpty(brand.startTime) || brand.startTime == "--:--") && brand.startState == 1) {
                ToastUtils.showShort(getString(R.string.chose_start_time))
                return
            }
            if ((TextUtils.isEmpty(brand.endTime) || brand.endTime == "--:--") && brand.endState == 1) {
                ToastUtils.showShort(getString(R.string.chose_end_time))
                return
            }
            // Both switches off means nothing would run, so the save is refused. Only the value 0
            // counts as off here.
            if (brand.startState == 0 && brand.endState == 0) {
                ToastUtils.showShort(getString(R.string.open_less_one_task))
                return
            }


        // The entry is always sent with state 1.
        brand.state = 1
        val gson = Gson()
        // The whole entry object is the request body, so every field it carries is sent back to
        // the server, including any field this screen does not edit.
        val bodyJsonSting = gson.toJson(brand)
        LogUtils.d("请求 $bodyJsonSting")
        OkGo.post<String>(createAndUpdateOldRcTiming)
            .upJson(bodyJsonSting)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    try {
                        // A non-200 code in the body only shows the server's message. A body that
                        // cannot be parsed is ignored.
                        val wrapper = gson.fromJson(response.body(), BaseWrapper::class.java)
                        if (wrapper.code != 200) {
                            ToastUtils.showShort(wrapper.message)
                        }
                    }catch (e:Exception){

                    }
                    // Reached after any HTTP success, whatever the body's code, so the screen
                    // closes even when the server reported a problem.
                    dismissLoadingDialog()
                    finish()
                }

                // A transport or HTTP error leaves the screen open with the edited values intact.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoadingDialog()
                }
            })


    }


    /**
     * Sticky subscription, so the entry posted before this activity started is delivered when it
     * registers.
     */
    @Subscribe(sticky = true)
    public fun getDevice(brand: XPS004AcDataWrapper.DataDTO.TimingListDTO) {
        Log.e("TAG",
                "wrs_data: "+brand.startState + "," + brand.endState
            )
            // Stores the object as delivered. Later edits change this same instance, which
            // modifyTime1 then serializes.
            this.brand = brand

    }

    override fun onDestroy() {
        // Unregistering ends event delivery to this activity, so the bus no longer holds a
        // reference to a destroyed screen.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
