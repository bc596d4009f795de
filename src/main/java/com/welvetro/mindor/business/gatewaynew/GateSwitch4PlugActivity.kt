/*
 * Shows a four-button gateway switch screen. It reads its device, gateway and element data from
 * sticky EventBus events, sends per-button commands over MQTT through EventBus, and shows timer
 * state fetched over HTTP with OkGo. Registering in onCreate delivers the sticky Device,
 * GateWayDevice and AllGateData events at once, so onCreate can then sort the gateway's elements
 * into four bits, each with a name, room and address. The swtNOn flags are the state that
 * freshView paints into the views; onCreate, button clicks and GateSwitchStatus events write them.
 * onResume refreshes gateway data, queries each element and reloads both timer indicators, while
 * onDestroy posts the closing events and unregisters.
 */
package com.welvetro.mindor.business.gatewaynew

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gateway.AddGateDeviceActivity
import com.welvetro.mindor.business.gateway.GateDeviceEditMoreBtnActivity
import com.welvetro.mindor.business.gateway.GatePlugTime1CheckActivity
import com.welvetro.mindor.business.gateway.GateTimeCheckActivity
import com.welvetro.mindor.business.gateway.GateViewModel
import com.welvetro.mindor.business.gateway.SuiSetActivity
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
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateSwitch4PlugActivity : BaseActivity() {
    /**
     * Set only by the sticky Device subscriber. While it is null, onResume does nothing and the D1
     * posts in onCreate and onDestroy are skipped.
     */
    private var device: Device? = null
    /**
     * Set by the sticky GateWayDevice subscriber, which runs during EventBus registration in
     * onCreate. Most handlers dereference it with !!, so they need that event to have been posted
     * before this screen opened.
     */
    private var gateWayDevice: GateWayDevice? = null
    /**
     * Seeded from a sticky event and replaced after each getAllGate response. openSui reads its
     * notePapers, but only onCreate reads its elements.
     */
    private var allGate: AllGate.AllGateData? = null
    private var titleBar: CommonTitleBar? = null
    private var viewModel: GateViewModel? = null
    /**
     * Cleared at the start of getClock and not assigned anywhere else here.
     */
    private var timming: Timming? = null

    /**
     * On/off flags for element bits 1 to 4. freshView copies them into the selection state and
     * status text of the four rows.
     */
    private var swt1On = false
    private var swt2On = false
    private var swt3On = false
    private var swt4On = false
    private var switchCount = 1
    /**
     * The gateway's own elements, filled once in onCreate by matching nodeUnicast. queryState and
     * the GateSwitchStatus subscriber iterate this list, so elements that appear in allGate later
     * are neither queried nor matched.
     */
    private val elements: MutableList<GateElement> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_swt004n)

        // Registering makes EventBus deliver the stored sticky Device, GateWayDevice and
        // AllGateData events right away, which is why gateWayDevice and allGate are already set
        // when the block below runs.
        EventBus.getDefault().register(this)
        // Paired with the StopService(true) post in onDestroy.
        EventBus.getDefault().post(StopService(false))

        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)

        titleBar = findViewById(R.id.titleBar)
        // Sets defaults first: button 1 uses the gateway unicast, and buttons 2 to 4 use
        // UserZone.getNewUniCast with offsets 1, 2 and 3, the same offsets the click handlers use.
        // Matching elements then overwrite these values per bit.
        gateWayDevice?.apply {
            unitCast1 = this.unicast
            unitCast2 = UserZone.getNewUniCast(this.unicast, 1)
            unitCast3 = UserZone.getNewUniCast(this.unicast, 2)
            unitCast4 = UserZone.getNewUniCast(this.unicast, 3)
            this@GateSwitch4PlugActivity.elements.clear()
            allGate?.elements?.forEach {
                // Only elements whose nodeUnicast equals the gateway's unicast belong to this
                // switch. Their bit value decides which of the four slots takes the name, room,
                // address and on state.
                if (it.nodeUnicast == gateWayDevice?.unicast) {
                    this@GateSwitch4PlugActivity.elements.add(it)
                    when (it.bit) {
                        1 -> {
                            swt1On = it.isOn == 1
                            btn1Name = it.name
                            unitCast1 = it.unicast
                            findViewById<TextView>(R.id.tvName1).text = it.name
                            // A null room keeps the default room name for that slot.
                            if (it.room != null) {
                                room1Name = it.room
                            }
                        }
                        2 -> {
                            btn2Name = it.name
                            swt2On = it.isOn == 1
                            unitCast2 = it.unicast
                            findViewById<TextView>(R.id.tvName2).text = it.name
                            if (it.room != null) {
                                room2Name = it.room
                            }
                        }
                        3 -> {
                            btn3Name = it.name
                            swt3On = it.isOn == 1
                            unitCast3 = it.unicast
                            findViewById<TextView>(R.id.tvName3).text = it.name
                            if (it.room != null) {
                                room3Name = it.room
                            }
                        }
                        4 -> {
                            btn4Name = it.name
                            swt4On = it.isOn == 1
                            unitCast4 = it.unicast
                            findViewById<TextView>(R.id.tvName4).text = it.name
                            if (it.room != null) {
                                room4Name = it.room
                            }
                        }
                    }
                }
            }
            titleBar!!.centerTextView.text = gateWayDevice!!.name
            // The right title button opens either the edit screen or the popup, as chosen in
            // showPopWindow.
            titleBar!!.rightImageButton.setOnClickListener {
                showPopWindow()
            }
            // Must run after the loop so the flags and rooms just read get painted. The
            // subscriber's own freshView call was skipped during registration because titleBar was
            // still null then.
            freshView()
        }

        switchCount = 4

        //默认闹钟未开启
        findViewById<LinearLayout>(R.id.llClock1).isSelected = false
        findViewById<LinearLayout>(R.id.llClock2).isSelected = false

        setListen()

        // Light status bar mode is applied after a 100 ms delay on the title bar's message queue,
        // not at once.
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window)
        }, 100)

        // Posts the D1 topic built from productId and equipmentId with a true flag; onDestroy
        // posts the same topic with an empty payload.
        device?.apply {
            EventBus.getDefault()
                .post(MqttBean(String.format("/%s/%s/D1/", productId, equipmentId), true))
        }
    }

    /**
     * Addresses passed to openSui by the tvSui buttons. They start empty and are filled in
     * onCreate only when gateWayDevice is set.
     */
    private var unitCast1 = ""
    private var unitCast2 = ""
    private var unitCast3 = ""
    private var unitCast4 = ""

    /**
     * Button names sent to GatePlugTime1CheckActivity, replaced by element names from onCreate or
     * from UpdateGateName.
     */
    private var btn1Name = "按钮一"
    private var btn2Name = "按钮二"
    private var btn3Name = "按钮三"
    private var btn4Name = "按钮四"

    /**
     * Room labels shown before the on/off word in each row's status text.
     */
    private var room1Name = "客厅"
    private var room2Name = "客厅"
    private var room3Name = "客厅"
    private var room4Name = "客厅"

    /*弹窗*/
    private fun showPopWindow() {
        // For these two pid values the title button opens GateDeviceEditMoreBtnActivity; any other
        // pid shows the popup built by UserZone. The same pid check hides the tvSui buttons in
        // setListen.
        if (gateWayDevice!!.pid == "B1C134" || gateWayDevice!!.pid == "B1C135") {
            startActivity(Intent(this, GateDeviceEditMoreBtnActivity::class.java))
        } else {
            UserZone.showGateDevicePop(titleBar, gateWayDevice, this)
        }
    }

    override fun onResume() {
        super.onResume()

        // device arrives only through the sticky Device event; without it none of the four
        // refreshes run.
        if (device == null) {
            return
        }

        // The four calls are separate requests. Their results arrive asynchronously in allGate,
        // the GateSwitchStatus subscriber and the two clock indicators.
        getAllGate()
        queryState()
        getClock()
        getTimeIconStatus()
    }

    private fun getTimeIconStatus() {
        gateWayDevice?.also {
            // Sends the gateway and the string form of its elements. The response body goes to
            // timeStatusHandler as message code 631, the only code that handler acts on.
            OkGo.get<String>("https://prod.cloud.example/api/app/time/getGatewayIsTiming")
                .params("gateway", it.gateway)
                .params("unicast", it.elements.toString())
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG",
                            "getNum_onSuccess" +
                                    response?.body())
                        // The body travels as msg.obj and is cast back to String in the handler.
                        var msg = Message()

                        msg.what = 631
                        msg.obj = response?.body()
                        timeStatusHandler.sendMessage(msg)
                    }
                })
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and its callback may touch views.
     */
    private var timeStatusHandler: Handler = Handler(Handler.Callback {

        when (it.what) {
            // Any parse failure or a null result throws into the catch below, which hides the
            // timing text and clears the clock 1 indicator.
            631 -> try {
                val gson = Gson()
                val timeStatus =
                    gson.fromJson(it.obj as String, GateTimeStatusBean::class.java)
                if (timeStatus.code == 200) {
                    // When code is 200 but data is null, the clock 1 selection keeps its earlier
                    // value and the timing text is hidden.
                    if (timeStatus != null && timeStatus.data != null) {
                        val isTime: Boolean = timeStatus.data?.isIsTime()!!

                        findViewById<LinearLayout>(R.id.llClock1).isSelected = isTime
                    }


                    // The hint text shows only when the indicator ended up selected. For example,
                    // data with isTime false hides tvTiming even though code is 200.
                    if (timeStatus.data != null && findViewById<LinearLayout>(R.id.llClock1).isSelected) {
                        findViewById<TextView>(R.id.tvTiming).text =
                            timeStatus?.data?.hintTime
                        findViewById<TextView>(R.id.tvTiming).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tvTiming).visibility = View.GONE
                    }
                } else {
                    findViewById<TextView>(R.id.tvTiming).visibility = View.GONE

                    findViewById<LinearLayout>(R.id.llClock1).isSelected = false
                }
            } catch (e: java.lang.Exception) {
                findViewById<TextView>(R.id.tvTiming).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llClock1).isSelected = false
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        false
    })

    private fun getAllGate() {
        OkGo.get<String>("https://prod.cloud.example/api/app/gw/getAllGateway?gateway=" + gateWayDevice?.gateway)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // Gson errors are caught and shown as a toast. A good response replaces
                        // allGate and is posted sticky, which this activity's own gateInfo
                        // subscriber also receives.
                        val gate = Gson().fromJson(response?.body(), AllGate::class.java)
                        allGate = gate.data
                        EventBus.getDefault().postSticky(allGate)
                    } catch (e: Exception) {
                        ToastUtils.showShort("数据异常")
                    }
                }
            })
    }

    private fun getClock() {
        timming = null
        device?.apply {
            OkGo.get<String>("https://prod.cloud.example/api/app/cdc/getCountDown")
                .params("productId", this.productId)
                .params("equipmentId", gateWayDevice?.gateway + "_" + gateWayDevice?.unicast?.replace("\\s".toRegex(), ""))
                .params("isMore", 1)
                .params("userId", UserZone.getUserId(this@GateSwitch4PlugActivity))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("debugTest", "onSuccess: ${response?.body()}")
                        val wraper = Gson().fromJson(response?.body(), TimmerWraper::class.java)

                        // The indicator is cleared before the result is read, so a null body or an
                        // empty data list leaves clock 2 unselected, and a non-empty list selects
                        // it. freshView also repaints the switch rows here.
                        findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                        freshView()
                        wraper?.apply {
                            if (findViewById<LinearLayout>(R.id.llClock2) != null) {
                                findViewById<LinearLayout>(R.id.llClock2).isSelected =
                                    if (this.data != null && this.data?.size!! > 0) {
                                        true
                                    } else {
                                        false
                                    }
                            }
                        }
                    }
                })
        }
    }

    private fun queryState() {
        // Runs on the IO dispatcher and posts one state query per element on the C1 topic,
        // inserting the element unicast into the fixed command text.
        GlobalScope.launch(Dispatchers.IO) {
            device?.also {
                elements.forEach { element ->
                    EventBus.getDefault()
                        .post(
                            MqttBean(
                                String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                                String.format(
                                    "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 01",
                                    element.unicast
                                )
                            )
                        )
                    // Each post waits 500 ms after the previous one, so n elements take about n
                    // times 500 ms to go out.
                    delay(500)
                }

            }
        }
    }

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }

        // All four row handlers follow the same order. Each plays the click sound, stops when
        // offline, flips the row's selection and mirrors it into its swtNOn flag. It then maps
        // selected to "01" and unselected to "00", records the state through
        // UserZone.updateGateState, posts the formatted command on the C1 topic and repaints.
        findViewById<RelativeLayout>(R.id.rlSwt1).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected =
                !findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            swt1On = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            val value =
                if (findViewById<RelativeLayout>(R.id.rlSwt1).isSelected) {
                    "01"
                } else {
                    "00"
                }

            // Button 1 addresses the gateway unicast itself and writes its state onto
            // gateWayDevice before that state is passed to updateGateState.
            gateWayDevice?.apply {
                state =
                    if (findViewById<RelativeLayout>(R.id.rlSwt1).isSelected) 1 else 0
            }
            UserZone.updateGateState(
                gateWayDevice!!.state, gateWayDevice!!.unicast,
                gateWayDevice!!.gateway
            )

            val text = String.format(
                "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s",
                gateWayDevice!!.unicast, value
            )

            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), text
                )
            )

            // freshView repaints all four rows from the flags, so it also redraws rows changed by
            // other events.
            freshView()
        }

        findViewById<RelativeLayout>(R.id.rlSwt2).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            findViewById<RelativeLayout>(R.id.rlSwt2).isSelected =
                !findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            swt2On = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            val value =
                if (findViewById<RelativeLayout>(R.id.rlSwt2).isSelected) "01" else "00"
            // Buttons 2, 3 and 4 derive their address from the gateway unicast with offsets 1, 2
            // and 3, matching the defaults set in onCreate. The state passed on is read from the
            // value string.
            val newAddress = UserZone.getNewUniCast(gateWayDevice!!.unicast, 1)
            UserZone.updateGateState(
                if (TextUtils.equals(value, "00")) 0 else 1,
                newAddress,
                gateWayDevice!!.gateway
            )
            val text = String.format(
                "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s",
                newAddress, value
            )
            println("address " + gateWayDevice!!.unicast + " newAddress " + newAddress + "}")
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), text
                )
            )
            freshView()
        }

        findViewById<RelativeLayout>(R.id.rlSwt3).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            findViewById<RelativeLayout>(R.id.rlSwt3).isSelected =
                !findViewById<RelativeLayout>(R.id.rlSwt3).isSelected
            swt3On = findViewById<RelativeLayout>(R.id.rlSwt3).isSelected

            val value =
                if (findViewById<RelativeLayout>(R.id.rlSwt3).isSelected) {
                    "01"
                } else {
                    "00"
                }
            // This handler also stores the new state on gateWayDevice, while the address it sends
            // is still the derived one.
            gateWayDevice?.apply {
                state =
                    if (findViewById<RelativeLayout>(R.id.rlSwt3).isSelected) 1 else 0
            }


            val newAddress = UserZone.getNewUniCast(gateWayDevice!!.unicast, 2)
            UserZone.updateGateState(
                if (TextUtils.equals(value, "00")) 0 else 1,
                newAddress,
                gateWayDevice!!.gateway
            )
            val text = String.format(
                "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s",
                newAddress, value
            )
            println("address " + gateWayDevice!!.unicast + " newAddress " + newAddress)
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), text
                )
            )
            freshView()
        }

        findViewById<RelativeLayout>(R.id.rlSwt4).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            findViewById<RelativeLayout>(R.id.rlSwt4).isSelected =
                !findViewById<RelativeLayout>(R.id.rlSwt4).isSelected
            swt4On = findViewById<RelativeLayout>(R.id.rlSwt4).isSelected
            val value =
                if (findViewById<RelativeLayout>(R.id.rlSwt4).isSelected) {
                    "01"
                } else {
                    "00"
                }
            gateWayDevice?.apply {
                state =
                    if (findViewById<RelativeLayout>(R.id.rlSwt4).isSelected) 1 else 0
            }

            val newAddress = UserZone.getNewUniCast(gateWayDevice!!.unicast, 3)
            UserZone.updateGateState(
                if (TextUtils.equals(value, "00")) 0 else 1,
                newAddress,
                gateWayDevice!!.gateway
            )
            val text = String.format(
                "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s",
                newAddress, value
            )
            println("address " + gateWayDevice!!.unicast + " newAddress " + newAddress)
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), text
                )
            )
            freshView()
        }

        // Opens the first timer screen with the four current button names as extras.
        findViewById<LinearLayout>(R.id.llClock1).setOnClickListener {
            val intent = Intent(this, GatePlugTime1CheckActivity::class.java)
            intent.putExtra("btn1Name", btn1Name)
            intent.putExtra("btn2Name", btn2Name)
            intent.putExtra("btn3Name", btn3Name)
            intent.putExtra("btn4Name", btn4Name)

            startActivity(intent)
        }

        findViewById<LinearLayout>(R.id.llClock2).setOnClickListener {
            // The switch states are posted sticky before the timer screen opens, so the event is
            // already stored when that screen starts.
            EventBus.getDefault()
                .postSticky(GateSwt(swt1On, swt2On, swt3On, swt4On))
            openActivity(GateTimeCheckActivity::class.java)
        }

        // The tvSui buttons are hidden for the same two pids that get the separate edit screen.
        // Otherwise each button calls openSui with its own address.
        if (gateWayDevice?.pid == "B1C134" || gateWayDevice?.pid == "B1C135") {
            findViewById<TextView>(R.id.tvSui1).visibility = View.GONE
            findViewById<TextView>(R.id.tvSui2).visibility = View.GONE
            findViewById<TextView>(R.id.tvSui3).visibility = View.GONE
            findViewById<TextView>(R.id.tvSui4).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvSui1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSui2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSui3).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSui4).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSui1).setOnClickListener {
                openSui(unitCast1)
            }

            findViewById<TextView>(R.id.tvSui2).setOnClickListener {
                openSui(unitCast2)
            }

            findViewById<TextView>(R.id.tvSui3).setOnClickListener {
                openSui(unitCast3)
            }

            findViewById<TextView>(R.id.tvSui4).setOnClickListener {
                openSui(unitCast4)
            }
        }
    }

    private fun openSui(unicast: String) {
        // Copies allGate's notePapers; a null allGate or a null list leaves it empty.
        val papers = arrayListOf<NotePaper>()
        allGate?.apply {
            if (notePapers != null) {
                papers.addAll(notePapers ?: arrayListOf())
            }
        }
        Log.d("debugTest", "openSui: ${papers.size}")
        // With no note papers, a confirm dialog appears, and confirming opens
        // AddGateDeviceActivity and closes this screen. Otherwise the address is posted sticky
        // before SuiSetActivity opens.
        if (papers.size == 0) {
            SuiConfirmDialog
                .newInstance()
                .setListen {
                    if (it) {
                        openActivity(AddGateDeviceActivity::class.java)
                        finish()
                    }
                }.show(supportFragmentManager, "")
        } else {
            EventBus.getDefault().postSticky(GateSetAddress(unicast))
            openActivity(SuiSetActivity::class.java)
        }
    }

    /**
     * 获取设备信息
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        // Sticky delivery means this runs during registration in onCreate when a Device was posted
        // earlier, and again on each new post.
        this@GateSwitch4PlugActivity.device = device
    }

    /**
     * 获取设备信息
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        // During registration titleBar is still null, so the title and repaint are skipped and
        // onCreate does them instead.
        gateWayDevice = device
        if (titleBar != null) {
            titleBar!!.centerTextView.text = device.name
            freshView()
        }
        println("plugdevice$device")
    }

    /**
     * 获取网关信息
     */
    @Subscribe(sticky = true)
    fun gateInfo(gate: AllGate.AllGateData) {
        // Only stores the data. The element split in onCreate is not repeated, so names, addresses
        // and the elements list stay as first read.
        allGate = gate
        println("gateInfo$gate")
    }

    /**
     * 获取网关信息
     */
    @Subscribe(sticky = true)
    fun gateInfo(gate: UpdateGateName) {
        // An empty deviceName leaves the title unchanged. Element names and rooms are still
        // applied per bit.
        if (!TextUtils.isEmpty(gate.deviceName)) {
            gateWayDevice?.apply {
                name = gate.deviceName
            }
            titleBar!!.centerTextView.text = gate.deviceName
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
                4 -> {
                    btn4Name = it.name
                    findViewById<TextView>(R.id.tvName4).text = it.name
                    room4Name = it.room
                }
            }

        }
        // A non-null deviceName is also copied into the gateway device's room field.
        gate.deviceName?.also {
            gateWayDevice?.apply {
                this.room = it
            }
        }
        freshView()
    }

    @Subscribe(sticky = true)
    fun device(status: GateSwitchStatus) {
        println("三位开关收到 $status")
        // Status events are matched on the gateway id against device.equipmentId, then by element
        // unicast to a bit. Events for other gateways or unknown unicasts change no flag.
        if (status.gateWay == device?.equipmentId) {
            elements.forEach {
                if (it.unicast == status.unicast) {
                    val open = status.isOn == 1
                    when (it.bit) {
                        1 -> {
                            swt1On = open
                        }
                        2 -> {
                            swt2On = open
                        }
                        3 -> {
                            swt3On = open
                        }
                        4 -> {
                            swt4On = open
                        }
                    }
                }
            }
            freshView()
        }
    }

    private fun freshView() {
        // Without gateWayDevice every view keeps its current state.
        if (gateWayDevice == null) {
            return
        }
        findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = swt1On
        findViewById<RelativeLayout>(R.id.rlSwt2).isSelected = swt2On
        findViewById<RelativeLayout>(R.id.rlSwt3).isSelected = swt3On
        findViewById<RelativeLayout>(R.id.rlSwt4).isSelected = swt4On

        findViewById<TextView>(R.id.tvSwt1).isSelected = swt1On
        findViewById<TextView>(R.id.tvSwt2).isSelected = swt2On
        findViewById<TextView>(R.id.tvSwt3).isSelected = swt3On
        findViewById<TextView>(R.id.tvSwt4).isSelected = swt4On


        // Each row shows the room name, a full-width bar, then the localized on or off string. For
        // example, room1Name "Hall" with swt1On true gives "Hall｜" followed by the on string.
        findViewById<TextView>(R.id.tvSwitch1).text =
            "$room1Name｜${if (swt1On) getString(R.string.on) else getString(R.string.off)}"
        findViewById<TextView>(R.id.tvSwitch2).text =
            "$room2Name｜${if (swt2On) getString(R.string.on) else getString(R.string.off)}"
        findViewById<TextView>(R.id.tvSwitch3).text =
            "$room3Name｜${if (swt3On) getString(R.string.on) else getString(R.string.off)}"
        findViewById<TextView>(R.id.tvSwitch4).text =
            "$room4Name｜${if (swt4On) getString(R.string.on) else getString(R.string.off)}"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases what onCreate started: StopService(true) answers the earlier
        // StopService(false), the D1 topic is posted again with an empty payload, and the
        // subscriber is unregistered last.
        EventBus.getDefault().post(StopService(true))
        device?.apply {
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/D1/",
                        productId,
                        equipmentId
                    ), "", true
                )
            )
        }
        EventBus.getDefault().unregister(this)
    }

    /**
     * 判断当前设备是否上线
     */
    private fun isDeviceOnline(): Boolean {
        return true
    }
}
