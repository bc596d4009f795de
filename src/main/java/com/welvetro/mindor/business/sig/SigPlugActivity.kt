/*
 * Controls a one-, two- or three-gang Bluetooth LE wall switch from a single screen. The Device
 * arrives as a sticky EventBus event, and its productId decides which switch columns are shown.
 * The screen then scans for a peripheral whose advertised name equals equipmentId, connects to it,
 * and subscribes to notifications. Each "SIG=" status message updates power1..power3 and redraws
 * the columns. A tap flips one of those flags, redraws at once and writes a "SIG_togle<n>:<state>"
 * command. The isDestroy flag is checked first in the BLE callbacks so that callbacks arriving
 * while the screen closes do nothing.
 */
package com.welvetro.mindor.business.sig

import android.bluetooth.BluetoothGatt
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.HomeViewModel
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AddProductBean
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.UpdatePlugName
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import me.leefeng.promptlibrary.PromptDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SigPlugActivity : BaseActivity() {
    /**
     * Assigned only by the sticky device() subscriber. onCreate dereferences it with !!, so a
     * sticky Device must have been posted before this activity starts.
     */
    private var device: Device? = null
    private var titleBar: CommonTitleBar? = null
    lateinit var dialog: PromptDialog

    private lateinit var viewModel: HomeViewModel

    /**
     * Set by the back button and in onDestroy, before the BLE teardown.
     */
    private var isDestroy = false
    /**
     * Holds the peripheral from onConnectSuccess and is cleared on disconnect. Notify and write
     * both target it.
     */
    var bleDevice: BleDevice? = null

    //power == 1 为开
    private var power1 = 0
    /**
     * A one-gang product uses only power2, which matches the centre column rlSwt2. A two-gang
     * product uses power1 and power3, which match the outer columns.
     */
    private var power2 = 0
    private var power3 = 0

    /**
     * Filled by freshView from the comma-separated butNames. For two-gang products btn2Name is
     * shown in tvName3.
     */
    private var btn1Name = "开关1"
    private var btn2Name = "开关2"
    private var btn3Name = "开关3"

    private var swt1On = false
    private var swt2On = false
    private var swt3On = false

    /**
     * Stays false until a "SIG=" notification is parsed, and readFromPlug resets it on every
     * subscribe. While it is false, sendBleData shows a hint but still writes.
     */
    private var isNormal = false

    private var listener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sig_plug)
        // Registering delivers the sticky Device right away, which is what makes device!! below
        // non-null. titleBar is still null at that moment, so device() only stores the device and
        // the title is set further down.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        titleBar = findViewById<CommonTitleBar>(R.id.titleBar)
        dialog = PromptDialog(this)
        device!!.run {
            // When share is 1 the right button is hidden; otherwise it opens showPopWindow.
            if (share == 1) {
                titleBar!!.apply {
                    centerTextView.text = equipmentNote
                    rightImageButton.visibility = View.GONE
                }
            } else {
                titleBar!!.apply {
                    centerTextView.text = equipmentNote
                    rightImageButton.setOnClickListener {
                        showPopWindow()
                    }
                }
            }
            // Single gang: only the centre column is visible. tvSwt1 and tvSwt3 are INVISIBLE, so
            // they keep their space, while the outer layouts are GONE. The centre label is hidden
            // and the on/off text is styled larger instead.
            if ("SIG001" == productId || "SIG004" == productId) {//一位
                findViewById<TextView>(R.id.tvSwt1).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvSwt2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSwt3).visibility = View.INVISIBLE

                findViewById<RelativeLayout>(R.id.rlSwt1).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlSwt2).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt3).visibility = View.GONE

                findViewById<TextView>(R.id.tvName2).visibility = View.GONE

                findViewById<TextView>(R.id.tvSwitch2).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                findViewById<TextView>(R.id.tvSwitch2).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                findViewById<TextView>(R.id.tvSwitch2).setTextColor(ContextCompat.getColorStateList(this@SigPlugActivity, R.drawable.selector_plug_txt))
            } else if ("SIG002" == productId) {//两位
                findViewById<TextView>(R.id.tvSwt1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSwt2).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvSwt3).visibility = View.VISIBLE

                findViewById<RelativeLayout>(R.id.rlSwt1).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt2).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlSwt3).visibility = View.VISIBLE
            } else {//三位
                findViewById<TextView>(R.id.tvSwt1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSwt2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvSwt3).visibility = View.VISIBLE

                findViewById<RelativeLayout>(R.id.rlSwt1).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt2).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlSwt3).visibility = View.VISIBLE
            }
            // Labels and click handlers are ready before the scan starts, because a connection can
            // complete as soon as the peripheral is seen.
            freshView()
            setListen()
            scanBle()

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so a name changed elsewhere is refreshed.
        loadDeviceInfo()
    }

    /**
     * Fetches the product record and copies data.equipmentNote into the title. A parse error or a
     * null data field is swallowed and the current title is kept. No failure callback is
     * overridden, so network errors are silent.
     */
    private fun loadDeviceInfo() {
        val userId: String = UserZone.getUserId(this)
        OkGo.get<String>("https://api.example/api/dc/loadProduct").params("userId", userId)
            .params("equipmentId", device?.equipmentId).params("productId", device?.productId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess: " + response?.body())
                    try {
                        val json = Gson().fromJson(response?.body(), AddProductBean::class.java)
                        titleBar?.centerTextView?.text = json.data.equipmentNote
                    } catch (e: Exception) {}
                }
            })
    }

    /**
     * Called from onCreate and again from onDisConnected, so every reconnect attempt goes through
     * the permission request first.
     */
    fun scanBle() {
        XXPermissions.with(this).permission(
            Permission.ACCESS_FINE_LOCATION,
            Permission.BLUETOOTH_SCAN,
            Permission.BLUETOOTH_CONNECT
        ).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                // onGranted can run with only part of the list granted. On Android 12 and later
                // BLUETOOTH_SCAN is checked explicitly and the screen closes without it. On older
                // versions the scan starts regardless.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (XXPermissions.isGranted(
                            this@SigPlugActivity, Permission.BLUETOOTH_SCAN
                        ).not()
                    ) {
                        ToastUtils.showLong("缺少附近设备权限无法正常扫描蓝牙设备")
                        finish()
                        return
                    }
                }
                startScanBle()
            }

            // Both branches show the same toast and no scan starts, so the screen stays
            // unconnected.
            override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                if (never) ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                else ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
            }
        })
    }

    private fun startScanBle() {
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanning(result: BleDevice?) {
                if (isDestroy || device == null) return
                // The peripheral is recognised by its advertised name matching equipmentId, and
                // the MAC from that scan result is used to connect.
                if (device!!.equipmentId == result?.name) {
                    dialog.showLoading(getString(R.string.connecting))
                    BleManager.getInstance().connect(result?.mac, object : BleGattCallback() {
                        override fun onStartConnect() {
                        }

                        override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                            if (isDestroy) return
                            dialog.showError(getString(R.string.ble_connect_failed))
                        }

                        override fun onConnectSuccess(
                            bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int
                        ) {
                            if (isDestroy) return
                            this@SigPlugActivity.bleDevice = bleDevice
                            // Resets the retry budget, so only disconnects without a successful
                            // connection in between count toward the limit.
                            errorCount = 0
                            dialog.showSuccess(getString(R.string.wifi_connect_success))
                            readFromPlug()
                        }

                        override fun onDisConnected(
                            isActiveDisConnected: Boolean,
                            device: BleDevice?,
                            gatt: BluetoothGatt?,
                            status: Int
                        ) {
                            // Here device is the callback parameter, which shadows the field.
                            if (isDestroy || device == null) return
                            bleDevice = null
                            dialog.showError(getString(R.string.ble_disconnect))
                            // errorCount is checked before it is incremented. Disconnects seen
                            // with counts 0, 1 and 2 rescan, so three rescans are allowed. The
                            // fourth disconnect without a success in between finds 3 and closes
                            // the screen.
                            if (errorCount<= 2) {
                                scanBle()
                            } else {
                                ToastUtils.showLong(getString(R.string.ble_conenct_out_count))
                                finish()
                            }
                            errorCount++
                        }
                    })
                }
            }

            override fun onScanStarted(success: Boolean) {
            }

            override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
            }

        })
    }

    var errorCount = 0

    /**
     * Needs at least one connected device in BleManager. It then waits 150 ms, posted through
     * rlSwt1 so the work runs on the main thread, before subscribing to characteristic …0003 of
     * service …0001. Status messages arrive as notifications on that characteristic and are passed
     * to calData.
     */
    fun readFromPlug() {
        if (BleManager.getInstance().allConnectedDevice == null || BleManager.getInstance().allConnectedDevice.size == 0) {
            addLog("请先点击连接蓝牙设备")
            ToastUtils.showLong(getString(R.string.please_conenct_first))
            return
        }
        if (isDestroy) return

        // Cleared so that commands warn until a fresh status message proves the device answers in
        // the expected format.
        isNormal = false
        findViewById<RelativeLayout>(R.id.rlSwt1).postDelayed({
            BleManager.getInstance().notify(
                bleDevice,
                "00000001-0000-1000-8000-00805f9b34fb",
                "00000003-0000-1000-8000-00805f9b34fb",
                object : BleNotifyCallback() {

                    override fun onNotifySuccess() {
                        addLog("onNotifySuccess")
                    }

                    override fun onNotifyFailure(exception: BleException?) {
                    }

                    override fun onCharacteristicChanged(data: ByteArray?) {
                        if (isDestroy) return
                        // Kotlin's String(ByteArray) decodes as UTF-8. A null payload throws here.
                        val str = String(data!!)
                        addLog("收到通知:$str")
                        calData(str)
                    }
                })
        }, 150)
    }

    /**
     * Ignores any message that does not start with "SIG=". For "SIG=1-0-1" the fields are [1, 0,
     * 1]. A three-gang product then gets power1=1, power2=0, power3=1, SIG001 takes only the
     * middle value (power2=0), and SIG002 takes the outer two. SIG004 has no case of its own in
     * the three-field branch, so it falls into the else and sets all three. Two fields set power1
     * and power2; any other count sets only power1 from the first field. toInt throws
     * NumberFormatException on a non-numeric field, and nothing here catches it.
     */
    fun calData(data: String?) {
        if (data!!.startsWith("SIG=")) {
            isNormal = true

            val realData = data.substring(4)
            val split = realData.split("-")
            when (split.size) {
                3 -> {
                    if ("SIG001" == device?.productId) {
                        power2 = split!![1].toInt()
                    } else if ("SIG002" == device?.productId) {
                        power1 = split!![0].toInt()
                        power3 = split!![2].toInt()
                    } else {
                        power1 = split[0].toInt()
                        power2 = split[1].toInt()
                        power3 = split[2].toInt()
                    }
                }
                2 -> {
                    power1 =  split[0].toInt()
                    power2 =  split[1].toInt()
                }
                else -> {
                    power1 =  split[0].toInt()
                }
            }
            freshChargeView()
        }
    }

    /**
     * Selected state drives the selector drawables and text colours. Any value other than 1 is
     * drawn as off.
     */
    private fun freshChargeView() {
        findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = power1 == 1
        findViewById<RelativeLayout>(R.id.rlSwt2).isSelected = power2 == 1
        findViewById<RelativeLayout>(R.id.rlSwt3).isSelected = power3 == 1

        findViewById<TextView>(R.id.tvSwt1).isSelected = power1 == 1
        findViewById<TextView>(R.id.tvSwt2).isSelected = power2 == 1
        findViewById<TextView>(R.id.tvSwt3).isSelected = power3 == 1

        findViewById<TextView>(R.id.tvSwitch1).text =
            if (power1 == 1) getString(R.string.on) else getString(R.string.off)
        findViewById<TextView>(R.id.tvSwitch2).text =
            if (power2 == 1) getString(R.string.on) else getString(R.string.off)
        findViewById<TextView>(R.id.tvSwitch3).text =
            if (power3 == 1) getString(R.string.on) else getString(R.string.off)

    }


    private fun showPopWindow() {
        // Passes the title bar, the device and the current bleDevice, which is null while
        // disconnected.
        UserZone.showBlePop2(titleBar, device, bleDevice, this)
    }

    private fun setListen() {
        // Setting isDestroy before finish makes BLE callbacks that arrive before onDestroy return
        // early.
        titleBar!!.leftImageButton.setOnClickListener {
            isDestroy = true
            println("leftTextView finish ")
            finish()
        }

        // Each tap needs a connected device. It flips the local flag and redraws before writing,
        // and the command carries the target state rather than a toggle. For example, power1 = 0
        // sends "SIG_togle1:1". A failed write is not rolled back; the displayed state changes
        // only with the next notification.
        findViewById<RelativeLayout>(R.id.rlSwt1).setOnClickListener {
            if (BleManager.getInstance().allConnectedDevice == null || BleManager.getInstance().allConnectedDevice.size == 0) {
                ToastUtils.showLong(getString(R.string.please_conenct_first))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(
                findViewById<TextView>(R.id.tvSwitchIcon1), findViewById<RelativeLayout>(R.id.rlSwt1)
            )
            power1 = if (power1 == 0) 1 else 0
            val cmd = "SIG_togle1:$power1"
            freshChargeView()
            sendBleData(cmd)
        }

        findViewById<RelativeLayout>(R.id.rlSwt2).setOnClickListener {
            if (BleManager.getInstance().allConnectedDevice == null || BleManager.getInstance().allConnectedDevice.size == 0) {
                ToastUtils.showLong(getString(R.string.please_conenct_first))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(
                findViewById<TextView>(R.id.tvSwitchIcon2), findViewById<RelativeLayout>(R.id.rlSwt2)
            )
            power2 = if (power2 == 0) 1 else 0
            val cmd = "SIG_togle2:$power2"
            Log.d("SIG_togle2", "setListen: $cmd")
            freshChargeView()
            sendBleData(cmd)
        }

        findViewById<RelativeLayout>(R.id.rlSwt3).setOnClickListener {
            if (BleManager.getInstance().allConnectedDevice == null || BleManager.getInstance().allConnectedDevice.size == 0) {
                ToastUtils.showLong(getString(R.string.please_conenct_first))
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(
                findViewById<TextView>(R.id.tvSwitchIcon3), findViewById<RelativeLayout>(R.id.rlSwt3)
            )
            power3 = if (power3 == 0) 1 else 0
            val cmd = "SIG_togle3:$power3"
            Log.d("SIG_togle3", "setListen: $cmd")
            freshChargeView()
            sendBleData(cmd)
        }
    }


    /**
     * Writes the command's UTF-8 bytes to characteristic …0002 of the same service. Both write
     * callbacks are empty, so neither success nor failure is reported to the user.
     */
    private fun sendBleData(cmd: String) {
        if (isNormal.not()) {
            ToastUtils.showLong(getString(R.string.please_check_ble_device))
        }
        BleManager.getInstance().write(
            bleDevice,
            "00000001-0000-1000-8000-00805f9b34fb",
            "00000002-0000-1000-8000-00805f9b34fb",
            cmd.toByteArray(),
            object : BleWriteCallback() {
                override fun onWriteFailure(exception: BleException?) {
                }

                override fun onWriteSuccess(
                    current: Int, total: Int, justWrite: ByteArray?
                ) {
                }
            })
    }


    /**
     * Rejects empty names and names longer than 4 characters. Otherwise it submits the new note
     * through viewModel.addDevice, tied to this activity's lifecycle via autoDispose. On success
     * it updates the title and shows the server's message; errors are ignored.
     */
    private fun changeName() {
        val dialog = TipEditDialog.newInstance()
        dialog.setTitle(getString(R.string.name_thermometer))
            .setHint(getString(R.string.four_less)).setListen { text ->
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showLong(getString(R.string.name_not_empty))
                    return@setListen
                }
                // length counts UTF-16 units, so four Chinese characters are accepted.
                if (text.length > 4) {
                    ToastUtils.showLong(getString(R.string.four_less))
                    return@setListen
                }
                device!!.apply {
                    autoDispose(
                        viewModel.addDevice(
                            productId, equipmentId, text, specificEquipmentLabel, equipmentLabel,
                            null, "30", "15", "0"
                        ), this@SigPlugActivity
                    ).sub({
                        titleBar?.centerTextView?.text = text
                        ToastUtils.showLong(it.Message)
                    }, {})
                }
            }.show(supportFragmentManager, "")
    }

    /**
     * Sticky, so it runs during register() in onCreate. At that point titleBar is null and only
     * the field is set. freshView sits inside titleBar?.apply, so labels refresh only for later
     * posts.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        titleBar?.apply {
            centerTextView.text = device.equipmentNote
            freshView()
        }
    }

    /**
     * A blank deviceName keeps the current title. butNames is always overwritten, even with null,
     * and freshView then replaces an empty value with the defaults. If this arrives before any
     * Device, the device?. calls do nothing.
     */
    @Subscribe(sticky = true)
    fun gateInfo(gate: UpdatePlugName) {
        if (TextUtils.isEmpty(gate.deviceName).not()) {
            device?.equipmentNote = gate.deviceName
            titleBar?.centerTextView?.text = gate.deviceName
        }
        device?.butNames = gate.butNames
        freshView()
    }

    /**
     * Makes butNames hold exactly as many comma-separated names as the product has gangs, writing
     * the defaults back into device otherwise. For SIG002, "A,B,C" splits into 3 parts, not 2, so
     * it becomes "开关1,开关2" and the labels read 开关1 and 开关2. For a one-gang product the whole
     * string becomes btn1Name.
     */
    private fun freshView() {
        device?.run {
            if ("SIG001" == productId || "SIG004" == productId) {
                if (TextUtils.isEmpty(butNames)) butNames = "开关1"
                val split = butNames?.split(",")
                if (split?.size != 1) butNames = "开关1"
                btn1Name = butNames
                findViewById<TextView>(R.id.tvName1).text = btn1Name
            } else if ("SIG002" == productId) {
                if (TextUtils.isEmpty(butNames)) butNames = "开关1,开关2"
                val split = butNames?.split(",")
                if (split?.size != 2) butNames = "开关1,开关2"
                val split2 = butNames?.split(",")
                btn1Name = split2!![0]
                btn2Name = split2!![1]
                findViewById<TextView>(R.id.tvName1).text = btn1Name
                findViewById<TextView>(R.id.tvName3).text = btn2Name
            } else {
                if (TextUtils.isEmpty(butNames)) butNames = "开关1,开关2,开关3"
                val split = butNames?.split(",")
                if (split?.size != 3) butNames = "开关1,开关2,开关3"
                val split2 = butNames?.split(",")
                btn1Name = split2!![0]
                btn2Name = split2!![1]
                btn3Name = split2!![2]
                findViewById<TextView>(R.id.tvName1).text = btn1Name
                findViewById<TextView>(R.id.tvName2).text = btn2Name
                findViewById<TextView>(R.id.tvName3).text = btn3Name
            }
        }
    }


    /**
     * Unregisters first. The BLE teardown is wrapped in try so that any exception there cannot
     * skip super.onDestroy.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        try {
            isDestroy = true
            dialog.dismissImmediately()
            BleManager.getInstance().disconnectAllDevice()
            BleManager.getInstance().cancelScan()
            BleManager.getInstance().removeConnectGattCallback(bleDevice)
            BleManager.getInstance().stopNotify(
                bleDevice, "00000001-0000-1000-8000-00805f9b34fb", "00000002-0000-1000-8000-00805f9b34fb"
            )
        } catch (e: Exception) {
        }

        super.onDestroy()
    }


    fun addLog(text: String) {
        // Logging is disabled
    }
}
