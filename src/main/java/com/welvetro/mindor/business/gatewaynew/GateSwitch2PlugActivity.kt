/*
 * Shows and drives a two-button gateway switch screen. It receives its Device, GateWayDevice and
 * gateway data as sticky EventBus events, and sends toggle and state-query commands by posting
 * MqttBean events to EventBus. onCreate must register with EventBus before it reads those fields,
 * because sticky events are delivered during registration. onResume then refreshes gateway data,
 * countdowns, timing status and button states. freshView copies swt1On, swt2On and the room names
 * into the two switch rows; clicks, GateSwitchStatus and UpdateGateName events change those fields
 * and then call it.
 */
package com.welvetro.mindor.business.gatewaynew

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.view.TimePickerView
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

class GateSwitch2PlugActivity : BaseActivity() {

    /**
     * Set by the sticky Device subscriber. While it is null, onResume and getClock return early
     * and no MQTT topic can be built.
     */
    private var device: Device? = null
    private var titleBar: CommonTitleBar? = null
    private var timming: Timming? = null
    /**
     * Set by the sticky GateWayDevice subscriber. Its unicast addresses button one, and button
     * two's address is derived from it with UserZone.getNewUniCast(unicast, 1).
     */
    private  var gateWayDevice: GateWayDevice? = null
    /**
     * In-memory on states rendered by freshView. They are written by element data in onCreate, by
     * row clicks and by GateSwitchStatus events.
     */
    private var swt1On = false
    private var swt2On = false
    /**
     * Replaced both by the sticky AllGateData subscriber and by getAllGate. onCreate reads its
     * elements, and openSui reads its notePapers.
     */
    private var allGate: AllGate.AllGateData? = null
    private var pvTimeStart: TimePickerView? = null
    private var viewModel: GateViewModel? = null
    private var switchCount = 2
    /**
     * Holds only the allGate elements whose nodeUnicast matches this device. It is filled in
     * onCreate and used by queryState and GateSwitchStatus to match a unicast to a button bit.
     */
    private val elements = ArrayList<GateElement>()
    /**
     * Button names passed to GatePlugTime1CheckActivity; replaced by element names from onCreate
     * and UpdateGateName.
     */
    private var btn1Name = "按钮一"
    private var btn2Name = "按钮二"
    /**
     * Room names shown before the "｜" separator in each switch row's status text.
     */
    private var room1Name = "客厅"
    private var room2Name = "客厅"
    private var room3Name = "客厅"
    private var room4Name = "客厅"

    /**
     * Addresses handed to openSui. They start from the device unicast and its offset-1 address,
     * then are overridden by the unicasts of the bit 1 and bit 2 elements when present.
     */
    private var unitCast1 = ""
    private var unitCast2 = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_swt002n)

        // Must come before the block below: sticky Device, GateWayDevice and AllGateData events
        // are delivered during this call, which is what makes gateWayDevice and allGate non-null
        // here.
        EventBus.getDefault().register(this)

        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this)[GateViewModel::class.java]
        titleBar = findViewById(R.id.titleBar)
        gateWayDevice?.let {
            unitCast1 = it.unicast
            // Default for button two in case no bit-2 element is found: the device unicast with
            // offset 1.
            unitCast2 = UserZone.getNewUniCast(it.unicast, 1)
            elements.clear()
            allGate?.elements?.forEach { element ->
                if (element.nodeUnicast == gateWayDevice?.unicast) {
                    elements.add(element)
                    when (element.bit) {
                        1 -> {
                            swt1On = element.isOn == 1
                            btn1Name = element.name
                            unitCast1 = element.unicast
                            findViewById<TextView>(R.id.tvName1).text = element.name
                            // A null room keeps the default room name instead of overwriting it.
                            if (element.room != null) {
                                room1Name = element.room
                            }
                        }
                        2 -> {
                            btn2Name = element.name
                            swt2On = element.isOn == 1
                            unitCast2 = element.unicast
                            findViewById<TextView>(R.id.tvName2).text = element.name
                            if (element.room != null) {
                                room2Name = element.room
                            }
                        }
                    }
                }
            }
            titleBar!!.centerTextView.text = gateWayDevice!!.name
            titleBar!!.rightImageButton.setOnClickListener {
                showPopWindow()
            }
            freshView()
        }

        switchCount = 4


        findViewById<LinearLayout>(R.id.llClock1).isSelected = false
        findViewById<LinearLayout>(R.id.llClock2).isSelected = false

        setListen()

        // The light status bar mode is applied 100 ms later through the title bar's message queue,
        // not immediately.
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window)
        }, 100)
        device?.let {
            // Posts the D1 topic for this device with a true flag; onDestroy posts the same topic
            // with an empty payload and true.
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.equipmentId), true))
        }


    }

    private fun showPopWindow() {
        // For pid "B1C132" a separate edit screen opens instead of the shared popup; the same pid
        // also hides both tvSui views in setListen.
        if (gateWayDevice!!.pid == "B1C132") {
            startActivity(Intent(this, GateDeviceEditMoreBtnActivity::class.java))
            return
        }
        UserZone.showGateDevicePop(titleBar, gateWayDevice, this)
    }


    /**
     * Created on the main thread, so OkGo results posted here can update views. Only messages with
     * what 631, as sent by getTimeIconStatus, are handled, and returning false leaves the message
     * to default handling.
     */
    private val timeStatusHandler = Handler { inputMessage ->
        if (inputMessage.what == 631) {
            try {
                val gson = Gson()
                val body = inputMessage.obj as String
                val timeStatusBean = gson.fromJson(body, GateTimeStatusBean::class.java)
                // With code 200 and data present, llClock1 takes isIsTime and tvTiming shows
                // hintTime only while llClock1 is selected. Any other code hides tvTiming and
                // deselects llClock1.
                if (timeStatusBean.code == 200) {
                    timeStatusBean?.data?.let { data ->
                        findViewById<LinearLayout>(R.id.llClock1)?.run {
                            isSelected = data.isIsTime
                        }
                    }
                    // Reads back the selection that was just set, so tvTiming stays hidden
                    // whenever isIsTime is false.
                    if (timeStatusBean.data != null && findViewById<LinearLayout>(R.id.llClock1).isSelected) {
                        findViewById<TextView>(R.id.tvTiming).text =
                            timeStatusBean.data?.hintTime
                        findViewById<TextView>(R.id.tvTiming).visibility =
                            View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tvTiming).visibility =
                            View.GONE
                    }
                } else {
                    findViewById<TextView>(R.id.tvTiming).visibility =
                        View.GONE
                    findViewById<LinearLayout>(R.id.llClock1)?.run {
                        isSelected = false
                    }
                }
            } catch (e: Exception) {
                findViewById<TextView>(R.id.tvTiming).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.llClock1)?.run {
                    isSelected = false
                }
            }
        }

        false
    }


    /**
     * Sends the gateway and the text form of gateWayDevice.elements. The response body is handed
     * to timeStatusHandler as message 631.
     */
    private fun getTimeIconStatus() {
        gateWayDevice?.let {
            OkGo.get<String>("https://api.homehub.example/api/homehub/time/getGatewayIsTiming")
                .params("gateway", it.gateway)
                .params("unicast", it.elements.toString())
                .execute(object : StringCallback() {

                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "getNum_onSuccess" + response?.body())
                        val message = Message()
                        message.what = 631
                        message.obj = response?.body()
                        timeStatusHandler.sendMessage(message)
                    }
                })
        }

    }

    override fun onResume() {
        super.onResume()

        // Without a Device none of the four refreshes run. Each one answers asynchronously, so
        // their results can arrive in any order.
        if (device == null) {
            return
        }
        getAllGate()
        queryState()
        getClock()
        getTimeIconStatus()
    }

    /**
     * On success, allGate is replaced and reposted as sticky; this activity is still registered,
     * so its own gateInfo subscriber receives it too. A parse failure only shows a toast.
     */
    private fun getAllGate() {
        OkGo.get<String>("https://api.homehub.example/api/homehub/gw/getAllGateway?gateway=" + gateWayDevice?.gateway)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String?>?) {
                    try {
                        val gate: AllGate = Gson().fromJson(response?.body(), AllGate::class.java)
                        allGate = gate.data
                        EventBus.getDefault().postSticky(allGate)
                    } catch (e: Exception) {
                        ToastUtils.showShort("数据异常")
                    }
                }
            })
    }

    /**
     * Countdown timers that are cancelled and cleared each time a getClock response arrives.
     */
    private var timmers = ArrayList<CountDownTimer>()
    private fun getClock() {
        // Cleared first so a countdown from an earlier response is not kept when the new one has
        // no btn 1 entry.
        timming = null

        if (device == null) {
            return
        }
        OkGo.get<String>("https://api.homehub.example/api/homehub/cdc/getCountDown")
            .params("productId", device?.productId)
            .params("equipmentId", gateWayDevice?.gateway + "_" + gateWayDevice?.unicast?.replace("\\s".toRegex(), ""))
            .params("isMore", 1)
            .params("userId", UserZone.getUserId(this))
            .execute(object : StringCallback() {

                override fun onSuccess(response: Response<String>?) {
                    Log.d("wenTest", "onSuccess: ${response?.body()}")
                    val timmerWraper = Gson().fromJson<TimmerWraper>(response?.body(), TimmerWraper::class.java)
                    findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                    for (timer in timmers) {
                        timer.cancel()
                    }
                    timmers.clear()
                    freshView()
                    // llClock2 is selected when any countdown comes back. If several entries have
                    // btn 1, the last one becomes timming.
                    timmerWraper?.data?.let {
                        findViewById<LinearLayout>(R.id.llClock2).isSelected = it.size > 0
                        it.forEach { timming ->
                            if (timming.btn == 1) {
                                this@GateSwitch2PlugActivity.timming = timming
                            }
                        }
                    }

                }
            })
    }

    private fun queryState() {
        // Runs on the IO dispatcher so the 500 ms pauses do not block the UI. Each element gets
        // one query on the C1 topic, so three elements take about 1.5 s in total.
        GlobalScope.launch(Dispatchers.IO) {
            if (device == null) {
                return@launch
            }
            elements.forEach {
                EventBus.getDefault().post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 01", it.unicast)
                    )
                )
                delay(500)
            }
        }
    }

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()

        }
        // The view's selected state is the source here: it is flipped first, then swt1On and the
        // "01"/"00" status are derived from it. The stored gate state is updated, the command is
        // posted, and the view is refreshed.
        findViewById<RelativeLayout>(R.id.rlSwt1).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = !findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            swt1On = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            val status = if (findViewById<RelativeLayout>(R.id.rlSwt1).isSelected)
                "01"
            else
                "00"
            // Only button one writes its state back into gateWayDevice.state.
            gateWayDevice?.state = if (findViewById<RelativeLayout>(R.id.rlSwt1).isSelected) 1 else 0
            UserZone.updateGateState(gateWayDevice!!.state, gateWayDevice!!.unicast, gateWayDevice!!.gateway)
            val message = String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s", gateWayDevice!!.unicast, status)
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                    message
                )
            )
            freshView()
        }

        findViewById<RelativeLayout>(R.id.rlSwt2).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            findViewById<RelativeLayout>(R.id.rlSwt2).isSelected = !findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            swt2On = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected

            val status = if (findViewById<RelativeLayout>(R.id.rlSwt2).isSelected)
                "01"
            else
                "00"

            // Button two is sent to the offset-1 address computed here, not to unitCast2 from the
            // elements.
            val newAddress = UserZone.getNewUniCast(gateWayDevice!!.unicast, 1)
            UserZone.updateGateState(if (!TextUtils.equals(status, "00")) 1 else 0, newAddress, gateWayDevice!!.gateway)
            val message = String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s", newAddress, status)
            println("address ${gateWayDevice!!.unicast} newAddress $newAddress}")
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                    message
                )
            )
            freshView()
        }
        // Buttons 3 and 4 always get fixed names, since this screen has only two.
        findViewById<LinearLayout>(R.id.llClock1).setOnClickListener {
            val intent = Intent(this, GatePlugTime1CheckActivity::class.java)
            intent.putExtra("btn1Name", btn1Name)
            intent.putExtra("btn2Name", btn2Name)
            intent.putExtra("btn3Name", "按钮3")
            intent.putExtra("btn4Name", "按钮4")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.llClock2).setOnClickListener {
            // Posted as sticky before the next screen opens, so that screen can read it at start.
            // Buttons 3 and 4 are always sent as off.
            EventBus.getDefault().postSticky(GateSwt(swt1On, swt2On, false, false))
            openActivity(GateTimeCheckActivity::class.java)
        }

        // 默认设备不设置随机地址
        if (gateWayDevice?.pid == "B1C132") {
            findViewById<TextView>(R.id.tvSui1).visibility = View.GONE
            findViewById<TextView>(R.id.tvSui2).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvSui1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSui2).visibility = View.VISIBLE
            // unitCast1 and unitCast2 are read when the view is clicked, so they carry the values
            // set in onCreate.
            findViewById<TextView>(R.id.tvSui1).setOnClickListener {
                openSui(unitCast1)
            }
            findViewById<TextView>(R.id.tvSui2).setOnClickListener {
                openSui(unitCast2)
            }
        }

    }

    /**
     * Collects allGate's notePapers; a null allGate counts as empty. If the list is empty, a
     * confirm dialog appears, and accepting it opens AddGateDeviceActivity and closes this screen.
     * Otherwise the address is posted sticky before SuiSetActivity opens.
     */
    private fun openSui(unicast: String) {
        val papers = ArrayList<NotePaper>()
        allGate?.run {
            notePapers?.let { papers.addAll(it) }
        }
        Log.d("wenTest", "openSui: ${papers.size}")
        if (papers.size == 0) {
            //空列表：弹窗提示“是否跳转至添加界面”
            SuiConfirmDialog.newInstance().setListen {
                if (it) {
                    openActivity(AddGateDeviceActivity::class.java)
                    finish()
                }
            }.show(supportFragmentManager, "")
        } else {
            // 如果是多路开关、还得传入地址
            EventBus.getDefault().postSticky(GateSetAddress(unicast))
            openActivity(SuiSetActivity::class.java)
        }
    }

    /**
     * Sticky, so the last posted Device is delivered at registration as well as on later posts.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    /**
     * May run during registration before titleBar is looked up, hence the guard. In that case
     * onCreate sets the title and calls freshView itself.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        gateWayDevice = device
        titleBar?.let {
            titleBar!!.centerTextView?.text = gateWayDevice?.name
            freshView()
        }
        System.out.println("plugdevice$device")
    }

    @Subscribe(sticky = true)
    fun gateInfo(gate: AllGate.AllGateData) {
        allGate = gate
        System.out.println("gateInfo$gate")
    }

    /**
     * Not sticky, so only renames posted while this screen is registered apply. An empty
     * deviceName leaves the title unchanged, and element rooms are copied even when null.
     */
    @Subscribe
    fun gateInfo(gate: UpdateGateName) {
        if (!TextUtils.isEmpty(gate.deviceName)) {
            gateWayDevice?.name = gate.deviceName
            titleBar!!.centerTextView.text = gate.deviceName
        }

        gate.elements.forEach { element ->
            when (element.bit) {
                1 -> {
                    btn1Name = element.name
                    findViewById<TextView>(R.id.tvName1).text = element.name
                    room1Name = element.room
                }
                2 -> {
                    btn2Name = element.name
                    findViewById<TextView>(R.id.tvName2).text = element.name
                    room2Name = element.room
                }
            }
        }
        freshView()
    }

    /**
     * Applied only when gateWay equals the device's equipmentId and the unicast matches a known
     * element; that element's bit picks which flag changes.
     */
    @Subscribe(sticky = true)
    fun device(status: GateSwitchStatus) {
        println("三位开关收到 $status")
        if (status.gateWay == device?.equipmentId) {
            elements.forEach {
                if (it.unicast == status.unicast) {
                    val on = status.isOn == 1
                    when (it.bit) {
                        1 -> swt1On = on
                        2 -> swt2On = on
                    }
                }
            }
            freshView()
        }
    }

    /**
     * Does nothing until gateWayDevice is known. For example, room1Name "客厅" with swt1On true
     * renders as "客厅｜" followed by the on string.
     */
    private fun freshView() {
        if (gateWayDevice == null) {
            return
        }
        findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = swt1On
        findViewById<RelativeLayout>(R.id.rlSwt2).isSelected = swt2On

        findViewById<TextView>(R.id.tvSwt1).isSelected = swt1On
        findViewById<TextView>(R.id.tvSwt2).isSelected = swt2On

        findViewById<TextView>(R.id.tvSwitch1).text = "$room1Name｜${if (swt1On) getString(R.string.on) else getString(R.string.off)}"
        findViewById<TextView>(R.id.tvSwitch2).text = "$room2Name｜${if (swt2On) getString(R.string.on) else getString(R.string.off)}"
    }

    /**
     * StopService(true) pairs with the StopService(false) posted in onCreate. Unregistering comes
     * last, after the closing posts.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(StopService(true))
        device?.let {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.equipmentId), "", true))
        }
        EventBus.getDefault().unregister(this)

    }

    private fun isDeviceOnline(): Boolean {

        return true
    }


}
