/*
 * Creates or edits one timed on/off schedule for a remote control, with a start time, an end time
 * and repeat days, and sends it to a server. onCreate copies identifiers from the launching intent
 * into a ScheduleBean named brand, which is the shared state: the two pickers, the two toggles and
 * the repeat dialog write into it, and initView redraws the time rows from its startTime and
 * endTime. Saving runs modifyTime1, which validates the times, checks for overlap with an active
 * sleep period and posts brand as JSON. Deleting sends timeId, and both network callbacks pass the
 * response body to addTimeHandler, which closes the screen on code 200.
 */
package com.example.rcui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.TipDialog
import com.welvetro.mindor.entity.AirSleepWrapper
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.ModeIcon
import com.welvetro.mindor.share.IOSTimeErrorDialog
import com.welvetro.mindor.share.SelectWeekTimeDialog
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil
import com.braderio.utils.SpUtils
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_rc_time.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TimeThreeActivity : TitleBarActivity() {

    /**
     * Built in onCreate and sent as the JSON "data" parameter on save; its startTime and endTime
     * use "--:--" to mean no time is set, and initView reads only these two fields.
     */
    lateinit var brand: ScheduleBean
    /**
     * Set from the isEditTimeView extra; it decides brand.id and whether the title bar's right
     * text, which triggers delete, is visible.
     */
    private var isEditTimeView: Boolean = false
    private lateinit var commonTitleBar: CommonTitleBar
    /**
     * Read from the "sleep" extra and may be null; when present with state 1, modifyTime1 refuses
     * to save times that overlap its startTime to endTime range.
     */
    private var sleepBean: AirSleepWrapper.AirSleepBean? = null
    private var remoteControlId: Int = 0
    /**
     * Identifies the timer that modifyTimeDelete removes; it is 0 when the extra is absent.
     */
    private var timeId: Int = 0
    private var pvTimeStart: TimePickerView? = null
    private var pvTimeEnd: TimePickerView? = null
    /**
     * Repeat days as a string of day digits, 1 for Monday through 7 for Sunday; the starting "0"
     * matches brand.week and contains no day digit, so no day starts checked.
     */
    var dateInt = "0"
    /**
     * startTime and endTime hold only the last values confirmed in the pickers, in HH:mm form; the
     * toggles reset brand's copies to "--:--" but leave these unchanged, and modifyTime1 passes
     * these, not brand's, to the sleep overlap check.
     */
    private var startTime = ""
    private var endTime = ""
    /**
     * Filled in setListen with seven ModeIcon entries, each carrying its day number 1 to 7, and
     * handed to SelectWeekTimeDialog as its source data.
     */
    private val dateList = ArrayList<ModeIcon>()

    private var brandId = ""
    private var modeId = ""
    private var productId = ""
    private var equipmentId = ""

    private var url = "https://prod.rc-service.example/api/irc/time/createAndUpdateRcTiming"
    private var urlDelete = "https://prod.rc-service.example/api/irc/time/deleteTimeById"

    // 877: result of saving a timer, 878: result of deleting it
    private val addTimeHandler = Handler(Handler.Callback { msg ->
        if (msg.what == 877) {
            // msg.obj is the raw body of the save response; only code 200 closes the screen, and
            // any other code keeps it open behind an error dialog.
            val gson = Gson()
            val bean = gson.fromJson(msg.obj as String, RcTimeBean::class.java)
            if (bean.code == 200) {
                dismissLoadingDialog()
                // Both success branches set the same rc_refresh flag, so a save and a delete leave
                // the same marker behind before the screen closes.
                SpUtils.putBoolean(this@TimeThreeActivity, "rc_refresh", true)
                finish()
            } else {
                dismissLoadingDialog()
                IOSTimeErrorDialog().show(supportFragmentManager, "iosTimeErrorDialog")
            }
        } else if (msg.what == 878) {
            val gson = Gson()
            // For a delete, a code other than 200 does nothing: no message is shown and the screen
            // stays open.
            val bean = gson.fromJson(msg.obj as String, DeleteRcBean::class.java)
            if (bean.code == 200) {
                Log.e("TAG", "定时删除成功")
                SpUtils.putBoolean(this@TimeThreeActivity, "rc_refresh", true)
                finish()
            }
        }
        // Returning false tells the Handler the callback did not consume the message, so
        // Handler.handleMessage still runs afterwards.
        false
    })


    @SuppressLint("WrongViewCast", "UseCompatLoadingForColorStateLists")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rc_time)
        commonTitleBar = findViewById(R.id.title_bar)
        // Paired with unregister in onDestroy; the only subscriber method shown here is the empty
        // device handler.
        EventBus.getDefault().register(this)
        setTitle("定时设置")
        // These four extras are read with !!, so the launching intent must supply all of them as
        // strings or onCreate throws a NullPointerException.
        brandId = intent.getStringExtra("brandId")!!
        modeId = intent.getStringExtra("modeId")!!
        productId = intent.getStringExtra("productId")!!
        equipmentId = intent.getStringExtra("equipmentId")!!
        remoteControlId = intent.getIntExtra("remoteControlId", 0)
        timeId = intent.getIntExtra("timeId", 0)
        isEditTimeView = intent.getBooleanExtra("isEditTimeView", false)
        sleepBean = intent.getSerializableExtra("sleep") as AirSleepWrapper.AirSleepBean?
        brand = ScheduleBean()
        brand.brandId = brandId
        brand.modeId = modeId
        brand.productId = productId
        brand.equipmentId = equipmentId
        // The schedule starts with both times unset and openIf and closeIf at 0; modifyTime1
        // recomputes openIf and closeIf from the times before sending.
        brand.startTime = "--:--"
        brand.endTime = "--:--"
        brand.openIf = 0
        brand.closeIf = 0
        brand.remoteControlId = remoteControlId
        brand.week = "0"


        // brand.id is 1 in edit mode and 0 otherwise; timeId itself is not copied into brand.
        if (isEditTimeView) {
            brand.id = 1
            commonTitleBar.rightTextView.visibility = View.VISIBLE
        } else {
            brand.id = 0
            commonTitleBar.rightTextView.visibility = View.INVISIBLE
        }

        // Title bar action ACTION_LEFT_BUTTON closes the screen, and actions ACTION_RIGHT_TEXT and
        // ACTION_RIGHT_BUTTON both delete the timer identified by timeId.
        commonTitleBar.setListener(CommonTitleBar.OnTitleBarListener { view, action, extra ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> finish()
                CommonTitleBar.ACTION_RIGHT_TEXT, CommonTitleBar.ACTION_RIGHT_BUTTON -> {
                    Log.e("TAG", "遥控定时删除" )
                    modifyTimeDelete()
                }
            }
        })

        // initView must run after brand is built because it reads brand.startTime and
        // brand.endTime; with the fresh values both rows show "--:--" and the off image.
        initView()
        // setListen appends the seven days to dateList, so calling it a second time would add
        // seven more entries.
        setListen()
        // Save goes through modifyTime1, which can return early on validation without sending any
        // request.
        btn_rc_save.setOnClickListener {
            modifyTime1()
        }

    }

    @SuppressLint("SetTextI18n")
    private fun setListen() {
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
        // A day is checked when its digit appears anywhere in dateInt; for example "135" checks
        // Monday, Wednesday and Friday, and the default "0" checks none. Single-digit day numbers
        // keep this substring test unambiguous.
        if (dateInt.isNotEmpty()) {
            for (i in dateList.indices){
                dateList[i].isCheck = dateInt.contains(dateList[i].day.toString())
            }
        }
        Log.e("TAG", dateList.toString())

        rlOpenTime.setOnClickListener {
            choseStartTime()
        }
        rlCloseTime.setOnClickListener {
            choseEndTime()
        }

        rl_time1_repeat.setOnClickListener {
            val dialog = SelectWeekTimeDialog.newInstance()
            dialog.sourceData = dateList
            // The lambda parameter dateInt shadows the field, so this.dateInt is used to store it;
            // brand.week gets the same string, which is what the save request sends.
            dialog.setListen{ dateString: String, dateInt:String, dates: List<ModeIcon> ->
                tv_time1_repeat.text = dateString
                brand.week = dateInt
                this.dateInt = dateInt
                // Re-derives each returned day's check state from the new day string, using the
                // same substring rule as the initial setup.
                for (i in dates.indices){
                    dates[i].isCheck = this.dateInt.contains(dates[i].day.toString())
                }
                Log.e("TAG",dates.toString())
            }

            dialog.show(supportFragmentManager, "")

        }

        rlOpen.setOnClickListener {
            // The toggle turns on only when it was off and no start time is set; if it was on, or
            // a time is already chosen, it ends up off. Example: off with startTime "08:30" stays
            // off, and the branch below then clears the time to "--:--".
            iv_time1_on.isSelected = !iv_time1_on.isSelected && TextUtils.equals(brand.startTime, "--:--")
            val isSelected = iv_time1_on.isSelected
            // The openIf value set in either branch is later replaced in modifyTime1 by one
            // derived from brand.startTime.
            if (!isSelected) {
                brand.startTime = "--:--"
                brand.openIf = 1
            } else {
                brand.openIf = 2
            }
            // The image comes from whether a time is set, not from isSelected, so a toggle just
            // switched on still shows the off image until a time is picked.
            initView()
        }
        rlClose.setOnClickListener {
            // Same rule as the open toggle, applied to the end time and closeIf.
            iv_time1_off.isSelected = !iv_time1_off.isSelected && TextUtils.equals(brand.endTime, "--:--")
            val isSelected = iv_time1_off.isSelected
            if (!isSelected) {
                brand.endTime = "--:--"
                brand.closeIf = 1
            } else {
                brand.closeIf = 2
            }
            initView()
        }

    }

    /**
     * Builds a fresh hour-and-minute picker on each call and shows it; a confirmed time becomes
     * endTime, brand.endTime and the close row text.
     */
    private fun choseEndTime() {
        // 时间选择器
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        startDate[1899, 0] = 1
        endDate[2099, 11] = 31
        //初始化关闭时间对话框


        pvTimeEnd = TimePickerBuilder(this) { date, v -> //选中事件回调
            if (DateUtil.covert(date.time, "HH:mm") == startTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
            } else {
                endTime = DateUtil.covert(date.time, "HH:mm")
                tv_time1_off.text = endTime
                brand.endTime = endTime
                // Switches the close image to on now that brand.endTime is no longer "--:--".
                initView()
            }
        }.setLayoutRes(
            R.layout.pickerview_mindor_time,
            CustomListener { v ->
                println("click id " + v.id)
                val tv_title = v.findViewById<TextView>(R.id.tvTitle)
                tv_title.text = getString(R.string.close_time)
                val btnCancel = v.findViewById<Button>(R.id.btnCancel)
                btnCancel.setOnClickListener {
                    pvTimeEnd?.dismissImmediately()
                }
                val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
                btnSubmit.setOnClickListener {
                    // returnData delivers the wheels' current time to the selection callback
                    // above; dismissImmediately then closes the picker without animation.
                    pvTimeEnd?.returnData() //可以回调
                    pvTimeEnd?.dismissImmediately()
                }
            }).setType(booleanArrayOf(false, false, false, true, true, false))
            .setCancelText(getString(R.string.label_cancel))
            .setSubmitText(getString(R.string.confirm)).setSubCalSize(24)
            .setContentTextSize(32)
            .setTitleSize(24).setTitleText(getString(R.string.open_time))
            .setOutSideCancelable(false)
            .isCyclic(false).setTitleColor(Color.parseColor("#333333"))
            .setSubmitColor(Color.parseColor("#FF3B30"))
            .setCancelColor(Color.parseColor("#777777"))
            .setTitleBgColor(Color.parseColor("#ffffff"))
            .setTextColorCenter(Color.parseColor("#0091FF")) //设置选中项文字颜色
            .setBgColor(Color.WHITE)
            .setDate(selectedDate)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(0).setLabel(
                "",
                "月",
                "日",
                "时", "分", "秒"
            )
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false) //是否显示为对话框样式
            .build()

        if (pvTimeEnd != null) {
            pvTimeEnd!!.show()
        }

    }

    /**
     * Mirrors choseEndTime for the start time: it rejects a choice equal to the confirmed endTime
     * and otherwise writes startTime, brand.startTime and the open row text.
     */
    private fun choseStartTime() {
        // 时间选择器
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        startDate[1899, 0] = 1
        endDate[2099, 11] = 31
        //初始化开启时间对话框

        pvTimeStart = TimePickerBuilder(this) { date, v -> //选中事件回调
            if (DateUtil.covert(date.time, "HH:mm") == endTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
            } else {
                startTime = DateUtil.covert(date.time, "HH:mm")
                tv_time1_on.text = startTime
                brand.startTime = startTime
                initView()
            }
        }.setLayoutRes(
            R.layout.pickerview_mindor_time,
            CustomListener { v ->
                println("click id " + v.id)
                val tv_title = v.findViewById<TextView>(R.id.tvTitle)
                tv_title.text = getString(R.string.open_time)
                val btnCancel = v.findViewById<Button>(R.id.btnCancel)
                btnCancel.setOnClickListener {
                    pvTimeStart?.dismissImmediately()
                }
                val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
                btnSubmit.setOnClickListener {
                    pvTimeStart?.returnData() //可以回调
                    pvTimeStart?.dismissImmediately()
                }
            }).setType(booleanArrayOf(false, false, false, true, true, false))
            .setCancelText(getString(R.string.label_cancel))
            .setSubmitText(getString(R.string.confirm)).setSubCalSize(24)
            .setContentTextSize(32)
            .setTitleSize(24).setTitleText(getString(R.string.open_time))
            .setOutSideCancelable(false)
            .isCyclic(false).setTitleColor(Color.parseColor("#333333"))
            .setSubmitColor(Color.parseColor("#FF3B30"))
            .setCancelColor(Color.parseColor("#777777"))
            .setTitleBgColor(Color.parseColor("#ffffff"))
            .setTextColorCenter(Color.parseColor("#0091FF")) //设置选中项文字颜色
            .setBgColor(Color.WHITE)
            .setDate(selectedDate)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(0).setLabel(
                "",
                "月",
                "日",
                "时", "分", "秒"
            )
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false) //是否显示为对话框样式
            .build()

        if (pvTimeStart != null) {
            pvTimeStart!!.show()
        }

    }

    /**
     * Draws both rows from brand alone: an empty or "--:--" time shows "--:--" with the off image,
     * and any other string is shown as is with the on image. It never touches isSelected, so
     * toggle state and image can differ.
     */
    private fun initView() {
        if (!TextUtils.isEmpty(brand.startTime)) {
            if (!TextUtils.equals(brand.startTime, "--:--")) {
                tv_time1_on.text = brand.startTime
                iv_time1_on.setImageResource(R.mipmap.btn_on)
            } else {
                tv_time1_on.text = "--:--"
                iv_time1_on.setImageResource(R.mipmap.btn_off)
            }
        } else {
            tv_time1_on.text = "--:--"
            iv_time1_on.setImageResource(R.mipmap.btn_off)
        }
        if (!TextUtils.isEmpty(brand.endTime)) {
            if (!TextUtils.equals(brand.endTime, "--:--")) {
                iv_time1_off.setImageResource(R.mipmap.btn_on)
                tv_time1_off.text = brand.endTime
            } else {
                iv_time1_off.setImageResource(R.mipmap.btn_off)
                tv_time1_off.text = "--:--"
            }
        } else {
            iv_time1_off.setImageResource(R.mipmap.btn_off)
            tv_time1_off.text = "--:--"
        }
    }

    /**
     * Sends a DELETE with the timer's id and type "timing"; only a successful response reaches
     * addTimeHandler as message 878, and a failed request leaves the screen as it is.
     */
    private fun modifyTimeDelete() {
        OkGo.delete<String>(urlDelete)
            .params("id", timeId)
            .params("type", "timing")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val msg = Message()
                    msg.what = 878
                    // The body is passed on unparsed; the handler does the Gson parsing.
                    msg.obj = response?.body()
                    addTimeHandler.sendMessage(msg)
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                }
            })


    }

    //新建或编辑定时
    private fun modifyTime1() {
        // A toggle that is on requires a real time: empty or "--:--" stops the save with a toast.
        // A toggle that is off imposes no requirement.
        if (iv_time1_on.isSelected) {
            if (TextUtils.isEmpty(brand.startTime)) {
                ToastUtils.showShort(getString(R.string.chose_start_time))
                return
            } else if (TextUtils.equals(brand.startTime, "--:--")) {
                ToastUtils.showShort(getString(R.string.chose_start_time))
                return
            }
        }
        if (iv_time1_off.isSelected) {
            if (TextUtils.isEmpty(brand.endTime)) {
                ToastUtils.showShort(getString(R.string.chose_end_time))
                return
            } else if (TextUtils.equals(brand.endTime, "--:--")) {
                ToastUtils.showShort(getString(R.string.chose_end_time))
                return
            }
        }

        // Empty times become "--:--", so the JSON never carries an empty time and the checks below
        // see a single form of unset value.
        if (TextUtils.isEmpty(brand.startTime)) {
            brand.startTime = "--:--"
        }
        if (TextUtils.isEmpty(brand.endTime)) {
            brand.endTime = "--:--"
        }
        // openIf and closeIf come from the times alone, 2 when unset and 1 when set, overwriting
        // what the toggles stored. Example: startTime "07:00" and endTime "--:--" give openIf 1
        // and closeIf 2.
        if (TextUtils.isEmpty(brand.startTime) || TextUtils.equals(brand.startTime, "--:--")) {
            brand.openIf = 2
        } else {
            brand.openIf = 1
        }
        if (TextUtils.isEmpty(brand.endTime) || TextUtils.equals(brand.endTime, "--:--")) {
            brand.closeIf = 2
        } else {
            brand.closeIf = 1
        }
        // The overlap check runs only for a non-null sleepBean with state 1; when
        // MyUtils.isEffectiveDate returns true a tip dialog is shown and nothing is sent. It
        // compares the picker fields, which are still empty if no time was picked.
        if (sleepBean != null) {
            if (sleepBean?.state == 1) {
                val timeBegin = startTime
                val timeEnd = endTime
                val timeBeginSleep = sleepBean?.startTime
                val timeEndSleep = sleepBean?.endTime
                val overlaps: Boolean = MyUtils.isEffectiveDate(timeBegin,timeEnd,timeBeginSleep,timeEndSleep,"HH:mm")
                if (overlaps) {
                    TipDialog.newInstance().setTitle("温馨提示")
                        .setContent("定时与安睡模式的时间段重叠，请重新设置").setOk("确定")
                        .setListen { }
                        .show(
                            supportFragmentManager, ""
                        )
                    return
                }
            }
        }
        // The loading dialog is dismissed in the 877 branch of addTimeHandler, or in onError
        // when the request fails.
        loadingWithDialog()
        // The whole brand object, including week, id and the derived openIf and closeIf, is
        // serialized by Gson into one "data" form parameter.
        OkGo.post<String>(url).params("data", Gson().toJson(brand))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess: ${response?.body()}")
                    val msg = Message()
                    msg.what = 877
                    msg.obj = response?.body()
                    addTimeHandler.sendMessage(msg)
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoadingDialog()
                }
            })

    }

    /**
     * Unregisters before super.onDestroy so EventBus stops delivering to this instance as it is
     * destroyed.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Sticky GateWayDevice events are delivered at register time as well as later; the body
     * ignores them.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
    }
}
