/*
 * Shows one countdown row per button of a plug device, reads and writes each button's countdown
 * through HTTP calls, and lets the user edit a row in a wheel time picker. The Device arrives as a
 * sticky EventBus event when onCreate registers, and the button on/off states come from the intent
 * extra "list". Every request is skipped while device is null, so the sticky Device must be posted
 * before this activity resumes. Each successful save or delete calls getClockData, which rebuilds
 * strs and refreshes the adapter.
 */
package com.welvetro.mindor.business.plug

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.PlugTimeAdapter
import com.welvetro.mindor.business.widget.ConfirmDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.Switch1Info
import com.welvetro.mindor.entity.Switch2Info
import com.welvetro.mindor.entity.Switch3Info
import com.welvetro.mindor.entity.Switch4Info
import com.welvetro.mindor.entity.TimeEntity
import com.welvetro.mindor.entity.TimmerWraper
import com.welvetro.mindor.entity.Timming
import com.welvetro.mindor.share.SwtStatusBean
import com.utils.StringTool
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class PlugTimeCheckActivity : TitleBarActivity() {
    /**
     * Rebuilt on every setClock call; the picker's own button listeners reach it through this
     * field.
     */
    var pvTimeStart: TimePickerView? = null
    private var plugBtnCheckAdapter: PlugTimeAdapter? = null
    private var device: Device? = null
    private var swt1On = false
    private var swt2On = false
    private var swt3On = false
    private var swt4On = false
    /**
     * Backing list shared with the adapter; getClockData clears and refills it in place, then
     * notifies, instead of replacing it.
     */
    private val strs: MutableList<TimeEntity> = ArrayList()
    /**
     * Indexed by btn - 1 in setClock; its size also sets how many buttons are listed when the
     * device's button names are missing or don't match.
     */
    private val swtList: MutableList<SwtStatusBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_sui_check)
        // Registering here delivers the latest sticky Device synchronously, so device is set
        // before onResume calls getClockData.
        EventBus.getDefault().register(this)
        // The caller must put an ArrayList of SwtStatusBean under "list"; the non-null cast throws
        // if the extra is absent.
        swtList.addAll(intent.getSerializableExtra("list") as ArrayList<SwtStatusBean>)
        setTitle("倒计时")
        plugBtnCheckAdapter = PlugTimeAdapter(strs)
        findViewById<RecyclerView>(R.id.rvBtnList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvBtnList).adapter = plugBtnCheckAdapter
        plugBtnCheckAdapter?.setOnItemClickListener { view, position -> setClock(strs.get(position)) }
        titleBar.rightTextView.text = "一键清除"
        titleBar.rightTextView.setTextColor(Color.parseColor("#000000"))
        titleBar.rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        // Clear-all only runs after the dialog returns ok, and deleteAll is then started on a new
        // thread.
        titleBar.rightTextView.setOnClickListener {
            ConfirmDialog.newInstance()
                .setTitle("确认清除所有倒计时？")
                .setContent("清除后，该设备所有按键的倒计时数据将全部清零")
                .setOk("确定")
                .setCancel("取消")
                .setContentColor("#000000")
                .setListen { ok: Boolean ->
                    if (ok) Thread { deleteAll() }.start()
                }
                .show(supportFragmentManager, "")
        }
    }

    /**
     * Unlike deleteTimming it sends isMore=1 and no btn, which targets every button of the device;
     * on success the list is reloaded.
     */
    fun deleteAll() {
        if (device != null) {
            OkGo.delete<String>("https://api.plugcloud.example/api/app/cdc/deleteCountDown")
                .params("productId", device!!.productId)
                .params("equipmentId", device!!.equipmentId)
                .params("isMore", 1)
                .params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>) {
                        getClockData()
                    }
                })
        }
    }

    /**
     * Presets the picker to the row's saved "HH:mm" countdown, or 00:00 when there is none;
     * "01:30" gives hour 1, minute 30.
     */
    private fun setClock(timeEntity: TimeEntity) {
        val dfStart = Calendar.getInstance()
        dfStart[Calendar.HOUR_OF_DAY] = 0
        dfStart[Calendar.MINUTE] = 0
        var timming: Timming? = timeEntity.timming
        if (timming != null && !TextUtils.isEmpty(timming?.countDownTime)) {
            // Expects an "HH:mm" value; a value with no colon makes get(1) throw.
            val time = timming?.countDownTime?.split(":")
            time?.get(0)?.let { dfStart[Calendar.HOUR_OF_DAY] = it.toInt() }
            time?.get(1)?.let { dfStart[Calendar.MINUTE] = it.toInt() }
        }
        // btn is 1-based, so button 1 reads swtList[0]; a btn larger than swtList's size throws.
        val open = swtList[timeEntity.btn - 1].isOpenStatus
        pvTimeStart = TimePickerBuilder(
            this
        ) { date: Date, vx: View? ->
            val timeStr = DateUtil.covert(date.time, "HH:mm")
            // A 00:00 selection is dropped, so no zero-length countdown is ever posted.
            if (timeStr != "00:00") {
                postTiming(timming, timeStr)
            }
        }
            .setLayoutRes(
                R.layout.pickerview_mindor_time
            ) { v: View ->
                println("click id " + v.id)
                // Runs when the picker layout is built. It creates and attaches a Timming for a
                // row that has none; the lambda captures the var, so the time-select callback
                // above later passes this same object to postTiming.
                if (timming == null) {
                    timming = Timming()
                    timeEntity.timming = timming
                    timming?.btn = timeEntity.btn
                }
                // The countdown switches the button to the opposite of its current state
                if (open) {
                    timming?.executeSwitch = 0
                    v.findViewById<TextView>(R.id.tvTitle).text = "倒计时关"
                } else {
                    timming?.executeSwitch = 1
                    v.findViewById<TextView>(R.id.tvTitle).text = "倒计时开"
                }
                v.findViewById<Button>(R.id.btnSubmit).text = "保存"
                // An empty id means the countdown is not saved yet; only the label changes,
                // because either way the button below sends a delete for this btn.
                if (TextUtils.isEmpty(timming?.id)) {
                    v.findViewById<Button>(R.id.btnCancel).text = "取消"
                } else {
                    v.findViewById<Button>(R.id.btnCancel).text = "关闭倒计时"
                }
                val tvCancel = v.findViewById<Button>(R.id.btnCancel)
                tvCancel.setOnClickListener {
                    deleteTimming(timeEntity.btn)
                    pvTimeStart?.dismissImmediately()
                }
                val tvSubmit = v.findViewById<Button>(R.id.btnSubmit)
                tvSubmit.setOnClickListener {
                    // returnData fires the time-select callback, which posts the time, before the
                    // picker is closed.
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
            .setDate(dfStart)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(Color.TRANSPARENT)
            .setLabel("", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false)
            .setOutSideCancelable(true)
            .build()

        pvTimeStart?.show()
    }

    /**
     * Deletes the countdown of one button and reloads the list on success; nothing is sent while
     * device is null.
     */
    fun deleteTimming(btn: Int) {
        if (device != null) {
            OkGo.delete<String>("https://api.plugcloud.example/api/app/cdc/deleteCountDown")
                .params("productId", device!!.productId)
                .params("equipmentId", device!!.equipmentId)
                .params("userId", UserZone.getUserId(this))
                .params("btn", btn)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>) {
                        Log.d("wenTest", "onSuccess: " + response?.body())
                        getClockData()
                    }
                })
        }
    }

    /**
     * Fills in the time, user and device ids on the Timming and sends the whole object as JSON in
     * the "data" field; the same call is used for new and saved countdowns.
     */
    private fun postTiming(timming: Timming?, timeStr: String) {
        timming?.countDownTime = timeStr
        timming?.userId = UserZone.getUserId(this)
        if (device != null) {
            timming?.productId = device!!.productId
            timming?.equipmentId = device!!.equipmentId
            (OkGo.post<String>("https://api.plugcloud.example/api/app/cdc/countDownOperation")
                .params("data", Gson().toJson(timming)))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>) {
                        getClockData()
                    }
                })
        }
    }

    /**
     * Reloads on every resume, so changes made elsewhere show up when the user returns.
     */
    override fun onResume() {
        super.onResume()
        getClockData()
    }

    private fun getClockData() {
        // The list is emptied and refilled when the response arrives; until then it keeps its
        // rows.
        if (device != null) {
            OkGo.get<String>("https://api.plugcloud.example/api/app/cdc/getCountDown")
                .params("productId", device!!.productId)
                .params("equipmentId", device!!.equipmentId)
                .params("isMore", 1)
                .params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>) {
                        Log.d("wenTest", "onSuccess: " + response?.body())
                        // The response body is parsed into a TimmerWraper whose data list holds
                        // one Timming per button that has a countdown.
                        val wraper = Gson().fromJson(response?.body(), TimmerWraper::class.java)
                        // Button names are kept as a comma-separated string; if they are empty or
                        // their count differs from swtList, e.g. "A,B" with three switches,
                        // generated names replace them.
                        if (TextUtils.isEmpty(device?.butNames) || device?.butNames?.split(",")
                                ?.size != swtList.size
                        ) {
                            // This writes into the shared Device object from the event, not a copy
                            // made here.
                            device!!.butNames = StringTool.getBtnNames(swtList.size)
                        }
                        val btnNames = device!!.butNames.split(",")
                        strs.clear()
                        for (i in btnNames.indices) {
                            // Rows are numbered from 1 so that they match Timming.btn and
                            // swtList[btn - 1].
                            strs.add(TimeEntity(btnNames[i], i + 1))
                        }
                        wraper?.data?.let {
                            for (timming in it) {
                                for (timeEntity in strs) {
                                    // A Timming whose btn has no row is ignored; if two share a
                                    // btn, the later one wins.
                                    if (timming.btn == timeEntity.btn) {
                                        timeEntity.timming = timming
                                    }
                                }
                            }
                        }
                        plugBtnCheckAdapter?.notifyDataSetChanged()
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch1Info) {
        // The flag changes only when both equipmentId and productId match the current device;
        // status 1 means on.
        if (plugInfo.equipmentId == device?.equipmentId) if (plugInfo.productId == device?.productId) {
            swt1On = plugInfo.status == 1
        }
    }

    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch2Info) {
        if (plugInfo.equipmentId == device?.equipmentId) if (plugInfo.productId == device?.productId) {
            swt2On = plugInfo.status == 1
        }
    }

    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch3Info) {
        if (plugInfo.equipmentId == device?.equipmentId) if (plugInfo.productId == device?.productId) {
            swt3On = plugInfo.status == 1
        }
    }

    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch4Info) {
        if (plugInfo.equipmentId == device?.equipmentId) if (plugInfo.productId == device?.productId) {
            swt4On = plugInfo.status == 1
        }
    }
}
