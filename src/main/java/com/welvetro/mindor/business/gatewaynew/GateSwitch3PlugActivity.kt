/*
 * Shows and controls a three-button switch reached through a mesh gateway. It shows each button's
 * room and on/off state, sends toggle and status-query commands as MqttBean events over EventBus,
 * and shows whether timers or countdowns are set. The Device, GateWayDevice and AllGateData it
 * works on arrive as sticky EventBus events, delivered during the register call in onCreate when
 * they were posted earlier, so onCreate can build the button list from them right after. onResume
 * then reloads gateway data, queries every button and asks the server for timer status, with
 * replies arriving as GateSwitchStatus events and HTTP callbacks. The swt flags hold button state,
 * and freshView copies them onto the views after each change.
 */
package com.welvetro.mindor.business.gatewaynew

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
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
import kotlinx.android.synthetic.main.activity_gate_swt003n.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateSwitch3PlugActivity : BaseActivity() {
    private var titleBar: CommonTitleBar? = null
    private lateinit var viewModel: GateViewModel
    /**
     * Set by the sticky GateWayDevice subscriber; its unicast is button one's address and the base
     * for the other two.
     */
    private var gateWayDevice: GateWayDevice? = null
    /**
     * Set by the sticky Device subscriber; its productId and equipmentId form every MQTT topic,
     * and onResume does nothing while it is null.
     */
    private var device: Device? = null
    private var timming: Timming? = null
    private var allGate: AllGate.AllGateData? = null
    /**
     * Button states that freshView shows, changed by taps and by GateSwitchStatus events.
     */
    private var swt1On = false
    private var swt2On = false
    private var swt3On = false
    private var switchCount = 3
    /**
     * Elements of allGate that belong to this gateway, filled once in onCreate; queryState and the
     * GateSwitchStatus subscriber use it to map a unicast to a button bit.
     */
    private val elements = mutableListOf<GateElement>()
    private var btn1Name = "按钮一"
    private var btn2Name = "按钮二"
    private var btn3Name = "按钮三"
    /**
     * Addresses handed to openSui for each button; onCreate gives them defaults from the gateway
     * unicast, and matching elements override them.
     */
    private var unitCast1 = ""
    private var unitCast2 = ""
    private var unitCast3 = ""
    /**
     * Room labels shown before the on/off text in freshView, defaulting until an element or
     * UpdateGateName supplies a room.
     */
    private var room1Name =  "客厅"
    private var room2Name =  "客厅"
    private var room3Name =  "客厅"
    private var room4Name =  "客厅"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_swt003n)
        // Registering delivers any already-posted sticky Device, GateWayDevice and AllGateData
        // here, so the null checks below see them; titleBar is still null at this point, so the
        // GateWayDevice subscriber skips its title update and the title is set further down.
        EventBus.getDefault().register(this)
        // Paired with StopService(true) in onDestroy.
        EventBus.getDefault().post(StopService(false))

        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)

        titleBar = findViewById(R.id.title)
        // Default addresses are derived with UserZone.getNewUniCast using offsets 1 and 2, then
        // replaced by the element whose bit matches, if there is one.
        if (gateWayDevice != null) {
            unitCast1 = gateWayDevice?.unicast!!
            unitCast2 = UserZone.getNewUniCast(gateWayDevice?.unicast!!,1)
            unitCast3 = UserZone.getNewUniCast(gateWayDevice?.unicast!!,2)
            elements.clear()
            // Only elements whose nodeUnicast equals this gateway's unicast are kept; bit 1, 2 or
            // 3 chooses which button's name, state, address and room the element fills, and any
            // other bit is kept in the list without changing a button.
            allGate?.elements?.forEach { it ->
                if (it.nodeUnicast == gateWayDevice?.unicast) {
                    elements.add(it)
                    if (it.bit == 1) {
                        swt1On = (it.isOn == 1)
                        btn1Name = it.name
                        unitCast1 = it.unicast
                        tvName1.setText(it.name)
                        if (it.room != null) {
                            room1Name = it.room
                        }
                    }
                    if (it.bit == 2) {
                        btn2Name = it.name
                        swt2On = (it.isOn == 1)
                        unitCast2 = it.unicast
                        tvName2.setText(it.name)
                        if (it.room != null) {
                            room2Name = it.room
                        }
                    }
                    if (it.bit == 3) {
                        btn3Name = it.name
                        swt3On = (it.isOn == 1)
                        unitCast3 = it.unicast
                        tvName3.setText(it.name)
                        if (it.room != null) {
                            room3Name = it.room
                        }
                    }
                }
            }

            titleBar!!.centerTextView.text = gateWayDevice!!.name
            titleBar!!.rightImageButton.setOnClickListener{
                showPopWindow()
            }

            // Shows the states and rooms just read from the elements.
            freshView()
        }
        switchCount = 4

        llClock1.isSelected = false
        llClock2.isSelected = false

        setListen()
        // Switches the status bar to light mode 100 ms later, on the UI thread.
        titleBar?.postDelayed(Runnable {
            StatusBarUtils.setLightMode(window)
        }, 100)
        // Posts the D1 topic of this device with a true flag; onDestroy posts the same topic with
        // an empty payload.
        if (device != null) {
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/D1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), true
                )
            )
        }
    }

    private fun showPopWindow() {
        // For pid B1C133 the title-bar button opens GateDeviceEditMoreBtnActivity instead of the
        // UserZone popup; setListen hides the tvSui buttons for the same pid.
        if(gateWayDevice!!.pid == "B1C133"){
            startActivity(Intent(this, GateDeviceEditMoreBtnActivity::class.java))
        }else {
            UserZone.showGateDevicePop(titleBar, gateWayDevice, this)
        }
    }

    /**
     * Runs on every return to the screen; all four requests are asynchronous, so their results can
     * arrive in any order.
     */
    override fun onResume() {
        super.onResume()
        if (device == null) {
            return
        }
        getAllGate()
        queryState()
        getClock()
        getTimeIconStatus()

    }

    /**
     * Asks the server whether the gateway's elements have timers; timeStatusHandler turns the
     * reply into llClock1 and tvTiming.
     */
    private fun getTimeIconStatus() {
        if (gateWayDevice != null) {
            // The response is handed to timeStatusHandler, so the view is updated on the thread
            // that created that Handler.
            OkGo.get<String>("https://prod.vendor.example/api/app/time/getGatewayIsTiming") // 请求方式和请求url
                .params("gateway", gateWayDevice!!.gateway)
                .params("unicast", gateWayDevice!!.elements.toString())// 请求参数
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "getNum_onSuccess" + response?.body())
                        val msg = Message()
                        // timeStatusHandler acts only on messages with this what value.
                        msg.what = 0x277
                        msg.obj = response?.body()
                        timeStatusHandler.sendMessage(msg)
                    }
                })
        }

    }

    /**
     * Reloads the gateway's data and posts it sticky again; the sticky AllGateData subscriber here
     * then stores it, so openSui sees fresh notePapers, while elements stays as built in onCreate.
     */
    private fun getAllGate() {
        OkGo.get<String>("https://prod.vendor.example/api/app/gw/getAllGateway?gateway=" + gateWayDevice?.gateway)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        allGate = Gson().fromJson(response?.body(), AllGate::class.java).data
                        EventBus.getDefault().postSticky(
                            allGate
                        )
                    } catch (e: Exception) {
                        ToastUtils.showShort("数据异常")
                    }
                }
            })
    }

     /**
      * Asks for countdowns on this switch and sets llClock2 when any exist; llClock1 is driven by
      * getTimeIconStatus instead.
      */
     private fun getClock() {
         timming = null
         if (device != null) {
             // equipmentId is the gateway and the unicast with whitespace removed, joined by an
             // underscore; for example gateway G1 with unicast 00 02 gives G1_0002.
             OkGo.get<String>("https://prod.vendor.example/api/app/cdc/getCountDown")
                 .params("productId", device!!.productId)
                 .params("equipmentId",gateWayDevice?.gateway.toString() + "_" +gateWayDevice?.unicast?.replace("\\s".toRegex(), ""))
                 .params("isMore", 1)
                 .params("userId", UserZone.getUserId(this))
                 .execute(object : StringCallback() {
                     override fun onSuccess(response: Response<String>?) {
                         Log.d("wenTest", "onSuccess: "+response?.body())
                         val timmerWraper = Gson().fromJson(response?.body(), TimmerWraper::class.java)
                         // Cleared before the parse result is applied, so an empty list or a null
                         // body leaves the countdown icon off.
                         llClock2.isSelected = false
                         freshView()
                         timmerWraper?.data?.apply {
                             llClock2.isSelected =  size > 0
                         }
                     }
                 })
         }
    }

    /**
     * Sends one state query per element on the IO dispatcher, 500 ms apart; replies come back as
     * GateSwitchStatus events.
     */
    private fun queryState() {
        GlobalScope.launch(Dispatchers.IO) {
            if (device == null) {
                return@launch
            }
            // elements is filled only in onCreate, so no query is sent when no element matched
            // this gateway.
            for (ele in elements) {
                // Same command prefix as the toggle commands in setListen, ending in 82 01 instead
                // of 82 02 followed by a status.
                val data =
                    String.format(
                        "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 01",
                        ele.unicast
                    )
                EventBus.getDefault().post(
                    MqttBean(
                        String.format(
                            "/%s/%s/C1/",
                            device!!.productId,
                            device!!.equipmentId
                        ), data
                    )
                )
                delay(500)
            }

        }
    }

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener{
            println("leftTextView finish ")
            finish()
        }
        // Each button tap flips its view selection, stores it in the flag, records the state with
        // UserZone.updateGateState, sends a set command with status 01 for on or 00 for off, then
        // calls freshView.
        rlSwt1.setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (isDeviceOnline().not()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            rlSwt1.isSelected = !rlSwt1.isSelected
            swt1On = rlSwt1.isSelected
            val status = if (rlSwt1.isSelected) "01" else "00"
            // Button one's state is also written to gateWayDevice.state, and that value is what
            // updateGateState receives.
            gateWayDevice?.apply {
                state = if (rlSwt1.isSelected) {
                    1
                } else {
                    0
                }

            }
            UserZone.updateGateState(gateWayDevice!!.state,gateWayDevice!!.unicast,gateWayDevice!!.gateway)
            // Button one is addressed by the gateway unicast itself, not by unitCast1.
            val data =
                String.format(
                    "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s",
                    gateWayDevice!!.unicast,
                    status
                )
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), data
                )
            )
            freshView()
        }
        rlSwt2.setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (isDeviceOnline().not()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            rlSwt2.isSelected = !rlSwt2.isSelected
            swt2On = rlSwt2.isSelected
            val status = if (rlSwt2.isSelected) "01" else "00"
            val address = gateWayDevice!!.unicast
            // Button two's address is the gateway unicast passed through getNewUniCast with offset
            // 1, the same way as its default in onCreate.
            val newAddress = UserZone.getNewUniCast(address, 1)
            // Status 01 is recorded as 1 and 00 as 0.
            UserZone.updateGateState(if (!TextUtils.equals(status,"00")) 1 else 0,newAddress,gateWayDevice!!.gateway)
            val data =
                String.format(
                    "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s",
                    newAddress,
                    status
                )
            System.out.println("address " + gateWayDevice!!.unicast + " newAddress " + newAddress + "}")
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), data
                )
            )
            freshView()
        }

        rlSwt3.setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (isDeviceOnline().not()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            rlSwt3.isSelected = !rlSwt3.isSelected
            swt3On = rlSwt3.isSelected
            val status = if (rlSwt3.isSelected) "01" else "00"
            // Button three also writes gateWayDevice.state, but updateGateState gets the state
            // from the status string below.
            gateWayDevice?.apply {
                state = if (rlSwt3.isSelected) {
                    1
                } else {
                    0
                }

            }
            val address = gateWayDevice!!.unicast
            // Button three uses offset 2.
            val newAddress = UserZone.getNewUniCast(address, 2)
            UserZone.updateGateState(if (!TextUtils.equals(status,"00")) 1 else 0,newAddress,gateWayDevice!!.gateway)
            val data =
                String.format(
                    "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s",
                    newAddress,
                    status
                )
            System.out.println("address " + gateWayDevice!!.unicast + " newAddress " + newAddress)
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), data
                )
            )
            freshView()
        }

        // Passes the three button names to the timer screen; the fourth name is a fixed string.
        llClock1.setOnClickListener {
            val intent = Intent(this, GatePlugTime1CheckActivity::class.java)
            intent.putExtra("btn1Name", btn1Name)
            intent.putExtra("btn2Name", btn2Name)
            intent.putExtra("btn3Name", btn3Name)
            intent.putExtra("btn4Name", "按钮4")
            startActivity(intent)
        }
        llClock2.setOnClickListener {
            // Posts the current three states sticky so GateTimeCheckActivity can read them; the
            // fourth flag is always false.
            EventBus.getDefault().postSticky(GateSwt(swt1On, swt2On, swt3On, false))
            openActivity(GateTimeCheckActivity::class.java)
        }

        // Needs gateWayDevice to be set already, which holds when the sticky GateWayDevice event
        // was posted before this screen opened.
        if(gateWayDevice!!.pid == "B1C133"){
            tvSui1.visibility = View.GONE
            tvSui2.visibility = View.GONE
            tvSui3.visibility = View.GONE
        }else{
            tvSui1.visibility = View.VISIBLE
            tvSui2.visibility = View.VISIBLE
            tvSui3.visibility = View.VISIBLE
            tvSui1.setOnClickListener {
                openSui(unitCast1)
            }
            tvSui2.setOnClickListener {
                openSui(unitCast2)
            }
            tvSui3.setOnClickListener {
                openSui(unitCast3)
            }
        }
    }

    /**
     * Without note papers in allGate, a dialog is shown and confirming it opens
     * AddGateDeviceActivity and closes this screen; otherwise the chosen unicast is posted sticky
     * for SuiSetActivity.
     */
    private fun openSui(unicast: String) {
        val list = mutableListOf<NotePaper>()
        allGate?.notePapers?.apply {
            list.addAll(this)
        }
        Log.d("wenTest", "openSui: "+list.size)
        if (list.size == 0) {
            SuiConfirmDialog.newInstance().setListen {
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

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    /**
     * When this runs during the register call in onCreate, titleBar is still null, so only the
     * field is set and onCreate fills in the title.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.gateWayDevice = device
        titleBar?.let {
            it.centerTextView.text = device.name
            freshView()
        }
        println("plugdevice" + device)
    }

    /**
     * Also receives the data that getAllGate posts again, so allGate tracks the latest server
     * copy.
     */
    @Subscribe(sticky = true)
    fun gateInfo(gate: AllGate.AllGateData) {
        this.allGate = gate
        println("gateInfo" + gate)
    }

    /**
     * Not sticky, so only renames posted while this screen is registered are applied; the name
     * updates the title and each element's bit chooses which button's name and room change.
     */
    @Subscribe
    fun gateInfo(gate: UpdateGateName) {
        if (gate.deviceName.isNullOrEmpty().not()) {
            gateWayDevice?.let { it.name = gate.deviceName }
            titleBar!!.centerTextView.text = gate.deviceName
        }
        gate.elements.forEach {
            if (it.bit == 1) {
                this.btn1Name = it.name
                tvName1.setText(it.name)
                this.room1Name = it.room
            }
            if (it.bit == 2) {
                this.btn2Name = it.name
                tvName2.setText(it.name)
                this.room2Name = it.room
            }
            if (it.bit == 3) {
                this.btn3Name = it.name
                tvName3.setText(it.name)
                this.room3Name = it.room
            }
        }
        freshView()
    }

    /**
     * Only statuses from this device's gateway are applied, and only for unicasts in elements; for
     * example, isOn 1 for the element with bit 2 sets swt2On, and freshView then selects rlSwt2.
     */
    @Subscribe(sticky = true)
    fun device(status: GateSwitchStatus) {
        println("三位开关收到 " + status)
        if (status.gateWay == device?.equipmentId) {//判断是自己网关的
            // elements is still empty while sticky events are delivered during register, so a
            // status received then changes no flag.
            elements.forEach {
                if (it.unicast == status.unicast) {
                    val newStatus = (status.isOn == 1)
                    when (it.bit) {
                        1 -> {
                            swt1On = newStatus
                        }
                        2 -> {
                            swt2On = newStatus
                        }
                        3 -> {
                            swt3On = newStatus
                        }
                    }
                }
            }
            freshView()
        }
    }

    /**
     * Does nothing until gateWayDevice is known; otherwise it copies the three flags onto both
     * views of each button and writes labels such as the room, a full-width bar, then the on or
     * off string.
     */
    private fun freshView() {
        if (gateWayDevice == null) {
            return
        }
        rlSwt1.isSelected = swt1On
        rlSwt2.isSelected = swt2On
        rlSwt3.isSelected = swt3On
        tvSwt1.isSelected = swt1On
        tvSwt2.isSelected = swt2On
        tvSwt3.isSelected = swt3On

        tvSwitch1.text = room1Name + "｜" + (if (swt1On)  getString(R.string.on) else getString(R.string.off))
        tvSwitch2.text = room2Name + "｜" + (if (swt2On)  getString(R.string.on) else getString(R.string.off))
        tvSwitch3.text = room3Name + "｜" + (if (swt3On)  getString(R.string.on) else getString(R.string.off))
    }


    override fun onDestroy() {
        super.onDestroy()
        // Ends the pairing begun in onCreate: StopService(true), and the D1 topic posted again
        // with an empty payload.
        EventBus.getDefault().post(StopService(true))
        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/",device!!.productId, device!!.equipmentId), "",true))
        EventBus.getDefault().unregister(this)
    }

    private fun isDeviceOnline(): Boolean {
        return true
    }
    /**
     * Runs on the main looper, since the Handler is created while the activity is built; a reply
     * with code 200 sets llClock1 from data.isIsTime and shows hintTime only when that flag is on.
     */
    private val timeStatusHandler: Handler = Handler(Handler.Callback { msg ->
        if (msg.what == 0x277) {
            try {
                val gson = Gson()
                val gateTimeStatusBean = gson.fromJson(msg.obj as String, GateTimeStatusBean::class.java)
                if (gateTimeStatusBean.code == 200) {
                    if (gateTimeStatusBean != null && gateTimeStatusBean.data != null) {
                        llClock1.isSelected = gateTimeStatusBean.data.isIsTime
                    }
                    // tvTiming is shown only when data exists and llClock1 ended up selected;
                    // otherwise it is hidden.
                    if (gateTimeStatusBean.data != null && llClock1.isSelected) {
                        tvTiming.text = gateTimeStatusBean.data.hintTime
                        tvTiming.visibility = View.VISIBLE
                    } else {
                        tvTiming.visibility = View.GONE
                    }
                } else {
                    // Any other code, and any parse failure or missing field below, hides tvTiming
                    // and clears llClock1.
                    tvTiming.visibility = View.GONE
                    llClock1.isSelected = false
                }
            } catch (e: Exception) {
                tvTiming.visibility = View.GONE
                llClock1.isSelected = false
            }
        }
        // Returning false leaves the message to the Handler's own handleMessage as well.
        false
    })

}
