/*
 * Edits one existing timer for a plug: a Time1Entity and a Device arrive as sticky EventBus
 * events, and the user changes the on time, off time, repeat days and on/off switches before
 * saving or deleting. The screen's state lives in brand. The click handlers in setListen, the two
 * time pickers and the repeat dialog all write into brand and then redraw through initView. The
 * complete button runs modifyTime1, which checks brand, serializes all of it with Gson and posts
 * it. The delete button sends brand.timingId to the delete endpoint and closes the screen when
 * that succeeds.
 */
package com.welvetro.mindor.business.plug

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
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.ModeIcon
import com.welvetro.mindor.entity.Time1Entity
import com.welvetro.mindor.share.SelectWeekTimeDialog
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Calendar

/**
 * 修改定时
 * */
class PlugUpdateTime1DetailActivity : TitleBarActivity() {
    /**
     * Used only by initView, which asks it for the display text of brand.repeatTime.
     */
    private lateinit var viewModel: PlugVideModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_add_time1_detail)
        // Registering must happen before initView and setListen, because EventBus hands over
        // sticky events during register, and that delivery is the only place brand is set. If no
        // Time1Entity was posted as sticky, the later reads of the lateinit brand throw.
        EventBus.getDefault().register(this)
        // Defaults to 0 when the caller gives no extra; the value is copied into brand.swtBut just
        // before saving.
        swtBut = intent.getIntExtra("swtBut", 0)
        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)
        setTitle("定时设置")
        // The title bar's right text acts as the save button.
        titleBar.rightTextView.text = getString(R.string.complete)
        titleBar.rightTextView.setOnClickListener {
            modifyTime1()
        }
        // initView runs before setListen, so the switches and texts show the received timer before
        // any handler is attached.
        initView()
        setListen()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The timer being edited, set by the sticky subscriber getDevice; every edit on this screen
     * changes this object in place, and modifyTime1 sends it whole.
     */
    lateinit var brand: Time1Entity
    /**
     * Each picker is rebuilt on every open; the field only lets the custom layout's buttons reach
     * the picker that is currently shown.
     */
    private var pvTimeStart: TimePickerView? = null
    private var pvTimeEnd: TimePickerView? = null

    /**
     * Mirrors the last repeat string chosen in the dialog; brand.repeatTime gets the same value.
     */
    var dateInt = "0"
    /**
     * Only set by a confirmed picker choice, not loaded from brand, so the same-time check
     * compares against a time picked on this screen; while nothing has been picked it is empty and
     * never matches.
     */
    private var startTime = ""
    private var endTime = ""

    /**
     * Seven day entries with day numbers 1 to 7 in order Monday to Sunday, built in setListen and
     * handed to the repeat dialog; calling setListen a second time would append seven more.
     */
    private val dateList = mutableListOf<ModeIcon>()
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

        // Marks a day as checked when the repeat string contains its day number as text; a
        // repeatTime holding the characters 1, 3 and 5 checks Monday, Wednesday and Friday, and an
        // empty one leaves all seven unchecked.
        if (brand.repeatTime.isNotEmpty()) {
            dateList?.forEachIndexed { index, modeIcon ->
                dateList[index].isCheck = brand.repeatTime.contains(dateList[index].day.toString())
            }
        }
        Log.e("TAG", "" + dateList)

        //开始时间
        findViewById<RelativeLayout>(R.id.rlOpenTime).setOnClickListener {

            choseStartTime()

        }
        //关闭时间
        findViewById<RelativeLayout>(R.id.rlCloseTime).setOnClickListener {
            choseEndTime()
        }

        // The dialog gets the live dateList, so the checks it shows reflect the current selection
        // each time it opens.
        findViewById<RelativeLayout>(R.id.rl_time1_repeat).setOnClickListener {
            val fragment = SelectWeekTimeDialog.newInstance()
            fragment.setSourceData(dateList)
            // The callback gives a display string, the repeat string and the day list. The display
            // string goes straight to the label, and the repeat string is stored in both brand and
            // the activity field.
            fragment.setListen { dateString, dateInt, dates ->
                brand.repeatTime = dateInt
                // Recomputes each day's check from the new repeat string with the same contains
                // rule used at startup.
                dates?.forEachIndexed { index, modeIcon ->
                    dates[index].isCheck = brand.repeatTime.contains(dates[index].day.toString())
                }
                Log.e("TAG", "" + dates)
                findViewById<TextView>(R.id.tv_time1_repeat).text = dateString
                brand.repeatTime = dateInt
                this@PlugUpdateTime1DetailActivity.dateInt = dateInt
            }
            fragment.show(supportFragmentManager, "")
        }
        // Toggles the on switch: "1" becomes "2" and any other value becomes "1"; initView then
        // swaps the icon.
        findViewById<RelativeLayout>(R.id.rlOpen).setOnClickListener {
            if (brand.openIf == "1") {
                brand.openIf = "2"
            } else {
                brand.openIf = "1"
            }
            initView()
        }
        // Same toggle for the off switch, kept in the field as spelled, colseIf.
        findViewById<RelativeLayout>(R.id.rlClose).setOnClickListener {
            if (brand.colseIf == "1") {
                brand.colseIf = "2"
            } else {
                brand.colseIf = "1"
            }
            initView()
        }
        //删除定时
        findViewById<Button>(R.id.btnDelete).setOnClickListener {
            // On success the screen closes without reading the response body; on failure a toast
            // appears and the screen stays open.
            loadingWithDialog("正在删除...")
            OkGo.delete<String>("https://prod.vendor.example/api/time/deleteTiming")
                .params("timingId", brand.timingId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        dismissLoadingDialog()
                        finish()
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        ToastUtils.showShort("删除失败")
                        dismissLoadingDialog()
                    }
                })
        }
    }

    /**
     * 选择关闭时间
     */


    private fun choseEndTime() {
        // Only selectedDate reaches the builder, so the wheels open at the current time.
        val selectedDate: Calendar = Calendar.getInstance() //当前日期
        val startDate: Calendar = Calendar.getInstance() //起始日期
        val endDate: Calendar = Calendar.getInstance() //终止日期
        startDate.set(1899, 0, 1)
        endDate.set(2099, 11, 31)
        // The type array turns on only the hour and minute wheels. A confirmed time equal to
        // startTime is refused with a toast. Any other time is formatted with DateUtil.TIME,
        // shown, stored as brand.endTime, and it switches the off action on by setting colseIf to
        // "1".
        pvTimeEnd = TimePickerBuilder(
            this,
            OnTimeSelectListener { date, v ->//选中事件回调
                if (DateUtil.covert(date.time, DateUtil.TIME) == startTime) {
                    ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
                    return@OnTimeSelectListener
                }
                endTime = DateUtil.covert(date.time, DateUtil.TIME)
                findViewById<TextView>(R.id.tv_time1_off).text = endTime
                brand.endTime = endTime
                brand.colseIf = "1"
                initView()
            })
            .setLayoutRes(R.layout.pickerview_mindor_time) { v ->
                println("click id ${v.id}")
                // The custom layout replaces the picker's own title bar, so this text is the title
                // that is shown.
                val tvTitle: TextView = v.findViewById(R.id.tvTitle)
                tvTitle.text = getString(R.string.close_time)
                val btnCancel: Button = v.findViewById(R.id.btnCancel)
                btnCancel.setOnClickListener { pvTimeEnd?.dismissImmediately() }
                val btnSubmit: Button = v.findViewById(R.id.btnSubmit)
                // returnData passes the wheel values to the OnTimeSelectListener above, which
                // stores the time; the picker is then dismissed, and this happens even when the
                // listener refused the time.
                btnSubmit.setOnClickListener {
                    pvTimeEnd?.returnData()
                    pvTimeEnd?.dismissImmediately()

                }
            }
            .setType(booleanArrayOf(false, false, false, true, true, false))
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
            .setLineSpacingMultiplier(1.5F)
            .setDividerColor(Color.TRANSPARENT)
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false)
            .build()
        pvTimeEnd?.show()
    }

    /**
     * 选择开始时间
     */
    private fun choseStartTime() {
        val selectedDate: Calendar = Calendar.getInstance() //当前日期
        val startDate: Calendar = Calendar.getInstance() //起始日期
        val endDate: Calendar = Calendar.getInstance() //终止日期
        startDate.set(1899, 0, 1)
        endDate.set(2099, 11, 31)
        // Mirror of choseEndTime: a confirmed time equal to endTime is refused, and any other time
        // becomes brand.beginTime and sets openIf to "1".
        pvTimeStart = TimePickerBuilder(
            this,
            OnTimeSelectListener { date, v ->//选中事件回调
                if (DateUtil.covert(date.time, DateUtil.TIME) == endTime) {
                    ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
                    return@OnTimeSelectListener
                }
                startTime = DateUtil.covert(date.time, DateUtil.TIME)
                findViewById<TextView>(R.id.tv_time1_on).text = startTime
                // Picking a time turns the on action back on even if its switch was off.
                brand.openIf = "1"
                brand.beginTime = startTime
                initView()
            })
            .setLayoutRes(R.layout.pickerview_mindor_time) { v ->
                println("click id ${v.id}")
                val tvTitle: TextView = v.findViewById(R.id.tvTitle)
                tvTitle.text = getString(R.string.open_time)
                val btnCancel: Button = v.findViewById(R.id.btnCancel)
                btnCancel.setOnClickListener { pvTimeStart?.dismissImmediately() }
                val btnSubmit: Button = v.findViewById(R.id.btnSubmit)
                btnSubmit.setOnClickListener {
                    pvTimeStart?.returnData()
                    pvTimeStart?.dismissImmediately()

                }
            }
            .setType(booleanArrayOf(false, false, false, true, true, false))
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
            .setLineSpacingMultiplier(1.5F)
            .setDividerColor(Color.TRANSPARENT)
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false)
            .build()
        pvTimeStart?.show()
    }

    private fun initView() {
        val btnDelete = findViewById<Button>(R.id.btnDelete)
        btnDelete.visibility = View.VISIBLE
        // The time text is the same in both branches; only the switch icon depends on whether
        // openIf is exactly "1".
        if (TextUtils.equals(brand.openIf, "1")) {
            findViewById<TextView>(R.id.tv_time1_on).text = brand.beginTime
            findViewById<ImageView>(R.id.iv_time1_on).setImageResource(R.mipmap.btn_on)
        } else {
            findViewById<TextView>(R.id.tv_time1_on).text = brand.beginTime
            findViewById<ImageView>(R.id.iv_time1_on).setImageResource(R.mipmap.btn_off)
        }

        // For the off side colseIf plays the same role.
        if (TextUtils.equals(brand.colseIf, "1")) {
            findViewById<ImageView>(R.id.iv_time1_off).setImageResource(R.mipmap.btn_on)
            findViewById<TextView>(R.id.tv_time1_off).text = brand.endTime
        } else {
            findViewById<ImageView>(R.id.iv_time1_off).setImageResource(R.mipmap.btn_off)
            findViewById<TextView>(R.id.tv_time1_off).text = brand.endTime
        }
        findViewById<TextView>(R.id.tv_time1_repeat).text =
            viewModel.getTimeRepeat1(brand.repeatTime)
    }

    /**
     * 保存修改后的定时
     */
    private fun modifyTime1() {

        // A disabled side with no time gets the "--:--" placeholder, so the later checks and the
        // saved JSON treat it as unset instead of empty.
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

        // Each unbraced if wraps only the nested check: a missing or placeholder time blocks
        // saving only while that side's flag is "1". With openIf "2" and beginTime "", the
        // placeholder is set and the save goes on.
        if (TextUtils.isEmpty(brand.beginTime) || TextUtils.equals("--:--", brand.beginTime))
            if (brand.openIf == "1") {
                ToastUtils.showShort(getString(R.string.chose_start_time))
                return
            }
        if (TextUtils.isEmpty(brand.endTime) || TextUtils.equals("--:--", brand.endTime))
            if (brand.colseIf == "1") {
                ToastUtils.showShort(getString(R.string.chose_end_time))
                return
            }
        // At least one side must stay enabled; with both flags at "2" nothing is saved.
        if (brand.openIf == "2" && brand.colseIf == "2") {
            ToastUtils.showShort(getString(R.string.open_less_one_task))
            return
        }
        // state and swtBut are overwritten on every save, whatever they held when brand arrived.
        brand.state = "1"
        brand.swtBut = swtBut
        val gson = Gson()
        // Every field of brand goes into the request body, including timingId and the placeholders
        // set above.
        val string = gson.toJson(brand)
        LogUtils.d("请求 $string")
        OkGo.post<String>("https://prod.vendor.example/api/time/operateTiming")
            .upJson(string)
            .execute(object : StringCallback() {
                // The body is read as a BaseWrapper, and its message is shown as a toast when code
                // is not 200. A missing or unparseable body is swallowed by the catch. Either way
                // the screen closes, so a server-side refusal still leaves the editor.
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val fromJson = Gson().fromJson(
                            response?.body(),
                            BaseWrapper::class.java
                        )
                        if (fromJson.code != 200) {
                            ToastUtils.showShort(fromJson.message)
                        }
                    } catch (e: Exception) {
                    }
                    finish()
                }

                // A transport error only dismisses the loading dialog and keeps the screen open
                // with the edits intact.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Filled from the intent in onCreate; 0 until then.
     */
    private var swtBut = 0

    private var device: Device? = null

    /**
     * Keeps the last sticky Device posted before or after register.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    /**
     * Sticky delivery during register in onCreate gives this method the timer before the first
     * read of brand; a later post replaces the object, but the screen is not redrawn.
     */
    @Subscribe(sticky = true)
    fun getDevice(brand: Time1Entity) {
        Log.e("TAG", "wrs_data: " + brand.openIf + "," + brand.colseIf)
        this.brand = brand
    }
}
