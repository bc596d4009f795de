/*
 * Drives an infrared air-conditioner remote screen. On each resume it loads the remote's detail
 * and sleep data over HTTP. It splits the returned key list into mode rows, the two power keys and
 * a grid of remaining keys, then renders power, mode, temperature and fan from a comma-separated
 * operate code. Key, power and mode taps post a control request, and a 200 reply reloads the
 * detail so the view follows the device. A countdown can be created, updated or deleted from a
 * time picker; a once-a-second Timer ticks it down on the UI thread from its createTime and
 * executeTime.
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.example.rcui.AirSleepActivity
import com.example.rcui.ClodAirBean.DataBean.ModesBean.DelaysBean
import com.example.rcui.ClodAirBean.DataBean.ModesBean.EntityBean
import com.example.rcui.ClodAirBean.DataBean.ModesBean.ListBean
import com.example.rcui.ClodAirBean.DataBean.ModesBean.TimingsBean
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
import com.welvetro.mindor.entity.AirSleepWrapper
import com.welvetro.mindor.entity.IrNewDetailWrapper
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter
import com.braderio.base.components.BaseFragment
import com.braderio.utils.DateUtil
import kotlinx.android.synthetic.main.fragment_ir_new_air.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * Implements View.OnClickListener so getIrDetail can register the fragment itself on every mode
 * row it shows; onClick turns the tapped row's label into a key to send.
 */
class IrNewAirFragment : BaseFragment(), View.OnClickListener {

    /**
     * Built over rvKeyboardList, so the grid shows only keys that are neither modes nor power
     * keys; getIrDetail refills that list in place and initView calls notifyDataSetChanged.
     */
    private lateinit var irNewCardKeyAdapter: IrNewCardKeyAdapter

    /**
     * Remote id from the arguments, 0 when absent; sent as "id" on the detail request and as
     * "remoteControlId" on the sleep request and to the sleep screen.
     */
    private var infraredBinId = 0

    /**
     * Entity from the last successful detail load and null until then. sendKey, the timing row and
     * the picker callback all return early while it is null.
     */
    private var mEntityBean: EntityBean? = null
    /**
     * A non-null value sends the timing row to the edit screen; it is reset to null whenever the
     * detail carries no timings.
     */
    private var mTimingsBean: TimingsBean? = null
    /**
     * The current countdown: set from the detail and from a successful create/update reply,
     * cleared by a successful delete or when the countdown reaches zero.
     */
    private var mDelaysBean: DelaysBean? = null

    private var pvTime: TimePickerView? = null
    /**
     * Remaining countdown in milliseconds; startTimer recomputes it and each tick subtracts 1000.
     */
    private var timeMillis: Long = 0
    /**
     * Only one timer runs at a time: startTimer cancels the previous one before scheduling, and
     * initView, delete, expiry and onDestroy cancel it.
     */
    private var timer: Timer? = null
    /**
     * Timing text from the detail reply shown in tvTime when hasTime passes; cleared to "" on a
     * failed or empty load.
     */
    private var hint = ""

    /**
     * Endpoints for detail, countdown create/update, countdown delete, key control and sleep data;
     * every call goes through OkGo and replies are parsed with Gson.
     */
    private val urlDetail = "https://api.vendor.example/api/irc/hac/findById"
    private val urlDelay = "https://api.vendor.example/api/irc/time/createAndUpdateRcDelay"
    private val urlDelayDelete = "https://api.vendor.example/api/irc/time/deleteTimeById"
    private val urlControl = "https://api.vendor.example/api/irc/hac/rcControl"
    private val urlSleep =
        "https://api.vendor.example/api/irc/time/getAirSleepModeDataToRemoteControlId"

    companion object {

        /**
         * Stores the id under "infraredBinId", the same key onViewCreated reads back with a
         * default of 0.
         */
        fun newInstance(infraredBinId: Int): IrNewAirFragment {
            val bundle = Bundle()
            bundle.putInt("infraredBinId", infraredBinId)
            val fragment = IrNewAirFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ir_new_air, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read here, before onResume runs, because both requests in onResume use infraredBinId.
        arguments?.let {
            infraredBinId = it.getInt("infraredBinId", 0)
        }

        // The adapter keeps a reference to rvKeyboardList, so clearing and refilling that list
        // changes what the grid shows.
        irNewCardKeyAdapter = IrNewCardKeyAdapter(rvKeyboardList)
        rvKey.layoutManager = GridLayoutManager(context, 3)
        rvKey.adapter = irNewCardKeyAdapter
        rvKey.setHasFixedSize(true)
        rvKey.isNestedScrollingEnabled = false
        // Grid taps are ignored with a toast while power is off; the position indexes
        // rvKeyboardList, the same list the adapter displays.
        irNewCardKeyAdapter.bindViewListener(R.id.btnKey, object :BaseAdapter.OnViewClickListener{
            override fun onViewClick(view: View?, position: Int) {
                if (!ivOpen.isSelected){
                    ToastUtils.showShort("请先开启电源")
                    return
                }
                val bean: ListBean = rvKeyboardList[position]
                sendKey(bean)
            }
        })

        // The selection is flipped first, and the new state picks the key to send: "开" when now
        // selected, "关" otherwise, with the last match winning. If no key matches or the entity is
        // not loaded, sendKey returns and the flipped state stays until initView sets ivOpen from
        // a parsed operate code.
        ivOpen.setOnClickListener {
            ivOpen.isSelected = !ivOpen.isSelected
            var bean: ListBean? = null
            keyboardList.forEach {
                if (ivOpen.isSelected && TextUtils.equals(it.keyName, "开")) {
                    bean = it
                }
                if (!ivOpen.isSelected && TextUtils.equals(it.keyName, "关")) {
                    bean = it
                }
            }
            sendKey(bean)
        }

        // Both branches need mEntityBean, so a tap before the detail has loaded does nothing. An
        // existing timing opens the edit screen with its fields; otherwise the create screen opens
        // with timeId 0.
        llTime.setOnClickListener {
            if (mEntityBean == null) return@setOnClickListener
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
            }else{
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
        // A new picker is built on every tap, so its title and buttons reflect the power state and
        // countdown at that moment.
        llDelay.setOnClickListener {
            initTimePicker()
        }
        // Uses infraredBinId from the arguments rather than the entity, so this row works before
        // the detail has loaded; the timings and delays extras may be null.
        llSleep.setOnClickListener {
            val intent = Intent(context, AirSleepActivity::class.java)
            intent.putExtra("remoteControlId", infraredBinId)
            intent.putExtra("timings", mTimingsBean)
            intent.putExtra("delays", mDelaysBean)
            startActivity(intent)
        }

    }

    /**
     * Builds an RcControlBean from the loaded entity plus the key's index and name and posts it as
     * JSON. Only a reply with code 200 reloads the detail. An error reply or unparseable body
     * changes nothing on screen.
     */
    private fun sendKey(mListBean: ListBean?) {
        if (mEntityBean == null || mListBean == null) return
        val keyIndex = mListBean.keyIndex
        val keyName = mListBean.keyName
        val modeHead = mEntityBean?.modeHead
        val modeId = mEntityBean?.modeId
        val deviceId = mEntityBean?.deviceId
        val bean = RcControlBean()
        bean.rcId = mEntityBean!!.infraredBinId
        // deviceId is a string here and must hold a number, because toInt throws otherwise.
        bean.deviceId = deviceId!!.toInt()
        bean.modeId = modeId
        bean.modeHead = modeHead
        bean.keyName = keyName
        bean.keyIndex = keyIndex
        val json = Gson().toJson(bean)
        OkGo.post<String>(urlControl).upJson(json)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    Log.e("TAG", "onSuccess:" + response.body())
                    try {
                        val body = response.body()
                        val bean = Gson().fromJson(body, RcSetBean::class.java)
                        if (bean.code == 200) {
                            // The reload re-reads the operate code, so power, mode, temperature
                            // and fan shown come from the server after each key.
                            getIrDetail()
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    Log.e("TAG", "onError:" + response)
                }
            })

    }

    /**
     * Both loads run on every resume, so returning from the timing, sleep or other screens
     * refreshes the rows they affect.
     */
    override fun onResume() {
        super.onResume()
        getIrDetail()
        getSleepData()
    }

    /**
     * tvSleep is shown only when data is present and its state is not 0; a null state counts as
     * shown. Any parse failure or network error hides it.
     */
    private fun getSleepData() {
        OkGo.get<String>(urlSleep)
            .params("remoteControlId", infraredBinId)
            .params("userId", UserZone.getUserId(requireContext()))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    try {
                        val body = response.body()
                        val bean = Gson().fromJson(body, AirSleepWrapper::class.java)
                        val data = bean.data
                        if (data == null) {
                            tvSleep.visibility = View.GONE;
                        } else {
                            // Example: state 0 hides the row; state 1 or null with startTime
                            // "22:00" and endTime "07:00" shows "（22:00～07:00）".
                            if (data.state != null && data.state == 0) {
                                tvSleep.visibility = View.GONE;
                            } else {
                                tvSleep.text = String.format("（%s～%s）", data.startTime, data.endTime)
                                tvSleep.visibility = View.VISIBLE;
                            }
                        }
                    } catch (e: Exception) {
                        tvSleep.visibility = View.GONE;
                    }
                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    tvSleep.visibility = View.GONE;
                }

            })
    }

    /**
     * The wheels start at 00:00, or at the existing countdown's executeTime read as "HH:mm". For
     * example "01:30" sets hour 1 and minute 30. A malformed value leaves 00:00 without any
     * message.
     */
    private fun initTimePicker() {//时间选择器
        val instance = Calendar.getInstance()
        instance[Calendar.MINUTE] = 0
        instance[Calendar.HOUR_OF_DAY] = 0
        try {
            if (mDelaysBean != null) {
                val times = mDelaysBean!!.executeTime.split(":")
                instance[Calendar.MINUTE] = times[1].toInt()
                instance[Calendar.HOUR_OF_DAY] = times[0].toInt()
            }
        } catch (e: Exception) {
        }
        //时间选择器 ，自定义布局
        pvTime = TimePickerBuilder(context) { date, v ->
            val timeString  = DateUtil.covert(date.time, "HH:mm")
            // Choosing 00:00 sends nothing, so a zero-length countdown is never requested.
            if (TextUtils.equals(timeString, "00:00")) return@TimePickerBuilder

            Log.e("TAG", "时间选择器:" + timeString)
            // The countdown request needs the entity's ids, so a selection made before the detail
            // has loaded is dropped.
            if (mEntityBean == null) return@TimePickerBuilder
            val remoteControlId = mEntityBean!!.infraredBinId
            val brandId = mEntityBean!!.brandId
            val modeId = mEntityBean!!.modeId
            val productId = mEntityBean!!.productId
            val equipmentId = mEntityBean!!.equipmentId
            getUrlDelay(remoteControlId, brandId, modeId, productId, equipmentId, timeString)
        }
            .setLayoutRes(
                R.layout.pickerview_mindor_time
            ) { v ->
                val btnCancel: Button = v.findViewById<Button>(R.id.btnCancel)
                val btnSubmit: Button = v.findViewById<Button>(R.id.btnSubmit)
                val title: TextView = v.findViewById<TextView>(R.id.tvTitle)
                // The title follows the power state, matching the switchStatus getUrlDelay sends:
                // 0 while ivOpen is selected, 1 otherwise.
                if (ivOpen.isSelected) {
                    title.text = "倒计时关"
                } else {
                    title.text = "倒计时开"
                }
                // The cancel button's click handler decides by its label whether to delete. This
                // text and the string compared below must stay identical.
                if (mDelaysBean != null) {
                    btnCancel.text = "关闭倒计时"
                }
                btnCancel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (TextUtils.equals("关闭倒计时", btnCancel.text.toString())) {
                            getUrlDelete(mDelaysBean!!.id)
                        }
                        pvTime!!.dismiss()
                    }
                })
                btnSubmit.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // returnData fires the selection callback above with the wheel's time
                        // before the picker is dismissed.
                        pvTime!!.returnData()
                        pvTime!!.dismiss()
                    }
                })
            } //年月日时分秒 的显示与否，不设置则默认全部显示
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setLabel("", "月", "日", "时", "分", "秒").isCenterLabel(false)
            .setTitleColor(Color.parseColor("#333333"))  // 标题字体颜色
            .setSubmitColor(Color.parseColor("#FF3B30"))  // 确定按钮文字颜色
            .setCancelColor(Color.parseColor("#777777")) // 取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#ffffff"))
            .setTextColorCenter(Color.parseColor("#0091FF")) //设置选中项文字颜色
            .setSubCalSize(24) //确定和取消文字大小
            .setContentTextSize(32) // 滚轮文字大小
            .setTitleSize(24) // 标题文字大小
            .setSubmitText("确定")
            .setCancelText("取消")
            .setDate(instance)
            .isCyclic(false)
            .setLineSpacingMultiplier(1.5f) //设置间距倍数
            .setTextXOffset(0, 0, 0, 0, 0, 0).setDecorView(null).build()
        if (pvTime != null) {
            pvTime!!.show()
        }
    }

    /**
     * Sends the delete with type "delay". On code 200 it clears mDelaysBean and calls startTimer,
     * whose null branch cancels the timer and hides tvDelay. A failing reply leaves the countdown
     * running.
     */
    private fun getUrlDelete(
        delayId: Int
    ) {
        OkGo.delete<String>(urlDelayDelete)
            .params("id", delayId)
            .params("type", "delay")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    try {
                        val body = response.body()
                        val bean: DeleteRcBean = Gson().fromJson(body, DeleteRcBean::class.java)
                        if (bean.code == 200) {
                            mDelaysBean = null;
                            startTimer()
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    Log.e("TAG", "onError:$response")
                }
            })
    }

    /**
     * Posts the picked "HH:mm" as a countdown and includes the existing id when a countdown is
     * already loaded. On code 200 the returned data replaces mDelaysBean and the timer restarts
     * from that record's createTime.
     */
    private fun getUrlDelay(
        remoteControlId: Int,
        brandId: String,
        modeId: String,
        productId: String,
        equipmentId: String,
        timeDelayString: String,
    ) {
        val bean = CountDownBean()
        if (mDelaysBean != null) {
            bean.id = mDelaysBean!!.id
        }
        bean.brandId = brandId
        bean.modeId = modeId
        bean.productId = productId
        bean.equipmentId = equipmentId
        bean.executeTime = timeDelayString
        bean.remoteControlId = remoteControlId
        // 0 when power is currently on and 1 when off. At expiry startTimer selects ivOpen only
        // when switchStatus is 1, so the display flips to the opposite of the state at creation.
        bean.switchStatus = if (ivOpen.isSelected) 0 else 1
        val json = Gson().toJson(bean)
        OkGo.post<String>(urlDelay).upJson(json)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    Log.e("TAG", "onSuccess:" + response.body())
                    try {
                        val body = response.body()
                        val bean: RcCountDownBean = Gson().fromJson(body, RcCountDownBean::class.java)
                        if (bean.code == 200) {
                            mDelaysBean = bean.data;
                            startTimer();
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    Log.e("TAG", "onError:$response")
                }
            })
    }

    /**
     * On code 200 it rebuilds every list and state field from the reply, in list order, then calls
     * initView. A non-200 code or any exception only clears hint and shows a toast, keeping the
     * previous lists and entity.
     */
    private fun getIrDetail() {
        OkGo.get<String>(urlDetail)
            .params("id", infraredBinId)
            .params("type", "hint")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val body = response?.body()
                        val bean: IrNewDetailWrapper = Gson().fromJson(body, IrNewDetailWrapper::class.java)
                        if (bean.code == 200) {
                            // All three lists are cleared first because this runs on every resume
                            // and after every accepted key; without clearing, keys and mode rows
                            // would repeat.
                            rvKeyboardList.clear()
                            keyboardList.clear()
                            modeViews.clear();
                            bean.data.list.forEach {
                                // Each mode name found shows its row and appends it to modeViews,
                                // so modeViews follows the order of the reply, not a fixed order.
                                when (it.keyName) {
                                    "自动" -> {
                                        llAuto.visibility = View.VISIBLE
                                        tvAuto.visibility = View.VISIBLE
                                        modeViews.add(llAuto)
                                    }
                                    "制冷" -> {
                                        llCold.visibility = View.VISIBLE
                                        tvCold.visibility = View.VISIBLE
                                        modeViews.add(llCold)
                                    }
                                    "除湿" -> {
                                        llWet.visibility = View.VISIBLE
                                        tvWet.visibility = View.VISIBLE
                                        modeViews.add(llWet)
                                    }
                                    "送风" -> {
                                        llFan.visibility = View.VISIBLE
                                        tvFan.visibility = View.VISIBLE
                                        modeViews.add(llFan)
                                    }
                                    "制热" -> {
                                        llHot.visibility = View.VISIBLE
                                        modeViews.add(llHot)
                                    }
                                    else -> {
                                        // Power keys stay out of the grid because ivOpen sends
                                        // them; they remain in keyboardList, which the power
                                        // toggle and onClick search.
                                        if (!TextUtils.equals("开", it.keyName) && !TextUtils.equals("关", it.keyName)) {
                                            rvKeyboardList.add(it)
                                        }
                                    }
                                }
                            }

                            // Setting the listener again on each reload replaces the previous one,
                            // so a row never has two listeners.
                            modeViews.forEach {
                                it.setOnClickListener(this@IrNewAirFragment)
                            }

                            // The whole mode area is hidden when the reply names no mode keys.
                            if (modeViews.size == 0) {
                                airMode.visibility = View.GONE
                            } else {
                                airMode.visibility = View.VISIBLE
                            }

                            // keyboardList keeps the full reply list, modes and power keys
                            // included.
                            keyboardList.addAll(bean.data.list)
                            mEntityBean = bean.data.entity
                            mDelaysBean = bean.data.delays
                            // When timings are present both fields come from them; the null check
                            // below resets both, so stale timing text never survives a reload.
                            bean.data.timings?.let {
                                mTimingsBean = it.entity
                                hint = it.hint
                            }
                            if (bean.data.timings == null) {//适配空数据
                                mTimingsBean = null
                                hint = ""
                            }
                            //界面处理
                            initView()
                        } else {
                            hint = ""
                            ToastUtils.showShort("数据请求失败")
                        }

                    } catch (e: Exception) {
                        ToastUtils.showShort("数据请求失败")
                        hint = ""
                    }
                }
            })
    }

    /**
     * Renders everything derived from the fields set by getIrDetail: timing text, countdown, the
     * operate-code state and the device image.
     */
    private fun initView() {
        if (!hasTime()) {
            tvTime.visibility = View.GONE
            tvTime.text = ""
        } else {
            tvTime.visibility = View.VISIBLE
            tvTime.text = hint
        }

        // No countdown cancels any running timer; otherwise startTimer recomputes the remaining
        // time from mDelaysBean.
        if (mDelaysBean == null) {
            tvDelay.visibility = View.GONE
            tvDelay.text = ""
            timer?.cancel()
        } else {
            tvDelay.visibility = View.VISIBLE
            startTimer()
        }

        // The operate code is comma-separated: index 3 is power ("01" means on), 4 the mode, 5 the
        // temperature and 7 the fan direction. Example: index 3 "01", 4 "01", 5 "26", 7 "02" shows
        // power on, the "01" mode icon, "26°C" and the "02" fan label. A missing index or
        // non-numeric mode throws and skips the whole block, keeping the previous display.
        try {
            val rcOperateCode = mEntityBean!!.rcOperateCode
            val split = rcOperateCode.split(",")
            var isOpen = if (split.size > 3) TextUtils.equals(split[3], "01") else false
            var modelInt = split[4]
            var windString = split[7]

            for (i in 0 until modeViews.size) {
                // getImgMode, called below, clears these flags and selects the row matching the
                // code, so that call decides the final selection.
                modeViews[i].isSelected = (modelInt?.toInt() == i)
            }
            mode_fan.text = getFanDirection(windString!!)
            mode_tmp.text = split[5] + "°C"
            mode_icon.setImageResource(getImgMode(split[4]))
            // The mode summary is visible only while the code reports power on.
            rl_air_mode.visibility = if (isOpen) View.VISIBLE else View.GONE
            ivOpen.isSelected = isOpen
        } catch (e: Exception) {
        }

        // Runs even when parsing failed, using whatever power state ivOpen holds; a deviceId
        // missing from IR_NEW_DETAIL gives a null resource.
        ImageLoader.load(ivImage, getHomeImg(mEntityBean!!.deviceId, ivOpen.isSelected))
        irNewCardKeyAdapter.notifyDataSetChanged()
    }

    /**
     * Maps codes "00" to "04" to an icon and selects the matching fixed row after clearing every
     * row. Any other code returns 0 and leaves no row selected.
     */
    private fun getImgMode(modeString: String): Int {
        modeViews.forEach {
            it.isSelected = false
        }

        var result = 0
        if (TextUtils.equals(modeString, "00")) {
            result = R.mipmap.air_autoed
            llAuto.isSelected = true
        } else if (TextUtils.equals(modeString, "01")) {
            result = R.mipmap.air_colded
            llCold.isSelected = true
        } else if (TextUtils.equals(modeString, "02")) {
            result = R.mipmap.air_damped
            llWet.isSelected = true
        } else if (TextUtils.equals(modeString, "03")) {
            result = R.mipmap.air_faned
            llFan.isSelected = true
        } else if (TextUtils.equals(modeString, "04")) {
            result = R.mipmap.air_hoted
            llHot.isSelected = true
        }
        return result
    }

    /**
     * "00" and "04" share one label, "02" and "03" share another, "01" has its own, and any other
     * code gives an empty string.
     */
    private fun getFanDirection(fanDirection: String): String {
        return if (TextUtils.equals(fanDirection, "00") || TextUtils.equals(fanDirection, "04")) {
            "自动"
        } else if (TextUtils.equals(fanDirection, "01")) {
            "上下扫风"
        } else if (TextUtils.equals(fanDirection, "02") || TextUtils.equals(fanDirection, "03")) {
            "左右扫风"
        } else {
            ""
        }
    }

    /**
     * Remaining time is executeTime read as a duration minus the time elapsed since createTime, so
     * createTime must be epoch milliseconds. Example: "01:30" gives 5,400,000 ms; created 600,000
     * ms ago leaves 4,800,000.
     */
    private fun startTimer() {
        if (mDelaysBean == null) {
            timer?.cancel()
            mDelaysBean = null;
            tvDelay.text = ""
            tvDelay.visibility = View.GONE
            return
        }
        val executeTime = mDelaysBean!!.executeTime
        val createTime = mDelaysBean!!.createTime
        val times = executeTime.split(":")
        // Int arithmetic stays in range for HH:mm values; "23:59" gives 86,340,000.
        val timeDelay = times[0].toInt() * 60 * 60 * 1000 + times[1].toInt() * 60 * 1000
        var timeNow = System.currentTimeMillis()
        timeMillis = timeDelay.toLong() - (timeNow - createTime.toLong())

        timer?.cancel()
        timer = Timer()
        // The first tick runs at once and subtracts 1000 before displaying, so the shown time
        // starts one second below the computed value.
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread, so each tick posts its view updates to
                // tvDelay to run on the UI thread.
                tvDelay.post(java.lang.Runnable {
                    if (tvDelay == null) return@Runnable

                    timeMillis -= 1000
                    try {
                        // At zero the countdown's switchStatus is applied to the power button and
                        // device image, then the timer stops and the countdown is cleared.
                        if (timeMillis <= 0) {
                            if (mDelaysBean != null) {
                                ivOpen.isSelected = mDelaysBean!!.switchStatus == 1
                                ImageLoader.load(ivImage, getHomeImg(mEntityBean!!.deviceId, ivOpen.isSelected))
                            }

                            timer?.cancel()
                            mDelaysBean = null
                            tvDelay.text = ""
                            tvDelay.visibility = View.GONE
                        } else {
                            // Example: 4,800,000 ms shows "01:20:00" followed by the suffix.
                            tvDelay.text = formatTime(timeMillis) + "后执行"
                            tvDelay.visibility = View.VISIBLE

                        }
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                })
            }
        }, 0, 1000)
    }

    /**
     * Looks the device up in IR_NEW_DETAIL and picks the checked image when selected; an unknown
     * deviceId gives null.
     */
    private fun getHomeImg(deviceId: String, selected: Boolean): Int? {
        return if (selected) {
            IR_NEW_DETAIL[deviceId]?.checkedImg
        } else {
            IR_NEW_DETAIL[deviceId]?.checkImg
        }
    }

    /**
     * Splits ms into days, hours, minutes and seconds by successive remainders. Days appear only
     * when above zero; for non-negative input the other three always appear, two digits each.
     * Example: 90,061,000 ms is one of each unit and gives "01天01:01:01".
     */
    fun formatTime(ms: Long): String? {
        val ss = 1000
        val mi = ss * 60
        val hh = mi * 60
        val dd = hh * 24 //24h 86400000
        val day = ms / dd
        val hour = (ms - day * dd) / hh
        val minute = (ms - day * dd - hour * hh) / mi
        val second = (ms - day * dd - hour * hh - minute * mi) / ss
        val sb = StringBuffer()
        if (day > 0){
            sb.append(String.format("%02d", day) + "天")
        }
        if (hour >= 0) {
            sb.append(String.format("%02d", hour) + ":")
        }
        if (minute >= 0) {
            sb.append(String.format("%02d", minute) + ":")
        }
        if (second >= 0) {
            sb.append(String.format("%02d", second))
        }
        return sb.toString()
    }

    /**
     * True only when a timing entity exists and hint is non-empty and does not contain "no".
     */
    fun hasTime(): Boolean {
        if (mTimingsBean == null || TextUtils.isEmpty(hint) || hint.contains("no")) {
            return false
        } else {
            return true
        }
    }

    /**
     * Parses "HH:mm" with the default time zone, so the result is that time on the formatter's
     * base date, not today; any parse failure returns 0.
     */
    private fun getTimeMillis(time: String): Long {
        val date: Date
        val sdf = SimpleDateFormat("HH:mm")
        try {
            date = sdf.parse(time)
            println("转换以后的时间：：$date")
            return date.time
        } catch (e: Exception) {
        }
        return 0L
    }

    /**
     * Mode rows shown by the last detail load, in reply order.
     */
    var modeViews: MutableList<View> = mutableListOf()
    /**
     * Full key list from the reply; rvKeyboardList below holds only the grid subset.
     */
    private val keyboardList = mutableListOf<ListBean>()
    private val rvKeyboardList = mutableListOf<ListBean>()
    /**
     * Stops the countdown ticks when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    /**
     * Handles mode-row taps, which require power on. It selects only the tapped row, then sends
     * every keyboardList key whose keyName equals the text of one of the row's TextView children.
     * The row must therefore be a LinearLayout whose label matches the key name exactly.
     */
    override fun onClick(v: View?) {
        if (!ivOpen.isSelected) {
            ToastUtils.showShort("请先开启电源")
            return
        }
        modeViews.forEach {
            it.isSelected = false
        }
        v?.isSelected = true
        val modeLayout = (v as LinearLayout)
        for (i in 0 until modeLayout.childCount) {
            val view: View = modeLayout.getChildAt(i)
            if (view is TextView) {
                for (listBean in keyboardList) {
                    if (TextUtils.equals(listBean.keyName, view.text)) {
                        sendKey(listBean)
                    }
                }
            }
        }
    }
}
