/*
 * Builds and submits one on/off timing task for a plug device. The Device arrives as a sticky
 * EventBus event, and the screen fills a Time1Entity from it. The time pickers, the on/off toggles
 * and the week dialog each change that entity, and then call initView to redraw the rows from it.
 * On submit, modifyTime1 checks the entity, asks the server for the device's existing timings, and
 * posts the entity as JSON only if the server returned fewer than eight.
 */
package com.welvetro.mindor.business.plug

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.ModeIcon
import com.welvetro.mindor.entity.Time1Entity
import com.welvetro.mindor.entity.TimmingWrapper
import com.welvetro.mindor.share.SelectWeekTimeDialog
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PlugAddTime1DetailActivity : TitleBarActivity() {
    /**
     * Repeat-day code from the week dialog. It starts as "0", is copied into brand.repeatTime at
     * creation, and is replaced whenever the dialog confirms a selection.
     */
    var dateInt: String = "0"
    /**
     * Switch index read from the launching intent (0 when absent). It is sent as a query parameter
     * when existing timings are fetched, and is stored on brand before the entity is serialized.
     */
    private var swtBut: Int = 0
    /**
     * The task being edited and the exact object serialized on submit. openIf and colseIf use "1"
     * for an enabled open/close action and "2" for a disabled one.
     */
    lateinit var brand: Time1Entity
    /**
     * Set only by the sticky event handler device(). It must be assigned before onCreate reads
     * productId and equipmentId, or lateinit access throws.
     */
    private lateinit var device: Device
    private lateinit var viewModel: PlugVideModel

    private var pvTimeStart: TimePickerView? = null
    private var pvTimeEnd: TimePickerView? = null
    /**
     * Last HH:mm value picked for each end. They are used only to reject a pick equal to the
     * opposite time, and an empty string never matches a formatted time.
     */
    private var startTime: String = ""
    private var endTime: String = ""

    /**
     * Seven weekday entries for the repeat dialog, filled once in setListen. Their check flags are
     * derived from brand.repeatTime.
     */
    private val dateList: MutableList<ModeIcon> = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_add_time1_detail)
        EventBus.getDefault().register(this)
        swtBut = intent.getIntExtra("swtBut", 0)

        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)
        setTitle("定时设置")

        titleBar.rightTextView.text = getString(R.string.complete)

        // Defaults: both actions disabled ("2"), no times, and repeatTime taken from dateInt.
        brand = Time1Entity()
        brand.productId = device.productId
        brand.equipmentId = device.equipmentId
        brand.state = "1"
        brand.openIf = "2"
        brand.colseIf = "2"
        brand.beginTime = ""
        brand.endTime = ""
        brand.userId = UserZone.getUserId(this)
        brand.repeatTime = dateInt


        // The title bar's right text acts as the submit button.
        titleBar.rightTextView.setOnClickListener { modifyTime1() }

        // initView needs viewModel and brand already set, so it runs after both are assigned.
        initView()
        setListen()
    }

    private fun setListen() {

        dateList.add(ModeIcon(Utils.getApp().getString(R.string.monday), Utils.getApp().getString(R.string.monday), false, 1))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.tuesday), Utils.getApp().getString(R.string.tuesday), false, 2))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.wednesday), Utils.getApp().getString(R.string.wednesday), false, 3))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.thursday), Utils.getApp().getString(R.string.thursday), false, 4))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.friday), Utils.getApp().getString(R.string.friday), false, 5))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.saturday), Utils.getApp().getString(R.string.saturday), false, 6))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.sunday), Utils.getApp().getString(R.string.sunday), false, 7))

        // Marks a weekday checked when its day value's text appears anywhere in repeatTime. For
        // example, with "135" the entries whose day values are 1, 3 and 5 are checked.
        if (brand.repeatTime.isNotEmpty()) {
            for (i in dateList.indices) {
                dateList[i].isCheck = brand.repeatTime.contains(dateList[i].day.toString())
            }
        }
        Log.e("TAG", dateList.toString())

        findViewById<RelativeLayout>(R.id.rlOpenTime).setOnClickListener { choseStartTime() }
        findViewById<RelativeLayout>(R.id.rlCloseTime).setOnClickListener { choseEndTime() }
        findViewById<RelativeLayout>(R.id.rl_time1_repeat).setOnClickListener {
            val dialog = SelectWeekTimeDialog.newInstance()
            dialog.setSourceData(dateList)
            // The dialog returns the label to show, the new repeat code, and the day list. The
            // list's check flags are recomputed from that code, so reopening the dialog reflects
            // the last confirmed choice.
            dialog.setListen { dateString, dateInt, dates ->
                brand.repeatTime = dateInt
                for (i in dates.indices) {
                    dates[i].isCheck = brand.repeatTime.contains(dates[i].day.toString())
                }
                Log.e("TAG", dates.toString())
                findViewById<TextView>(R.id.tv_time1_repeat).text = dateString
                brand.repeatTime = dateInt
                this.dateInt = dateInt
            }
            dialog.show(supportFragmentManager, "")
        }
        findViewById<RelativeLayout>(R.id.rlOpen).setOnClickListener {
            // Flips the open action between "1" and "2", then redraws so the row shows either the
            // time or "--:--".
            if (brand.openIf == "1") {
                brand.openIf = "2"
            } else {
                brand.openIf = "1"
            }
            initView()
        }
        findViewById<RelativeLayout>(R.id.rlClose).setOnClickListener {
            if (brand.colseIf == "1") {
                brand.colseIf = "2"
            } else {
                brand.colseIf = "1"
            }
            initView()
        }
    }


    /**
     * Shows an hour/minute-only wheel for the close time. The type array enables only the hour and
     * minute columns. The custom layout's submit button calls returnData, which runs the select
     * listener, and then dismisses the picker. Cancel only dismisses it.
     */
    private fun choseEndTime() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        startDate.set(1899, 0, 1)
        endDate.set(2099, 11, 31)
        //时间选择器
        pvTimeEnd = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            if (DateUtil.covert(date.time, "HH:mm") == startTime) {
                // A close time equal to the picked start is rejected. For example, start 08:00 and
                // close 08:00 only shows a toast and leaves brand unchanged.
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
            } else {
                // Picking a close time also switches the close action on, so the user doesn't need
                // to tap the toggle separately.
                endTime = DateUtil.covert(date.time, "HH:mm")
                findViewById<TextView>(R.id.tv_time1_off).text = endTime
                brand.endTime = endTime
                brand.colseIf = "1"
                initView()
            }
        }) //年月日时分秒 的显示与否，不设置则默认全部显示
            .setLayoutRes(R.layout.pickerview_mindor_time, CustomListener { v ->
                println("click id " + v.id)
                // The custom layout sets its own title text and wires its own buttons, so the
                // title and button texts given to the builder below are not what these views show.
                val tvTitle: TextView = v.findViewById(R.id.tvTitle)
                tvTitle.text = getString(R.string.close_time)
                val tvCancel = v.findViewById<Button>(R.id.btnCancel)
                tvCancel.setOnClickListener { pvTimeEnd?.dismissImmediately() }
                val tvSubmit = v.findViewById<Button>(R.id.btnSubmit)
                tvSubmit.setOnClickListener {
                    pvTimeEnd?.returnData()
                    pvTimeEnd?.dismissImmediately()
                }
            }).setType(booleanArrayOf(false, false, false, true, true, false))
            .setCancelText(getString(R.string.label_cancel))//取消按钮文字
            .setSubmitText(getString(R.string.confirm))//确认按钮文字
            .setSubCalSize(24)//确定取消按钮文字大小
            .setContentTextSize(32)
            .setTitleSize(24)//标题文字大小
            .setTitleText(getString(R.string.open_time))//标题文字
            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(false)//是否循环滚动
            .setTitleColor(Color.parseColor("#333333"))//标题文字颜色
            .setSubmitColor(Color.parseColor("#FF3B30"))//确定按钮文字颜色
            .setCancelColor(Color.parseColor("#777777"))//取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色
            .setTextColorCenter(Color.parseColor("#0091FF"))//选中项文字颜色
            .setBgColor(Color.WHITE)//滚轮背景颜色
            .setDate(selectedDate)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(Color.TRANSPARENT)
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)//是否显示为对话框样式
            .build()

        pvTimeEnd?.show()
    }

    /**
     * Mirror of choseEndTime for the open time. It compares against endTime and, on success,
     * writes beginTime and enables the open action.
     */
    private fun choseStartTime() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        startDate.set(1899, 0, 1)
        endDate.set(2099, 11, 31)
        //时间选择器
        pvTimeStart = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            if (DateUtil.covert(date.time, "HH:mm") == endTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
            } else {
                // Stores the HH:mm text in both the local field, for the equality check, and
                // brand, for submission. Then it turns the open action on.
                startTime = DateUtil.covert(date.time, "HH:mm")
                findViewById<TextView>(R.id.tv_time1_on).text = startTime
                brand.openIf = "1"
                brand.beginTime = startTime
                initView()
            }
        }) //年月日时分秒 的显示与否，不设置则默认全部显示
            .setLayoutRes(R.layout.pickerview_mindor_time, CustomListener { v ->
                println("click id " + v.id)
                val tvTitle: TextView = v.findViewById(R.id.tvTitle)
                tvTitle.text = getString(R.string.open_time)
                val tvCancel = v.findViewById<Button>(R.id.btnCancel)
                tvCancel.setOnClickListener { pvTimeStart?.dismissImmediately() }
                val tvSubmit = v.findViewById<Button>(R.id.btnSubmit)
                tvSubmit.setOnClickListener {
                    pvTimeStart?.returnData()
                    pvTimeStart?.dismissImmediately()
                }
            }).setType(booleanArrayOf(false, false, false, true, true, false))
            .setCancelText(getString(R.string.label_cancel))//取消按钮文字
            .setSubmitText(getString(R.string.confirm))//确认按钮文字
            .setSubCalSize(24)//确定取消按钮文字大小
            .setContentTextSize(32)
            .setTitleSize(24)//标题文字大小
            .setTitleText(getString(R.string.open_time))//标题文字
            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(false)//是否循环滚动
            .setTitleColor(Color.parseColor("#333333"))//标题文字颜色
            .setSubmitColor(Color.parseColor("#FF3B30"))//确定按钮文字颜色
            .setCancelColor(Color.parseColor("#777777"))//取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色
            .setTextColorCenter(Color.parseColor("#0091FF"))//选中项文字颜色
            .setBgColor(Color.WHITE)//滚轮背景颜色
            .setDate(selectedDate)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(Color.TRANSPARENT)
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)//是否显示为对话框样式
            .build()

        pvTimeStart?.show()
    }


    /**
     * Redraws both rows purely from brand. A disabled action shows "--:--" and the off icon even
     * if a time is stored, so toggling off keeps the picked time for a later toggle back on.
     */
    private fun initView() {
        if (TextUtils.equals(brand.openIf, "1")) {
            findViewById<TextView>(R.id.tv_time1_on).text = brand.beginTime
            findViewById<ImageView>(R.id.iv_time1_on).setImageResource(R.mipmap.btn_on)
        } else {
            findViewById<TextView>(R.id.tv_time1_on).text = "--:--"
            findViewById<ImageView>(R.id.iv_time1_on).setImageResource(R.mipmap.btn_off)
        }
        if (TextUtils.equals(brand.colseIf, "1")) {
            findViewById<ImageView>(R.id.iv_time1_off).setImageResource(R.mipmap.btn_on)
            findViewById<TextView>(R.id.tv_time1_off).text = brand.endTime
        } else {
            findViewById<ImageView>(R.id.iv_time1_off).setImageResource(R.mipmap.btn_off)
            findViewById<TextView>(R.id.tv_time1_off).text = "--:--"
        }
        // The repeat label text comes from the view model's formatting of the repeat code.
        findViewById<TextView>(R.id.tv_time1_repeat).text = viewModel.getTimeRepeat1(brand.repeatTime)
    }


    /**
     * Validates brand, then performs two chained requests: fetch existing timings, then post the
     * new one. The loading dialog shown before the first request is dismissed on request errors,
     * when the limit is reached, and after the post completes.
     */
    private fun modifyTime1() {
        // A disabled action with no time gets the "--:--" placeholder, so the JSON always carries
        // a value for both times.
        if (brand.openIf != "1") {
            if (TextUtils.isEmpty(brand.beginTime)) {
                brand.beginTime = "--:--"
            }
        }
        if (brand.colseIf != "1") {
            if (TextUtils.isEmpty(brand.endTime)) {
                brand.endTime = "--:--"
            }
        }
        // An enabled open action must have a real time. Both an empty string and the placeholder
        // count as unset, which stops submission with a toast.
        if (TextUtils.isEmpty(brand.beginTime) || TextUtils.equals("--:--", brand.beginTime)) {
            if (brand.openIf == "1") {
                ToastUtils.showShort(getString(R.string.chose_start_time))
                return
            }
        }
        if (TextUtils.isEmpty(brand.endTime) || TextUtils.equals("--:--", brand.endTime)) {
            if (brand.colseIf == "1") {
                ToastUtils.showShort(getString(R.string.chose_end_time))
                return
            }
        }

        // At least one action must be enabled. With openIf and colseIf both "2", nothing is sent.
        if (brand.openIf == "2") {
            if (brand.colseIf == "2") {
                ToastUtils.showShort(getString(R.string.open_less_one_task))
                return
            }
        }
        // The state is forced to "1" on every submit, and swtBut is copied in before
        // serialization.
        brand.state = "1"
        brand.swtBut = swtBut
        loadingWithDialog()

        // fromAppIds is read after the timings response arrives, to decide whether the post is
        // made.
        viewModel.initIds()
        // Counts the timings already stored for this device and switch before adding another.
        OkGo.get<String>("https://prod.vendor.example/api/time/getTiming")
            .params("equipmentId", device.equipmentId)
            .params("productId", device.productId)
            .params("swtBut", swtBut)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val wrapper = Gson().fromJson(response?.body(), TimmingWrapper::class.java)
                        // Eight or more existing timings ends the flow: a toast, the loading
                        // dialog closed, and the screen finished without posting.
                        if (wrapper.data.size >= 8) {
                            ToastUtils.showShort(getString(R.string.task_less_than_ten))
                            dismissLoadingDialog()
                            finish()
                            return
                        }
                        // The post happens only when the view model's fromAppIds list has at least
                        // one entry. Otherwise only a toast is shown.
                        if (viewModel.fromAppIds.size > 0) {
                            println("fromAppIds" + viewModel.fromAppIds.get(0))
                            brand.swtBut = swtBut
                            // The whole brand object is sent as the JSON request body, so every
                            // field set above reaches the server.
                            val request = Gson().toJson(brand)
                            LogUtils.d("请求 $request")
                            OkGo.post<String>("https://prod.vendor.example/api/time/operateTiming")
                                .upJson(request)
                                .execute(object : StringCallback() {
                                    override fun onSuccess(response: Response<String>?) {
                                        try {
                                            val wrapper = Gson().fromJson(response?.body(), BaseWrapper::class.java)
                                            // A response code other than 200 only shows the
                                            // server's message. The screen still closes below,
                                            // whatever the code.
                                            if (wrapper.code != 200) {
                                                ToastUtils.showShort(wrapper.message)
                                            }
                                        } catch (e: Exception) {
                                        }
                                        // Any successful HTTP response closes the loading dialog
                                        // and finishes the screen, including an unparseable body.
                                        dismissLoadingDialog()
                                        finish()
                                    }

                                    // On a failed post the screen stays open so the user can retry
                                    // submitting.
                                    override fun onError(response: Response<String>?) {
                                        super.onError(response)
                                        dismissLoadingDialog()
                                    }
                                })
                        } else {
                            ToastUtils.showShort(getString(R.string.task_less_than_ten))
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoadingDialog()
                }
            })

    }

    /**
     * Receives the sticky Device posted before this screen opened. Because the event is sticky, it
     * is delivered at registration time rather than needing a post afterwards.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    override fun onDestroy() {
        // Unregistering stops EventBus from delivering further Device events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
