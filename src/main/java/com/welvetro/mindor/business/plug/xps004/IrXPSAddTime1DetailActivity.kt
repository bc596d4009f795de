/*
 * Lets the user set up one timed on/off task for an infrared-controlled device and send it to the
 * server. The device arrives as a sticky EventBus event. onCreate copies it into brand, the timing
 * object that the click handlers edit and that initView draws. The two time pickers, the two
 * switches and the repeat dialog each write into brand and then redraw the screen. Tapping the
 * title bar's right text runs modifyTime1. That method checks brand, fetches the device's existing
 * timings, stops when there are eight or more, and otherwise posts brand as JSON.
 */
package com.welvetro.mindor.business.plug.xps004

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
import com.bigkoo.pickerview.listener.CustomListener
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
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class IrXPSAddTime1DetailActivity : TitleBarActivity() {

    /**
     * Gives the repeat-day label in initView and the fromAppIds list that modifyTime1 needs to be
     * non-empty before it posts.
     */
    private lateinit var viewModel: PlugVideModel
    /**
     * Set only by the sticky subscriber device(). onCreate and modifyTime1 both read it with !!,
     * so a matching sticky event must be posted before this screen starts.
     */
    private var device:XPS004AcDataWrapper.DataDTO.EntityDTO?=null
    /**
     * Weekday string from the repeat dialog. It starts as "0", which contains none of the day
     * numbers 1 to 7, so no weekday starts checked.
     */
    var dateInt = "0"
    /**
     * Last time picked on this screen, as HH:mm, kept so each picker can refuse a time equal to
     * the other. It stays empty until a time is picked, so the first pick is never refused.
     */
    private var startTime = ""
    private var endTime = ""
    /**
     * Kept in fields so the custom layout's buttons, which are created inside the builder, can
     * reach the built picker.
     */
    private var pvTimeStart: TimePickerView? = null
    private var pvTimeEnd: TimePickerView? = null
    private var swtBut = 0
    /**
     * Seven weekday entries carrying day numbers 1 to 7. They are filled once in setListen and
     * given to the repeat dialog as its source data.
     */
    private val dateList: MutableList<ModeIcon> =
        ArrayList()
    /**
     * The timing being edited; Gson turns it into the request body in modifyTime1.
     */
    lateinit var brand: XPS004AcDataWrapper.DataDTO.TimingListDTO
    /**
     * POST target that receives brand as JSON.
     */
    private val createAndUpdateOldRcTiming = "https://prod.service.example/api/irc/device/operationTiming"
    /**
     * GET endpoint, queried with airPartnerId and equipmentId, whose list length sets the timing
     * limit.
     */
    private val getAllOldRcTiming = "https://prod.service.example/api/irc/device/getTimingList"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_add_time1_detail)
        // Registering hands any sticky device event to device() right away, on this thread. So
        // this line must stay before brand is built below, because that reads device with !!.
        EventBus.getDefault().register(this)
        swtBut = intent.getIntExtra("swtBut", 0)
        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)
        setTitle("定时设置")
        titleBar.rightTextView.text=getString(R.string.complete)

        // Copies the device's identifiers into the new timing so the later POST carries them. The
        // other fields are defaults for a timing that does not exist yet.
        brand = XPS004AcDataWrapper.DataDTO.TimingListDTO().apply {
            productId=device!!.productId // 品牌id
            equipmentId=device!!.equipmentId // 设备id
            airPartnerId=device!!.id // 空调id
            matchCode=device!!.matchCode // 设备控制码
            id=0 //  编辑时定时id
            state = 1// 任务状态 1 开启状态 0 关闭状态
            startState=0 // 开启开关 1 开启状态 0 关闭状态
            endState=0 // 关闭开关 1 开启状态 0 关闭状态
            startTime="--:--" // 开启时间  传 --:--
            endTime="--:--" // 关闭时间  传 --:--
            weeks=dateInt // 一周的星期
        }
        // A tap here only submits if modifyTime1's checks pass.
        titleBar.rightTextView.setOnClickListener {
            modifyTime1()
        }
        // initView reads everything it shows from brand, so it must run after brand is built
        // above.
        initView()
        setListen()
    }

    private fun setListen() {

        // Each entry carries a weekday number, read back as day, that is matched against the weeks
        // string.
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.monday),
                Utils.getApp().getString(R.string.monday),
                false,
                1
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.tuesday),
                Utils.getApp().getString(R.string.tuesday),
                false,
                2
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.wednesday),
                Utils.getApp().getString(R.string.wednesday),
                false,
                3
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.thursday),
                Utils.getApp().getString(R.string.thursday),
                false,
                4
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.friday),
                Utils.getApp().getString(R.string.friday),
                false,
                5
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.saturday),
                Utils.getApp().getString(R.string.saturday),
                false,
                6
            )
        )
        dateList.add(
            ModeIcon(
                Utils.getApp().getString(R.string.sunday),
                Utils.getApp().getString(R.string.sunday),
                false,
                7
            )
        )

        // A day is marked checked when its number appears anywhere in weeks. For example, "1,3,5"
        // checks Monday, Wednesday and Friday, while the starting "0" checks none.
        if (brand.weeks.isNotEmpty()) {
            for (index in dateList.indices) {
                dateList[index].isCheck = brand.weeks.contains(dateList[index].day.toString())
            }
        }
        Log.e("TAG", dateList.toString())


        // 开启时间
        findViewById<RelativeLayout>(R.id.rlOpenTime).setOnClickListener {
            choseStartTime()
        }
        // 关闭时间
        findViewById<RelativeLayout>(R.id.rlCloseTime).setOnClickListener {
            choseEndTime()
        }

        // 重复
        findViewById<RelativeLayout>(R.id.rl_time1_repeat).setOnClickListener {
            // A new dialog is made on every tap, but it always gets the same dateList, with the
            // check flags set earlier.
            val selectWeekTimeDialog = SelectWeekTimeDialog.newInstance()
            selectWeekTimeDialog.sourceData = dateList
            // The lambda's dateInt parameter hides the field of the same name, which is why the
            // field is set through this@ further down.
            selectWeekTimeDialog.setListen { dateString: String, dateInt: String, list: List<ModeIcon> ->
                brand.weeks = dateInt
                // Resets the flags on the returned list from the new weeks string, using the same
                // substring test as setListen.
                for (index2 in list.indices) {
                    list[index2].isCheck = brand.weeks.contains(list[index2].day.toString())
                }
                Log.e("TAG", list.toString())
                findViewById<TextView>(R.id.tv_time1_repeat).text = dateString
                this@IrXPSAddTime1DetailActivity.brand.weeks = dateInt
                this@IrXPSAddTime1DetailActivity.dateInt = dateInt
            }
            selectWeekTimeDialog.show(supportFragmentManager, "")
        }


        // 打开
        findViewById<RelativeLayout>(R.id.rlOpen).setOnClickListener {
            // Flips the open switch between 1 and 0. Any value other than 1 counts as off and
            // becomes 1.
            if (brand.startState==1) {
                brand.startState = 0
            } else {
                brand.startState = 1
            }
            initView()
        }

        // 关闭
        findViewById<RelativeLayout>(R.id.rlClose).setOnClickListener {
            // Same toggle for the close switch, followed by a redraw.
            if (brand.endState==1) {
                brand.endState = 0
            } else {
                brand.endState = 1
            }
            initView()
        }
    }

    /**
     * 选择结束时间
     */
    private fun choseEndTime() {
        val selectedDate: Calendar = Calendar.getInstance()
        val startDate: Calendar = Calendar.getInstance()
        val endDate: Calendar = Calendar.getInstance()
        startDate[1899, 0] = 1
        endDate[2099, 11] = 31
        //时间选择器
        pvTimeEnd = TimePickerBuilder(
            this
        ) { date, v ->
            if (DateUtil.covert(date.time, "HH:mm") == startTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
                return@TimePickerBuilder
            }
            // Picking a close time also turns the close switch on, so initView then shows it as
            // on.
            endTime = DateUtil.covert(date.time, "HH:mm")
            findViewById<TextView>(R.id.tv_time1_off).text = endTime
            brand.endTime = endTime
            brand.endState = 1
            this@IrXPSAddTime1DetailActivity.initView()
        }
            .setLayoutRes(R.layout.pickerview_mindor_time,
                CustomListener { v ->
                    println("click id " + v.id)
                    // The custom layout brings its own title and buttons. Submit calls returnData,
                    // which runs the selection callback above, and then closes the picker.
                    val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
                    tvTitle.text = getString(R.string.close_time)
                    val tvCancel = v.findViewById<Button>(R.id.btnCancel)
                    tvCancel.setOnClickListener { pvTimeEnd?.dismissImmediately() }
                    val tvSubmit = v.findViewById<Button>(R.id.btnSubmit)
                    tvSubmit.setOnClickListener {
                        pvTimeEnd?.returnData()
                        pvTimeEnd?.dismissImmediately()
                    }
                }
            ) //年月日时分秒 的显示与否，不设置则默认全部显示
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setCancelText(getString(R.string.label_cancel))
            .setSubmitText(getString(R.string.confirm))
            .setSubCalSize(24)
            .setContentTextSize(32)
            .setTitleSize(24)
            .setTitleText(getString(R.string.open_time))
            .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(false) //是否循环滚动
            .setTitleColor(Color.parseColor("#333333"))
            .setSubmitColor(Color.parseColor("#FF3B30"))
            .setCancelColor(Color.parseColor("#777777"))
            .setTitleBgColor(Color.parseColor("#ffffff"))
            .setTextColorCenter(Color.parseColor("#0091FF")) //设置选中项的颜色
            .setBgColor(Color.WHITE)
            .setDate(selectedDate)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(0x0).setLabel(
                "",
                "月",
                "日",
                "时",
                "分",
                "秒"
            )
            .isCenterLabel(false)
            .isDialog(false) //是否显示为对话框样式
            .build()

        // A new picker is built on each call and replaces the previous reference.
        pvTimeEnd?.show()
    }

    /**
     * 选择开始时间
     */
    private fun choseStartTime() {
        val selectedDate: Calendar = Calendar.getInstance()
        val startDate: Calendar = Calendar.getInstance()
        val endDate: Calendar = Calendar.getInstance()
        startDate[1899, 0] = 1
        endDate[2099, 11] = 31
        //时间选择器
        pvTimeStart = TimePickerBuilder(
            this
        ) { date, v ->
            if (DateUtil.covert(date.getTime(), "HH:mm") == endTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
                return@TimePickerBuilder
            }
            // Picking an open time also turns the open switch on.
            startTime = DateUtil.covert(date.getTime(), "HH:mm")
            findViewById<TextView>(R.id.tv_time1_on).text = startTime
            brand.startState = 1
            brand.startTime = startTime
            this@IrXPSAddTime1DetailActivity.initView()
        }
            .setLayoutRes(R.layout.pickerview_mindor_time,
                CustomListener { v ->
                    println("click id " + v.id)
                    // Sets this picker's title to the open-time text inside the custom layout.
                    val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
                    tvTitle.text = getString(R.string.open_time)
                    val tvCancel = v.findViewById<Button>(R.id.btnCancel)
                    tvCancel.setOnClickListener { pvTimeStart?.dismissImmediately() }
                    val tvSubmit = v.findViewById<Button>(R.id.btnSubmit)
                    tvSubmit.setOnClickListener {
                        pvTimeStart?.returnData()
                        pvTimeStart?.dismissImmediately()
                    }
                }
            ) //年月日时分秒 的显示与否，不设置则默认全部显示
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setCancelText(getString(R.string.label_cancel))
            .setSubmitText(getString(R.string.confirm))
            .setSubCalSize(24)
            .setContentTextSize(32)
            .setTitleSize(24)
            .setTitleText(getString(R.string.open_time))
            .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(false) //是否循环滚动
            .setTitleColor(Color.parseColor("#333333"))
            .setSubmitColor(Color.parseColor("#FF3B30"))
            .setCancelColor(Color.parseColor("#777777"))
            .setTitleBgColor(Color.parseColor("#ffffff"))
            .setTextColorCenter(Color.parseColor("#0091FF")) //设置选中项的颜色
            .setBgColor(Color.WHITE)
            .setDate(selectedDate)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(0x0).setLabel(
                "",
                "月",
                "日",
                "时",
                "分",
                "秒"
            )
            .isCenterLabel(false)
            .isDialog(false) //是否显示为对话框样式
            .build()

        pvTimeStart?.show()
    }

    private fun initView() {

        // The delete button is made visible on every redraw.
        findViewById<Button>(R.id.btnDelete).visibility = View.VISIBLE

        // Both branches show brand.startTime; only the switch image depends on startState.
        if (brand.startState != 1) {
            findViewById<TextView>(R.id.tv_time1_on).text = brand.startTime
            findViewById<ImageView>(R.id.iv_time1_on).setImageResource(R.mipmap.btn_off)
        } else {
            findViewById<TextView>(R.id.tv_time1_on).text = brand.startTime
            findViewById<ImageView>(R.id.iv_time1_on).setImageResource(R.mipmap.btn_on)
        }

        // As above: the text is always brand.endTime, and only the image follows endState.
        if (brand.endState!=1) {
            findViewById<ImageView>(R.id.iv_time1_off).setImageResource(R.mipmap.btn_off)
            findViewById<TextView>(R.id.tv_time1_off).text = brand.endTime
        } else {
            findViewById<ImageView>(R.id.iv_time1_off).setImageResource(R.mipmap.btn_on)
            findViewById<TextView>(R.id.tv_time1_off).text = brand.endTime
        }
        // The repeat label is taken from the view model, based on weeks.
        findViewById<TextView>(R.id.tv_time1_repeat).text = viewModel.getTimeRepeat1(brand.weeks)
    }

    private fun modifyTime1() {
        // A switched-off task with an empty time gets the "--:--" placeholder, so the JSON always
        // carries a value.
        if (brand.startState != 1) {
            if (TextUtils.isEmpty(brand.startTime)) {
                brand.startTime = "--:--"
            }
        }
        if (brand.endState != 1) {
            if (TextUtils.isEmpty(brand.endTime)) {
                brand.endTime = "--:--"
            }
        }
        // A switched-on task needs a real time. An empty time or "--:--" stops here with a toast.
        if ((TextUtils.isEmpty(brand.startTime) || TextUtils.equals("--:--", brand.startTime))&& brand.startState==1) {
            ToastUtils.showShort(getString(R.string.chose_start_time))
            return
        }

        if ((TextUtils.isEmpty(brand.endTime) || TextUtils.equals("--:--", brand.endTime)) && brand.endState==1) {
            ToastUtils.showShort(getString(R.string.chose_end_time))
            return
        }

        // At least one switch must be on. With startState 0 and endState 0 nothing is sent.
        if (brand.startState ==0 && brand.endState==0) {
            ToastUtils.showShort(getString(R.string.open_less_one_task))
            return
        }

        // The task state is set to 1 whatever it was before the request.
        brand.state = 1
        val gson = Gson()
        LogUtils.d("请求 ${gson.toJson(brand)}")

        loadingWithDialog()


        viewModel.initIds()

        // Fetches the existing timings for this device first, to enforce the limit before posting.
        OkGo.get<String>(getAllOldRcTiming)
            .params("airPartnerId", device!!.id)
            .params("equipmentId",device!!.equipmentId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val dataWrapper = Gson().fromJson(
                            response?.body(),
                            IrXPSTimmingWrapper::class.java
                        )
                        if (dataWrapper != null) {
                            if (dataWrapper.data != null) {
                                val datas = dataWrapper.data
                                // Eight or more existing timings ends the flow with a toast and
                                // closes the screen. With 7 the code goes on toward the POST.
                                if (datas.size >= 8) {
                                    ToastUtils.showShort(getString(R.string.task_less_than_ten))
                                    dismissLoadingDialog()
                                    finish()
                                    return
                                }
                            }
                        }
                        // If fromAppIds is empty, only a toast is shown and the loading dialog is
                        // dismissed; the screen stays open.
                        if (viewModel.fromAppIds.size > 0) {
                            println("fromAppIds" + viewModel.fromAppIds.get(0))
                            // The body is brand as Gson JSON, with the id of 0 set in onCreate.
                            val datas2 = Gson().toJson(brand)
                            LogUtils.d("请求 $datas2")
                            //发起网络请求
                            OkGo.post<String>(createAndUpdateOldRcTiming)
                                .upJson(datas2)
                                .execute(object : StringCallback() {
                                    override fun onSuccess(response: Response<String>?) {
                                        try {
                                            val baseWrapper = Gson().fromJson(
                                                response?.body(),
                                                BaseWrapper::class.java
                                            )
                                            // If the reply parses and its code is not 200, the
                                            // server's message is shown. Either way the dialog
                                            // closes and the screen finishes.
                                            if (baseWrapper.code != 200) {
                                                ToastUtils.showShort(baseWrapper.message)
                                            }
                                        } catch (e: Exception) {
                                        }
                                        dismissLoadingDialog()
                                        finish()
                                    }

                                    // On a network error only the loading dialog closes, so the
                                    // user stays on the screen and can submit again.
                                    override fun onError(response: Response<String>?) {
                                        super.onError(response)
                                        dismissLoadingDialog()
                                    }
                                })
                        } else {
                            ToastUtils.showShort(getString(R.string.task_less_than_ten))
                            dismissLoadingDialog()
                        }
                    } catch (e: Exception) {
                    }
                }

                // A failed GET also just closes the dialog and leaves the screen open.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Sticky, so a device posted before this activity registers is still delivered. Each delivery
     * replaces device.
     */
    @Subscribe(sticky = true)
    fun device(device: XPS004AcDataWrapper.DataDTO.EntityDTO) {
        this.device = device
    }

    override fun onDestroy() {
        // Unregistering here stops later sticky posts from reaching an activity that has been
        // destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
