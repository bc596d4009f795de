/*
 * Scans for nearby BLE devices, lists those whose names match a few prefixes, and registers the
 * one the user picks with the server. onCreate loads the bound-device list through viewModel, then
 * startScan posts SCAN_DEVICE to handler, which asks for permissions before initBle starts a
 * BleManager scan. Scan callbacks fill bleDevices, the list shared with tempAdapter, and the end
 * of the scan posts STOP_SCAN to choose between the list and the no-device view. Picking an entry
 * leads through BleDialog and TipEditDialog to a POST whose reply is handled by addDeviceHandler.
 * device comes from a sticky Device event delivered when onCreate registers with EventBus.
 */
package com.welvetro.mindor.business.temp

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.TempAdapter
import com.welvetro.mindor.business.home.HomeActivity
import com.welvetro.mindor.business.main.HomeViewModel
import com.welvetro.mindor.business.widget.BleDialog
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.BleLocal
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.SendDeviceBean
import com.welvetro.mindor.share.AddDeviceResultBean
import com.welvetro.mindor.share.IOSLoadingErrorDialog
import com.braderio.base.ImageLoader
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.SpUtils

import kotlinx.android.synthetic.main.activity_add_ble.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddBleDeviceActivity : TitleBarActivity() {

    /**
     * Supplies getBleList() at startup and the menus list used to mark scanned devices as already
     * bound.
     */
    private lateinit var viewModel: HomeViewModel
    /**
     * Message codes understood by handler; startScan and onScanFinished post them.
     */
    private val SCAN_DEVICE = 10086
    private val STOP_SCAN = 10087
    /**
     * Set true when a scan begins and false when STOP_SCAN is handled.
     */
    private var scanning = true
    /**
     * Target of the add request; filled by the sticky Device subscribers, or by an empty Device in
     * onCreate if none was posted.
     */
    private var device: Device? = null
    private lateinit var tempAdapter: TempAdapter
    /**
     * The same list instance is given to TempAdapter, so adding or clearing here followed by
     * notifyDataSetChanged updates the list on screen.
     */
    private val bleDevices: MutableList<BleLocal> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_ble)
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        // EventBus registration comes first, so a pending sticky Device can set device before this
        // check; only when none arrived is an empty Device used.
        if(null == device) device = Device()
        tempAdapter = TempAdapter(bleDevices)
        setTitle("添加设备")
        rv_ble.layoutManager = LinearLayoutManager(this)
        rv_ble.adapter = tempAdapter
        tempAdapter.setOnItemClickListener { _, position -> onItemClick(position) }
        // A scan starts once this request finishes, either with data or with an error.
        viewModel.getBleList().autoDispose(this)
            .sub({
                it?.data?.let { data ->
                    Log.d("devTest", "onCreate: ${data.size}")
                    startScan()
                }
            }, {
                Log.d("devTest", "onCreate: error")
                startScan()
            })
        tvTipsNoDevice2.setOnClickListener { startScan() }
        btnShare_ble.setOnClickListener { onShareClick() }
        device?.let {
            // With productId "P" and equipmentId "E" the posted topic is "/P/E/D1/".
            EventBus.getDefault().post(MqttBean(java.lang.String.format("/%s/%s/D1/", device!!.productId, device!!.equipmentId),true))
        }
    }

    /**
     * Entries already bound only show a toast; otherwise the BLE name becomes the equipmentId and
     * updateOrAdd runs only if BleDialog reports true.
     */
    private fun onItemClick(position: Int) {
        val bleLocal = bleDevices[position]
        if (bleLocal.isBound) {
            ToastUtils.showShort(R.string.device_is_bound)
            return
        }
        device?.equipmentId = bleLocal.name
        BleDialog.newInstance().setContent(this, bleDevices[position].name)
            .setListen { if (it) updateOrAdd() }.show(supportFragmentManager, "")
    }

    private fun onShareClick() {
        // Builds a fixed gateway Device, posts it sticky for other subscribers, saves its JSON
        // under "ble_token" and closes this screen.
        val device = Device().apply {
            specificEquipmentLabel = "Mesh蓝牙"
            productId = "BLEGWD"
            equipmentId = "24a1602be528"
            equipmentNote = "蓝牙网关"
            equipmentRoom = "客厅"
            equipmentState = "2"
            role = "1"
        }
        EventBus.getDefault().postSticky(device)
        SpUtils.putString(this, "ble_token", Gson().toJson(device))
        finish()
    }

    /**
     * Expects device to be set and a user to be logged in, because both are read with !!. An empty
     * name keeps the dialog's listener from sending anything.
     */
    fun updateOrAdd() {
        TipEditDialog.newInstance().setTitle(getString(R.string.name_thermometer))
            .setHint(getString(R.string.input_name_thermometer)).setListen {
                if (TextUtils.isEmpty(it)) {
                    ToastUtils.showLong(getString(R.string.name_not_empty))
                    return@setListen
                }
                loadingWithDialog(getString(R.string.add_device))
                val user = UserZone.getUser(this)
                val request = SendDeviceBean()
                request.equipmentId = device!!.equipmentId
                request.userId = user!!.userId
                request.productId = device!!.productId
                request.equipmentNote = it
                request.equipmentRoom = "客厅"
                request.equipmentLabel = "客厅"
                request.butNames = "按键一"
                request.equipmentType = "BLE"
                val gson = Gson()
                val json = gson.toJson(request)
                OkGo.post<String>("https://api.vendor.example/api/app/dc/operateDevices").upJson(json)
                    .execute(object : StringCallback() {
                        // The body is passed to addDeviceHandler as message 802, so parsing and UI
                        // changes happen on that handler's thread.
                        override fun onSuccess(response: Response<String?>?) {
                            val msg = Message()
                            msg.what = 802
                            msg.obj = response?.body()
                            addDeviceHandler.sendMessage(msg)
                        }

                        // A network error hides the loading dialog and shows the error dialog;
                        // nothing is retried.
                        override fun onError(response: Response<String?>?) {
                            super.onError(response)
                            dismissLoadingDialog()
                            IOSLoadingErrorDialog().show(supportFragmentManager, "iosLoadingErrorDialog")
                        }
                    })
            }.show(supportFragmentManager, "")
    }

    /**
     * Created on the activity's thread, so all scan-state UI changes run there. Returning false
     * leaves the message unconsumed, which is harmless here.
     */
    private var handler = Handler {
        if (it.what == SCAN_DEVICE) {
            scanning = true
            rl_llLoading.visibility = View.VISIBLE
            rv_ble.visibility = View.GONE
            btnShare_ble.visibility = View.GONE
            scanDevice()
        }
        // STOP_SCAN is ignored while device is null. Otherwise the share button appears, and the
        // list shows if anything matched; if not, the loading area switches to the not-found image
        // and tips.
        if (it.what == STOP_SCAN && null != device) {
            scanning = false
            btnShare_ble.visibility = View.VISIBLE
            if (bleDevices.size > 0) {
                rl_llLoading.visibility = View.GONE
                rv_ble.visibility = View.VISIBLE
            } else {
                rl_llLoading.visibility = View.VISIBLE
                rv_ble.visibility = View.GONE
                tvTips.text = "未发现设备"
                ImageLoader.load(ivLoading, R.drawable.ble_scan_stop)
                tvTips2.visibility = View.GONE
                tvTipsNoDevice1.visibility = View.VISIBLE
                tvTipsNoDevice2.visibility = View.VISIBLE
            }
        }
        return@Handler false
    }

    // Handles the server reply (what == 802) of the add-device request
    internal var addDeviceHandler = Handler {
        if (it.what == 802) {
            val gson = Gson()
            // The body is expected to be JSON for AddDeviceResultBean; a code other than 200 shows
            // the error dialog.
            val result = gson.fromJson(it.obj as String, AddDeviceResultBean::class.java)
            val code = result.code
            if (code == 200) {
                // releaseBle runs before the screen change so scanning, connections and pending
                // messages stop first. HomeActivity then starts in a cleared task.
                releaseBle()
                dismissLoadingDialog()
                ToastUtils.showLong(result.message)
                startActivity(Intent(this, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
            } else {
                IOSLoadingErrorDialog().show(supportFragmentManager, "iosLoadingErrorDialog")
            }
        }
        false
    }

    private fun startScan() {
        // Pending scan messages are removed first, so repeated taps leave only one SCAN_DEVICE
        // queued.
        handler.removeMessages(STOP_SCAN)
        handler.removeMessages(SCAN_DEVICE)
        handler.sendEmptyMessage(SCAN_DEVICE)
    }

    private fun scanDevice() {
        XXPermissions.with(this).permission(Permission.ACCESS_FINE_LOCATION,
            Permission.BLUETOOTH_SCAN, Permission.BLUETOOTH_CONNECT).request(object : OnPermissionCallback {
            // onGranted can arrive with only some permissions granted; on Android 12 and later a
            // missing BLUETOOTH_SCAN closes the screen instead of scanning.
            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && !XXPermissions.isGranted(
                        this@AddBleDeviceActivity,
                        Permission.BLUETOOTH_SCAN
                    )
                ) {
                    ToastUtils.showLong("缺少附近设备权限无法正常扫描蓝牙设备")
                    finish()
                    return
                }
                initBle()
            }

            // A denial only shows a toast; no scan starts and the loading view stays.
            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                if (doNotAskAgain) {
                    ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                } else {
                    ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                }
            }
        })
    }

    private fun initBle() {
        // Resets the loading area to the scanning state, since an earlier STOP_SCAN may have
        // switched it to the not-found view.
        tvTips.text = "正在扫描"
        tvTips2.visibility = View.VISIBLE
        tvTipsNoDevice1.visibility = View.GONE
        tvTipsNoDevice2.visibility = View.GONE
        ImageLoader.load(ivLoading, R.drawable.gate_scan_ani)
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanFinished(scanResultList: List<BleDevice>?) {
                println("ble log scan finish${scanResultList?.size}")
                // Any pending STOP_SCAN is dropped so the finished scan produces one state change.
                handler.removeMessages(STOP_SCAN)
                handler.sendEmptyMessage(STOP_SCAN)
                tempAdapter.notifyDataSetChanged()
            }

            override fun onScanStarted(success: Boolean) {
                // Each scan starts from an empty list, so only devices seen in this scan are
                // shown.
                bleDevices.clear()
            }

            override fun onScanning(bleDevice: BleDevice) {
                // Accepts a device only if it has a name starting with "mtm", "BAT", "SIG" or
                // "HUM": "HUM01" is listed, "abc" is not.
                if (!TextUtils.isEmpty(bleDevice.device.name) && (bleDevice.name.startsWith("mtm") || bleDevice.name.startsWith(
                        "BAT"
                    ) || bleDevice.name.startsWith("SIG") || bleDevice.name.startsWith("HUM"))
                ) {
                    val bleLocal = BleLocal(bleDevice.device.name, bleDevice)
                    // Marked bound when its name equals the equipmentId of any entry in
                    // viewModel.menus, e.g. "BAT7" against a menu entry with equipmentId "BAT7".
                    for (item in viewModel.menus) if (bleLocal.name.equals(item.equipmentId)) bleLocal.isBound = true
                    bleDevices.add(bleLocal)
                    tempAdapter.notifyDataSetChanged()
                    rl_llLoading.visibility = View.GONE
                    rv_ble.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Keeps the latest sticky Device, delivered at registration and on later posts.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    override fun onPause() {
        super.onPause()
        // Drops pending SCAN_DEVICE/STOP_SCAN messages; a running BLE scan is not cancelled here.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        // Releases BLE before the base class tears down; this may also run after a successful add
        // already called releaseBle.
        releaseBle()
        super.onDestroy()
    }

    private fun releaseBle() {
        // Exceptions from any step are caught and ignored so teardown never throws.
        try {
            handler.removeCallbacksAndMessages(null)
            EventBus.getDefault().unregister(this)
            BleManager.getInstance().cancelScan()
            BleManager.getInstance().disconnectAllDevice()
        } catch (_: Exception) {
        }
    }
    /**
     * Same as device(), but EventBus delivers it on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getDevice(device: Device) {
        this.device = device
    }
}
