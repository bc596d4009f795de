/*
 * Lets the user view, set and clear a countdown for each switch button of a gateway device, backed
 * by a remote countdown service. The gateway, device, element names and switch states arrive as
 * sticky EventBus events during register in onCreate, so they are in place before the button names
 * are read. Each time the screen resumes, and after every successful save or delete, getClockData
 * fetches the countdowns and hands the body to countDownHandler, which rebuilds timeEntries and
 * refreshes the list. Tapping a row opens a time picker whose save posts the chosen countdown and
 * whose other button deletes that button's countdown; the title bar action deletes them all.
 */
package com.welvetro.mindor.business.gateway

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateSwt
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.TimeEntity
import com.welvetro.mindor.entity.TimmerWraper
import com.welvetro.mindor.entity.Timming
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.DateUtil
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_plug_sui_check.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateTimeCheckActivity : TitleBarActivity() {
    /**
     * Supplies productId for every request.
     */
    private var device: Device? = null
    private var allGate: AllGate.AllGateData?=null
    /**
     * On/off state of each button, taken from the last GateSwt event; setClock uses it to choose
     * the countdown's direction.
     */
    private var swt1On = false
    private var swt2On = false
    private var swt3On = false
    private var swt4On = false
    private var gateWayDevice: GateWayDevice? = null

    private val timeEntries = mutableListOf<TimeEntity>()
    private var timeAdapter: PlugTimeAdapter? = null
    /**
     * Default labels, replaced in onCreate by the names of matching elements.
     */
    private var btn1Name="按钮一"
    private var btn2Name="按钮二"
    private var btn3Name="按钮三"
    private var btn4Name="按钮四"
    private val elements= mutableListOf<GateElement>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_sui_check)
        // Sticky events are delivered during register, which sets gateWayDevice and allGate; the
        // naming loop below reads them, so it must stay after this call. Without a sticky
        // GateWayDevice the loop and every request are skipped.
        EventBus.getDefault().register(this)
        setTitle("倒计时")
        gateWayDevice?.let { _ ->
            allGate?.let { gate->
                gate.elements?.forEach {element->
                    elements.add(element)
                    // Only elements on this gateway's node rename a button, chosen by bit 1 to 4;
                    // other bits are ignored, and every element is still added to elements. A
                    // later element with the same bit overwrites an earlier name.
                    if(element.nodeUnicast==gateWayDevice?.unicast){
                        when(element.bit){
                            1->{
                               btn1Name=element.name
                            }
                            2->{
                                btn2Name=element.name
                            }
                            3->{
                                btn3Name=element.name
                            }
                            4->{
                                btn4Name=element.name
                            }
                        }
                    }
                }
            }
        }
        // The adapter holds timeEntries itself, so countDownHandler can clear and refill that same
        // list and then only needs a notify.
        timeAdapter = PlugTimeAdapter(timeEntries)
        rvBtnList.layoutManager = LinearLayoutManager(this)

        rvBtnList.adapter = timeAdapter
        timeAdapter?.setOnItemClickListener { _, position ->
            setClock(timeEntries[position], position)
        }
        // The title bar's right text becomes the clear-all action, guarded by a confirm dialog.
        titleBar.rightTextView.text = "一键清除"
        titleBar.rightTextView.setTextColor(Color.parseColor("#000000"))
        titleBar.rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        titleBar.rightTextView.setOnClickListener { v: View? ->
            ConfirmDialog.newInstance().setTitle("确认清除所有倒计时？")
                    .setContent("清除后，该设备所有按键的倒计时数据将全部清零").setOk("确定").setCancel("取消")
                    .setContentColor("#000000")
                    .setListen { pick: Boolean ->
                        if (pick) {
                            // The request runs off the main thread. The list refresh still goes
                            // through countDownHandler, because the success callback ends in
                            // getClockData.
                            Thread { deleteAll() }.start()
                        }
                    }.show(supportFragmentManager, "")
        }

    }

    // Builds one entry per button and attaches the countdowns returned by the server
    @SuppressLint("NotifyDataSetChanged")
    private val countDownHandler = Handler {
        // 635 is the what value getClockData sets, so only its responses rebuild the list; the
        // Handler was created on the activity's thread, so the list is changed on that thread.
        if (it.what == 635) {
            val gson = Gson()
            val timmerWraper: TimmerWraper? = gson.fromJson(it.obj as String, TimmerWraper::class.java)
            timeEntries.clear()
            // The entry count follows elementCount: for 3 the list is buttons 1, 2 and 3 with the
            // names from onCreate. A count outside 1 to 4, or a missing gateway, leaves the list
            // empty.
            gateWayDevice?.also {gw->
                    if (gw.elementCount == 2) {
                        timeEntries.add(TimeEntity(btn1Name, 1))
                        timeEntries.add(TimeEntity(btn2Name,2))
                    } else if (gw.elementCount == 3) {
                        timeEntries.add(TimeEntity(btn1Name, 1))
                        timeEntries.add(TimeEntity(btn2Name, 2))
                        timeEntries.add(TimeEntity(btn3Name,3))
                    } else if (gw.elementCount == 4) {
                        timeEntries.add(TimeEntity(btn1Name, 1))
                        timeEntries.add(TimeEntity(btn2Name, 2))
                        timeEntries.add(TimeEntity(btn3Name,3))
                        timeEntries.add(TimeEntity(btn4Name,4))
                    }else if(gw.elementCount == 1) {
                        timeEntries.add(TimeEntity(btn1Name, 1))
                    }
            }
            // Each server timer is attached to the entry with the same btn; a timer whose btn has
            // no entry is dropped, and if two share a btn the later one wins. Entries without a
            // match get no server timer.
            timmerWraper?.data?.forEach {tm->
                timeEntries.forEach {
                    if(tm.btn==it.btn){
                        it.timming=tm
                    }
                }
            }
            // A full refresh is needed because timeEntries was cleared and rebuilt in place, not patched.
            timeAdapter?.notifyDataSetChanged()
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        false
    }
    /**
     * Held in a field so the picker's own buttons, wired inside the layout callback, can dismiss
     * it; each setClock replaces it.
     */
    private var pvTimeStart: TimePickerView? = null
    private fun setClock(timeEntiy: TimeEntity, position: Int) {
        //校正时间
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        // A shared holder lets the layout callback create a Timming that the select callback then
        // sends.
        val timing= Ref.ObjectRef<Timming?>()
        timing.element=timeEntiy.timming
//校正时间
        if (timing.element != null&&!timing.element?.countDownTime.isNullOrEmpty()) {
            var time = timing.element!!.countDownTime?.split(":")
            time?.let {
                calendar[Calendar.HOUR_OF_DAY] = it[0].toInt()
            }
            time?.let {
                calendar[Calendar.MINUTE] = it[1].toInt()
            }
        }


        // A button that is on gets a countdown that turns it off, and one that is off gets one
        // that turns it on; a btn outside 1 to 4 counts as off.
        val isOn=if(timeEntiy.btn==1){
            swt1On
        }else if(timeEntiy.btn==2){
            swt2On
        }else if(timeEntiy.btn==3){
            swt3On
        }else if(timeEntiy.btn==4){
            swt4On
        }else {
            false
        }

        // The picker shows only hours and minutes; its result is formatted as HH:mm and 00:00 is
        // ignored, so a zero countdown is never posted.
        pvTimeStart = TimePickerBuilder(this) { date: Date, v: View? ->
            val start = DateUtil.covert(date.time, "HH:mm")
            if(start=="00:00"){
            }else{
                postTiming(timing.element,start,position )
            }
        }
            .setLayoutRes(R.layout.pickerview_mindor_time) {
                println("click id " + it.id)
                // If the entry has no timer yet, a new Timming is made and stored on the entry, so
                // it stays attached even if the picker is then dismissed without saving.
                timing.element?:run{
                    timing.element = Timming()
                    timeEntiy.timming=timing.element
                    timing.element?.btn = timeEntiy.btn
                }
                if (isOn) {
                    timing.element?.executeSwitch= 0
                    it.findViewById<TextView>(R.id.tvTitle).text = "倒计时关"
                } else {
                    timing.element?.executeSwitch = 1
                    it.findViewById<TextView>(R.id.tvTitle).text = "倒计时开"
                }
                it.findViewById<Button>(R.id.btnSubmit).text="保存"
                // Only the label depends on the id: without one it reads as cancel, otherwise as
                // turning the countdown off. Either way the click calls deleteTimming for this
                // button.
                if(timing.element?.id.isNullOrEmpty()){
                    it.findViewById<Button>(R.id.btnCancel).text="取消"
                }else{
                    it.findViewById<Button>(R.id.btnCancel).text="关闭倒计时"
                }
                var btnCancel: Button =it.findViewById(R.id.btnCancel)
                btnCancel.setOnClickListener { v1: View? ->
                    deleteTimming(timeEntiy.btn)
                    pvTimeStart?.dismissImmediately()
                }
                var btnSubmit: Button =it.findViewById(R.id.btnSubmit)
                // returnData runs the select callback given to the builder, which is what calls
                // postTiming.
                btnSubmit.setOnClickListener { v1: View? ->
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
            .setDate(calendar)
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
     * Deletes one button's countdown, identified by productId, equipmentId and btn, and refetches
     * on success; with no gateway nothing is sent. A failed request leaves the list as it was.
     */
    fun deleteTimming(btn:Int){
        gateWayDevice?.let {gw->
            OkGo.delete<String>("https://api.vendor.example/api/app/cdc/deleteCountDown")
                .params("productId",device?.productId)
                .params("equipmentId",getStringData(gw.gateway,gw.unicast))
                .params("userId",UserZone.getUserId(this))
                .params("btn",btn).execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("devTest", "onSuccess: ${response?.body()}")
                        getClockData()
                    }
                })
        }
    }
    /**
     * Writes the time, user, product and equipment into the entry's own Timming before sending, so
     * the entry holds the new values even if the request fails; the whole object goes as JSON in
     * the data parameter.
     */
    private fun postTiming(timming: Timming?, startTime: String, position: Int) {
        timming?.countDownTime=startTime
        timming?.userId=UserZone.getUserId(this)
        gateWayDevice?.let {gw->
            timming?.productId=device?.productId
            timming?.equipmentId=getStringData(gw.gateway,gw.unicast)
            OkGo.post<String>("https://api.vendor.example/api/app/cdc/countDownOperation")
                .params("data",Gson().toJson(timming))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String?>) {
                        getClockData()
                    }
                })

        }

    }


    /**
     * Runs on first start and on each return to the screen, so countdowns changed elsewhere are
     * picked up.
     */
    override fun onResume() {
        super.onResume()
        getClockData()
    }

    /**
     * The list is emptied and refilled only when the response reaches countDownHandler. If there
     * is no gateway or no success, it keeps its rows.
     */
    private fun getClockData() {
        // The raw body goes to countDownHandler as msg.obj under what 635 instead of being parsed
        // here.
        gateWayDevice?.let {gw->
            OkGo.get<String>("https://api.vendor.example/api/app/cdc/getCountDown")
                    .params("productId",device?.productId)
                    .params("equipmentId",getStringData(gw.gateway,gw.unicast))
                    .params("isMore",1)
                    .params("userId",UserZone.getUserId(this)).execute(object : StringCallback() {
                override fun onSuccess(response: Response<String?>?) {
                    val msg = Message()
                    msg.what = 635
                    msg.obj = response?.body()
                    countDownHandler.sendMessage(msg)
                }
            })
        }

    }
    /**
     * Uses the same endpoint as deleteTimming but sends isMore instead of btn; the confirm dialog
     * calls it to clear every button's countdown.
     */
    fun deleteAll(){
        gateWayDevice?.let {gw->
            OkGo.delete<String>("https://api.vendor.example/api/app/cdc/deleteCountDown")
                .params("productId",device?.productId)
                .params("equipmentId",getStringData(gw.gateway,gw.unicast))
                .params("isMore",1)
                .params("userId",UserZone.getUserId(this)).execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        getClockData()
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with register in onCreate so the bus drops its reference to this activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * The three overloads named device are told apart by event type. Sticky delivery means the
     * latest posted value arrives even if it was posted before this screen opened.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        gateWayDevice = device
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun gateInfo(gate:AllGate.AllGateData){
        this.allGate=gate
        System.out.println("gateInfo$gate")
    }

    @Subscribe(sticky = true)
    fun device(status: GateSwt) {
        // Read only when a picker opens, so a change after that does not alter the open picker's
        // direction.
        swt1On = status.swt1On
        swt2On = status.swt2On
        swt3On = status.swt3On
        swt4On = status.swt4On
    }
    /**
     * Builds equipmentId as name, underscore and address with all whitespace removed, e.g. "gw"
     * and "00 1A" give "gw_001A"; a null part becomes the text null.
     */
    private fun getStringData(name: String?, address: String?): String {
        return name + '_' + address?.replace("\\s".toRegex(), "")
    }
}
