/*
 * Screen for creating a gateway device timing: the user picks an on time, an off time and repeat
 * weekdays, and tapping complete sends them to the server. Every choice collects in the brand
 * entity, which onCreate seeds from the device delivered by a sticky EventBus event and from the
 * unicast intent extra. The pickers, toggles and weekday dialog write into brand, and initView
 * redraws the two time rows from it after each change. modifyTime1 validates and normalizes brand,
 * then posts it as JSON. The reply goes through addtimeHandler, which closes the screen on code
 * 200 and otherwise shows an error dialog.
 */
package com.welvetro.mindor.business.gateway

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateTime1Entity
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.ModeIcon
import com.welvetro.mindor.share.DeleteShareBean
import com.welvetro.mindor.share.IOSTimeErrorDialog
import com.welvetro.mindor.share.SelectWeekTimeDialog
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Calendar

class GateAddTime1DetailActivity : TitleBarActivity() {
    private lateinit var device: GateWayDevice
    /**
     * Repeat days as a string of weekday digits, for example "135" for the days numbered 1, 3 and
     * 5 in dateList; the initial "0" matches no day.
     */
    internal var dateInt: String = "0"
    private var unicast: String? = null
    /**
     * Last time picked by the start picker, in HH:mm form; the end picker compares against this
     * field, not brand.startTime, to reject an identical end time.
     */
    private var startTime: String = ""
    private var endTime: String = ""
    /**
     * Request body built up by the screen and serialized whole in modifyTime1; "--:--" marks an
     * unset time throughout.
     */
    internal lateinit var brand: GateTime1Entity
    /**
     * Seven weekday entries whose check flags mirror dateInt; passed to the repeat dialog as its
     * source.
     */
    private val dateList: MutableList<ModeIcon> = mutableListOf()

    /**时间选择器 */
    private var pvTimeStart: TimePickerView? = null
    /**
     * Rebuilt on every tap of the close-time row; the layout callback reads this field to dismiss
     * the picker and return its data.
     */
    private var pvTimeEnd: TimePickerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_add_time1_detail)
        // Registering here lets the sticky GateWayDevice event reach device() before brand reads
        // device.gateway below; without an earlier sticky post the lateinit field would still be
        // unset there.
        EventBus.getDefault().register(this)
        unicast = intent.getStringExtra("unicast")
        if (TextUtils.isEmpty(unicast)) {
            this.finish()
        }
        setTitle("定时设置")
        titleBar.rightTextView.text = getString(R.string.complete)
        // Defaults: both times unset, status 1, autoClear 0, no repeat days, and both open and
        // close flags "0".
        brand = GateTime1Entity()
        brand.gateway = device.gateway
        brand.pid = device.pid
        brand.unicast = unicast
        brand.startTime = "--:--"
        brand.endTime = "--:--"
        brand.status = 1
        brand.autoClear = 0
        brand.week = "0"
        brand.openIf = "0"//0关闭1打开
        brand.closeIf = "0"//0关闭1打开
        // The title bar's right text acts as the submit button.
        titleBar.rightTextView.setOnClickListener {
            modifyTime1()
        }
        // initView runs before setListen, so both rows start out showing "--:--" with the off
        // image.
        initView()
        setListen()
    }

    /**
     * 设置监听
     */
    private fun setListen() {
        // Day numbers 1 to 7 follow the list order Monday through Sunday, and dateInt digits are
        // matched against them.
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.monday), Utils.getApp().getString(R.string.monday), false, 1))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.tuesday), Utils.getApp().getString(R.string.tuesday), false, 2))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.wednesday), Utils.getApp().getString(R.string.wednesday), false, 3))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.thursday), Utils.getApp().getString(R.string.thursday), false, 4))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.friday), Utils.getApp().getString(R.string.friday), false, 5))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.saturday), Utils.getApp().getString(R.string.saturday), false, 6))
        dateList.add(ModeIcon(Utils.getApp().getString(R.string.sunday), Utils.getApp().getString(R.string.sunday), false, 7))
        // Marks each day whose digit appears in dateInt by substring search; with the default "0"
        // no day is checked.
        if (dateInt.isNotEmpty()) {
            for (i in dateList.indices) {
                dateList[i].isCheck = dateInt.contains(dateList[i].day.toString())
            }
        }
        Log.e("TAG", dateList.toString())
        findViewById<RelativeLayout>(R.id.rlOpenTime).setOnClickListener { choseStartTime() }//打开时间
        findViewById<RelativeLayout>(R.id.rlCloseTime).setOnClickListener { choseEndTime() }//结束时间
        findViewById<RelativeLayout>(R.id.rl_time1_repeat).setOnClickListener {//重复
            val dialog: SelectWeekTimeDialog = SelectWeekTimeDialog.newInstance()
            dialog.setSourceData(dateList)
            // The lambda's dateInt and dateList parameters shadow the fields, so the field is
            // written through the qualified this, and the loop below updates the list the dialog
            // hands back.
            dialog.setListen { dateString, dateInt, dateList ->
                findViewById<TextView>(R.id.tv_time1_repeat).text = dateString
                // brand.week gets the same digit string the dialog returns, for example "67" for
                // the last two days.
                brand.week = dateInt
                this@GateAddTime1DetailActivity.dateInt = dateInt
                for (i in dateList.indices) {
                    dateList[i].isCheck = dateInt.contains(dateList[i].day.toString())
                }
                Log.e("TAG", dateList.toString())
            }
            dialog.show(supportFragmentManager, "")
        }

        findViewById<RelativeLayout>(R.id.rlOpen).setOnClickListener {//打开
            // The selected state is updated first (a row with a chosen time always turns off) and
            // then read back, so isSelected below is the new state.
            findViewById<ImageView>(R.id.iv_time1_on).isSelected = !findViewById<ImageView>(R.id.iv_time1_on).isSelected && TextUtils.equals(brand.startTime, "--:--")
            val isSelected = findViewById<ImageView>(R.id.iv_time1_on).isSelected
            // Worked through: with the image unselected and startTime "--:--" it becomes selected
            // and openIf becomes "0"; if it was selected, or a real time was set, it becomes
            // unselected, the time resets to "--:--" and openIf becomes "1".
            if (!isSelected) {
                brand.startTime = "--:--"
                brand.openIf = "1"   //0关闭1打开
            } else {
                brand.openIf = "0"   //0关闭1打开
            }
            initView()
        }
        // Same toggle rule as the open row, applied to the end time, iv_time1_off and closeIf.
        findViewById<RelativeLayout>(R.id.rlClose).setOnClickListener {//关闭
            findViewById<ImageView>(R.id.iv_time1_off).isSelected = !findViewById<ImageView>(R.id.iv_time1_off).isSelected && TextUtils.equals(brand.endTime, "--:--")
            val isSelected = findViewById<ImageView>(R.id.iv_time1_off).isSelected
            if (!isSelected) {
                brand.endTime = "--:--"
                brand.closeIf = "1"   //0关闭1打开
            } else {
                brand.closeIf = "0"   //0关闭1打开
            }
            initView()
        }
    }

    /**
     * 选择结束时间
     */
    private fun choseEndTime() {
//        时间选择器
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        startDate[1899, 0] = 1
        endDate[2099, 11] = 31
        // The selection callback rejects a time equal to the picked start: with start "08:00",
        // choosing "08:00" shows a toast and leaves brand.endTime unchanged.
        pvTimeEnd = TimePickerBuilder(this@GateAddTime1DetailActivity) { date, v ->//选中事件回调
            if (DateUtil.covert(date.time, "HH:mm") == this.startTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
            } else {
                endTime = DateUtil.covert(date.time, "HH:mm")
                findViewById<TextView>(R.id.tv_time1_off).setText(endTime)
                brand.endTime = endTime
                initView()
            }
        }
                .setLayoutRes(R.layout.pickerview_mindor_time) { v ->
                    println("click id ${v.id}")
                    // The custom layout supplies its own title view, so its text is set here to
                    // the close-time label.
                    v.findViewById<TextView>(R.id.tvTitle).setText(getString(R.string.close_time))
                    val btnCancel = v.findViewById<Button>(R.id.btnCancel)
                    btnCancel.setOnClickListener { pvTimeEnd?.dismissImmediately() }
                    //选择完时间后点击完成
                    val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
                    btnSubmit.setOnClickListener {
                        // returnData fires the selection callback above with the wheel's current
                        // time, and only then is the picker dismissed.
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
                .setTitleColor(Color.parseColor("#333333"))//标题文字颜色
                .setSubmitColor(Color.parseColor("#FF3B30"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#777777"))//取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色 Night mode
                .setTextColorCenter(Color.parseColor("#0091FF"))//滚轮文字颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色 Night mode
                .setDate(selectedDate)
                .setLineSpacingMultiplier(1.5f)
                .setDividerColor(Color.TRANSPARENT)//取消间隔线
                .setLabel("", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)//是否显示为对话框样式
                .build()
        pvTimeEnd?.show()
    }


    /**
     * 选择开始时间
     */
    private fun choseStartTime() {
//        时间选择器
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        startDate[1899, 0] = 1
        endDate[2099, 11] = 31
        // Mirror of choseEndTime for the open time: rejects a value equal to the endTime field,
        // otherwise stores it in startTime and brand.startTime and redraws.
        pvTimeStart = TimePickerBuilder(this@GateAddTime1DetailActivity) { date, v ->//选中事件回调
            if (DateUtil.covert(date.time, "HH:mm") == this.endTime) {
                ToastUtils.showShort(getString(R.string.start_time_same_as_end_time))
            } else {
                startTime = DateUtil.covert(date.time, "HH:mm")
                findViewById<TextView>(R.id.tv_time1_on).setText(startTime)
                brand.startTime = startTime
                initView()
            }
        }
                .setLayoutRes(R.layout.pickerview_mindor_time) { v ->
                    println("click id ${v.id}")
                    v.findViewById<TextView>(R.id.tvTitle).setText(getString(R.string.open_time))
                    val btnCancel = v.findViewById<Button>(R.id.btnCancel)
                    btnCancel.setOnClickListener { pvTimeStart?.dismissImmediately() }
                    //选择完时间后点击完成
                    val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
                    btnSubmit.setOnClickListener {
                        // Same submit order as the end picker: deliver the picked time, then
                        // dismiss.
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
                .setTitleColor(Color.parseColor("#333333"))//标题文字颜色
                .setSubmitColor(Color.parseColor("#FF3B30"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#777777"))//取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色 Night mode
                .setTextColorCenter(Color.parseColor("#0091FF"))//滚轮文字颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色 Night mode
                .setDate(selectedDate)
                .setLineSpacingMultiplier(1.5f)
                .setDividerColor(Color.TRANSPARENT)//取消间隔线
                .setLabel("", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)//是否显示为对话框样式
                .build()
        pvTimeStart?.show()
    }

    /**
     * Redraws both rows from brand alone: a real time shows its text with btn_on, while an empty
     * or "--:--" value shows "--:--" with btn_off. It changes image resources only, not the
     * isSelected flags that the toggles and modifyTime1 read.
     */
    private fun initView() {
        if (!TextUtils.isEmpty(brand.startTime)) {
            if (!TextUtils.equals(brand.startTime, "--:--")) {
                findViewById<TextView>(R.id.tv_time1_on).text = brand.startTime
                findViewById<ImageView>(R.id.iv_time1_on).setImageResource(R.mipmap.btn_on)
            } else {
                findViewById<TextView>(R.id.tv_time1_on).text = "--:--"
                findViewById<ImageView>(R.id.iv_time1_on).setImageResource(R.mipmap.btn_off)

            }
        } else {
            findViewById<TextView>(R.id.tv_time1_on).text = "--:--"
            findViewById<ImageView>(R.id.iv_time1_on).setImageResource(R.mipmap.btn_off)
        }

        if (!TextUtils.isEmpty(brand.endTime)) {
            if (!TextUtils.equals(brand.endTime, "--:--")) {
                findViewById<TextView>(R.id.tv_time1_off).text = brand.endTime
                findViewById<ImageView>(R.id.iv_time1_off).setImageResource(R.mipmap.btn_on)
            } else {
                findViewById<TextView>(R.id.tv_time1_off).text = "--:--"
                findViewById<ImageView>(R.id.iv_time1_off).setImageResource(R.mipmap.btn_off)
            }
        } else {
            findViewById<ImageView>(R.id.iv_time1_off).setImageResource(R.mipmap.btn_off)
            findViewById<TextView>(R.id.tv_time1_off).text = "--:--"
        }
    }

    /**
     * 添加接口
     */
    private fun modifyTime1() {
        // The on image's selected flag decides whether a start time is required; if the flag is
        // set and the time is empty or "--:--", a toast is shown and no request is sent.
        val isSelectedA = findViewById<ImageView>(R.id.iv_time1_on).isSelected
        if (isSelectedA) {
            if (TextUtils.isEmpty(brand.startTime)) {
                ToastUtils.showShort(getString(R.string.chose_start_time))
                return
            } else {
                if (brand.startTime == "--:--") {
                    ToastUtils.showShort(getString(R.string.chose_start_time))
                    return
                }
            }
        }
        // Same check for the end time, driven by the off image.
        val isSelectedB = findViewById<ImageView>(R.id.iv_time1_off).isSelected
        if (isSelectedB) {
            if (TextUtils.isEmpty(brand.endTime)) {
                ToastUtils.showShort(getString(R.string.chose_end_time))
                return
            } else {
                if (brand.endTime == "--:--") {
                    ToastUtils.showShort(getString(R.string.chose_end_time))
                    return
                }
            }
        }
        //判断开始打开时间
        if (TextUtils.isEmpty(brand.startTime)) {
            brand.startTime = "--:--"
        }
        //判断关闭时间
        if (TextUtils.isEmpty(brand.endTime)) {
            brand.endTime = "--:--"
        }

        // The flags are recomputed from the times and override whatever the toggles set: startTime
        // "08:30" gives openIf "1", and "--:--" gives "0".
        if (!TextUtils.isEmpty(brand.startTime) && !TextUtils.equals(brand.startTime, "--:--")) {
            brand.openIf = "1"
        } else {
            brand.openIf = "0"
        }
        if (!TextUtils.isEmpty(brand.endTime) && !TextUtils.equals(brand.endTime, "--:--")) {
            brand.closeIf = "1"
        } else {
            brand.closeIf = "0"
        }

        // The loading dialog is dismissed in the 803 handler branch below or in onError.
        loadingWithDialog()
        // Form-encoded POST whose single "data" parameter holds brand as JSON.
        val post = OkGo.post<String>("https://prod.vendor.example/api/app/time/createGatewayDeviceTiming")
        val gson = Gson()
        // The whole brand object is sent as JSON in the "data" form field. onSuccess and onError
        // are handled.
        post.params("data", gson.toJson(brand)).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                Log.e("TAG", "onSuccess: " + response?.body())
                // The body is handed to addtimeHandler as message 803, the only what value its
                // callback acts on.
                val m = Message()
                m.what = 803
                m.obj = response?.body()
                addtimeHandler.sendMessage(m)
            }

            // A transport or HTTP failure dismisses the loading dialog and shows the same error
            // dialog as a non-200 reply.
            override fun onError(response: Response<String>?) {
                super.onError(response)
                dismissLoadingDialog()
                val dialog = IOSTimeErrorDialog()
                dialog.show(supportFragmentManager, "iosTimeErrorDialog")
            }
        })
    }

    /**
     * Sticky subscription: a GateWayDevice posted before this screen opened is delivered during
     * the register call in onCreate.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.device = device
    }

    override fun onDestroy() {
        // Balances the register in onCreate so the destroyed activity no longer receives events.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Uses the constructor without an explicit looper and is built during construction, so it is
     * bound to the thread that creates the activity.
     */
    private val addtimeHandler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            803 -> {
                val gson = Gson()
                // Parses the body as DeleteShareBean and reads only its code: 200 dismisses the
                // loading dialog and finishes the screen, while any other code keeps the screen
                // open behind an error dialog.
                val result = gson.fromJson(msg.obj as String, DeleteShareBean::class.java)
                if (result.code == 200) {
                    dismissLoadingDialog()
                    this.finish()
                } else {
                    dismissLoadingDialog()
                    val dialog = IOSTimeErrorDialog()
                    dialog.show(supportFragmentManager, "iosTimeErrorDialog")
                }
            }
        }
        // Returning false marks the message as not consumed, so Handler.handleMessage still runs
        // after this callback.
        return@Callback false
    })


}
