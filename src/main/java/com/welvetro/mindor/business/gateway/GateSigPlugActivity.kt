/*
 * Shows and drives a gateway-attached wall plug with up to three switch slots, chosen by the
 * gateway device's pid. The Device, GateWayDevice and AllGateData inputs arrive as sticky EventBus
 * events, so onCreate registers before reading them and then maps each matching gateway element to
 * a slot by its bit. onResume refreshes gateway data and timing status, asks every element for its
 * state over MQTT commands posted on the bus, and reloads countdowns. Taps and incoming
 * GateSwitchStatus events both write the swtNOn flags, which freshView copies to the views.
 * onDestroy posts messages that pair with the ones posted in onCreate before it unregisters.
 */
package com.welvetro.mindor.business.gateway

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.SuiConfirmDialog
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateSetAddress
import com.welvetro.mindor.entity.GateSwitchStatus
import com.welvetro.mindor.entity.GateSwt
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.NotePaper
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.TimmerWraper
import com.welvetro.mindor.entity.Timming
import com.welvetro.mindor.entity.UpdateGateName
import com.welvetro.mindor.share.GateTimeStatusBean
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import com.braderio.utils.DateUtil

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateSigPlugActivity : BaseActivity() {
    private var titleBar: CommonTitleBar? = null
    private var viewModel: GateViewModel? = null
    private var gateWayDevice: GateWayDevice? = null
    private var allGate: AllGate.AllGateData? = null
    /**
     * Only the gateway elements whose nodeUnicast equals the gateway's unicast. Filled once in
     * onCreate; queryState sends one query per entry and the GateSwitchStatus handler searches it
     * by unicast.
     */
    private val elements = mutableListOf<GateElement>()
    /**
     * Default button and room names, kept until an element or an UpdateGateName event supplies
     * real ones. Button names go to GatePlugTime1CheckActivity and room names prefix the freshView
     * labels.
     */
    private var btn1Name = "按钮一"
    private var room1Name = "客厅"
    private var btn2Name = "按钮二"
    private var room2Name = "客厅"
    private var btn3Name = "按钮三"
    private var room3Name = "客厅"

    /**
     * Per-slot addresses handed to openSui. onCreate first derives them from the gateway unicast
     * at offsets 0, 1 and 2, then overwrites each with the unicast of the element carrying that
     * bit.
     */
    private var unitCast1 = ""
    private var unitCast2 = ""
    private var unitCast3 = ""
    /**
     * Per-slot on/off flags, the only state freshView reads. Clicks, onCreate and status events
     * write them.
     */
    private var swt1On = false
    private var swt2On = false
    private var swt3On = false
    private var listener: View.OnClickListener? = null
    private var device: Device? = null
    /**
     * Countdowns started by initTimingClockView. getClock cancels and clears all of them before
     * building new ones, so repeated refreshes do not leave two timers writing one label.
     */
    private var timmers = mutableListOf<CountDownTimer>()
    private var pvTimeStart: TimePickerView? = null
    /**
     * The btn 1 countdown from the last getClock response, or null. showTime2Check prefills the
     * picker from it and postTiming sends it back.
     */
    private var timming: Timming? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_sig_plug)
        // Registering delivers the pending sticky events at once, so gateWayDevice, device and
        // allGate are already set when the code below reads them. setContentView runs first so
        // subscribers that touch views find them.
        EventBus.getDefault().register(this)
        // Paired with StopService(true) in onDestroy.
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this).get<GateViewModel>(GateViewModel::class.java)
        titleBar = findViewById<CommonTitleBar>(R.id.title_bar)
        // Without a sticky GateWayDevice the whole slot setup is skipped and freshView stays a
        // no-op.
        gateWayDevice?.let {
            unitCast1 = it.unicast
            unitCast2 = UserZone.getNewUniCast(it.unicast, 1)
            unitCast3 = UserZone.getNewUniCast(it.unicast, 2)
            elements.clear()
            // Elements with a bit other than 1, 2 or 3 are still added to elements, but no slot
            // takes their name or state.
            allGate?.elements?.forEach { e ->
                if (e.nodeUnicast == gateWayDevice?.unicast) {
                    elements.add(e)
                    when (e.bit) {
                        1 -> {
                            swt1On = e.isOn == 1
                            btn1Name = e.name
                            unitCast1 = e.unicast
                            findViewById<TextView>(R.id.tvName1).text = e.name
                            // A null room leaves the default room name in place.
                            e.room?.let {
                                room1Name = it
                            }
                        }
                        2 -> {
                            btn2Name = e.name
                            swt2On = e.isOn == 1
                            unitCast2 = e.unicast
                            findViewById<TextView>(R.id.tvName2).text = e.name
                            e.room?.let {
                                room2Name = it
                            }
                        }
                        3 -> {
                            btn3Name = e.name
                            swt3On = e.isOn == 1
                            unitCast3 = e.unicast
                            findViewById<TextView>(R.id.tvName3).text = e.name
                            e.room?.let {
                                room3Name = it
                            }
                        }
                    }
                }
            }
            // The sticky GateWayDevice subscriber ran while titleBar was still null, so the title
            // is set here instead.
            titleBar!!.centerTextView.text = gateWayDevice!!.name
            titleBar!!.rightImageButton.setOnClickListener {
                showPopWindow()
            }
            freshView()

            // A single-switch pid shows only the middle slot, rlSwt2 with tvSwt2, and gives its
            // label a bold 16dp style with a selector color.
            if (it.pid == "A5C131") {//只有一个开关
                switchCount = 1
                findViewById<TextView>(R.id.tvSwt1).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvSwt2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSwt3).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt1).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlSwt2).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt3).visibility = View.GONE
                findViewById<TextView>(R.id.tvName2).visibility = View.GONE
                findViewById<TextView>(R.id.tvSwitch2).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                findViewById<TextView>(R.id.tvSwitch2).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                findViewById<TextView>(R.id.tvSwitch2).setTextColor(ContextCompat.getColorStateList(this, R.drawable.selector_plug_txt))
            } else if (it.pid == "A5C132") {//2开
                findViewById<TextView>(R.id.tvSwt1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSwt2).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvSwt3).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt1).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt2).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt3).visibility = View.GONE
                switchCount = 2
            } else {
                findViewById<TextView>(R.id.tvSwt1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSwt2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSwt3).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt1).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt2).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt3).visibility = View.VISIBLE
                switchCount = 3
            }
        }
        // Both clock entries start unselected. The timing-status handler and getClock select them
        // once their responses arrive.
        findViewById<LinearLayout>(R.id.llClockOut).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llClock1).isSelected = false
        findViewById<LinearLayout>(R.id.llClock2).isSelected = false
        findViewById<TextView>(R.id.tvMode).visibility = View.GONE
        setListen()

        // The light status-bar mode is applied 100 ms later through the title bar's message queue,
        // not right away.
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window)
        }, 100L)
        // Posts the D1 topic with a true flag. onDestroy posts the same topic with an empty
        // payload.
        device?.let {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.equipmentId), true))
        }
    }

    private var switchCount = 1
    private fun showPopWindow() {
        UserZone.showGateDevicePop(titleBar, gateWayDevice, this)
    }

    /**
     * Every refresh below needs the sticky Device or the gateway it names, so nothing runs until
     * one has arrived.
     */
    override fun onResume() {
        super.onResume()
        if (device == null) return
        getAllGate()
        queryState()
        getClock()
        getTimeIconStatus()
    }

    /**
     * Fetches all data for this gateway. A successful parse is posted sticky, which also reaches
     * this activity's own gateInfo subscriber and any later screen that registers for it.
     */
    private fun getAllGate() {
        OkGo.get<String>("https://api.gateway-cloud.example/api/app/gw/getAllGateway?gateway=${gateWayDevice?.gateway}")
            .execute(object : StringCallback() {
                override fun onSuccess(response: com.lzy.okgo.model.Response<String>?) {
                    try {
                        // On a null body or parse error the exception is caught, allGate keeps its
                        // old value and a short toast is shown.
                        allGate = Gson().fromJson(response?.body(), AllGate::class.java).data
                        EventBus.getDefault().postSticky(allGate)
                    }catch (e:Exception){
                        ToastUtils.showShort("数据异常")
                    }
                }
            })
    }


    @SuppressLint("HandlerLeak")
    private val timeStatusHandler = Handler {
        if (it.what == 631) {
            try {
                val timeStatus = Gson().fromJson<GateTimeStatusBean>(
                        it.obj as String,
                        GateTimeStatusBean::class.java
                )
                if (timeStatus.code == 200) {
                    // When the response has no isIsTime value, llClock1 keeps whatever selection
                    // it had.
                    if (timeStatus?.data!=null && timeStatus?.data?.isIsTime != null) {
                        findViewById<LinearLayout>(R.id.llClock1).isSelected = timeStatus?.data?.isIsTime!!
                    }


                    // The hint text is shown only while llClock1 is selected. Any other code or a
                    // parse failure hides it and unselects the clock.
                    if (timeStatus.data != null && findViewById<LinearLayout>(R.id.llClock1).isSelected) {
                        findViewById<TextView>(R.id.tvTiming).text =
                                timeStatus?.data?.hintTime
                        findViewById<TextView>(R.id.tvTiming).visibility =
                                View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tvTiming).visibility = View.GONE

                    }
                } else {
                    findViewById<TextView>(R.id.tvTiming).visibility =
                            View.GONE
                    findViewById<LinearLayout>(R.id.llClock1).isSelected = false
                }
            } catch (e: Exception) {
                findViewById<TextView>(R.id.tvTiming).visibility =
                        View.GONE
                findViewById<LinearLayout>(R.id.llClock1).isSelected = false
            }
        }
        false
    }

    private fun getTimeIconStatus() {

        // Skipped entirely when no gateway device has arrived.
        gateWayDevice?.let {
            OkGo.get<String>("https://api.gateway-cloud.example/api/app/time/getGatewayIsTiming")
                .params("gateway", it.gateway)
                .params("unicast", it.elements.toString())
                .execute(object : StringCallback() {

                    override fun onSuccess(response: com.lzy.okgo.model.Response<String>?) {
                        Log.e("TAG", "getNum_onSuccess" + response?.body())
                        // The response body travels to timeStatusHandler as msg.obj with what 631.
                        // A null body makes the cast or parse throw there, and that path hides the
                        // timing hint.
                        val message = Message()
                        message.what = 631
                        message.obj = response?.body()
                        timeStatusHandler.sendMessage(message)
                    }
                })
        }
    }

    /**
     * Clearing timming first means a response without a btn 1 countdown leaves none for the picker
     * to prefill.
     */
    private fun getClock() {
        timming = null
        device?.let {
            OkGo.get<String>("https://api.gateway-cloud.example/api/app/cdc/getCountDown")
                .params("productId", it.productId)
                .params(
                    "equipmentId",
                    getStringData(
                        gateWayDevice?.gateway,
                        gateWayDevice?.unicast
                    )
                )
                .params("isMore", 1)
                .params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<String>?) {
                        Log.d("devTest", "onSuccess: ${response?.body()}")
                        var timmerWraper = Gson().fromJson(response?.body(), TimmerWraper::class.java)
                        // Clock and countdown row are reset, every running timer is cancelled and
                        // freshView restores the plain on/off labels before the returned
                        // countdowns rebuild them.
                        findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                        findViewById<LinearLayout>(R.id.llCountTime2).visibility = View.GONE
                        this@GateSigPlugActivity.timmers.forEach {
                            it.cancel()
                        }
                        this@GateSigPlugActivity.timmers.clear()
                        freshView()
                        timmerWraper?.data?.let {
                            // The countdown clock counts as selected whenever the list has at
                            // least one entry, whichever button it belongs to.
                            findViewById<LinearLayout>(R.id.llClock2).isSelected = it.size > 0
                            it.forEach { timming ->
                                if (timming.btn == 1) {
                                    this@GateSigPlugActivity.timming = timming
                                }
                                initTimingClockView(timming)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Runs on an IO coroutine so the 500 ms gaps do not block the UI. With three elements the
     * queries go out at about 0, 500 and 1000 ms.
     */
    private fun queryState() {
        GlobalScope.launch(Dispatchers.IO) {
            // Only device is checked. The topic and the element unicasts come from state set
            // earlier.
            if (device == null) return@launch
            for (element in elements) {
                EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 01", element.unicast)))
                delay(500)
            }
            // A one-element device also gets a query for the gateway's own unicast. The
            // GateSwitchStatus handler maps that address to slot 2.
            if (gateWayDevice?.elementCount==1){
                EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 01", gateWayDevice?.unicast)))

            }
        }
    }


    private fun initTimingClockView(timming: Timming) {
        // View.post runs the lookup and timer setup on the UI thread. On the single-switch pid the
        // btn 1 countdown gets its own row plus a tip label; every other case writes into the
        // slot's switch label.
        findViewById<LinearLayout>(R.id.llCountTime2).post {
            // A5C131 shows the countdown in its own row, the other models in the switch label
            var tvCountTime: TextView? = null
            var normalTip: TextView? = null
            var tvCountTip: TextView? = null
            if (timming.btn == 1) {
                if ("A5C131" == gateWayDevice?.pid) {
                    findViewById<LinearLayout>(R.id.llCountTime2).visibility = View.VISIBLE
                    tvCountTime = findViewById(R.id.tvCountTime2)
                    tvCountTip = findViewById(R.id.tvCountTip2)

                } else {
                    normalTip = findViewById(R.id.tvSwitch1)
                }
            } else if (timming.btn == 2) {
                // On the two-switch pid, button 2 is drawn in the third column, so its countdown
                // goes to tvSwitch3.
                if ("A5C132" == gateWayDevice?.pid) {
                    normalTip = findViewById(R.id.tvSwitch3)
                } else {
                    normalTip = findViewById(R.id.tvSwitch2)
                }
            } else if (timming.btn == 3) {
                normalTip = findViewById(R.id.tvSwitch3)

            }
            // An unparsable createTime falls back to the current time, which makes the countdown
            // run its full length from now.
            val createTime = try {
                timming.createTime.toLong()
            } catch (e: Exception) {
                System.currentTimeMillis()
            }
            val serverTime = try {
                timming.serverTime
            } catch (e: Exception) {
                System.currentTimeMillis()
            }
            // Remaining time is the end time minus the server time. Example: createTime 1,000,000,
            // a duration of 600,000 ms from getHHmmMs and serverTime 1,200,000 give 400,000 ms
            // left.
            var endTime = createTime + DateUtil.getHHmmMs(timming.countDownTime)
            Log.d("devTest", "onSuccess: ${DateUtil.covert(endTime, "yyyy-MM-dd HH:mm:ss")}")
            endTime -= serverTime
            // A countdown that has already ended starts no timer. freshView puts the on/off label
            // back.
            if (endTime <= 0L) {
                Log.d("devTest", "倒计时已过期: ")
                freshView()
                return@post
            }
            tvCountTip?.let {
                // executeSwitch 1 means the countdown switches on, any other value that it
                // switches off.
                it.text = if (timming.executeSwitch == 1) {
                    "倒计时开"
                } else {
                    "倒计时关"
                }
            }
            // Ticks every second. Each tick writes the formatted remaining time to whichever of
            // the two target views was chosen above, with the 后开 or 后关 suffix on the switch label.
            val timer = object : CountDownTimer(endTime, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    val formatTime = DateUtil.formatTime(millisUntilFinished)
                    tvCountTime?.let {
                        it.text = formatTime
                    }
                    normalTip?.let {
                        it.text = "${formatTime}${if (timming.executeSwitch == 1) " 后开" else " 后关"}"
                    }
                }

                // On finish the label returns to its room and on/off text.
                override fun onFinish() {
                    Log.d("devTest", "倒计时结束: ${timming.btn}")
                    freshView()
                }
            }
            // Kept so the next getClock can cancel it.
            timmers.add(timer)
            timer.start()
        }
    }

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
        // Slot 1 toggles the gateway's own unicast, not unitCast1, with data 01 for on and 00 for
        // off.
        findViewById<RelativeLayout>(R.id.rlSwt1).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)

            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            // The waiting animation starts before the toggle, so it runs even though no reply is
            // awaited here.
            MyUtils.setWaiteAni(findViewById<TextView>(R.id.tvSwitchIcon1),findViewById<RelativeLayout>(R.id.rlSwt1))

            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = !findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            findViewById<TextView>(R.id.tvSwt1).isSelected = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            swt1On = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            val data = if (findViewById<RelativeLayout>(R.id.rlSwt1).isSelected) {
                "01"
            } else {
                "00"
            }
            // The gateway-level state follows slot 1 and is stored through UserZone before the
            // command is posted.
            gateWayDevice?.state = if (findViewById<RelativeLayout>(R.id.rlSwt1).isSelected) {
                1
            } else {
                0
            }
            UserZone.updateGateState(gateWayDevice!!.state, gateWayDevice!!.unicast, gateWayDevice!!.gateway)
            val mesh = String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s", gateWayDevice!!.unicast, data)
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), mesh))
            freshView()
        }

        // Slot 2 targets the unicast at offset 1 from the gateway, or offset 0 on the
        // single-switch pid, where slot 2 is the only switch.
        findViewById<RelativeLayout>(R.id.rlSwt2).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)

            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(findViewById<TextView>(R.id.tvSwitchIcon2),findViewById<RelativeLayout>(R.id.rlSwt2))

            findViewById<RelativeLayout>(R.id.rlSwt2).isSelected = !findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            gateWayDevice?.let {
                // On two-switch pids this button's indicator is the third column's tvSwt3,
                // matching the layout set in onCreate.
                if (it.pid == "A5C132" || it.pid == "A6C132") {
                    findViewById<TextView>(R.id.tvSwt3).isSelected = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
                } else {
                    findViewById<TextView>(R.id.tvSwt2).isSelected = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
                }
            }
            swt2On = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            val data = if (findViewById<RelativeLayout>(R.id.rlSwt2).isSelected) {
                "01"
            } else {
                "00"
            }
            var address = 1
            // Only the single-switch pid writes the new state into gateWayDevice and also updates
            // the switch record by uuid. Other pids store the existing state unchanged.
            if ("A5C131" == gateWayDevice?.pid) {
                address = 0
                gateWayDevice?.state = if (findViewById<RelativeLayout>(R.id.rlSwt2).isSelected) {
                    1
                } else {
                    0
                }
                UserZone.updateGateSwitch(gateWayDevice!!.state, gateWayDevice!!.uuid, gateWayDevice!!.gateway)
                UserZone.updateGateState(gateWayDevice!!.state, gateWayDevice!!.unicast, gateWayDevice!!.gateway)
            } else {
                UserZone.updateGateState(gateWayDevice!!.state, gateWayDevice!!.unicast, gateWayDevice!!.gateway)
            }
            // Example: with offset 1, getNewUniCast derives the address one step from the gateway
            // unicast, the same derivation onCreate uses for unitCast2.
            val newUniCast = UserZone.getNewUniCast(gateWayDevice!!.unicast, address)
            val mesh = String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s", newUniCast, data)
            println("address ${gateWayDevice!!.unicast} newAddress $newUniCast}")
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), mesh))

        }

        // Slot 3 follows the same steps as slot 1 but targets offset 2 from the gateway unicast,
        // or offset 1 on the two-switch pid.
        findViewById<RelativeLayout>(R.id.rlSwt3).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(findViewById<TextView>(R.id.tvSwitchIcon3),findViewById<RelativeLayout>(R.id.rlSwt3))

            findViewById<RelativeLayout>(R.id.rlSwt3).isSelected = !findViewById<RelativeLayout>(R.id.rlSwt3).isSelected
            findViewById<TextView>(R.id.tvSwt3).isSelected = findViewById<RelativeLayout>(R.id.rlSwt3).isSelected
            swt3On = findViewById<RelativeLayout>(R.id.rlSwt3).isSelected
            val data = if (findViewById<RelativeLayout>(R.id.rlSwt3).isSelected) {
                "01"
            } else {
                "00"
            }

            gateWayDevice?.state = if (findViewById<RelativeLayout>(R.id.rlSwt3).isSelected) {
                1
            } else {
                0
            }
            UserZone.updateGateState(gateWayDevice!!.state, gateWayDevice!!.unicast, gateWayDevice!!.gateway)
            val address = if ("A5C132" == gateWayDevice?.pid) {
                1
            } else {
                2
            }
            val newUniCast = UserZone.getNewUniCast(gateWayDevice!!.unicast, address)
            val mesh = String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s", newUniCast, data)
            println("address ${gateWayDevice!!.unicast} newAddress $newUniCast")
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), mesh))
        }


        // Single-switch pids go straight to adding a timing for the gateway unicast. Other pids
        // open a check screen that receives all three button names.
        findViewById<LinearLayout>(R.id.llClock1).setOnClickListener {

            gateWayDevice?.let {
                if (it.pid == "A5C131" || it.pid == "A6C131") {
                    gateWayDevice?.let {
                        goToTimeSwt(it.unicast)
                    }
                } else {
                    var intent = Intent(this, GatePlugTime1CheckActivity::class.java)
                    intent.putExtra("btn1Name", btn1Name)
                    intent.putExtra("btn2Name", btn2Name)
                    intent.putExtra("btn3Name", btn3Name)
                    startActivity(intent)
                }

            }


        }

        // Single-switch pids edit the countdown in place with the picker. Other pids get the three
        // on/off flags as a sticky GateSwt before the countdown screen opens, so a subscriber that
        // registers there can read them.
        findViewById<LinearLayout>(R.id.llClock2).setOnClickListener {
            Log.e("TAG", device.toString() + "," + gateWayDevice.toString())
            gateWayDevice?.let {
                if (it.pid == "A5C131" || it.pid == "A6C131") {
                    showTime2Check()
                } else {
                    EventBus.getDefault().postSticky(GateSwt(swt1On, swt2On, swt3On))
                    openActivity(GateTimeCheckActivity::class.java)
                }
            }
        }

        // Each slot opens openSui with the address resolved in onCreate.
        findViewById<TextView>(R.id.tvSui1).setOnClickListener {
           openSui(unitCast1)
        }
        findViewById<TextView>(R.id.tvSui2).setOnClickListener {
            openSui(unitCast2)
        }
        findViewById<TextView>(R.id.tvSui3).setOnClickListener {
            openSui(unitCast3)
        }
    }

    /**
     * Without note papers in the gateway data, including when allGate is null, a confirmation
     * dialog is shown. Confirming opens the add-device screen and closes this one.
     */
    private fun openSui(address:String) {
        val noteList = mutableListOf<NotePaper>()
        allGate?.notePapers?.let {
            noteList.addAll(it)
        }
        Log.d("devTest", "openSui: ${noteList.size}")
        if (noteList.size == 0) {
            SuiConfirmDialog.newInstance().setListen {
                if (it) {
                    openActivity(AddGateDeviceActivity::class.java)
                    finish()
                }
            }.show(supportFragmentManager, "")
        } else {
            // The address travels as a sticky event so SuiSetActivity can read it after it starts.
            EventBus.getDefault().postSticky(GateSetAddress(address))
            openActivity(SuiSetActivity::class.java)
        }

    }

    private fun goToTimeSwt(unicast: String) {
        var intent = Intent(this, GateAddTime1Activity::class.java)
        intent.putExtra("unicast", unicast)
        startActivity(intent)
    }

    /**
     * The picker defaults to 00:00. A stored countDownTime such as "01:30" prefills hour 1 and
     * minute 30.
     */
    private fun showTime2Check() {
        val selectedDate = Calendar.getInstance()
        selectedDate.set(Calendar.HOUR_OF_DAY, 0)
        selectedDate.set(Calendar.MINUTE, 0)
        if (timming != null) {
            var hour: String? = null
            var min: String? = null
            var list: List<String>? = null
            if (!TextUtils.isEmpty(timming?.countDownTime)) {
                list = timming?.countDownTime?.split(":")
            }
            list?.let {
                hour = it[0]
            }
            list?.let {
                min = it[1]
            }
            hour?.let {
                selectedDate.set(Calendar.HOUR_OF_DAY, it.toInt())
            }
            min?.let {
                selectedDate.set(Calendar.MINUTE, it.toInt())
            }
        }
        //时间选择器
        pvTimeStart = TimePickerBuilder(this@GateSigPlugActivity) { date, v ->
            val startTime = DateUtil.covert(date.time, "HH:mm")
            // Picking 00:00 is ignored and nothing is posted.
            if (startTime == "00:00") return@TimePickerBuilder
            postTiming(startTime)
        }
                .setLayoutRes(R.layout.pickerview_mindor_time,
                        CustomListener { v ->
                            println("click id ${v.id}")
                            // The custom layout creates timming when none exists. It sets
                            // executeSwitch to 0 when the slot 2 icon is selected and to 1
                            // otherwise, and titles the picker to match.
                            if (timming == null) {
                                timming = Timming()
                            }
                            if (findViewById<TextView>(R.id.tvSwitchIcon2).isSelected) {
                                timming?.executeSwitch = 0
                                v.findViewById<TextView>(R.id.tvTitle).text = "倒计时关"
                            } else {
                                timming?.executeSwitch = 1
                                v.findViewById<TextView>(R.id.tvTitle).text = "倒计时开"
                            }
                            v.findViewById<Button>(R.id.btnSubmit).text = "保存"
                            // The cancel label depends on whether the countdown has a server id,
                            // but the button always calls deleteTimming before closing.
                            if (TextUtils.isEmpty(timming?.id)) {
                                v.findViewById<Button>(R.id.btnCancel).text = "取消"
                            } else
                                v.findViewById<Button>(R.id.btnCancel).text = "关闭倒计时"

                            v.findViewById<Button>(R.id.btnCancel)
                                    .setOnClickListener {
                                        deleteTimming()
                                        pvTimeStart?.dismissImmediately()
                                    }
                            v.findViewById<Button>(R.id.btnSubmit)
                                    .setOnClickListener {
                                        // returnData fires the picker's select callback above,
                                        // which passes the chosen HH:mm to postTiming.
                                        pvTimeStart?.returnData()
                                        pvTimeStart?.dismissImmediately()
                                    }
                        })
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
                .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色
                .setTextColorCenter(Color.parseColor("#0091FF"))
                .setBgColor(Color.WHITE)
                .setDate(selectedDate)
                .setLineSpacingMultiplier(1.5f)
                .setDividerColor(Color.TRANSPARENT)
                .setLabel("", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的Label文字，false则每项item全部都带有Label。
                .isDialog(false) //是否显示为对话框样式
                .setOutSideCancelable(true)
                .build()
        pvTimeStart?.show()
    }

    /**
     * Deletes the btn 1 countdown stored under the gateway_unicast id, then getClock reloads the
     * clock state and timers.
     */
    private fun deleteTimming() {
        device?.let {
            OkGo.delete<String>("https://api.gateway-cloud.example/api/app/cdc/deleteCountDown")
                    .params("productId", it.productId)
                    .params(
                            "equipmentId",
                            getStringData(
                                    gateWayDevice?.gateway,
                                    gateWayDevice?.unicast
                            )
                    )
                    .params("userId", UserZone.getUserId(this))
                    .params("btn", 1)
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: com.lzy.okgo.model.Response<String>?) {
                            Log.d("devTest", "onSuccess: ${response?.body()}")
                            getClock()
                        }
                    })
        }
    }

    /**
     * timming is created by the picker layout listener before this runs. The whole object, now
     * tagged btn 1, is sent as JSON in the data parameter and getClock reloads afterwards.
     */
    private fun postTiming(startTime: String) {
        timming?.countDownTime = startTime
        timming?.userId = UserZone.getUserId(this)
        device?.let {
            timming?.productId = it.productId
            timming?.equipmentId =
                    getStringData(gateWayDevice?.gateway, gateWayDevice?.unicast)
            timming?.btn = 1
            OkGo.post<String>("https://api.gateway-cloud.example/api/app/cdc/countDownOperation")
                    .params("data", Gson().toJson(timming))
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: com.lzy.okgo.model.Response<String>?) {
                            getClock()
                        }
                    })
        }
    }

    /**
     * Delivered during register in onCreate. onResume does nothing until this has arrived.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    /**
     * While titleBar is still null this only stores the device. onCreate then sets the title
     * itself.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        gateWayDevice = device
        titleBar?.let {
            it.centerTextView?.text = device.name
            freshView()
        }
        println("plugdevice$device")
    }

    @Subscribe(sticky = true)
    fun gateInfo(gate: AllGate.AllGateData) {
        allGate = gate
        println("gateInfo$gate")
    }
    /**
     * Renames the gateway when a non-empty name arrives, then updates each slot's button name and
     * room by element bit before redrawing.
     */
    @Subscribe(sticky = true)
    fun gateInfo(gate: UpdateGateName) {
        if (!TextUtils.isEmpty(gate.deviceName)) {
            gateWayDevice?.let {
                it.name=gate.deviceName
            }
            // The title is left alone if this event arrives before onCreate has assigned titleBar.
            titleBar?.centerTextView?.text=gate.deviceName
        }
        gate.elements.forEach {
            when (it.bit) {
                1 -> {

                    btn1Name = it.name
                    findViewById<TextView>(R.id.tvName1).text = it.name
                    room1Name = it.room
                }
                2 -> {
                    btn2Name = it.name
                    findViewById<TextView>(R.id.tvName2).text = it.name
                    room2Name = it.room
                }
                3 -> {
                    btn3Name = it.name
                    findViewById<TextView>(R.id.tvName3).text = it.name
                    room3Name = it.room
                }
            }
        }
        freshView()
    }

    @Subscribe(sticky = true)
    fun device(status: GateSwitchStatus) {
        println("三位开关收到 ${status}")
        // Only status events for this activity's gateway equipment are applied, matched to a slot
        // through the element's unicast.
        if (status.gateWay == device?.equipmentId) {
            for (index in 0 until elements.size) {
                val data = elements[index]
                if (data.unicast == status.unicast) {
                    var on = status.isOn == 1
                    var num = gateWayDevice?.elementCount
                    if (data.bit == 1) {
                        // The slot mapping mirrors the click handlers. A one-element device's bit
                        // 1 is slot 2, and a two-element device's bit 2 is slot 2's button (rlSwt2)
                        // with its indicator shown on tvSwt3, so both flags follow it.
                        if (num != null && num == 1) {
                            swt2On = on
                        } else {
                            swt1On = on
                        }
                    } else if (data.bit == 2) {
                        if (num != null && num == 2) {
                            swt2On = on
                            swt3On = on
                        } else {
                            swt2On = on
                        }
                    } else if (data.bit == 3) {
                        swt3On = on
                    }
                }
            }
            // A one-element device's gateway unicast is also the slot 2 switch, covering the extra
            // query queryState sends for that case.
            if (gateWayDevice?.elementCount == 1) {
                if (status.unicast == gateWayDevice?.unicast) {
                    swt2On = status.isOn == 1
                }
            }
            freshView()
        }
    }

    /**
     * Returns early until a gateway device is known. Each label reads room, a full-width bar, then
     * the on or off string, e.g. "客厅｜" followed by the on text when swt1On is true.
     */
    fun freshView() {
        if (gateWayDevice == null) return
        findViewById<TextView>(R.id.tvSwt1).isSelected = swt1On
        findViewById<TextView>(R.id.tvSwt2).isSelected = swt2On
        findViewById<TextView>(R.id.tvSwt3).isSelected = swt3On
        findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = swt1On
        findViewById<RelativeLayout>(R.id.rlSwt2).isSelected = swt2On
        findViewById<RelativeLayout>(R.id.rlSwt3).isSelected = swt3On

        if (gateWayDevice!!.pid != "A5C131") {
            findViewById<TextView>(R.id.tvSwitch1).text = "${room1Name}｜${if (swt1On) getString(R.string.on) else getString(R.string.off)}"
            findViewById<TextView>(R.id.tvSwitch2).text = "${room2Name}｜${if (swt2On) getString(R.string.on) else getString(R.string.off)}"
            findViewById<TextView>(R.id.tvSwitch3).text = "${room3Name}｜${if (swt3On) getString(R.string.on) else getString(R.string.off)}"

        } else {
            findViewById<TextView>(R.id.tvSwitch1).text = if (swt1On) getString(R.string.on) else getString(R.string.off)
        }
    }

    private fun isDeviceOnline(): Boolean {
        // The online state is not checked; switching is always allowed
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with StopService(false) posted in onCreate.
        EventBus.getDefault().post(StopService(true))
        // Nothing is posted if no sticky Device was ever delivered. The posted D1 topic with an
        // empty payload pairs with the one posted at the end of onCreate.
        device?.let {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.equipmentId), "", true))
        }

        // Unregistering comes last so the posts above do not depend on this activity still being
        // subscribed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Joins gateway and address with an underscore after removing all whitespace from the address.
     * A null argument becomes the text null through string concatenation.
     */
    private fun getStringData(name: String?, address: String?): String = name + "_" + address?.replace("\\s".toRegex(), "")
}
