/*
 * Finds a Bluetooth LE power plug whose advertised name equals the current Device's equipmentId,
 * connects to it, subscribes to its notifications and shows the charge data those text frames
 * carry. Taps write text commands back to toggle power and switch between two modes. Control runs
 * onCreate → scanBle → startScanBle → connect → readFromPlug → notify → calData, which then
 * refreshes the views. The device must first arrive through a sticky EventBus event. Async
 * callbacks share bleDevice, isDestroy and isNormal, and the parsed fields, with the click
 * handlers.
 */
package com.welvetro.mindor.business.power

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import cn.elvolin.circleprogress.ScaleProgress
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.HomeViewModel
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import com.braderio.base.network.Response
import com.braderio.utils.DateUtil
import io.reactivex.functions.Consumer
import me.leefeng.promptlibrary.PromptDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PowerPlugActivity: BaseActivity() {
    /**
     * Assigned only by the sticky subscriber device(); onCreate dereferences it with !!, so a
     * Device event must already have been posted.
     */
    private var device: Device? = null

    private lateinit var viewModel: HomeViewModel

    /**
     * Set by the back button and by onDestroy; each BLE callback returns early when it is true, so
     * late events never touch the dialog or the views.
     */
    var isDestroy = false

    lateinit var dialog: PromptDialog

    /**
     * Set on connect success and cleared on disconnect; it is the target of every notify and
     * write.
     */
    internal var bleDevice: BleDevice? = null

    private var titleBar: CommonTitleBar? = null

    /**
     * Requests location plus nearby-device permissions. On Android 12 (S) and later,
     * BLUETOOTH_SCAN must be granted or the screen closes. Earlier versions scan as soon as the
     * callback reports a grant. Also re-entered from the disconnect handler to reconnect.
     */
    private fun scanBle() {
        XXPermissions.with(this).permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT).request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!XXPermissions.isGranted(this@PowerPlugActivity, Manifest.permission.BLUETOOTH_SCAN)) {
                        ToastUtils.showLong("缺少附近设备权限无法正常扫描蓝牙设备")
                        finish()
                    } else startScanBle()
                } else startScanBle()
            }

            // Both branches show the same toast and never start a scan, so the screen stays
            // unconnected.
            override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                if (doNotAskAgain) {
                    ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                } else {
                    ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                }
            }
        })
    }

    private fun startScanBle() {
        // Scan results are not kept; matching happens per advertisement in onScanning.
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanFinished(scanResultList: List<BleDevice>?) {}

            override fun onScanStarted(success: Boolean) {}

            override fun onScanning(bleDevice: BleDevice?) {
                if (!isDestroy && device != null) {
                    // Matches by comparing the advertised BLE name with equipmentId; the
                    // connection then uses that result's MAC.
                    if (device!!.equipmentId == bleDevice?.name) {
                        dialog.showLoading(getString(R.string.connecting))
                        BleManager.getInstance().connect(bleDevice?.mac, object : BleGattCallback() {
                            override fun onStartConnect() {}

                            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                                if (isDestroy) return
                                dialog.showError(getString(R.string.ble_connect_failed))
                            }

                            override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                                if (isDestroy) return
                                this@PowerPlugActivity.bleDevice = bleDevice
                                // Resetting here makes the retry budget count consecutive drops
                                // rather than drops over the whole session.
                                errorCount = 0
                                dialog.showSuccess(getString(R.string.wifi_connect_success))
                                readFromPlug()
                            }

                            override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                                if (isDestroy || device == null) return
                                this@PowerPlugActivity.bleDevice = null
                                dialog.showError(getString(R.string.ble_disconnect))
                                // errorCount is tested before it is incremented: drops seen at 0,
                                // 1 and 2 rescan (count becomes 3), and the next drop at 3 shows a
                                // toast and closes the screen.
                                if (errorCount <= 2) {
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
            }
        })
    }

    var errorCount = 0

    /**
     * Empty body, so every addLog call is a no-op.
     */
    fun addLog(text: String) {
    }

    //连接之后去读取
    internal fun readFromPlug() {
        // Only checks that BleManager holds some connection, not specifically bleDevice.
        if (BleManager.getInstance().getAllConnectedDevice() == null || BleManager.getInstance().getAllConnectedDevice().size == 0) {
            addLog("请先点击连接蓝牙设备")
            ToastUtils.showLong(getString(R.string.please_conenct_first))
            return
        }
        if (isDestroy) {
            return
        }
        // Cleared until the first "x8=" frame arrives; while false, the mode and power taps warn
        // but still write.
        isNormal = false
        //注册通知
        findViewById<RelativeLayout>(R.id.llSwitch).postDelayed({
                // Posted 150 ms later on the main thread through a view. It subscribes to
                // characteristic ...0003 of service ...0001; writes go to ...0002.
                BleManager.getInstance().notify(
                    bleDevice,
                    "00000001-0000-1000-8000-00805f9b34fb",
                    "00000003-0000-1000-8000-00805f9b34fb",
                    object : BleNotifyCallback() {
                        override fun onCharacteristicChanged(data: ByteArray) {

                            if (isDestroy) return

                            // Bytes are decoded as text with the platform default charset (UTF-8
                            // on Android).
                            val value = String(data)
                            addLog("收到通知:$value")
                            calData(value)
                        }

                        override fun onNotifyFailure(exception: BleException) {
                        }

                        override fun onNotifySuccess() {
                            addLog("onNotifySuccess")
                        }
                    })
        }, 150)
    }

    /**
     * Parses two text frame formats. "x8=80-125-2-1-350" gives energy 80, remain 125, status 2,
     * inUsing 1, current 350. An "x8=" frame without exactly five fields is ignored but still sets
     * isNormal. A non-numeric field makes toInt throw NumberFormatException.
     */
    internal fun calData(data: String) {
        if (data.startsWith("x8=")) {
            isNormal = true
            val payload = data.substring(3)
            val splets = payload.split("-")
            if (splets != null && splets.size == 5) {
                energy = splets[0].toInt()
                remain = splets[1].toInt()
                status = splets[2].toInt()
                inUsing = splets[3].toInt()
                current = splets[4].toInt()

                freshChargeView()
            }
        } else if (data.startsWith("D6_X8_Mode=")) {
            val splets = data.split("=")
            if (splets != null && splets.size == 2) {
                // The device reports modes 1-based and they are stored 0-based: "D6_X8_Mode=2"
                // gives nowMode 1.
                nowMode = splets[1].toInt() - 1
                setModeView()
            }
        }
    }

    /**
     * Gauge maximum is 100 with energy as value and label. The status code is looked up in map, so
     * a code outside 0..4 gives a null label.
     */
    private fun freshChargeView() {
        findViewById<TextView>(R.id.tv_current_activity_power).text = "$current mA"
        findViewById<TextView>(R.id.tv_left_activity_power).text = DateUtil.getHourMin(remain)
        findViewById<ScaleProgress>(R.id.dv_power).setValue(100f, energy.toFloat(),"$energy",map[status])
        findViewById<RelativeLayout>(R.id.llSwitch).isSelected = (inUsing == 1)
    }

    private fun showPopWindow() {
        UserZone.showBlePop2(titleBar, device, bleDevice, this)
    }

    private fun setListen() {
        // isDestroy is raised before finish so callbacks arriving during teardown are dropped.
        titleBar!!.leftImageButton.setOnClickListener {
            isDestroy = true
            println("leftTextView finish ")
            finish()
        }

        findViewById<LinearLayout>(R.id.llMode).setOnClickListener {
            //D6_X8_Mode:1（2）
            if (BleManager.getInstance().getAllConnectedDevice() == null || BleManager.getInstance().getAllConnectedDevice().size == 0) {
                ToastUtils.showLong(getString(R.string.please_conenct_first))
            } else {
                // Flips between 0 and 1 and updates the view before writing. The command is
                // 1-based, e.g. nowMode 1 sends "D6_X8_Mode:2". Write results are ignored, so the
                // view is not reverted on failure; a later "D6_X8_Mode=" frame overwrites it.
                nowMode = (nowMode + 1) % 2
                setModeView()

                val commond = "D6_X8_Mode:" + (nowMode + 1)
                Log.d("D6_X8_Mode", "setListen: " + commond)
                if (!isNormal) {
                    ToastUtils.showLong(getString(R.string.please_check_ble_device))
                }
                BleManager.getInstance().write(bleDevice, "00000001-0000-1000-8000-00805f9b34fb", "00000002-0000-1000-8000-00805f9b34fb", commond.toByteArray(Charsets.UTF_8), object : BleWriteCallback() {
                    override fun onWriteFailure(exception: BleException) {}

                    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {}
                })
            }
        }
    }

    //设置模式
    private fun setModeView() {
        findViewById<LinearLayout>(R.id.llMode).isSelected = (nowMode == 1)
    }

    private fun changeName() {
        // Validates the new name (non-empty, at most four characters), then resubmits the device
        // through addDevice with its existing ids and the new name. The title changes only on a
        // successful response; errors are swallowed.
        TipEditDialog.newInstance().setTitle(getString(R.string.name_thermometer)).setHint(getString(R.string.four_less)).setListen { s ->
            if (TextUtils.isEmpty(s)) {
                ToastUtils.showLong(getString(R.string.name_not_empty))
                return@setListen
            }

            if (s.length > 4) {
                ToastUtils.showLong(getString(R.string.four_less))
                return@setListen
            }
            // autoDispose ties the subscription to this activity's lifecycle.
            sub(
                autoDispose(
                    viewModel.addDevice(
                        device!!.productId,
                        device!!.equipmentId,
                        s, device?.specificEquipmentLabel,
                        device?.equipmentLabel, null,
                        "30", "15", "0"
                    ), this@PowerPlugActivity
                ),
                consumer = Consumer<Response<com.welvetro.mindor.entity.UserInfo>> {
                    titleBar?.centerTextView?.text = s
                    ToastUtils.showLong(it.Message)
                },
                error = Consumer<Throwable> {

                })
        }.show(supportFragmentManager, "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_power)

        // Must precede the device!! reads below: a sticky Device event is delivered during
        // register and fills device.
        EventBus.getDefault().register(this)

        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)

        titleBar = findViewById(R.id.title_activity_power)

        dialog = PromptDialog(this)

        // Shared devices (share == 1) hide the right button; the others open the BLE popup from
        // it. Both set the same title.
        if (device!!.share == 1) {
            titleBar!!.centerTextView.text = device!!.equipmentNote
            titleBar!!.rightImageButton.visibility = View.GONE
        } else {
            titleBar!!.centerTextView.text = device!!.equipmentNote
            titleBar!!.rightImageButton.setOnClickListener { showPopWindow() }
        }

        // Labels for the status codes 0..4 carried in the third field of "x8=" frames.
        map[0] = getString(R.string.charge_status_normal)
        map[1] = getString(R.string.charge_status_should)
        map[2] = getString(R.string.charge_status_ing)
        map[3] = getString(R.string.charge_status_complete)
        map[4] = getString(R.string.charge_status_error)

        // Placeholder gauge (0 with normal status) until the first frame arrives.
        findViewById<ScaleProgress>(R.id.dv_power).setValue(100f, 0f,"0", getString(R.string.charge_status_normal))

        setListen()

        // Started last, so listeners, dialog and map exist before any BLE callback can fire.
        scanBle()
    }

    /**
     * A property initializer, so it is built when the activity is constructed, before onCreate
     * fills it.
     */
    private val map = HashMap<Int, String>()

    /**
     * Sticky, so the last posted Device is delivered at register; later posts replace device and
     * the title.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        titleBar?.centerTextView?.text = device.equipmentNote
    }

    override fun onDestroy() {
        // Any exception in BLE teardown is swallowed, so the unregister and super.onDestroy below
        // still run.
        try {
            // Set first so that the onDisConnected triggered by disconnectAllDevice returns early
            // instead of rescanning.
            isDestroy = true
            dialog.dismissImmediately()

            BleManager.getInstance().disconnectAllDevice()
            BleManager.getInstance().cancelScan()
            BleManager.getInstance().removeConnectGattCallback(bleDevice)
            BleManager.getInstance().stopNotify(
                bleDevice,
                "00000001-0000-1000-8000-00805f9b34fb",
                "00000002-0000-1000-8000-00805f9b34fb"
            )
        } catch (e: Exception) {
        }

        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    /**
     * Always 0 or 1, the 0-based form of the plug's mode.
     */
    private var nowMode = 0

    /**
     * True once an "x8=" frame has been parsed since the last readFromPlug.
     */
    private var isNormal=false

    //开机和关机
    private var inUsing = 0

    /**
     * Flips inUsing and the switch view at once, then sends "D6_X8_togle:1" or "D6_X8_togle:0".
     * The next "x8=" frame overwrites inUsing and the view with the state the plug reports.
     */
    fun powerOn(view: View) {
        if (BleManager.getInstance().getAllConnectedDevice() == null || BleManager.getInstance().getAllConnectedDevice().size == 0) {
            ToastUtils.showLong(getString(R.string.please_conenct_first))
        } else {
            MyUtils.setWaiteAni(findViewById<TextView>(R.id.tvSwitch), findViewById<RelativeLayout>(R.id.llSwitch))
            inUsing = if (inUsing == 1) 0 else 1
            val commond = "D6_X8_togle:" + inUsing
            findViewById<RelativeLayout>(R.id.llSwitch).isSelected = (inUsing == 1)
            if (!isNormal) {
                ToastUtils.showLong(getString(R.string.please_check_ble_device))
            }
            BleManager.getInstance().write(bleDevice, "00000001-0000-1000-8000-00805f9b34fb", "00000002-0000-1000-8000-00805f9b34fb", commond.toByteArray(Charsets.UTF_8), object : BleWriteCallback() {
                override fun onWriteFailure(exception: BleException) {}

                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {}
            })
        }
    }

    //读取四个值
    private var energy = 0
    /**
     * Filled from the second, third and fifth fields of an "x8=" frame; energy comes from the
     * first and inUsing from the fourth.
     */
    private var remain = 0
    private var status = 0
    private var current = 0
}
