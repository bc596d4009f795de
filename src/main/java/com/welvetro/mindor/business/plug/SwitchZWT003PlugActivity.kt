/*
 * Runs a control screen for a three-switch device: three on/off tiles, a mode toggle and two clock
 * entries, kept in step with the device through EventBus messages and HTTP calls. The device
 * arrives as a sticky Device event. onResume posts MqttBean messages for the device's D1 and C1
 * topics and loads clock state and the device name. Each tap changes the swtNOn flags, posts a
 * command and arms a 3-second timer. Any matching push event cancels that timer; if none arrives,
 * the timer runs an online check that reports the command as failed. freshView copies the swtNOn
 * flags into the views.
 */
package com.welvetro.mindor.business.plug

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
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
import com.welvetro.mindor.entity.Switch3Info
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
import kotlinx.android.synthetic.main.activity_switch_zwt003_plug.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SwitchZWT003PlugActivity : BaseActivity() {
    private var device: Device? = null
    private var titleBar: CommonTitleBar? = null
    /**
     * Number of switches. freshView needs the comma-separated name and room lists to have exactly
     * this many entries. It is also sent with each report and passed to PlugTime1CheckActivity.
     */
    private var switchCount = 3
    /**
     * Default labels and rooms. freshView overwrites them from device.butNames and
     * device.equipmentRoom before drawing.
     */
    private var btn1Name = "开关1"
    private var btn2Name = "开关2"
    private var btn3Name = "开关3"
    private var room1Name = "客厅"
    private var room2Name = "客厅"
    private var room3Name = "客厅"
    /**
     * Timing flags filled by initClockView from getTimeState. llClock1 is shown selected when any
     * one of them is true.
     */
    private var time1On = false
    private var time2On = false
    private var time3On = false
    /**
     * Reused for each llClock2 tap. It is cleared before refilling, so repeated taps always send
     * exactly three entries.
     */
    private val swtList = ArrayList<SwtStatusBean>()
    private val TAG = "TestPlug"
    /**
     * Set to true by every matching push handler. Nothing in this class sets it back to false.
     * isDeviceOnline ORs it with device.isOnline.
     */
    private var isOnline = false
    /**
     * Switch states that freshView draws. Taps set them optimistically, and push events overwrite
     * them with the device's reported state.
     */
    private var swt1On = false
    private var swt2On = false
    private var swt3On = false
    private var viewModel: PlugVideModel? = null

    /**
     * Created during construction, so it runs on the main looper. Message 10086 (sent from
     * onResume) reloads clock data. Message 10087 (armed by startTimeOut) runs the online check
     * with show = true. Exceptions are swallowed, and returning false lets Handler continue to its
     * own handleMessage.
     */
    private val handler = Handler {
        try {
            when (it.what) {
                //获取设备的倒计时
                10086 -> initClockData()
                //轮询
                10087 -> getDeviceStatus(true)
            }
        } catch (e: Exception) {
        }
        false
    }

    /**
     * Receives raw JSON strings as Message.obj. For 501, the string is the getTimeState body from
     * initClockData. For 711, a DeviceUpdateBean with code 200 and isStatus true may show the
     * firmware update dialog. Parse errors only log.
     */
    private val timeHandler = Handler {
        try {
            if (it.what == 501) {
                val gson = Gson()
                val json = gson.fromJson(it.obj as String, TimeShareBean::class.java)
                initClockView(json.data)
            } else if (it.what == 711) {
                val gson = Gson()
                val stringObj = it.obj as String
                val bean = gson.fromJson(stringObj, DeviceUpdateBean::class.java)
                if (bean.code == 200 && bean.data.isStatus) {
                    // 固件版本更新
                    val fragment = DeviceUpdateDialogFragment()
                    // The preference key is equipmentId followed by productVersion, and it
                    // defaults to true. Once onCancel stores false, that exact version is never
                    // prompted again, but a newer productVersion builds a new key and prompts
                    // again.
                    if (!SpUtils.getBoolean(
                            this,
                            "${bean.data.entity.equipmentId}${bean.data.entity.productVersion}",
                            true
                        )
                    ) {
                        LogUtils.d("已忽略当前版本")
                        return@Handler false
                    }
                    // The dialog reads its hint text from the "Data01" argument.
                    fragment.arguments = Bundle().apply {
                        putString("Data01", bean.data.hint)
                    }
                    fragment.show(this.supportFragmentManager, "")

                    // Confirming opens PlugUpdateNewActivity with the equipment and product ids.
                    // Cancelling writes false under the same key checked above.
                    fragment.onSetClickDialogListener(object :
                        DeviceUpdateDialogFragment.SetOnClickDialogListener {
                        override fun onClickDialogListener() {
                            // 打开固件更新页面
                            val intent = Intent(
                                this@SwitchZWT003PlugActivity,
                                PlugUpdateNewActivity::class.java
                            )
                            intent.putExtra("equipmentId", bean.data.entity.equipmentId)
                            intent.putExtra("productId", bean.data.entity.productId)
                            startActivity(intent)
                        }

                        override fun onCancel() {
                            SpUtils.putBoolean(
                                this@SwitchZWT003PlugActivity,
                                "${bean.data.entity.equipmentId}${bean.data.entity.productVersion}",
                                false
                            )
                        }
                    })
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "获取倒计时出错$e")
        }
        false
    }


    /**
     * Asks the server whether the device is connected. A false result sets equipmentState to "1"
     * and shows the offline dialog; a true result sets it to "2". When show is true (the timeout
     * path), isOn is also set to "0" and the failure toast appears whatever the online result,
     * because no push confirmed the command in time. Any code other than 200 shows the toast.
     * Parse errors are ignored.
     */
    private fun getDeviceStatus(show: Boolean) {
        device?.let {

            OkGo.get<String>("https://cloud.vendor.example/api/app/rg/getDeviceNetStatus")
                .params("equipmentId", it.equipmentId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "onSuccess: ${response?.body()}")
                        try {

                            val fromJson = Gson().fromJson(
                                response?.body(),
                                DeviceStatusWrapper::class.java
                            )
                            if (fromJson.code == 200) {
                                if (fromJson != null) {

                                    fromJson?.data?.let {
                                        if (!it) {
                                            device?.equipmentState = "1"
                                            //不在线弹窗
                                            var dialog = PlugOfflineDialog.newInstance()
                                            dialog.show(supportFragmentManager, "")
                                        } else {
                                            device?.equipmentState = "2"
                                        }
                                        if (show) {
                                            device?.isOn = "0"
                                            ToastUtils.showShort("操作失败，请稍后重试")
                                        }
                                        // Re-posting the device as sticky also reaches this
                                        // activity's own device() subscriber, which redraws
                                        // through freshView.
                                        EventBus.getDefault().postSticky(device)
                                    }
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

    /**
     * Called by every matching push handler, so a confirmed command never reaches the 10087 check.
     */
    private fun cancelTimeOut() {
        Log.d(TAG, "cancelTimeOut: ")
        handler.removeMessages(10087)
    }

    /**
     * Removing first restarts the window instead of queueing extra checks. For example, taps at 0
     * s and 2 s give a single check at 5 s.
     */
    private fun startTimeOut() {
        Log.d(TAG, "startTimeOut: ")
        handler.removeMessages(10087)
        handler.sendEmptyMessageDelayed(10087, 3000)
    }

    /**
     * Registering on EventBus first lets a pending sticky Device be delivered right away. At that
     * point titleBar is still null, so device() skips its view work; the block below sets the
     * title and calls freshView once views exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_zwt003_plug)
        EventBus.getDefault().register(this)
        // Paired with StopService(true) in onDestroy.
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)
        titleBar = findViewById(R.id.titlebar_group)
        if (device != null) {
            // For shared devices (share == 1) the right menu button is hidden. Otherwise it opens
            // the WiFi pop-up through showPopWindow.
            if (device!!.share == 1) {
                titleBar!!.centerTextView.text = device!!.equipmentNote
                titleBar!!.rightImageButton.visibility = View.GONE
            } else {
                titleBar!!.centerTextView.text = device!!.equipmentNote
                titleBar!!.rightImageButton.setOnClickListener { showPopWindow() }
            }
            freshView()
        }
        setListen()
        titleBar?.postDelayed({ StatusBarUtils.setLightMode(window) }, 100)
        // The first check passes show = false, so opening the screen never shows the failure
        // toast.
        getDeviceStatus(false)
    }

    /**
     * A null button entry keeps that switch's previous flag. For example, but01 timing true with
     * the others false selects llClock1.
     */
    private fun initClockView(clock: SwitchStatus) {
        clock.but01?.let { time1On = it.isTimingIf }
        clock.but02?.let { time2On = it.isTimingIf }
        clock.but03?.let { time3On = it.isTimingIf }
        llClock1.isSelected = time1On || time2On || time3On
        Log.d(TAG, "initClockView: ${llClock1.isSelected}")
    }

    /**
     * Sends two independent requests. getTimeState is routed through timeHandler as message 501.
     * getCountDown (isMore = 1) sets llClock2 directly in its callback.
     */
    private fun initClockData() {
        device?.let {

            OkGo.get<String>("https://cloud.vendor.example/api/app/time/getTimeState")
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
            OkGo.get<String>("https://cloud.vendor.example/api/app/cdc/getCountDown")
                .params("productId", it.productId)
                .params("equipmentId", it.equipmentId)
                .params("isMore", 1)
                .params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("wenTest", "onSuccess: ${response?.body()}")
                        val fromJson = Gson().fromJson(response?.body(), TimmerWraper::class.java)
                        // The indicator is reset first, so a null wrapper or null data leaves it
                        // off. For example, a data list of 2 countdowns selects it, and an empty
                        // list leaves it off.
                        llClock2.isSelected = false
                        freshView()
                        fromJson?.let { wraper ->
                            wraper.data?.let {
                                llClock2.isSelected = it.size > 0
                            }
                        }
                    }
                })
        }
    }

    private fun showPopWindow() {
        titleBar?.let { UserZone.showWifiPopNew(it, device!!, this) }
    }

    /**
     * Without a device nothing is posted or loaded. Topics are built as
     * "/productId/equipmentId/D1/"; for productId P1 and equipmentId E9 that gives "/P1/E9/D1/".
     * The station command is posted 100 ms later from a background thread, so it follows the D1
     * message.
     */
    override fun onResume() {
        super.onResume()
        if (device == null) return
        device?.let {
            EventBus.getDefault()
                .post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.equipmentId), true))
            Thread(Runnable {
                Thread.sleep(100)
                EventBus.getDefault().post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        "WY+4SWITCH=Station"
                    )
                )
            }).start()
        }
        // Clock state reloads on every resume, so the clock icons reflect changes made on the
        // timing screens.
        handler.sendEmptyMessage(10086)
        loadDeviceInfo()
    }

    /**
     * Only refreshes the title from equipmentNote. A failed or unparsable response leaves the
     * current title unchanged.
     */
    private fun loadDeviceInfo() {
        val uid = UserZone.getUserId(this)
        OkGo.get<String>("https://cloud.vendor.example/api/app/dc/loadProduct")
            .params("userId", uid)
            .params("equipmentId", device?.equipmentId)
            .params("productId", device?.productId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess: ${response?.body()}")
                    try {
                        val fromJson =
                            Gson().fromJson(response?.body(), AddProductBean::class.java)
                        titleBar?.let { titleBar ->
                            titleBar.centerTextView.run {
                                text = fromJson.data.equipmentNote
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            })
    }

    private fun setListen() {
        titleBar!!.leftImageButton!!.setOnClickListener {
            println("leftTextView finish ");
            finish()
        }
        rlSwt1.setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            // The online check comes before any state change, so an offline tap leaves the tile,
            // flags and timer untouched.
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            // Flow per tap: flip the local state, post Switch1Info for other open screens,
            // report it, send the MQTT command, arm the 3 s timeout, then redraw.
            MyUtils.setWaiteAni(tvSwitchIcon1, rlSwt1)
            rlSwt1.isSelected = !rlSwt1.isSelected
            tvSwt1.isSelected = rlSwt1.isSelected
            swt1On = rlSwt1.isSelected
            // This activity is registered for Switch1Info, so the post is delivered to getPushMsg
            // here as well. That handler sets isOnline and calls cancelTimeOut, which is why
            // startTimeOut must run after this post.
            EventBus.getDefault().post(
                Switch1Info().apply {
                    productId = device?.productId
                    equipmentId = device?.equipmentId
                    status = if (swt1On) 1 else 0
                }
            )
            val res = if (rlSwt1.isSelected) "1" else "0"
            UpBaiduUtils.postThreeSwitch(
                device!!.equipmentId,
                rlSwt1.isSelected,
                false,
                switchCount,
                1
            )
            // With the tile now selected, this sends "WY+4.1SWITCH=1" to
            // "/productId/equipmentId/C1/".
            EventBus.getDefault()
                .post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        String.format("WY+4.1SWITCH=%s", res)
                    )
                )
            // Armed after the self-delivered Switch1Info has already cancelled the previous timer.
            // The real device reply then has 3 s to cancel this one.
            startTimeOut()
            freshView()
        }
        // Same flow as switch 1, using index 2, Switch2Info and the "WY+4.2SWITCH" command.
        rlSwt2.setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(tvSwitchIcon2, rlSwt2)
            rlSwt2.isSelected = !rlSwt2.isSelected
            tvSwt2.isSelected = rlSwt2.isSelected
            swt2On = rlSwt2.isSelected
            EventBus.getDefault().post(
                Switch2Info().apply {
                    productId = device?.productId
                    equipmentId = device?.equipmentId
                    status = if (swt2On) 1 else 0
                }
            )
            val res = if (rlSwt2.isSelected) "1" else "0"
            UpBaiduUtils.postThreeSwitch(
                device!!.equipmentId,
                rlSwt2.isSelected,
                false,
                switchCount,
                2
            )
            EventBus.getDefault()
                .post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        String.format("WY+4.2SWITCH=%s", res)
                    )
                )
            startTimeOut()
            freshView()
        }
        // Same flow for switch 3. Here res is computed before the post; the self-delivered
        // Switch3Info redraws with the same value, so the result does not change.
        rlSwt3.setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(tvSwitchIcon3, rlSwt3)
            rlSwt3.isSelected = !rlSwt3.isSelected
            tvSwt3.isSelected = rlSwt3.isSelected
            swt3On = rlSwt3.isSelected
            val res = if (rlSwt3.isSelected) "1" else "0"
            EventBus.getDefault().post(
                Switch3Info().apply {
                    productId = device?.productId
                    equipmentId = device?.equipmentId
                    status = if (swt3On) 1 else 0
                }
            )
            UpBaiduUtils.postThreeSwitch(
                device!!.equipmentId,
                rlSwt3.isSelected,
                false,
                switchCount,
                3
            )
            EventBus.getDefault()
                .post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        String.format("WY+4.3SWITCH=%s", res)
                    )
                )
            startTimeOut()
            freshView()
        }
        // The timing screen receives the switch count through the "switchCount" extra.
        llClock1.setOnClickListener {
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            startActivity(
                Intent(this, PlugTime1CheckActivity::class.java)
                    .apply { putExtra("switchCount", switchCount) })
        }
        llClock2.setOnClickListener {
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            // Takes a snapshot of the current tile selections, each tagged with its tile name, for
            // PlugTimeCheckActivity.
            val swt1Status = SwtStatusBean().apply {
                openStatus = rlSwt1.isSelected
                rlSwtPosition = "rlSwt1"
            }
            val swt2Status = SwtStatusBean().apply {
                openStatus = rlSwt2.isSelected
                rlSwtPosition = "rlSwt2"
            }
            val swt3Status = SwtStatusBean().apply {
                openStatus = rlSwt3.isSelected
                rlSwtPosition = "rlSwt3"
            }
            swtList.clear()
            swtList.add(swt1Status)
            swtList.add(swt2Status)
            swtList.add(swt3Status)
            startActivity(
                Intent(this, PlugTimeCheckActivity::class.java)
                    .apply { putExtra("list", swtList) }
            )
        }
        // Mode has no local event to post and is not drawn by freshView. llMode is toggled
        // directly, and the report carries switch 1's state with mode as the flag.
        llMode.setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            llMode.isSelected = !llMode.isSelected
            val res = if (llMode.isSelected) "1" else "0"
            UpBaiduUtils.postThreeSwitch(
                device!!.equipmentId,
                rlSwt1.isSelected,
                llMode.isSelected,
                switchCount,
                1
            )
            EventBus.getDefault()
                .post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        String.format("WY+LEDMODE=%s", res)
                    )
                )
            startTimeOut()
        }
    }

    /**
     * Sticky, so the latest Device is delivered on registration and on every later postSticky,
     * including the one from getDeviceStatus. Views are touched only once titleBar exists.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        titleBar?.let {
            titleBar!!.centerTextView.text = device.equipmentNote
            freshView()
        }
        println("plugdevice" + device.toString())
    }


    /**
     * Repairs the device's name lists before indexing them. An empty or wrong-sized equipmentRoom
     * or butNames is replaced with StringTool defaults for switchCount; for example, rooms "A,B"
     * with a count of 3 are replaced. Any exception is printed, and the views keep their previous
     * state.
     */
    private fun freshView() {
        try {
            device?.let {
                if (TextUtils.isEmpty(it.equipmentRoom) || it.equipmentRoom.split(",").size != switchCount) {
                    device?.equipmentRoom = StringTool.getRoomNames(switchCount)
                }
                val rooms = device!!.equipmentRoom.split(",")
                if (TextUtils.isEmpty(device?.butNames) || device?.butNames?.split(",")?.size != switchCount) {
                    device!!.butNames = StringTool.getBtnNames(switchCount)
                }
                val btnNames = device!!.butNames.split(",")
                btn1Name = btnNames[0]
                btn2Name = btnNames[1]
                btn3Name = btnNames[2]
                room1Name = rooms[0]
                room2Name = rooms[1]
                room3Name = rooms[2]
                tvName1.text = btn1Name
                tvName2.text = btn2Name
                tvName3.text = btn3Name
                rlSwt1.isSelected = swt1On
                rlSwt2.isSelected = swt2On
                rlSwt3.isSelected = swt3On
                tvSwt1.isSelected = swt1On
                tvSwt2.isSelected = swt2On
                tvSwt3.isSelected = swt3On
                // Label text is the room, a full-width bar, then the on or off string for that
                // switch.
                tvSwitch1.text = "$room1Name｜${if (swt1On) getString(R.string.on) else getString(R.string.off)}"
                tvSwitch2.text = "$room2Name｜${if (swt2On) getString(R.string.on) else getString(R.string.off)}"
                tvSwitch3.text = "$room3Name｜${if (swt3On) getString(R.string.on) else getString(R.string.off)}"
            }
        } catch (ex: Exception) {
            ex.printStackTrace();
        }
    }

    /**
     * Full state snapshot; both ids must match the current device. It also marks the device online
     * ("2"), reports state 2 to the server, and cancels the pending timeout.
     */
    @Subscribe(sticky = true)
    fun getSwtStatus(plugInfo: SwtPlugStatus) {
        Log.d("wenTest", "getPushMsg: $plugInfo")
        if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
            isOnline = true
            swt1On = plugInfo.switch1 == 1
            swt2On = plugInfo.switch2 == 1
            swt3On = plugInfo.switch3 == 1
            llMode.isSelected = plugInfo.mode == 1
            device?.equipmentState = "2"
            updateDeviceState(2)
            cancelTimeOut()
            freshView()
        }
    }

    /**
     * Only the mode changes here, so llMode is set directly without a freshView call.
     */
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: SwitchModeInfo) {
        if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
            isOnline = true
            cancelTimeOut()
            llMode.isSelected = plugInfo.status == 1
        }
    }

    /**
     * Fires for device pushes and also for this screen's own tap posts. Either way, the switch
     * flag is taken from status == 1.
     */
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch1Info) {
        if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
            isOnline = true
            swt1On = plugInfo.status == 1
            cancelTimeOut()
            freshView()
        }
    }

    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch2Info) {
        if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
            isOnline = true
            swt2On = plugInfo.status == 1
            cancelTimeOut()
            freshView()
        }
    }

    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch3Info) {
        if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
            isOnline = true
            swt3On = plugInfo.status == 1
            cancelTimeOut()
            freshView()
        }
    }

    /**
     * Not sticky, so it is received only while registered. The device name changes only when
     * non-empty, but butNames and equipmentRoom are always overwritten. freshView then substitutes
     * defaults if they are empty or the wrong size.
     */
    @Subscribe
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
     * True when either the device record or any push seen on this screen says the device is
     * online.
     */
    private fun isDeviceOnline(): Boolean {
        return device!!.isOnline || isOnline
    }


    /**
     * The response is ignored, so a failed update leaves only the local equipmentState changed.
     */
    private fun updateDeviceState(state: Int) {
        device?.let {

            OkGo.put<String>("https://cloud.vendor.example/api/dc/updateDeviceStatus")
                .params("equipmentId", it.equipmentId)
                .params("status", state)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                    }
                })
        }
    }

    /**
     * Removing the handler's messages stops a pending timeout check or clock load from running
     * after destroy. When a device is set, a D1 MqttBean with an empty payload and a true flag is
     * posted. Unregistering comes last.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().post(StopService(true))
        if (device != null) {
            EventBus.getDefault()
                .post(MqttBean(String.format("/%s/%s/D1/", device!!.productId, device!!.equipmentId), "", true))
        }
        EventBus.getDefault().unregister(this)
    }
}
