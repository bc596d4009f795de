/*
 * Lets the user build a timer for an IR remote and post it to a server as JSON. The timer has an
 * on action and an off action, each with an enable flag and an HH:mm time, plus a set of repeat
 * weekdays. Every edit goes into the single IrOldTimeEntity held in brand: the time pickers, the
 * weekday dialog and the toggle rows each change it and then call initView, which redraws the rows
 * from brand alone. The device whose id becomes rcId arrives through a sticky EventBus event, so
 * registration in onCreate has to happen before brand is built. Tapping the title bar's right text
 * runs modifyTime1, which validates brand, uploads it and finishes the activity on any successful
 * HTTP response.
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
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.PlugVideModel
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.IrDevice
import com.welvetro.mindor.entity.IrOldTimeEntity
import com.welvetro.mindor.entity.ModeIcon
import com.welvetro.mindor.share.SelectWeekTimeDialog
import com.braderio.base.components.LoadingAniDialog
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList
import java.util.Calendar

class IrAddTime1DetailActivity : TitleBarActivity() {

    /**
     * Kept in a field so the custom layout's buttons, wired inside the builder, can reach the
     * built picker to return data or dismiss it.
     */
    private var pvTimeEnd: TimePickerView? = null
    private var pvTimeStart: TimePickerView? = null
    private lateinit var viewModel: PlugVideModel
    private var swtBut = 0
    private lateinit var brand: IrOldTimeEntity
    private lateinit var device: IrDevice
    /**
     * Weekday selection as a string of day digits 1–7. The initial "0" matches no day, so no
     * weekday starts checked.
     */
    var dateInt = "0"
    /**
     * Last accepted picker values, kept apart from brand so each picker can refuse a time equal to
     * the other one. Both stay empty until a time is picked, so the first pick is never refused.
     */
    private var startTime = ""
    private var endTime = ""
    /**
     * Seven weekday entries shared with SelectWeekTimeDialog; their check marks follow brand.week.
     */
    private val dateList: MutableList<ModeIcon> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_add_time1_detail)
        // Registering first lets EventBus hand the sticky IrDevice synchronously to device(),
        // which fills the lateinit field read below. If no IrDevice was posted, reading device.id
        // throws.
        EventBus.getDefault().register(this)
        swtBut = intent.getIntExtra("swtBut", 0)
        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)
        title = "定时设置"
        titleBar.rightTextView.text = getString(R.string.complete)
        // Defaults: an active timer with both actions disabled, placeholder times, and the week
        // taken from dateInt.
        brand = IrOldTimeEntity()
        brand.rcId = device.id
        brand.timingType = "brand"
        brand.state = 1
        // openIf / closeIf: 1 = enabled, 2 = disabled
        brand.openIf = 2
        brand.closeIf = 2
        brand.startTime = "--:--"
        brand.endTime = "--:--"
        brand.week = dateInt
        brand.userId = UserZone.getUserId(this)
        titleBar.rightTextView.setOnClickListener { modifyTime1() }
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

        // Each day's digit is looked up in the week string, so week "135" checks Monday, Wednesday
        // and Friday. This works because every day number is a single digit.
        if (brand.week.isNotEmpty()) {
            for (i in dateList.indices) {
                dateList[i].isCheck = brand.week.contains(dateList[i].day.toString())
            }
        }
        Log.e("TAG", dateList.toString())

        findViewById<RelativeLayout>(R.id.rlOpenTime).setOnClickListener { choseStartTime() }
        findViewById<RelativeLayout>(R.id.rlCloseTime).setOnClickListener { choseEndTime() }
        findViewById<RelativeLayout>(R.id.rl_time1_repeat).setOnClickListener {
            val dialog = SelectWeekTimeDialog.newInstance()
            dialog.setSourceData(dateList)
            // The dialog reports its display text, the selected-day digit string and its list. The
            // list's check marks are reset from the new digits, and the repeat row text is set
            // directly rather than through initView.
            dialog.setListen { dateString, dateInt, dates ->
                brand.week = dateInt
                for (i in dates.indices) {
                    dates[i].isCheck = brand.week.contains(dates[i].day.toString())
                }
                Log.e("TAG", dates.toString())
                findViewById<TextView>(R.id.tv_time1_repeat).text = dateString
                brand.week = dateInt
                this.dateInt = dateInt
            }
            dialog.show(supportFragmentManager, "")
        }
        // Toggles flip between 1 and 2, and any other value becomes 1; initView then swaps the
        // switch icon.
        findViewById<RelativeLayout>(R.id.rlOpen).setOnClickListener {
            if (brand.openIf != 1) {
                brand.openIf = 1
            } else {
                brand.openIf = 2
            }
            initView()
        }
        findViewById<RelativeLayout>(R.id.rlClose).setOnClickListener {
            if (brand.closeIf != 1) {
                brand.closeIf = 1
            } else {
                brand.closeIf = 2
            }
            initView()
        }
    }

    private fun choseEndTime() {
        val selectedDate: Calendar = Calendar.getInstance()
        val startDate: Calendar = Calendar.getInstance()
        val endDate: Calendar = Calendar.getInstance()
        startDate.set(1899, 0, 1)
        endDate.set(2099, 11, 31)
        // Runs only on submit, through returnData. A time equal to the chosen start is refused
        // with a toast, which leaves the old end time in place; otherwise the time is stored and
        // the off action is switched on.
        pvTimeEnd = TimePickerBuilder(this) { date, v ->
            if (DateUtil.covert(date.time, "HH:mm") == startTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
                return@TimePickerBuilder
            }
            endTime = DateUtil.covert(date.time, "HH:mm")
            findViewById<TextView>(R.id.tv_time1_off).text = endTime
            brand.endTime = endTime
            brand.closeIf = 1
            initView()
        }.setLayoutRes(R.layout.pickerview_mindor_time,
                CustomListener { v ->
                    println("click id ${v.id}")
                    // The custom layout replaces the library's header, so its own title, cancel
                    // and submit views are wired here.
                    val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
                    tvTitle.text = getString(R.string.close_time)
                    val tvCancel = v.findViewById<Button>(R.id.btnCancel)
                    // Cancel dismisses without calling returnData, so the selection callback never
                    // runs.
                    tvCancel.setOnClickListener {
                        pvTimeEnd?.dismissImmediately()
                    }
                    val tvSubmit = v.findViewById<Button>(R.id.btnSubmit)
                    // returnData has to come before dismissal so that the callback above receives
                    // the chosen date.
                    tvSubmit.setOnClickListener {
                        pvTimeEnd?.returnData()
                        pvTimeEnd?.dismissImmediately()
                    }
                })
                .setType(booleanArrayOf(false, false, false, true, true, false))
                .setCancelText(getString(R.string.label_cancel))
                .setSubmitText(getString(R.string.confirm)).setSubCalSize(24)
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
        val selectedDate: Calendar = Calendar.getInstance()
        val startDate: Calendar = Calendar.getInstance()
        val endDate: Calendar = Calendar.getInstance()
        startDate.set(1899, 0, 1)
        endDate.set(2099, 11, 31)

        // Mirror of the end picker: it refuses a start equal to endTime, and otherwise stores the
        // time and enables the on action.
        pvTimeStart = TimePickerBuilder(this) { date, v ->
            if (DateUtil.covert(date.time, "HH:mm") == endTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
                return@TimePickerBuilder
            }

            startTime = DateUtil.covert(date.time, "HH:mm")
            findViewById<TextView>(R.id.tv_time1_on).text = startTime

            brand.openIf = 1
            brand.startTime = startTime
            initView()
        }.setLayoutRes(R.layout.pickerview_mindor_time,
                CustomListener { v ->
                    println("click id ${v.id}")
                    val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
                    tvTitle.text = getString(R.string.open_time)
                    val tvCancel = v.findViewById<Button>(R.id.btnCancel)
                    tvCancel.setOnClickListener {
                        pvTimeStart?.dismissImmediately()
                    }
                    val tvSubmit = v.findViewById<Button>(R.id.btnSubmit)
                    tvSubmit.setOnClickListener {
                        pvTimeStart?.returnData()
                        pvTimeStart?.dismissImmediately()
                    }
                })
                .setType(booleanArrayOf(false, false, false, true, true, false))
                .setCancelText(getString(R.string.label_cancel))
                .setSubmitText(getString(R.string.confirm)).setSubCalSize(24)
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
     * Redraws from brand only. The text rows always show the stored times, openIf and closeIf
     * choose the on or off icon, and the delete button is always hidden here.
     */
    private fun initView() {
        findViewById<Button>(R.id.btnDelete).visibility = View.GONE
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

        // The repeat text is produced by the view model from the week digit string.
        findViewById<TextView>(R.id.tv_time1_repeat).text = viewModel.getTimeRepeat1(brand.week)
    }

    /**
     * Checks run in order, and the first failure stops the save with a toast. An enabled action
     * whose time is empty or still "--:--" is rejected, and so is a timer with both actions
     * disabled (2 and 2).
     */
    private fun modifyTime1() {

        // A disabled action with an empty time gets the placeholder, so the JSON carries "--:--"
        // rather than an empty string.
        if (brand.openIf != 1) if (TextUtils.isEmpty(brand.startTime)) {
            brand.startTime = "--:--"
        }

        if (brand.closeIf != 1) if (TextUtils.isEmpty(brand.endTime)) {
            brand.endTime = "--:--"
        }

        if ((TextUtils.isEmpty(brand.startTime) || TextUtils.equals("--:--", brand.startTime)) && brand.openIf == 1) {
            ToastUtils.showShort(getString(R.string.chose_start_time))
            return
        }

        if ((TextUtils.isEmpty(brand.endTime) || TextUtils.equals("--:--", brand.endTime)) && brand.closeIf == 1) {
            ToastUtils.showShort(getString(R.string.chose_end_time))
            return
        }
        if ((brand.openIf == 2 && brand.closeIf == 2)) {
            ToastUtils.showShort(getString(R.string.open_less_one_task))
            return
        }
        // state is forced back to 1 before the whole entity, including rcId and userId, is
        // serialised as the request body.
        brand.state = 1
        val gson = Gson()
        val jsonStr: String = gson.toJson(brand)
        LoadingAniDialog()
        OkGo.post<String>("https://prod.vendor.example/api/irc/remote/operationManualRemoteControlTiming").upJson(jsonStr).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>) {
                // A non-200 code only shows the server message, and a body that fails to parse is
                // ignored. In either case the dialog is closed and the activity finishes.
                try {
                    val gson = Gson()
                    val wrapper = gson.fromJson(response.body(), BaseWrapper::class.java)
                    if (wrapper.code != 200) {
                        ToastUtils.showShort(wrapper.message)
                    }
                } catch (e: Exception) {
                }
                dismissAniDialog()
                finish()
            }

            // On a transport error the activity stays open with brand unchanged, so the user can
            // tap complete again.
            override fun onError(response: Response<String>) {
                super.onError(response)
                dismissLoadingDialog()
            }
        })
    }

    /**
     * Sticky subscriber on the default posting thread: it receives the most recent IrDevice even
     * if that event was posted before this activity registered.
     */
    @Subscribe(sticky = true)
    fun device(device: IrDevice) {
        this.device = device
    }

    override fun onDestroy() {
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
