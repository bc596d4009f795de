/*
 * Edits one existing IR remote timing entry: its on time, off time, whether each is enabled, and
 * the weekdays it repeats on, then saves it by posting the whole entity or deletes it by id. The
 * entry arrives as a sticky EventBus event during registration in onCreate, so every later step
 * can read brand. setListen builds the weekday list and wires the click handlers. Pickers, toggles
 * and the repeat dialog all write into brand and then call initView to redraw from it. modifyTime1
 * validates brand before sending it, and both network calls close the screen on success.
 */
package com.welvetro.mindor.business.irold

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
import com.welvetro.mindor.entity.IrOldTimeEntity
import com.welvetro.mindor.entity.ModeIcon
import com.welvetro.mindor.share.SelectWeekTimeDialog
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class IrUpdateTime1DetailActivity : TitleBarActivity() {
    /**
     * Holds the digit string last returned by the repeat dialog; it mirrors brand.week after a
     * dialog selection and is not read elsewhere in this class.
     */
    internal var dateInt = "0"
    /**
     * The single model every handler reads and writes; it is assigned by getDevice, so any access
     * before the sticky event is delivered throws an UninitializedPropertyAccessException.
     */
    internal lateinit var brand: IrOldTimeEntity

    /**
     * Times chosen in this screen's pickers as "HH:mm", kept to reject an end time equal to the
     * start time; they begin empty, so before either picker is used the comparison never matches.
     */
    private var startTime = ""
    private var endTime = ""

    /**
     * Kept as fields so the custom layout's buttons, created inside the builder, can reach the
     * built picker to return data and dismiss it.
     */
    private var pvTimeStart: TimePickerView? = null
    private var pvTimeEnd: TimePickerView? = null

    /**
     * Seven day entries whose last constructor argument is the day number 1 to 7, used both to
     * preselect and to feed the repeat dialog.
     */
    private val dateList = mutableListOf<ModeIcon>()

    private val createAndUpdateOldRcTiming = "https://prod.appserver.example/api/irc/time/createAndUpdateOldRcTiming"
    private val deleteOldTimeById = "https://prod.appserver.example/api/irc/time/deleteOldTimeById"

    /**
     * Used only to turn brand.week into the repeat label shown in initView.
     */
    private lateinit var viewModel: PlugVideModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_add_time1_detail)
        // Registering here delivers the sticky IrOldTimeEntity synchronously, which sets brand; it
        // must come before initView and setListen, which both read brand.
        EventBus.getDefault().register(this)

        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)

        setTitle("定时设置")
        titleBar.rightTextView.text = getString(R.string.complete)
        // "Complete" saves the entry through modifyTime1 rather than on each edit.
        titleBar.rightTextView.setOnClickListener { modifyTime1() }

        initView()
        setListen()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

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

        // A day is checked when its number appears in the week string; for example, with week
        // "135" Monday, Wednesday and Friday are checked and the rest stay false. An empty week
        // leaves all seven unchecked.
        if (brand.week.isNotEmpty()) {
            for (index in dateList.indices) {
                dateList[index].isCheck = brand.week.contains(dateList[index].day.toString())
            }
        }
        Log.e("TAG", dateList.toString())
        findViewById<RelativeLayout>(R.id.rlOpenTime).setOnClickListener { choseStartTime() }
        findViewById<RelativeLayout>(R.id.rlCloseTime).setOnClickListener { choseEndTime() }
        // Opens the weekday dialog over the same dateList objects, so checks made earlier in this
        // screen are shown again on reopening.
        findViewById<RelativeLayout>(R.id.rl_time1_repeat).setOnClickListener {
            val dateDialog = SelectWeekTimeDialog.newInstance()
            dateDialog.setSourceData(dateList)
            // The dialog returns display text, the day-number string and the day list; the list's
            // checks are rebuilt from the new week string, so they always match what will be
            // saved.
            dateDialog.setListen { dataString, dataInt, dates ->
                brand.week = dataInt
                for (index in dates.indices) {
                    dates[index].isCheck = brand.week.contains(dates[index].day.toString())
                }

                Log.e("TAG", dates.toString())
                findViewById<TextView>(R.id.tv_time1_repeat).text = dataString
                brand.week = dataInt
                dateInt = dataInt
            }
            dateDialog.show(supportFragmentManager, "")
        }

        // openIf and closeIf toggle between 1 (enabled, shown with the on icon) and 2 (disabled);
        // initView redraws the icons afterwards.
        findViewById<RelativeLayout>(R.id.rlOpen).setOnClickListener {
            brand.openIf = if (brand.openIf == 1) 2 else 1
            initView()
        }
        findViewById<RelativeLayout>(R.id.rlClose).setOnClickListener {
            brand.closeIf = if (brand.closeIf == 1) 2 else 1
            initView()
        }

        // Deletes the entry by brand.id; on success the screen closes, on error a toast is shown
        // and the user stays on the screen with the loading dialog dismissed.
        findViewById<Button>(R.id.btnDelete).setOnClickListener {
            loadingWithDialog("正在删除...")

            // 删除定时
            OkGo.delete<String>("https://prod.appserver.example/api/irc/remote/deleteManualRemoteControlTiming")
                .params("id", brand.id)
                .params("id", brand.id)
                .execute(object : StringCallback() {
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        ToastUtils.showShort("删除失败")
                        dismissLoadingDialog()
                    }

                    override fun onSuccess(response: Response<String>?) {
                        dismissLoadingDialog()
                        finish()
                    }
                })
        }
    }

    private fun choseEndTime() {
        val selectedDate = Calendar.getInstance()

        val startDate = Calendar.getInstance()

        val endDate = Calendar.getInstance()
        startDate.set(1899, 0, 1)
        endDate.set(2099, 11, 31)
        // The picker's select callback formats the chosen time as "HH:mm". When it equals the
        // chosen start time it only warns; otherwise it stores the value in endTime and
        // brand.endTime and enables the close side. For example, start "08:00" and end "08:00" is
        // rejected, while "22:30" is stored with closeIf set to 1.
        pvTimeEnd = TimePickerBuilder(this@IrUpdateTime1DetailActivity
        ) { date, v ->
            if (DateUtil.covert(date.time, "HH:mm") == startTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
            } else {
                endTime = DateUtil.covert(date.time, "HH:mm")
                findViewById<TextView>(R.id.tv_time1_off).text = endTime
                brand.endTime = endTime
                brand.closeIf = 1
                initView()
            }
        }
            .setLayoutRes(R.layout.pickerview_mindor_time) { v ->
                println("click id ${v.id}")

                // The custom layout replaces the library's title and buttons, so the title text
                // and both button actions are set here by hand.
                val tvCloseTime = v.findViewById<TextView>(R.id.pickerview_title)
                tvCloseTime.text = getString(R.string.close_time)
                val tvCancel = v.findViewById<Button>(R.id.btnCancel)
                tvCancel.setOnClickListener { pvTimeEnd?.dismissImmediately() }
                val tvSubmit = v.findViewById<Button>(R.id.btnSubmit)
                // returnData runs the select callback above before the picker is dismissed, so the
                // validation happens even though the picker then closes.
                tvSubmit.setOnClickListener {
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
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(Color.TRANSPARENT)
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false)
            .build()
        pvTimeEnd?.show()
    }

    private fun choseStartTime() {
        val selectedDate = Calendar.getInstance()

        val startDate = Calendar.getInstance()

        val endDate = Calendar.getInstance()
        startDate.set(1899, 0, 1)
        endDate.set(2099, 11, 31)
        // Mirrors choseEndTime for the on side: it rejects a time equal to endTime, and otherwise
        // stores the time and enables the open side.
        pvTimeStart = TimePickerBuilder(this@IrUpdateTime1DetailActivity
        ) { date, v ->//选中事件回调
            if (DateUtil.covert(date.time, "HH:mm") == endTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
            } else {
                startTime = DateUtil.covert(date.time, "HH:mm")
                findViewById<TextView>(R.id.tv_time1_on).text = startTime
                brand.openIf = 1
                brand.startTime = startTime
                initView()
            }
        }
            .setLayoutRes(R.layout.pickerview_mindor_time) { v ->
                println("click id ${v.id}")

                val tvOpenTime = v.findViewById<TextView>(R.id.pickerview_title)
                tvOpenTime.text = getString(R.string.open_time)
                val tvCancel = v.findViewById<Button>(R.id.btnCancel)
                tvCancel.setOnClickListener { pvTimeStart?.dismissImmediately() }
                val tvSubmit = v.findViewById<Button>(R.id.btnSubmit)
                tvSubmit.setOnClickListener {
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
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(Color.TRANSPARENT)
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false)
            .build()

        pvTimeStart?.show()
    }

    /**
     * Redraws purely from brand: both branches set the same time text and differ only in the
     * switch icon, so a disabled side still shows its last time.
     */
    private fun initView() {
        findViewById<Button>(R.id.btnDelete).visibility = View.VISIBLE
        if (brand.openIf != 1) {
            findViewById<TextView>(R.id.tv_time1_on).text = brand.startTime
            findViewById<ImageView>(R.id.iv_time1_on).setImageResource(R.mipmap.btn_off)
        } else {
            findViewById<TextView>(R.id.tv_time1_on).text = brand.startTime
            findViewById<ImageView>(R.id.iv_time1_on).setImageResource(R.mipmap.btn_on)
        }

        if (brand.closeIf != 1) {
            findViewById<ImageView>(R.id.iv_time1_off).setImageResource(R.mipmap.btn_off)
            findViewById<TextView>(R.id.tv_time1_off).text = brand.endTime
        } else {
            findViewById<ImageView>(R.id.iv_time1_off).setImageResource(R.mipmap.btn_on)
            findViewById<TextView>(R.id.tv_time1_off).text = brand.endTime
        }

        findViewById<TextView>(R.id.tv_time1_repeat).text = viewModel.getTimeRepeat1(brand.week)
    }

    /**
     * Validates brand before saving. A disabled side with an empty time gets the placeholder
     * "--:--". An enabled side still holding an empty time or "--:--" is rejected with a toast. At
     * least one side must be enabled.
     */
    private fun modifyTime1() {
        if (brand.openIf != 1) {
            if (TextUtils.isEmpty(brand.startTime)) brand.startTime = "--:--"
        }

        if (brand.closeIf != 1) {
            if (TextUtils.isEmpty(brand.endTime)) brand.endTime = "--:--"

        }

        // 起始时间和结束时间是否开启且不能为空
        if ((TextUtils.isEmpty(brand.startTime) || TextUtils.equals("--:--", brand.startTime)) && brand.openIf == 1) {
            ToastUtils.showShort(getString(R.string.chose_start_time))
            return
        }
        if ((TextUtils.isEmpty(brand.endTime) || TextUtils.equals("--:--", brand.endTime)) && brand.closeIf == 1) {
            ToastUtils.showShort(getString(R.string.chose_end_time))
            return
        }
        // Both flags equal to 2 means neither the on nor the off action is enabled, so there is
        // nothing to schedule and the save stops.
        if (brand.openIf == 2 && brand.closeIf == 2) {
            ToastUtils.showShort(getString(R.string.open_less_one_task))
            return
        }
        brand.state = 1

        val gson = Gson()
        // The entire entity, including id, week, both times and both flags, is serialized as the
        // request body.
        val json = gson.toJson(brand)

        LogUtils.d("请求 $json")
        loadingAniDialog()
        OkGo.post<String>("https://prod.appserver.example/api/irc/remote/operationManualRemoteControlTiming")
            .upJson(json)
            .execute(object : StringCallback() {
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissAniDialog()
                }

                // The screen closes after any HTTP success. A body whose code is not 200 only
                // shows its message first, and a body that cannot be parsed shows nothing.
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val baseWrapper = Gson().fromJson(response?.body(), BaseWrapper::class.java)
                        if (baseWrapper.code != 200) ToastUtils.showShort(baseWrapper.message)
                    } catch (e: Exception) {
                    }
                    dismissAniDialog()
                    finish()
                }
            })
    }

    /**
     * Sticky delivery means an event posted before this activity existed still reaches it on
     * register; the entry it carries becomes the shared brand model.
     */
    @Subscribe(sticky = true)
    fun getDevice(brand: IrOldTimeEntity) {
        this.brand = brand
    }
}
