/*
 * Shows and drives one infrared remote-controlled device: a grid of keys, a power toggle, a
 * scheduled-timing entry and a one-shot countdown ("delay"). getIrDetail loads the device entity,
 * its key list, any countdown and any timing; initView then paints them and derives the power
 * state. Each key press or toggle posts a control request through sendKey, and a code-200 reply
 * triggers getIrDetail again so the screen follows the server. The countdown is created, updated
 * or deleted through the time picker, and startTimer ticks the remaining time once a second on the
 * UI thread until it reaches zero. All of these share the mutable fields below, and mEntityBean
 * must be loaded before any request can be sent.
 */
package com.welvetro.mindor.business.irnew

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.example.rcui.ClodAirBean
import com.example.rcui.CountDownBean
import com.example.rcui.DeleteRcBean
import com.example.rcui.RcControlBean
import com.example.rcui.RcCountDownBean
import com.example.rcui.RcSetBean
import com.example.rcui.TimeFourActivity
import com.example.rcui.TimeThreeActivity
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.common.IR_NEW_DETAIL
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.IrNewDetailWrapper
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter
import com.braderio.base.components.BaseFragment
import com.braderio.utils.DateUtil
import kotlinx.android.synthetic.main.fragment_ir_new_common.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

/**
 * The fields are written from network callbacks and timer ticks, which always hop back to the main
 * thread, so they are read and written on one thread.
 */
class IrNewCommonFragment : BaseFragment() {
    /**
     * Taken from the fragment arguments and sent as the detail request's id; stays 0 when no
     * argument was supplied.
     */
    private var infraredBinId: Int = 0
    private lateinit var irNewCardKeyAdapter: IrNewCardKeyAdapter
    /**
     * Null until the first successful detail response; sendKey, the timing entry and the delay
     * picker all return early while it is null.
     */
    private var mEntityBean: ClodAirBean.DataBean.ModesBean.EntityBean? = null
    /**
     * The current countdown, or null when none exists; it decides whether tvDelay ticks and
     * whether the picker's cancel button deletes the countdown.
     */
    private var mDelaysBean: ClodAirBean.DataBean.ModesBean.DelaysBean? = null
    /**
     * Chooses between editing an existing timing and creating a new one when llTime is tapped.
     */
    private var mTimingsBean: ClodAirBean.DataBean.ModesBean.TimingsBean? = null
    private var timer: Timer? = null
    /**
     * Remaining countdown in milliseconds, recomputed by startTimer and reduced by 1000 on each
     * tick.
     */
    private var timeMillis: Long = 0
    /**
     * Set to the most recently built picker so the custom layout's buttons can reach it after
     * build() returns.
     */
    private var pvTime: TimePickerView? = null
    /**
     * Timing hint text shown in tvTime; reset to empty whenever timings are absent or the detail
     * request fails.
     */
    private var hint = ""

    companion object {
        /**
         * Stores the id under the same "infraredBinId" key that onViewCreated reads back.
         */
        fun newInstance(infraredBinId: Int): IrNewCommonFragment {
            val bundle = Bundle()
            bundle.putInt("infraredBinId", infraredBinId)
            val irNewCommonFragment = IrNewCommonFragment()
            irNewCommonFragment.arguments = bundle
            return irNewCommonFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ir_new_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            infraredBinId = bundle.getInt("infraredBinId", 0)
        }

        // The adapter shares the rvKeyboardList instance, so getIrDetail must clear and refill
        // that list in place rather than replace it, or the grid would stop reflecting new data.
        irNewCardKeyAdapter = IrNewCardKeyAdapter(rvKeyboardList)
        rvKey.layoutManager = GridLayoutManager(context, 3)
        rvKey.adapter = irNewCardKeyAdapter
        rvKey.setHasFixedSize(true)
        rvKey.isNestedScrollingEnabled = false
        irNewCardKeyAdapter.bindViewListener(R.id.btnKey, object : BaseAdapter.OnViewClickListener {
            override fun onViewClick(view: View?, position: Int) {
                // Grid keys are ignored while the power toggle is unselected.
                if (!ivOpen.isSelected) {
                    ToastUtils.showShort("请先开启电源")
                    return
                }
                try {
                    // position indexes rvKeyboardList, which excludes the power keys; an
                    // out-of-range position throws and is swallowed by the catch.
                    val bean = rvKeyboardList[position]
                    sendKey(bean)
                } catch (ex: Exception) {
                }
            }
        })

        ivOpen.setOnClickListener {
            //开关
            ivOpen.isSelected = !ivOpen.isSelected
            var bean: ClodAirBean.DataBean.ModesBean.ListBean? = null
            // Scans the full list, including the power keys; if several keys match, the last one
            // wins, and if none matches sendKey receives null and sends nothing.
            for (listBean in keyboardList) {
                if (ivOpen.isSelected && TextUtils.equals(listBean.keyName, "开")) {
                    //开
                    bean = listBean
                }
                if (!ivOpen.isSelected && TextUtils.equals(listBean.keyName, "关")) {
                    //关
                    bean = listBean
                }
            }
            sendKey(bean)
        }

        llTime.setOnClickListener {
            if (mEntityBean == null) return@setOnClickListener
            // An existing timing opens the edit screen with its fields and id; otherwise the
            // create screen opens with timeId 0 and edit mode off.
            if (mTimingsBean != null) {
                val intent = Intent(context, TimeFourActivity::class.java)
                intent.putExtra("brandId", mEntityBean!!.brandId)
                intent.putExtra("modeId", mEntityBean!!.modeId)
                intent.putExtra("productId", mEntityBean!!.productId)
                intent.putExtra("equipmentId", mEntityBean!!.equipmentId)
                intent.putExtra("remoteControlId", mEntityBean!!.infraredBinId)
                intent.putExtra("timeId", mTimingsBean!!.id)
                intent.putExtra("isEditTimeView", true)
                intent.putExtra("startTime", mTimingsBean!!.startTime)
                intent.putExtra("endTime", mTimingsBean!!.endTime)
                intent.putExtra("openIf", mTimingsBean!!.openIf)
                intent.putExtra("closeIf", mTimingsBean!!.closeIf)
                intent.putExtra("week", mTimingsBean!!.week)
                intent.putExtra("id", mTimingsBean!!.id)
                startActivity(intent)
            } else {
                val intent = Intent(context, TimeThreeActivity::class.java)
                intent.putExtra("brandId", mEntityBean!!.brandId)
                intent.putExtra("modeId", mEntityBean!!.modeId)
                intent.putExtra("productId", mEntityBean!!.productId)
                intent.putExtra("equipmentId", mEntityBean!!.equipmentId)
                intent.putExtra("remoteControlId", mEntityBean!!.infraredBinId)
                intent.putExtra("timeId", 0)
                intent.putExtra("isEditTimeView", false)
                startActivity(intent)
            }
        }

        llDelay.setOnClickListener {
            initTimePicker()
        }
    }

    /**
     * Builds the control body from the loaded entity plus the pressed key's name and index, then
     * posts it; the reply does not change local state directly.
     */
    private fun sendKey(listBean: ClodAirBean.DataBean.ModesBean.ListBean?) {
        val entityBean = mEntityBean ?: return
        listBean ?: return
        val keyIndex = listBean.keyIndex
        val keyName = listBean.keyName
        val modeHead = entityBean.modeHead
        val modeId = entityBean.modeId
        val deviceId = entityBean.deviceId
        val bean = RcControlBean()
        bean.rcId = entityBean.infraredBinId
        // deviceId is held as a string on the entity but sent as an integer.
        bean.deviceId = Integer.parseInt(deviceId)
        bean.modeId = modeId
        bean.modeHead = modeHead
        bean.keyName = keyName
        bean.keyIndex = keyIndex
        val json = Gson().toJson(bean)
        OkGo.post<String>(urlControl).upJson(json).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String?>?) {
                Log.e("TAG", "onSuccess:${response?.body().toString()}")
                try {
                    val body = response?.body().toString()
                    val beans = Gson().fromJson<RcSetBean>(body, RcSetBean::class.java)
                    // Only a code-200 reply refreshes the detail; a parse failure or any other
                    // code leaves the screen as it was.
                    if (beans.code == 200) {
                        getIrDetail()
                    }
                } catch (ex: Exception) {
                }
            }

            override fun onError(response: Response<String?>?) {
                super.onError(response)
                Log.e("TAG", "onError:${response}")
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume also picks up timings saved in the timing activities started
        // from llTime.
        getIrDetail()
    }

    private fun initTimePicker() {
        val selectedDate: Calendar = Calendar.getInstance()
        // Defaults the wheels to 00:00 when no countdown exists.
        selectedDate.set(Calendar.MINUTE, 0)
        selectedDate.set(Calendar.HOUR_OF_DAY, 0)
        try {
            if (mDelaysBean != null) {
                // An existing countdown presets the wheels from its "HH:mm" text, e.g. "01:30"
                // gives hour 1 and minute 30; a value that fails to parse keeps whatever fields
                // were already set.
                val s = mDelaysBean!!.executeTime //"01:00"
                val split = s.split(":")
                selectedDate.set(Calendar.MINUTE, split[1].toInt())
                selectedDate.set(Calendar.HOUR_OF_DAY, split[0].toInt())
            }
        } catch (ex: Exception) {

        }
        //时间选择器
        val pvTime = TimePickerBuilder(
            context
        ) { date, v ->
            //选中事件回调
            val btnTime: CharSequence = DateUtil.covert(date.time, "HH:mm")
            // A 00:00 selection is dropped, so a zero-length countdown is never sent.
            if (TextUtils.equals(btnTime, "00:00")) {
                return@TimePickerBuilder
            }

            Log.e("TAG", "时间选择器:$btnTime")
            if (mEntityBean == null) return@TimePickerBuilder
            // Sends the chosen length as "HH:mm", creating a countdown or updating the existing
            // one.
            getUrlDelay(
                mEntityBean!!.infraredBinId, mEntityBean!!.brandId, mEntityBean!!.modeId,
                mEntityBean!!.productId, mEntityBean!!.equipmentId, btnTime.toString()
            )
        }
            .setLayoutRes(R.layout.pickerview_mindor_time) { v ->
                val btnCancel: Button = v.findViewById(R.id.btnCancel)
                val btnSubmit: Button = v.findViewById(R.id.btnSubmit)
                val tvTime: TextView = v.findViewById(R.id.tvTime)
                // The title tells which way the countdown will switch: if the device is on it
                // counts down to off, matching the switchStatus chosen in getUrlDelay.
                if (ivOpen.isSelected) {
                    tvTime.text = "倒计时关"
                } else {
                    tvTime.text = "倒计时开"
                }

                if (mDelaysBean != null) {
                    // This label doubles as the mode flag that the cancel handler checks below.
                    btnCancel.text = "关闭倒计时"
                }
                //取消
                btnCancel.setOnClickListener {
                    // With an existing countdown, cancel deletes it on the server; otherwise it
                    // only closes the picker.
                    if (TextUtils.equals("关闭倒计时", btnCancel.text.toString())) {
                        //关闭 倒计时
                        getUrlDelete(mDelaysBean!!.id)
                    }
                    // This refers to the field, which is assigned before show(), so it is set by
                    // the time a button can be tapped.
                    this.pvTime!!.dismiss()
                }
                //确定
                btnSubmit.setOnClickListener {
                    // returnData runs the selection callback above with the wheels' current time.
                    this.pvTime!!.returnData()
                    this.pvTime!!.dismiss()
                }
            }
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .setTitleColor(Color.parseColor("#333333"))      //标题文字颜色
            .setSubmitColor(Color.parseColor("#FF3B30"))     //确定按钮文字颜色
            .setCancelColor(Color.parseColor("#777777"))     //取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#ffffff"))    //标题背景颜色
            .setTextColorCenter(Color.parseColor("#0091FF")) //滚轮文字颜色
            .setSubCalSize(24)                               //两端取消与确定按钮文字大小
            .setContentTextSize(32)                          //滚轮文字大小
            .setTitleSize(24)                                //标题文字大小
            .setSubmitText("确定")                            //确定按钮文字
            .setCancelText("取消")                            //取消按钮文字
            .setDate(selectedDate)
            .isCyclic(false)                                 //是否循环滚动
            .setLineSpacingMultiplier(1.5f)                  //设置间距
            .setTextXOffset(0, 0, 0, 0, 0, 0)    // 设置X轴偏移量
            .setDecorView(null)
            .build()
        // Must be assigned before show() so the layout's button handlers find the picker.
        this.pvTime = pvTime
        pvTime.show()
    }

    private fun getUrlDelete(delayId: Int) {
        // Deletes by id with type "delay"; on code 200 the countdown is cleared and startTimer,
        // seeing null, stops ticking and hides tvDelay.
        OkGo.delete<String>(urlDelayDelete)
            .params("id", delayId)
            .params("type", "delay")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String?>?) {
                    try {
                        val body = response?.body().toString()
                        val bean = Gson().fromJson(body, DeleteRcBean::class.java)
                        if (bean.code == 200) {
                            mDelaysBean = null
                            startTimer()
                        }
                    } catch (ex: Exception) {
                    }
                }

                override fun onError(response: Response<String?>?) {
                    super.onError(response)
                    Log.e("TAG", "onError:${response}")
                }
            })
    }

    private fun getUrlDelay(
        infraredBinId: Int,
        brandId: String,
        modeId: String,
        productId: String,
        equipmentId: String,
        timeDelayString: String
    ) {
        val countDownBean = CountDownBean()
        // Including the existing id makes the server update that countdown instead of creating a
        // second one.
        if (mDelaysBean != null) {
            countDownBean.id = mDelaysBean!!.id
        }
        countDownBean.brandId = brandId
        countDownBean.modeId = modeId
        countDownBean.productId = productId
        countDownBean.equipmentId = equipmentId
        countDownBean.executeTime = timeDelayString
        countDownBean.remoteControlId = infraredBinId
        // The target state is the opposite of the current one: 1 when the device is now off, 0
        // when it is on.
        countDownBean.switchStatus = if (!ivOpen.isSelected) 1 else 0

        val json = Gson().toJson(countDownBean)
        OkGo.post<String>(urlDelay).upJson(json).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String?>?) {
                Log.e("TAG", "onSuccess:${response?.body().toString()}")
                try {
                    val body = response?.body().toString()
                    val newsBean = Gson().fromJson<RcCountDownBean>(body, RcCountDownBean::class.java)
                    if (newsBean.code == 200) {
                        // The returned countdown replaces the local one, and the countdown
                        // restarts from its createTime.
                        mDelaysBean = newsBean.data
                        startTimer()
                    }
                } catch (ex: Exception) {
                }
            }

            override fun onError(response: Response<String?>?) {
                super.onError(response)
                Log.e("TAG", "onError:${response}")
            }
        })
    }

    private fun getIrDetail() {
        // Sends type "hint" so the timing part of the reply carries the hint text shown in tvTime.
        OkGo.get<String>(urlDetail)
            .params("id", infraredBinId)
            .params("userId", UserZone.getUserId(requireContext()))
            .params("type", "hint")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String?>?) {
                    try {
                        val detailWrapper =
                            Gson().fromJson(response?.body(), IrNewDetailWrapper::class.java)
                        if (detailWrapper.code == 200) {
                            // Both lists are cleared in place because the adapter keeps a
                            // reference to rvKeyboardList.
                            rvKeyboardList.clear()
                            keyboardList.clear()
                            val iterator: Iterator<ClodAirBean.DataBean.ModesBean.ListBean> =
                                detailWrapper.data.list.iterator()
                            while (iterator.hasNext()) {
                                val bean = iterator.next()
                                // The "开" and "关" keys are kept out of the grid because the power
                                // toggle sends them; keyboardList keeps every key for that lookup.
                                if (!TextUtils.equals("开", bean.keyName)
                                    && !TextUtils.equals("关", bean.keyName)
                                ) {
                                    rvKeyboardList.add(bean)
                                }
                            }
                            keyboardList.addAll(detailWrapper.data.list)
                            mEntityBean = detailWrapper.data.entity
                            mDelaysBean = detailWrapper.data.delays
                            // With timings present, the entity and hint are copied; the null
                            // branch below resets them, so stale timings never survive a refresh.
                            detailWrapper.data?.timings?.let {
                                mTimingsBean = it.entity
                                hint = it.hint
                            }
                            if (detailWrapper.data.timings == null) {
                                mTimingsBean = null
                                hint = ""
                            }
                            initView()
                        } else {
                            hint = ""
                            ToastUtils.showShort("数据请求失败")
                        }
                    } catch (ex: Exception) {
                        ToastUtils.showShort("数据请求失败")
                        hint = ""
                    }
                }

            })
    }

    private fun initView() {
        // The timing hint shows only when hasTime accepts it; otherwise it is hidden and emptied.
        if (!hasTime()) {
            tvTime.visibility = View.GONE
            tvTime.text = ""
        } else {
            tvTime.visibility = View.VISIBLE
            tvTime.text = hint
        }
        if (mDelaysBean != null) {
            tvDelay.visibility = View.VISIBLE
            // The countdown restarts from the server's createTime on every refresh, not from the
            // last local tick.
            startTimer()
        } else {
            tvDelay.visibility = View.GONE
            tvDelay.text = ""
            timer?.cancel()
        }

        try {
            val rcOperateCode = mEntityBean!!.rcOperateCode
            val split = rcOperateCode.split(",")
            // Power state comes from the fourth comma-separated field of rcOperateCode, e.g.
            // "a,b,c,01" gives selected; fewer than four fields gives unselected, and a missing
            // entity leaves the toggle unchanged.
            val isSelect: Boolean = if (split.size > 3) {
                TextUtils.equals(split[3], "01")
            } else {
                false
            }
            ivOpen.isSelected = isSelect
        } catch (ex: Exception) {
        }

        // Picks the device image for the power state just derived.
        ImageLoader.load(
            ivImage,
            getHomeImg(
                mEntityBean!!.deviceId,
                ivOpen.isSelected
            )
        )

        // Redraws the grid after rvKeyboardList was refilled in place.
        irNewCardKeyAdapter.notifyDataSetChanged()
    }

    /**
     * Keys shown in the grid, without the power keys; shared with the adapter.
     */
    private var rvKeyboardList: MutableList<ClodAirBean.DataBean.ModesBean.ListBean> = ArrayList()
    /**
     * Every key of the device, used by the power toggle to find its key.
     */
    private var keyboardList: MutableList<ClodAirBean.DataBean.ModesBean.ListBean> = ArrayList()

    /**
     * Endpoints for the detail, countdown create or update, countdown delete, and key control
     * requests.
     */
    private val urlDetail: String = "https://prod.ir-service.example/api/irc/hac/findById"
    private val urlDelay: String = "https://prod.ir-service.example/api/irc/time/createAndUpdateRcDelay"
    private val urlDelayDelete: String = "https://prod.ir-service.example/api/irc/time/deleteTimeById"
    private val urlControl: String = "https://prod.ir-service.example/api/irc/hac/rcControl"

    //时间
    private fun startTimer() {
        // A missing countdown stops any running timer and hides the countdown text.
        if (mDelaysBean == null) {
            timer?.cancel()
            mDelaysBean = null
            tvDelay.text = ""
            tvDelay.visibility = View.GONE
            return
        }
        val executeTime: String = mDelaysBean!!.executeTime
        val createTime = mDelaysBean!!.createTime
        val split = executeTime.split(":")
        // The countdown length comes from "HH:mm", e.g. "01:30" gives 3600 + 1800 = 5400 seconds,
        // that is 5,400,000 ms.
        val hourSeconds = (split[0].toInt() * 60 * 60)
        val minuteSeconds = split[1].toInt() * 60
        val time = (hourSeconds + minuteSeconds) * 1000.toLong()

        // remaining = delay length minus time elapsed since the delay was created
        val currentTime = System.currentTimeMillis()

        // Remaining equals length minus time since creation; e.g. 5,400,000 minus 600,000 elapsed
        // gives 4,800,000. An already-passed countdown goes negative and ends on the first tick.
        timeMillis = time - (currentTime - createTime.toLong())
        // Cancels any earlier timer so only one ticks, since startTimer runs on every refresh.
        timer?.cancel()
        timer = Timer()
        // The first run comes at once and then every second; the work is posted to tvDelay because
        // TimerTask runs off the main thread.
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                if (tvDelay == null) return
                tvDelay.post {
                    if (tvDelay == null) return@post
                    // Subtracts before displaying, so the first shown value is one second below
                    // the computed remainder.
                    timeMillis -= 1000
                    try {
                        if (timeMillis <= 0) {
                            if (mDelaysBean != null) {
                                // On expiry the toggle and image take the countdown's target state
                                // locally, without refetching the detail.
                                ivOpen.isSelected = mDelaysBean!!.switchStatus == 1
                                ImageLoader.load(
                                    ivImage,
                                    getHomeImg(
                                        mEntityBean!!.deviceId,
                                        ivOpen.isSelected
                                    )
                                )
                            }
                            timer?.cancel()
                            mDelaysBean = null

                            tvDelay.text = ""
                            tvDelay.visibility = View.GONE
                        } else {
                            // E.g. 4,799,000 ms shows as "01:19:59" followed by the "后执行" suffix.
                            tvDelay.text = "${formatTime(timeMillis)}后执行"
                            tvDelay.visibility = View.VISIBLE
                        }
                    } catch (e2: InterruptedException) {
                        e2.printStackTrace()
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Returns null when IR_NEW_DETAIL has no entry for the device id.
     */
    private fun getHomeImg(deviceId: String, selected: Boolean): Int? {
        return if (selected) {
            IR_NEW_DETAIL[deviceId]?.checkedImg
        } else {
            IR_NEW_DETAIL[deviceId]?.checkImg
        }
    }

    /**
     * Splits ms into days, hours, minutes and seconds by successive subtraction; e.g. 90,061,000
     * gives "01天01:01:01", and the day part appears only when it is above zero.
     */
    fun formatTime(ms: Long): String {
        val MS_DAY = (1000 * 60 * 60 * 24).toLong() //天毫秒数
        val MS_HOUR = (1000 * 60 * 60).toLong() //小时毫秒数
        val MS_MINUTE = (1000 * 60).toLong() //分钟毫秒数
        val MS_SECOND = 1000.toLong() //秒毫秒数

        var day: Long = 0
        var hour: Long
        var minute: Long
        var second: Long

        day = ms / MS_DAY
        hour = (ms - day * MS_DAY) / MS_HOUR
        minute = (ms - day * MS_DAY - hour * MS_HOUR) / MS_MINUTE
        second = (ms - day * MS_DAY - hour * MS_HOUR - minute * MS_MINUTE) / MS_SECOND

        val sb = StringBuffer()
        if (day > 0) {
            sb.append("${String.format("%02d", day)}天")
        }
        // For non-negative input each part is at least zero, so hours, minutes and seconds always
        // appear, each padded to two digits.
        if (hour >= 0) {
            sb.append(String.format("%02d", hour)).append(":")
        }
        if (minute >= 0) {
            sb.append(String.format("%02d", minute)).append(":")
        }
        if (second >= 0) {
            sb.append(String.format("%02d", second))
        }

        return sb.toString()
    }

    fun hasTime(): Boolean {
        // The hint counts only with a timing present, non-empty text, and no "no" substring.
        return mTimingsBean != null && !TextUtils.isEmpty(hint) && !hint.contains("no")
    }

    private fun getTimeMillis(endTime: String): Long {
        // Parsing "HH:mm" yields a time on the epoch date in the default time zone, so the
        // returned millis depend on that zone; parse failure returns 0.
        val df = SimpleDateFormat("HH:mm")
        return try {
            val end = df.parse(endTime)
            println("转换以后的时间：：$end")
            end.time
        } catch (e: Exception) {
            0
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so no ticks keep running after the fragment is destroyed.
        timer?.cancel()
    }
}
