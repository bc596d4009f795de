/*
 * Shows and controls a two-channel switch device. A tap on a channel flips its selected state and
 * posts an MqttBean command to the "/productId/equipmentId/C1/" topic. It also arms a 3-second
 * timeout. Sticky push events (SwtPlugStatus, Switch1Info, Switch2Info, SwitchModeInfo) for the
 * same device update swt1On/swt2On or the mode view and cancel that timeout. If the timeout fires
 * first, getDeviceStatus(true) asks the server and shows a failure toast. The Device arrives as a
 * sticky event during register() in onCreate, so registering must come before any use of device.
 */
package com.welvetro.mindor.business.plug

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
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.PlugOfflineDialog
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UpBaiduUtils
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AddProductBean
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DeviceStatusWrapper
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.Switch1Info
import com.welvetro.mindor.entity.Switch2Info
import com.welvetro.mindor.entity.SwitchModeInfo
import com.welvetro.mindor.entity.SwitchStatus
import com.welvetro.mindor.entity.SwtPlugStatus
import com.welvetro.mindor.entity.TimmerWraper
import com.welvetro.mindor.entity.UpdatePlugName
import com.welvetro.mindor.share.DeviceUpdateBean
import com.welvetro.mindor.share.DeviceUpdateDialogFragment
import com.welvetro.mindor.share.PlugUpdateNewActivity
import com.welvetro.mindor.share.SwtStatusBean
import com.welvetro.mindor.share.TimeShareBean
import com.utils.MyUtils
import com.utils.StringTool
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import com.braderio.utils.SpUtils
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 双路
 */
class SwitchZWT002PlugActivity : BaseActivity() {
    /**
     * Set only by the sticky Device subscriber and null until then. Several methods use !! on it,
     * so they assume that event has already been delivered.
     */
    private var device: Device? = null
    /**
     * Becomes true on any matching push. isDeviceOnline ORs it with device.isOnline, so a reply
     * from the device unlocks the controls even when the stored Device says offline.
     */
    private var isOnline = false
    /**
     * Channel states that freshView copies into the views. Taps and push events write them, and
     * freshView never reads the views back.
     */
    private var swt1On = false
    private var swt2On = false
    /**
     * Filled from the getTimeState response by initClockView. llClock1 is shown selected when
     * either flag is true.
     */
    private var time1On = false
    private var time2On = false
    private var titleBar: CommonTitleBar? = null
    private var viewModel: PlugVideModel? = null
    /**
     * Expected number of comma-separated entries in butNames and equipmentRoom. freshView reads
     * indexes 0 and 1 after checking the count.
     */
    private var switchCount = 2
    /**
     * Defaults only; freshView overwrites these names from the device's lists.
     */
    private var btn1Name = "开关1"
    private var btn2Name = "开关2"
    private var room1Name = "客厅"
    private var room2Name = "客厅"

    /**
     * Rebuilt on every llClock2 tap and passed whole to PlugTimeCheckActivity.
     */
    private var swtList: MutableList<SwtStatusBean> = mutableListOf<SwtStatusBean>()

    private val TAG = "TestPlug"

    /**
     * The response data is a boolean. false stores equipmentState "1" and shows the offline
     * dialog; true stores "2". With operate=true (the timeout path), isOn is also set to "0" and a
     * failure toast is shown whatever the online result. The device is then reposted as sticky,
     * which also reaches this activity's own device() subscriber and redraws the title and views.
     */
    private fun getDeviceStatus(operate: Boolean) {
        device?.let {
            OkGo.get<String>("https://prod.vendor.example/api/vendor/rg/getDeviceNetStatus")
                .params("equipmentId", it.equipmentId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "onSuccess: ${response?.body()}")
                        try {
                            val bean =
                                Gson().fromJson(response?.body(), DeviceStatusWrapper::class.java)
                            // A code other than 200 only shows the toast. JSON errors are
                            // swallowed by the empty catch below.
                            if (bean.code == 200) {
                                val status = bean?.data
                                if (status != null) {
                                    //设备在线状态 1 离线 2 在线
                                    if (!status) {
                                        device?.equipmentState = "1"
                                        PlugOfflineDialog.newInstance()
                                            .show(supportFragmentManager, "")
                                    } else {
                                        device?.equipmentState = "2"
                                    }
                                    // operate is false when called from onCreate, so the first
                                    // check only updates the state and never reports an operation
                                    // failure.
                                    if (operate) {
                                        device?.isOn = "0"
                                        ToastUtils.showShort("操作失败，请稍后重试")
                                    }
                                    EventBus.getDefault().postSticky(device)
                                }
                            } else {
                                ToastUtils.showShort("操作失败，请稍后重试")
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
        }
    }


    //10086 拉取定时数据，10087 操作无响应超时
    private val handler: Handler = Handler {
        // Runs on the thread that created the activity. Both message codes are handled without
        // extra data, and any exception is dropped. Returning false lets the message fall through
        // to the handler's own handling.
        try {
            when (it.what) {
                10086 -> {
                    getClockData()
                }
                10087 -> {
                    getDeviceStatus(true)
                }
            }
        } catch (e: Exception) {
        }
        false
    }

    /**
     * Called by every matching push subscriber, so any reply from the device counts as an
     * acknowledgment of the last command.
     */
    private fun cancelTimeOut() {
        Log.d(TAG, "cancelTimeOut: ")
        handler.removeMessages(10087)
    }

    /**
     * Removing first keeps only one pending check. For example, taps at 0 s and 2 s lead to a
     * single status query at 5 s, not one at 3 s and another at 5 s.
     */
    private fun startTimeOut() {
        Log.d(TAG, "startTimeOut: ")
        handler.removeMessages(10087)
        handler.sendEmptyMessageDelayed(10087, 3 * 1000L)
    }

    /**
     * At this point titleBar is still null inside device(), so that subscriber skips the UI. The
     * title and freshView are therefore set here once the views exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_zwt002_plug)
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)
        titleBar = findViewById(R.id.titleBar)
        device?.let {
            // Shared devices (share == 1) get no menu button, so showPopWindow is reachable only
            // for devices that are not shared.
            if (it.share == 1) {
                titleBar!!.centerTextView.text = device!!.equipmentNote
                titleBar!!.rightImageButton.visibility = View.GONE
            } else {
                titleBar!!.centerTextView.text = device!!.equipmentNote
                titleBar!!.rightImageButton.setOnClickListener {
                    showPopWindow()
                }
            }
            freshView()
        }
        setListen()
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window)
        }, 100)
        // Initial check with operate=false, so it may show the offline dialog but never the
        // failure toast.
        getDeviceStatus(false)
    }

    /**
     * Sends two independent requests whose replies can arrive in any order. The getTimeState body
     * goes to timeHandler as message 501 so that parsing happens there inside its try block. The
     * countdown reply is handled inline.
     */
    private fun getClockData() {
        device?.let {
            OkGo.get<String>("https://prod.vendor.example/api/vendor/time/getTimeState")
                .params("productId", it.productId)
                .params("equipmentId", it.equipmentId)
                .params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("wenTest", "onSuccess: ${response?.body()}")
                        val msg = Message()
                        msg.what = 501
                        msg.obj = response?.body()
                        timeHandler.sendMessage(msg)
                    }
                })

            OkGo.get<String>("https://prod.vendor.example/api/vendor/cdc/getCountDown")
                .params("productId", it.productId)
                .params("equipmentId", it.equipmentId)
                .params("isMore", 1)
                .params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("wenTest", "onSuccess: ${response?.body()}")
                        val wraper =
                            Gson().fromJson(response?.body(), TimmerWraper::class.java)
                        // llClock2 is reset to unselected before the check, so an empty or missing
                        // countdown list leaves it off. A non-empty list turns it on.
                        findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                        freshView()
                        if (wraper != null && wraper.data != null) {
                            findViewById<LinearLayout>(R.id.llClock2).isSelected =
                                wraper.data!!.size > 0
                        }
                    }
                })
        }
    }

    /**
     * 501 carries the getTimeState body. 711 carries an update-check body and shows the update
     * dialog unless that version was dismissed earlier. Parse errors for either message are logged
     * and ignored.
     */
    private val timeHandler = Handler {
        try {
            when (it.what) {
                501 -> {
                    val switchStatus =
                        Gson().fromJson(it.obj as String, TimeShareBean::class.java).data
                    initClockView(switchStatus)
                }
                711 -> {
                    val bean = Gson().fromJson(it.obj as String, DeviceUpdateBean::class.java)
                    if (bean.code == 200 && bean.data.isStatus) {
                        //有更新
                        val dialog = DeviceUpdateDialogFragment()
                        // The preference key joins equipmentId and productVersion, so a dismissal
                        // hides only that version for that device. A newer version produces a new
                        // key, which defaults to true.
                        val key = bean.data.entity.equipmentId + bean.data.entity.productVersion
                        val isShow = SpUtils.getBoolean(this, key, true)
                        if (!isShow) {
                            LogUtils.d("已忽略当前版本")
                            return@Handler false
                        }
                        val b = Bundle()
                        b.putString("Data01", bean.data.hint)
                        dialog.arguments = b
                        dialog.show(supportFragmentManager, "")
                        dialog.onSetClickDialogListener(object :
                            DeviceUpdateDialogFragment.SetOnClickDialogListener {
                            override fun onClickDialogListener() {
                                val intent = Intent(
                                    this@SwitchZWT002PlugActivity,
                                    PlugUpdateNewActivity::class.java
                                )
                                intent.putExtra("equipmentId", bean.data.entity.equipmentId)
                                intent.putExtra("productId", bean.data.entity.productId)
                                startActivity(intent)
                            }

                            // Cancelling stores false under the same key, so the early return
                            // above skips this version from then on.
                            override fun onCancel() {
                                val key =
                                    bean.data.entity.equipmentId + bean.data.entity.productVersion
                                SpUtils.putBoolean(this@SwitchZWT002PlugActivity, key, false)
                            }

                        })
                    }
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "获取倒计时出错$e")
        }
        false
    }

    /**
     * A missing but01 or but02 keeps the previous flag. For example, if but01 is not timing and
     * but02 is, llClock1 is selected.
     */
    private fun initClockView(clock: SwitchStatus) {
        clock.but01?.let {
            time1On = it.isTimingIf
        }
        clock.but02?.let {
            time2On = it.isTimingIf
        }
        findViewById<LinearLayout>(R.id.llClock1).isSelected = time1On || time2On
        Log.d(TAG, "initClockView: "+findViewById<LinearLayout>(R.id.llClock1).isSelected.toString())
    }

    private fun showPopWindow() {
        // device!! assumes the sticky Device has already arrived. In practice this listener is
        // attached only inside onCreate's device block.
        titleBar?.let { UserZone.showWifiPopNew(it, device!!, this) }
    }

    /**
     * Without a device there is no topic to build, so nothing is sent. This whole sequence repeats
     * on every resume, so returning from the timer or rename screens refreshes the clocks and the
     * title.
     */
    override fun onResume() {
        super.onResume()
        if (device == null) return
        EventBus.getDefault().post(
            MqttBean(
                String.format("/%s/%s/D1/", device!!.productId, device!!.equipmentId),
                true
            )
        )
        // The 100 ms sleep on a background thread makes the "WY+4SWITCH=Station" status request go
        // out after the D1 bean posted just above.
        Thread {
            Thread.sleep(100)
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                    "WY+4SWITCH=Station"
                )
            )
        }.start()
        // Runs getClockData through the handler, on the next pass of the loop rather than inline.
        handler.sendEmptyMessage(10086)
        loadDeviceInfo()
    }

    /**
     * Replaces the title with the server's equipmentNote. Failures and missing fields are silently
     * ignored, so the title keeps its old text.
     */
    private fun loadDeviceInfo() {
        OkGo.get<String>("https://prod.vendor.example/api/vendor/dc/loadProduct")
            .params("userId", UserZone.getUserId(this))
            .params("equipmentId", device?.equipmentId)
            .params("productId", device?.productId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess: ${response?.body()}")
                    try {
                        val bean = Gson().fromJson(response?.body(), AddProductBean::class.java)
                        titleBar?.centerTextView?.text = bean.data.equipmentNote
                    } catch (e: Exception) {
                    }
                }
            })
    }

    //设置监听
    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
        // The order is: sound, offline guard, wait animation, flip and mirror the selection,
        // update swt1On, post Switch1Info, report the channel, send the command, arm the timeout.
        // For example, an unselected rlSwt1 becomes selected, so the payload is "WY+4.1SWITCH=1".
        findViewById<RelativeLayout>(R.id.rlSwt1).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(
                findViewById<TextView>(R.id.tvSwitchIcon1),
                findViewById(R.id.rlSwt1)
            )
            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected =
                !findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            findViewById<TextView>(R.id.tvSwt1).isSelected =
                findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            swt1On = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            val stateInfo = Switch1Info()
            stateInfo.productId = device?.productId
            stateInfo.equipmentId = device?.equipmentId
            stateInfo.status = if (swt1On) 1 else 0
            // Posted on the bus, so this activity's own Switch1Info subscriber also receives it and
            // cancels the timeout. The same happens for switch 2 below.
            EventBus.getDefault().post(stateInfo)
            val on1State = if (findViewById<RelativeLayout>(R.id.rlSwt1).isSelected) "1" else "0"
            // The last argument is the channel index (1 here, 2 for the second switch), and false
            // is passed in the mode slot.
            UpBaiduUtils.postThreeSwitch(
                device!!.equipmentId,
                findViewById<RelativeLayout>(R.id.rlSwt1).isSelected,
                false,
                switchCount,
                1
            )
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ),
                    String.format("WY+4.1SWITCH=%s", on1State)
                )
            )
            startTimeOut()
            freshView()
        }
        // Same flow as switch 1, but for channel 2 with the "WY+4.2SWITCH=" payload and index 2.
        findViewById<RelativeLayout>(R.id.rlSwt2).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(
                findViewById<TextView>(R.id.tvSwitchIcon2),
                findViewById(R.id.rlSwt2)
            )
            findViewById<RelativeLayout>(R.id.rlSwt2).isSelected =
                !findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            findViewById<TextView>(R.id.tvSwt2).isSelected =
                findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            swt2On = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            val stateInfo = Switch2Info()
            stateInfo.productId = device?.productId
            stateInfo.equipmentId = device?.equipmentId
            stateInfo.status = if (swt2On) 1 else 0
            EventBus.getDefault().post(stateInfo)
            val on2State = if (findViewById<RelativeLayout>(R.id.rlSwt2).isSelected) "1" else "0"
            UpBaiduUtils.postThreeSwitch(
                device!!.equipmentId,
                findViewById<RelativeLayout>(R.id.rlSwt2).isSelected,
                false,
                switchCount,
                2
            )
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ),
                    String.format("WY+4.2SWITCH=%s", on2State)
                )
            )
            startTimeOut()
            freshView()
        }
        // Only switchCount is passed; the timer screen gets no device data through the intent.
        findViewById<LinearLayout>(R.id.llClock1).setOnClickListener {
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            val intent = Intent(
                this, PlugTime1CheckActivity::class.java
            )
            intent.putExtra("switchCount", switchCount)
            startActivity(intent)
        }
        // The list always has two entries, in the order rlSwt1 then rlSwt2, each holding that
        // switch's current selected state.
        findViewById<LinearLayout>(R.id.llClock2).setOnClickListener {
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            var data01 =
                SwtStatusBean()
            var data02 =
                SwtStatusBean()
            data01.openStatus = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            data01.rlSwtPosition = "rlSwt1"
            data02.openStatus = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            data02.rlSwtPosition = "rlSwt2"
            swtList.clear()
            swtList.add(data01)
            swtList.add(data02)
            val intent = Intent(
                this, PlugTimeCheckActivity::class.java
            )
            // mutableListOf returns an ArrayList, which is Serializable, so this cast holds.
            intent.putExtra("list", swtList as Serializable)
            startActivity(intent)
        }
        // Toggles the LED mode view and sends "WY+LEDMODE=1" or "=0". freshView does not touch
        // llMode, so no redraw is needed. A SwitchModeInfo or SwtPlugStatus push cancels the
        // timeout.
        findViewById<LinearLayout>(R.id.llMode).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            findViewById<LinearLayout>(R.id.llMode).isSelected =
                !findViewById<LinearLayout>(R.id.llMode).isSelected
            val onState = if (findViewById<LinearLayout>(R.id.llMode).isSelected) "1" else "0"
            // Reports channel 1's state together with the new mode value, using index 1.
            UpBaiduUtils.postThreeSwitch(
                device!!.equipmentId,
                findViewById<RelativeLayout>(R.id.rlSwt1).isSelected,
                findViewById<LinearLayout>(R.id.llMode).isSelected,
                switchCount,
                1
            )

            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ),
                    String.format("WY+LEDMODE=%s", onState)
                )
            )
            startTimeOut()
        }
    }

    /**
     * The first delivery happens inside register() in onCreate, before titleBar is found, which is
     * why the UI update is guarded. Later deliveries include the device reposted by
     * getDeviceStatus.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        if (null != titleBar){
            titleBar!!.centerTextView.text = device.equipmentNote
            freshView()
        }
        println("plugdevice$device")
    }
    /**
     * Name lists that are empty or do not have exactly switchCount entries are replaced by
     * StringTool defaults and written back into the device. For example, butNames "A,B,C" splits
     * into 3 parts, which is not 2, so it is replaced. The switch flags are then pushed into the
     * views, and labels read like room + "｜" + on/off.
     */
    private fun freshView() {
        try {
            device?:return
            if(TextUtils.isEmpty(device?.equipmentRoom) ||
                    device?.equipmentRoom?.split(",")?.size != switchCount ){
                device?.equipmentRoom = StringTool.getRoomNames(switchCount)
            }
            // Any exception here is printed and leaves the views as they were.
            var rooms = device?.equipmentRoom!!.split(",")
            // The same count rule applies to button names as to rooms above.
            if(TextUtils.isEmpty(device?.butNames) ||
                    (device?.butNames?.split(",")?.size != switchCount)){
                device!!.butNames = StringTool.getBtnNames(switchCount)
            }
            var btnNames = device!!.butNames!!.split(",")
            btn1Name = btnNames[0]
            btn2Name = btnNames[1]
            room1Name = rooms[0]
            room2Name = rooms[1]
            findViewById<TextView>(R.id.tvName1).text = btn1Name
            findViewById<TextView>(R.id.tvName2).text = btn2Name
            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = swt1On
            findViewById<RelativeLayout>(R.id.rlSwt2).isSelected = swt2On
            findViewById<TextView>(R.id.tvSwt1).isSelected =
                swt1On
            findViewById<TextView>(R.id.tvSwt2).isSelected =
                swt2On
            findViewById<TextView>(R.id.tvSwitch1).text = room1Name + "｜" + if (swt1On) {
                getString(R.string.on)
            } else {
                getString(R.string.off)
            }
            findViewById<TextView>(R.id.tvSwitch2).text = room2Name + "｜" + if (swt2On) {
                getString(R.string.on)
            } else {
                getString(R.string.off)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    //推送
    @Subscribe(sticky = true)
    fun getSwtStatus(plugInfo: SwtPlugStatus) {
        // A full status push from the device. The ID check ignores sticky status events for other
        // devices. The device is marked online both locally and on the server (status 2).
        Log.d("wenTest", "getPushMsg: $plugInfo")
        if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
            isOnline = true
            swt1On = plugInfo.switch1 == 1
            swt2On = plugInfo.switch2 == 1
            device?.equipmentState = "2"
            findViewById<LinearLayout>(R.id.llMode).isSelected =
                plugInfo.mode == 1
            updateDeviceState(2)
            cancelTimeOut()
            freshView()
        }
    }

    //推送
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: SwitchModeInfo) {
        // Only the mode changes here. llMode is set directly because freshView does not cover it.
        if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
            isOnline = true
            cancelTimeOut()
            findViewById<LinearLayout>(R.id.llMode).isSelected =
                plugInfo.status == 1
        }
    }

    //推送
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch1Info) {
        // Updates only channel 1; swt2On is left as it was.
        if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
            isOnline = true
            swt1On = plugInfo.status == 1
            cancelTimeOut()
            freshView()
        }
    }

    //推送
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch2Info) {
        // Updates only channel 2; swt1On is left as it was.
        if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
            isOnline = true
            swt2On = plugInfo.status == 1
            cancelTimeOut()
            freshView()
        }
    }

    /**
     * Not sticky, so it receives only renames posted while this activity is registered. An empty
     * deviceName keeps the current title. The name lists are assigned even when empty, and
     * freshView then replaces them with defaults.
     */
    @Subscribe()
    fun gateInfo(gate: UpdatePlugName) {
        if (!TextUtils.isEmpty(gate.deviceName)) {
            device?.equipmentNote = gate.deviceName
            titleBar!!.centerTextView.text = gate.deviceName
        }
        device?.butNames = gate.butNames
        device?.equipmentRoom = gate.butRooms
        Log.d(TAG, "gateInfo:${device?.butNames} ${device?.equipmentRoom}")
        freshView()
    }

    /**
     * Requires device to be set, since device!! throws otherwise. Either the stored flag or a push
     * received during this session is enough.
     */
    private fun isDeviceOnline(): Boolean {
        return device!!.isOnline || isOnline
    }

    //更新设备状态
    private fun updateDeviceState(status: Int) {
        // The request is sent without waiting on the reply; the response body is ignored.
        device ?: return
        OkGo.put<String>("https://prod.vendor.example/api/dc/updateDeviceStatus")
            .params("equipmentId", device?.equipmentId)
            .params("status", status)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                }
            })
    }

    /**
     * Clearing handler messages stops a pending 10087 timeout from querying status after the
     * screen is gone. StopService(true) mirrors the StopService(false) posted in onCreate, and
     * unregistering comes last.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().post(StopService(true))
        if (device != null) EventBus.getDefault().post(
            MqttBean(
                String.format("/%s/%s/D1/", device!!.productId, device!!.equipmentId),
                "",
                true
            )
        )
        EventBus.getDefault().unregister(this)
    }

}
