/*
 * Shows a full-screen hour-and-minute picker with a custom layout and returns the chosen time and
 * weekdays to the caller as a "timing" ModeCond. onCreate fills a seven-day list and then builds
 * and shows the picker. Inside the picker, the layout callback wires up the confirm button, the
 * back button and the weekday row. The time-select listener packages the result and finishes the
 * activity. The weekday string is a local captured by both lambdas, so it reaches the result only
 * if the weekday dialog reports back before confirm is pressed.
 */
package com.welvetro.mindor.business.mode

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.contrarywind.view.WheelView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.ModeCond
import com.welvetro.mindor.entity.ModeIcon
import com.welvetro.mindor.share.SelectWeekTimeDialog
import com.utils.StringTool
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import com.braderio.utils.DateUtil
import java.util.ArrayList
import java.util.Calendar

class ModeTimeCheckActivity : BaseActivity() {

    /**
     * Built in initTimePicker after setContentView, so it is null until then; the confirm button
     * and the dismiss hookup reach it through safe calls.
     */
    private var pvTime: TimePickerView? = null
    /**
     * Holds the seven weekday choices that are handed to SelectWeekTimeDialog; its entries'
     * isCheck flags are rewritten each time the dialog reports a selection.
     */
    private val dateList: MutableList<ModeIcon> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_mode_time)

        // Each entry uses the localized day name for both text fields, starts unchecked and
        // carries a day number from 1 for Monday to 7 for Sunday. Those numbers are what the
        // dialog's selection string is matched against.
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.monday), Utils.getApp().getString(R.string.monday), false, 1))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.tuesday), Utils.getApp().getString(R.string.tuesday), false, 2))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.wednesday), Utils.getApp().getString(R.string.wednesday), false, 3))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.thursday), Utils.getApp().getString(R.string.thursday), false, 4))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.friday), Utils.getApp().getString(R.string.friday), false, 5))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.saturday), Utils.getApp().getString(R.string.saturday), false, 6))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.sunday), Utils.getApp().getString(R.string.sunday), false, 7))

        // The activity has no content of its own beyond this picker, which is shown at once.
        initTimePicker()
    }

    private fun initTimePicker() {
        val selectedDate = Calendar.getInstance()

        // These start as "0" and empty and are captured by the lambdas below, so a confirm without
        // any weekday selection sends an empty week.
        var startTime = "0"
        var weekStr = ""
        //时间选择器
        pvTime = TimePickerBuilder(this,
                OnTimeSelectListener { date, v ->
                    val time = DateUtil.covert(date.time, "HH:mm")
                    // A pick of exactly 00:00 is refused with a toast, and the picker stays open
                    // without setting a result.
                    if (TextUtils.equals(time, "00:00")) {
                        ToastUtils.showShort("请选择时间")
                        return@OnTimeSelectListener
                    } else {
                        startTime = time
                    }

                    val modeCond = ModeCond()
                    modeCond.type = "timing"
                    modeCond.week = weekStr
                    modeCond.startTime = startTime

                    val intent = Intent()
                    intent.putExtra("cond", modeCond)
                    // The result must be set before finish so that the caller receives RESULT_OK
                    // together with the "cond" extra.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    Log.e("TAG", "时间选择器:$time")
                })
                .setLayoutRes(R.layout.pickerview_mindor_time_mode_task_detail) { v ->
                    //自定义布局中的控件初始化及事件处理
                    val tvSubmit = v.findViewById<TextView>(R.id.tvConfirm)
                    val tvTask = v.findViewById<TextView>(R.id.tvTask)
                    val llTask = v.findViewById<LinearLayout>(R.id.llTask)
                    val titleBar = v.findViewById<CommonTitleBar>(R.id.titleBar)
                    titleBar.centerTextView.text = "定时设置"
                    titleBar.leftImageButton.setOnClickListener { finish() }
                    // returnData reads the current wheel values and passes them to the
                    // OnTimeSelectListener above.
                    tvSubmit.setOnClickListener { pvTime?.returnData() }
                    llTask.setOnClickListener {
                        val dialog = SelectWeekTimeDialog.newInstance()
                        dialog.setSourceData(dateList)
                        dialog.setListen { _, s, list ->
                            for (i in 0 until list.size) {
                                // A day is marked checked when the dialog's string contains its
                                // number; for example, if s contains "3", Wednesday (day 3) is
                                // checked.
                                list[i].isCheck = s.contains(list[i].day.toString())
                            }
                            Log.e("TAG", list.toString())
                            // The raw string is kept for the result, while StringTool turns it
                            // into readable text for the row.
                            weekStr = s
                            tvTask.text = StringTool.getWeekStr(s)
                        }
                        dialog.show(this.supportFragmentManager, "")
                    }
                }
                .setType(booleanArrayOf(false, false, false, true, true, false))
                .setLabel("", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .setTitleColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#FF3B30"))
                .setCancelColor(Color.parseColor("#777777"))
                .setTitleBgColor(Color.parseColor("#00000000"))
                .setTextColorCenter(Color.parseColor("#0091FF"))
                .setBgColor(Color.parseColor("#00000000"))
                .setSubCalSize(16)
                .setContentTextSize(20)
                .setLabelTextSize(2)
                .setTitleSize(20)
                .setSubmitText("确定")
                .setCancelText("取消")
                .setDate(selectedDate)
                .setDividerColor(Color.parseColor("#C8C8C8"))
                .setDividerType(WheelView.DividerType.FILL)
                .isCyclic(false)
                .setLineSpacingMultiplier(2.5f)
                .setTextXOffset(0, 0, 0, 0, 0, 0)
                .setOutSideCancelable(false)
                .setDecorView(null)
                .build()
        pvTime?.show()
        // The activity finishes whenever the picker is dismissed, whether through the back button
        // or after a confirmed pick.
        pvTime?.setOnDismissListener {
            finish()
        }
    }

}
