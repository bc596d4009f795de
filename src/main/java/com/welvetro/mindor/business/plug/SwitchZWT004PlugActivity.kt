/*
 * Shows and controls a four-switch device that arrives as a sticky Device event, toggling
 * switches, an LED mode and timer screens from one activity. A tap changes the views at once, sets
 * a swtNOn flag and posts a command as a MqttBean event. Replies come back as SwtPlugStatus,
 * SwitchModeInfo or SwitchNInfo events; each one that matches this device cancels a 3-second
 * timeout held on handler. If no reply arrives in time, getDeviceStatus(true) asks the cloud for
 * the network state and shows a failure toast. freshView is the one place that draws names, rooms
 * and on/off text from device and the flags, so every state change sets the flags first and then
 * calls it. onResume subscribes to the device topics, loads timer, countdown and name data, and
 * onDestroy posts the matching teardown and unregisters.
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
import com.welvetro.mindor.entity.Switch3Info
import com.welvetro.mindor.entity.Switch4Info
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
 * Switch state lives in plain fields, not in the view model. device stays null until a Device
 * event is delivered, and several methods guard their work with device?.let.
 */
class SwitchZWT004PlugActivity : BaseActivity() {
    private var titleBar: CommonTitleBar? = null
    private lateinit var viewModel: PlugVideModel
    /**
     * freshView checks the comma-separated name and room lists against this count, and it is
     * passed to the timer screen and postThreeSwitch.
     */
    private var switchCount = 4

    /**
     * These flags are the state freshView draws from. Taps set them optimistically, and matching
     * push events overwrite them with the device's reported state.
     */
    private var swt1On = false
    private var swt2On = false
    private var swt3On = false
    private var swt4On = false
    /**
     * Filled by initClockView from the timer-state response. If any of the four is true, llClock1
     * is marked selected.
     */
    private var time1On = false
    private var time2On = false
    private var time3On = false
    private var time4On = false

    /**
     * Placeholder labels only; freshView replaces all four from device.butNames before anything is
     * shown.
     */
    private var btn1Name = "开关1"
    private var btn2Name = "开关2"
    private var btn3Name = "开关3"
    private var btn4Name = "开关3"

    /**
     * Placeholder rooms; freshView overwrites them from device.equipmentRoom.
     */
    private var room1Name = "客厅"
    private var room2Name = "客厅"
    private var room3Name = "客厅"
    private var room4Name = "客厅"

    /**
     * Reused on every llClock2 tap: it is cleared and refilled with four entries, then passed to
     * PlugTimeCheckActivity.
     */
    private var swtList: MutableList<SwtStatusBean> = mutableListOf()
    private var device: Device? = null

    private val TAG = "TestPlug"
    /**
     * Dispatches two delayed jobs on the main looper. 10086 (sent from onResume) loads timer data,
     * and 10087 (sent by startTimeOut after 3000 ms) runs the no-reply check. Exceptions are
     * swallowed, and returning false leaves the message unconsumed by this callback.
     */
    private val handler = Handler { msg ->
        try {
            if (msg.what == 10086) {
                getClockData()
            } else if (msg.what == 10087) {
                getDeviceStatus(true)
            }
        } catch (e: java.lang.Exception) {
        }
        false
    }

    /**
     * Asks the cloud whether the device is on the network. false marks equipmentState "1" and
     * opens the offline dialog; true marks it "2". With operate set, which only the timeout path
     * does, it also sets isOn to "0" and shows the failure toast. A non-200 code shows the toast
     * no matter what operate is, a null data field does nothing, and parse errors are ignored.
     */
    private fun getDeviceStatus(operate: Boolean) {
        device?.let {
            OkGo.get<String>("https://api.plugcloud.example/api/hub/rg/getDeviceNetStatus")
                .params("equipmentId", it.equipmentId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "onSuccess: " + response?.body())
                        try {
                            val obj = Gson().fromJson(
                                response?.body(),
                                DeviceStatusWrapper::class.java
                            )
                            if (obj.code == 200) {
                                obj.data?.let { data ->
                                    if (!data) {
                                        device?.equipmentState = "1"
                                        PlugOfflineDialog.newInstance()
                                            .show(supportFragmentManager, "")
                                    } else {
                                        device?.equipmentState = "2"
                                    }
                                    if (operate) {
                                        device?.isOn = "0"
                                        ToastUtils.showShort("操作失败，请稍后重试")
                                    }
                                    // This activity also subscribes to sticky Device events, so
                                    // the same object comes straight back through device(), which
                                    // resets the title and calls freshView.
                                    EventBus.getDefault()
                                        .postSticky(device)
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
     * Called by every matching push subscriber, so a reply within the 3-second window stops the
     * failure path.
     */
    private fun cancelTimeOut() {
        Log.d(TAG, "cancelTimeOut: ")
        handler.removeMessages(10087)
    }

    /**
     * Removing first restarts the window instead of stacking checks. For example, taps at 0 s and
     * 2 s give a single check at 5 s.
     */
    private fun startTimeOut() {
        Log.d(TAG, "startTimeOut: ")
        handler.removeMessages(10087)
        handler.sendEmptyMessageDelayed(10087, 3000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_zwt004_plug)
        // EventBus delivers an existing sticky Device during register, before titleBar is looked
        // up. device() then sets the field but skips its UI work because titleBar is still null.
        EventBus.getDefault().register(this)
        // Paired with StopService(true) in onDestroy.
        EventBus.getDefault().post(StopService(false))
        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)

        titleBar = findViewById(R.id.titleBar)
        // This block applies the title and first render that device() had to skip during register.
        device?.let {
            // When share is 1 the right button is hidden, so showPopWindow can only be reached for
            // devices that are not shared.
            if (device!!.share == 1) {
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
        titleBar?.postDelayed(Runnable { StatusBarUtils.setLightMode(window) }, 100)
        // Initial check with operate false: it can show the offline dialog, but the failure toast
        // only appears on a non-200 code.
        getDeviceStatus(false)
    }

    /**
     * Sends two independent requests whose responses can arrive in either order. Timer state goes
     * to timeHandler as message 501, while the countdown list is parsed right in its callback and
     * marks llClock2 when any entry exists.
     */
    private fun getClockData() {
        device?.let {
            OkGo.get<String>("https://api.plugcloud.example/api/hub/time/getTimeState")
                .params("productId", it.productId)
                .params("equipmentId", it.equipmentId)
                .params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("wenTest", "onSuccess: " + response?.body())
                        // The raw body is handed to timeHandler, which parses it and updates
                        // llClock1 through initClockView.
                        val msg = Message()
                        msg.what = 501
                        msg.obj = response?.body()
                        timeHandler.sendMessage(msg)
                    }
                })
            OkGo.get<String>("https://api.plugcloud.example/api/hub/cdc/getCountDown")
                .params("productId", it.productId)
                .params("equipmentId", it.equipmentId)
                .params("isMore", 1)
                .params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("wenTest", "onSuccess: " + response?.body())
                        // Gson returns null for a null body, hence wraper?. llClock2 is cleared
                        // first, so a missing or empty list leaves it unselected.
                        val wraper = Gson().fromJson(
                            response?.body(),
                            TimmerWraper::class.java
                        )
                        findViewById<LinearLayout>(R.id.llClock2).isSelected = false
                        freshView()
                        wraper?.data?.let { data ->
                            findViewById<LinearLayout>(R.id.llClock2).isSelected =
                                data.isNotEmpty()
                        }
                    }
                })
        }

    }

    /**
     * 定时状态及设备升级提示
     */
    private val timeHandler = Handler { msg ->
        try {
            // Code 501 carries the getTimeState body for initClockView. Code 711 carries a
            // device-update response and may show the update dialog. Any exception, such as a
            // non-String obj, is logged and the message is dropped.
            if (msg.what == 501) {
                val gson = Gson()
                val timeShareBean = gson.fromJson(
                    msg.obj as String,
                    TimeShareBean::class.java
                )
                initClockView(timeShareBean.data)
            } else if (msg.what == 711) {
                val gson = Gson()
                val upDataBean = gson.fromJson(
                    msg.obj as String,
                    DeviceUpdateBean::class.java
                )
                // The dialog needs code 200, data.isStatus true, and no stored ignore flag for
                // this version.
                if (upDataBean.code == 200) {
                    if (upDataBean.data.isStatus) {
                        val deviceUpdateDialogFragment = DeviceUpdateDialogFragment()
                        // The preference key is equipmentId followed directly by productVersion.
                        // For example, "A1" and "2.0" give "A12.0", so ignoring one version does
                        // not hide a later one, whose new key defaults to true.
                        val equipmentIdAndVersion =
                            upDataBean.data.entity.equipmentId + upDataBean.data.entity.productVersion
                        val isShow = SpUtils.getBoolean(this, equipmentIdAndVersion, true)
                        //如果为true 则显示
                        if (!isShow) {
                            LogUtils.d("已忽略当前版本")
                            // Leaves the Handler lambda before the dialog is built.
                            return@Handler false
                        }
                        val bundle = Bundle()
                        bundle.putString("Data01", upDataBean.data.hint)
                        deviceUpdateDialogFragment.arguments = bundle
                        deviceUpdateDialogFragment.show(supportFragmentManager, "")
                        deviceUpdateDialogFragment.onSetClickDialogListener(object :
                            DeviceUpdateDialogFragment.SetOnClickDialogListener {
                            // Opens PlugUpdateNewActivity for the same equipment and product ids
                            // as the response.
                            override fun onClickDialogListener() {
                                val intent = Intent(
                                    this@SwitchZWT004PlugActivity,
                                    PlugUpdateNewActivity::class.java
                                )
                                intent.putExtra("equipmentId", upDataBean.data.entity.equipmentId)
                                intent.putExtra("productId", upDataBean.data.entity.productId)
                                startActivity(intent)
                            }

                            // Saves false under the same per-version key, so the next 711 message
                            // for this version returns early at the isShow check.
                            override fun onCancel() {
                                // 取消 记录改变状态
                                val equipmentIdAndVersion =
                                    upDataBean.data.entity.equipmentId + upDataBean.data.entity.productVersion
                                SpUtils.putBoolean(
                                    this@SwitchZWT004PlugActivity,
                                    equipmentIdAndVersion,
                                    false
                                )
                            }
                        })
                    }
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "获取倒计时出错" + e)
        }
        false
    }

    /**
     * A null butNN entry keeps that flag's earlier value instead of resetting it. llClock1 is
     * selected when any of the four flags is true.
     */
    private fun initClockView(clock: SwitchStatus) {
        clock.but01?.let {
            time1On = it.isTimingIf
        }
        clock.but02?.let {
            time2On = it.isTimingIf
        }
        clock.but03?.let {
            time3On = it.isTimingIf
        }
        clock.but04?.let {
            time4On = it.isTimingIf
        }
        findViewById<LinearLayout>(R.id.llClock1).isSelected =
            time1On || time2On || time3On || time4On
        Log.d(TAG, "initClockView: " + findViewById<LinearLayout>(R.id.llClock1).isSelected)


    }

    /**
     * Uses device!!, so it relies on the listener being installed only inside the device?.let
     * block in onCreate.
     */
    private fun showPopWindow() {
        titleBar?.let {
            UserZone.showWifiPopNew(it, device!!, this)
        }
    }

    /**
     * Does nothing until a device is known. It first posts the D1 topic with the true flag. The C1
     * query posts from a background thread after a 100 ms sleep, which keeps it after the D1 post
     * without blocking the UI. It then queues the timer load and refreshes the name.
     */
    override fun onResume() {
        super.onResume()
        if (device == null) return;
        device?.let {
            EventBus.getDefault()
                .post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.equipmentId), true))
            Thread {
                Thread.sleep(100)
                EventBus.getDefault().post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        "WY+4SWITCH=Station"
                    )
                )
            }.start()
        }
        // Sending through handler runs getClockData later on the main looper, after onResume
        // returns.
        handler.sendEmptyMessage(10086)
        loadDeviceInfo()
    }

    /**
     * Only the title is taken from the response; parse failures leave the current title in place.
     */
    private fun loadDeviceInfo() {
        OkGo.get<String>("https://api.plugcloud.example/api/hub/dc/loadProduct")
            .params("userId", UserZone.getUserId(this))
            .params("equipmentId", device?.equipmentId)
            .params("productId", device?.productId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess: " + response?.body())
                    try {
                        val obj = Gson().fromJson(
                            response?.body(),
                            AddProductBean::class.java
                        )
                        titleBar?.centerTextView?.setText(obj.data.equipmentNote)
                    } catch (e: Exception) {

                    }
                }
            })
    }

    /**
     * Installed once in onCreate. Each listener reads device and view state when it is clicked,
     * not when it is installed.
     */
    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener { view: View? ->
            println("leftTextView finish ")
            this.finish()
        }
        // The four switch handlers follow the same sequence: check online, start the wait
        // animation, toggle the view optimistically, and publish a SwitchNInfo so other
        // subscribers update. Each then reports the new state, sends WY+4.NSWITCH=1 or 0 over
        // MQTT, and arms the confirmation timeout. If there is no reply within 3 seconds,
        // getDeviceStatus(true) reports the failure.
        findViewById<RelativeLayout>(R.id.rlSwt1).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(
                findViewById<TextView>(R.id.tvSwitchIcon1),
                findViewById<RelativeLayout>(R.id.rlSwt1)
            )
            // The selection flips before any reply arrives. A later push sets swt1On to the
            // reported value, and freshView then redraws the view to match.
            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected =
                !findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            findViewById<TextView>(R.id.tvSwt1).isSelected =
                findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            swt1On = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            val bean = Switch1Info()
            bean.productId = device?.productId
            bean.equipmentId = device?.equipmentId
            bean.status = if (swt1On) 1 else 0
            EventBus.getDefault().post(bean)

            // Read after the toggle, so turning an off switch on gives 1 here.
            val state = if (findViewById<RelativeLayout>(R.id.rlSwt1).isSelected) 1 else 0
            UpBaiduUtils.postThreeSwitch(
                device!!.equipmentId,
                findViewById<RelativeLayout>(R.id.rlSwt1).isSelected,
                false, switchCount, 1
            )
            val msg = String.format("WY+4.1SWITCH=%s", state)
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), msg
                )
            )
            startTimeOut()
            // Redraws the tvSwitch1 room and on/off label from the new swt1On straight away.
            freshView()
        }
        findViewById<RelativeLayout>(R.id.rlSwt2).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(
                findViewById<TextView>(R.id.tvSwitchIcon2),
                findViewById<RelativeLayout>(R.id.rlSwt2)
            )
            findViewById<RelativeLayout>(R.id.rlSwt2).isSelected =
                !findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            findViewById<TextView>(R.id.tvSwt2).isSelected =
                findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            swt2On = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            val bean = Switch2Info()
            bean.productId = device?.productId
            bean.equipmentId = device?.equipmentId
            bean.status = if (swt2On) 1 else 0
            EventBus.getDefault().post(bean)
            val state = if (findViewById<RelativeLayout>(R.id.rlSwt2).isSelected) 1 else 0
            UpBaiduUtils.postThreeSwitch(
                device!!.equipmentId,
                findViewById<RelativeLayout>(R.id.rlSwt2).isSelected, false, switchCount, 2
            )
            val msg = String.format("WY+4.2SWITCH=%s", state)
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), msg
                )
            )
            startTimeOut()
            freshView()
        }
        findViewById<RelativeLayout>(R.id.rlSwt3).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(
                findViewById<TextView>(R.id.tvSwitchIcon3),
                findViewById<RelativeLayout>(R.id.rlSwt3)
            )
            findViewById<RelativeLayout>(R.id.rlSwt3).isSelected =
                !findViewById<RelativeLayout>(R.id.rlSwt3).isSelected
            findViewById<TextView>(R.id.tvSwt3).isSelected =
                findViewById<RelativeLayout>(R.id.rlSwt3).isSelected
            swt3On = findViewById<RelativeLayout>(R.id.rlSwt3).isSelected
            // Unlike switches 1 and 2, state is computed before the bean, but it comes from the
            // same selection, so the value is the same.
            val state = if (findViewById<RelativeLayout>(R.id.rlSwt3).isSelected) 1 else 0
            val bean = Switch3Info()
            bean.productId = device?.productId
            bean.equipmentId = device?.equipmentId
            bean.status = if (swt3On) 1 else 0
            EventBus.getDefault().post(bean)
            UpBaiduUtils.postThreeSwitch(
                device!!.equipmentId,
                findViewById<RelativeLayout>(R.id.rlSwt3).isSelected, false, switchCount, 3
            )



            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), String.format("WY+4.3SWITCH=%s", state)
                )
            )
            startTimeOut()
            freshView()
        }
        findViewById<RelativeLayout>(R.id.rlSwt4).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(
                findViewById<TextView>(R.id.tvSwitchIcon4),
                findViewById<RelativeLayout>(R.id.rlSwt4)
            )
            findViewById<RelativeLayout>(R.id.rlSwt4).isSelected =
                !findViewById<RelativeLayout>(R.id.rlSwt4).isSelected
            findViewById<TextView>(R.id.tvSwt4).isSelected =
                findViewById<RelativeLayout>(R.id.rlSwt4).isSelected
            swt4On = findViewById<RelativeLayout>(R.id.rlSwt4).isSelected
            val state = if (findViewById<RelativeLayout>(R.id.rlSwt4).isSelected) 1 else 0
            val bean = Switch4Info()
            bean.productId = device?.productId
            bean.equipmentId = device?.equipmentId
            bean.status = if (swt4On) 1 else 0
            EventBus.getDefault().post(bean)

            UpBaiduUtils.postThreeSwitch(
                device!!.equipmentId,
                findViewById<RelativeLayout>(R.id.rlSwt4).isSelected, false, switchCount, 4
            )
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), String.format("WY+4.4SWITCH=%s", state)
                )
            )
            startTimeOut()
            freshView()
        }
        // Opens the per-switch timer screen. Unlike the switch taps it plays no click sound, and
        // it still refuses while offline.
        findViewById<LinearLayout>(R.id.llClock1).setOnClickListener {
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            val i = Intent(this, PlugTime1CheckActivity::class.java)
            i.putExtra("switchCount", switchCount)
            startActivity(i)
        }
        findViewById<LinearLayout>(R.id.llClock2).setOnClickListener {
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            // Captures each switch's current on/off selection with its layout id as a string, in
            // order 1 to 4, for PlugTimeCheckActivity.
            val bean = SwtStatusBean()
            val bean2 = SwtStatusBean()
            val bean3 = SwtStatusBean()
            val bean4 = SwtStatusBean()
            bean.openStatus = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            bean.rlSwtPosition = "rlSwt1"
            bean2.openStatus = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            bean2.rlSwtPosition = "rlSwt2"
            bean3.openStatus = findViewById<RelativeLayout>(R.id.rlSwt3).isSelected
            bean3.rlSwtPosition = "rlSwt3"
            bean4.openStatus = findViewById<RelativeLayout>(R.id.rlSwt4).isSelected
            bean4.rlSwtPosition = "rlSwt4"
            swtList.clear()
            swtList.add(bean)
            swtList.add(bean2)
            swtList.add(bean3)
            swtList.add(bean4)
            val i = Intent(this, PlugTimeCheckActivity::class.java)
            // mutableListOf creates an ArrayList, which is Serializable at runtime, so the cast
            // succeeds.
            i.putExtra("list", swtList as Serializable)
            startActivity(i)
        }
        // Flips the LED mode with the same optimistic pattern, but without freshView, because
        // freshView does not draw llMode. The timeout it arms is cancelled by a matching
        // SwitchModeInfo or SwtPlugStatus.
        findViewById<LinearLayout>(R.id.llMode).setOnClickListener {
            SoundPoolUtil.getInstance(this).play(1)
            if (!isDeviceOnline()) {
                ToastUtils.showShort(getString(R.string.device_offline))
                return@setOnClickListener
            }
            findViewById<LinearLayout>(R.id.llMode).isSelected =
                !findViewById<LinearLayout>(R.id.llMode).isSelected
            val state = if (findViewById<LinearLayout>(R.id.llMode).isSelected) 1 else 0
            // Passes switch 1's selection and index 1 together with the new mode value.
            UpBaiduUtils.postThreeSwitch(
                device!!.equipmentId,
                findViewById<RelativeLayout>(R.id.rlSwt1).isSelected,
                findViewById<LinearLayout>(R.id.llMode).isSelected, switchCount, 1
            )
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), String.format("WY+LEDMODE=%s", state)
                )
            )
            startTimeOut()
        }
    }

    /**
     * Replaces the whole device reference with each delivery, including this activity's own
     * postSticky in getDeviceStatus. The UI is touched only once titleBar exists.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        if (titleBar != null) {
            titleBar!!.centerTextView.text = device.equipmentNote
            freshView()
        }
        println("plugdevice$device")
    }

    /**
     * First makes equipmentRoom and butNames match switchCount, writing StringTool defaults back
     * into device. For example, a room string "A,B" has 2 parts, not 4, so it is replaced. It then
     * reads indexes 0 to 3; any exception is printed and the rest of the redraw is skipped.
     */
    private fun freshView() {
        try {
            if (device == null) {
                return
            }
            if (TextUtils.isEmpty(device!!.equipmentRoom) || device!!.equipmentRoom.split(",").size != switchCount) {
                device?.equipmentRoom = StringTool.getRoomNames(switchCount)
            }
            val room = device!!.equipmentRoom
            val list = room.split(",")
            if (TextUtils.isEmpty(device!!.butNames) || device!!.butNames.split(
                    ","
                ).size != switchCount
            ) {
                device!!.butNames = StringTool.getBtnNames(switchCount)
            }
            val name = device!!.butNames
            val listName = name.split(",")
            btn1Name = listName[0]
            btn2Name = listName[1]
            btn3Name = listName[2]
            btn4Name = listName[3]
            room1Name = list[0]
            room2Name = list[1]
            room3Name = list[2]
            room4Name = list[3]
            findViewById<TextView>(R.id.tvName1).text = btn1Name
            findViewById<TextView>(R.id.tvName2).text = btn2Name
            findViewById<TextView>(R.id.tvName3).text = btn3Name
            findViewById<TextView>(R.id.tvName4).text = btn4Name

            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = swt1On
            findViewById<RelativeLayout>(R.id.rlSwt2).isSelected = swt2On
            findViewById<RelativeLayout>(R.id.rlSwt3).isSelected = swt3On
            findViewById<RelativeLayout>(R.id.rlSwt4).isSelected = swt4On
            findViewById<TextView>(R.id.tvSwt1).isSelected = swt1On
            findViewById<TextView>(R.id.tvSwt2).isSelected = swt2On
            findViewById<TextView>(R.id.tvSwt3).isSelected = swt3On
            findViewById<TextView>(R.id.tvSwt4).isSelected = swt4On
            // Each label is the room, a full-width bar, then the on or off string, for example 客厅｜
            // followed by R.string.on.
            findViewById<TextView>(R.id.tvSwitch1).text =
                room1Name + '｜' + if (swt1On) getString(R.string.on) else getString(R.string.off)
            findViewById<TextView>(R.id.tvSwitch2).text =
                room2Name + '｜' + if (swt2On) getString(R.string.on) else getString(R.string.off)
            findViewById<TextView>(R.id.tvSwitch3).text =
                room3Name + '｜' + if (swt3On) getString(R.string.on) else getString(R.string.off)
            findViewById<TextView>(R.id.tvSwitch4).text =
                room4Name + '｜' + if (swt4On) getString(R.string.on) else getString(R.string.off)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Full status push; events for another equipmentId or productId are ignored. A match marks the
     * device online, sets all four flags and the mode, records state "2" locally and on the
     * server, and cancels the timeout before redrawing.
     */
    @Subscribe(sticky = true)
    fun getSwtStatus(plugInfo: SwtPlugStatus) {
        Log.d("wenTest", "getPushMsg: $plugInfo")
        if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
            isOnline = true
            swt1On = plugInfo.switch1 == 1
            swt2On = plugInfo.switch2 == 1
            swt3On = plugInfo.switch3 == 1
            swt4On = plugInfo.switch4 == 1
            findViewById<LinearLayout>(R.id.llMode).isSelected = plugInfo.mode == 1
            if (device != null) {
                device!!.equipmentState = "2"
            }
            updateDeviceState(2)
            cancelTimeOut()
            freshView()
        }
    }

    /**
     * Mode-only push. It needs no freshView, because llMode is set directly.
     */
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: SwitchModeInfo) {
        if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
            isOnline = true
            cancelTimeOut()
            findViewById<LinearLayout>(R.id.llMode).isSelected = plugInfo.status == 1
        }
    }

    /**
     * This also receives the SwitchNInfo that the click handlers post themselves. Because they
     * post before calling startTimeOut, this cancelTimeOut cannot clear the timer armed right
     * after.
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

    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch4Info) {
        if (plugInfo.equipmentId == device?.equipmentId && plugInfo.productId == device?.productId) {
            isOnline = true
            swt4On = plugInfo.status == 1
            cancelTimeOut()
            freshView()
        }
    }

    /**
     * Not sticky, so only renames posted while this activity is registered arrive. An empty
     * deviceName leaves the title alone, but butNames and rooms are replaced anyway; freshView
     * restores defaults if they are empty or the wrong length.
     */
    @Subscribe
    fun gateInfo(gate: UpdatePlugName) {
        if (!TextUtils.isEmpty(gate.deviceName)) {
            if (device != null) {
                device!!.equipmentNote = gate.deviceName
            }
            titleBar!!.centerTextView.text = gate.deviceName
        }
        device?.butNames = gate.butNames
        device?.equipmentRoom = gate.butRooms
        Log.d(TAG, "gateInfo:${device?.butNames} ${device?.equipmentRoom}")
        freshView()
    }

    /**
     * True when the Device reports itself online or when a matching push has been received in this
     * activity.
     */
    private fun isDeviceOnline(): Boolean {
        return device!!.isOnline || isOnline
    }

    /**
     * Set only by the push subscribers above; nothing in this class clears it.
     */
    private var isOnline = false//收到本设备的状态推送后置为在线

    /**
     * Sends a PUT with the given status and ignores the response. getSwtStatus calls it with 2 on
     * every matching full-status push.
     */
    private fun updateDeviceState(status: Int) {
        device?.let {
            OkGo.put<String>("https://api.plugcloud.example/api/dc/updateDeviceStatus")
                .params("equipmentId", it.equipmentId)
                .params("status", status)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending 10086 or 10087 message so neither runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().post(StopService(true))
        // Posts a MqttBean on this device's D1 topic with an empty payload and a true flag before
        // unregistering. It is skipped if no Device was ever delivered.
        if (device != null) EventBus.getDefault()
            .post(
                MqttBean(
                    String.format(
                        "/%s/%s/D1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), "", true
                )
            )
        // Unregistering last lets the teardown posts above go out while this activity is still
        // registered.
        EventBus.getDefault().unregister(this)
    }
}
