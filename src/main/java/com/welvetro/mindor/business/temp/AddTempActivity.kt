/*
 * Lets the user pick a nearby Bluetooth device from a scan list and register it under a name they
 * type. On create, the activity registers for a sticky Device event, requests the bound list
 * through HomeViewModel, then asks for location and Bluetooth permissions before scanning. Scan
 * results whose names match a few prefixes fill bleDevices, which TempAdapter shows, and entries
 * already in viewModel.menus are flagged as bound. Tapping an unbound entry stores its name as the
 * device's equipmentId and opens a BleDialog, then a naming dialog, then addDevice; on success it
 * stops Bluetooth work and restarts HomeActivity as a fresh task.
 */
package com.welvetro.mindor.business.temp

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.TempAdapter
import com.welvetro.mindor.business.home.HomeActivity
import com.welvetro.mindor.business.main.HomeViewModel
import com.welvetro.mindor.business.widget.BleDialog
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.BleLocal
import com.welvetro.mindor.entity.Device
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddTempActivity : TitleBarActivity() {
    private lateinit var viewModel: HomeViewModel
    /**
     * Device being added; it comes from a sticky EventBus post or else is a blank Device, and its
     * equipmentId is overwritten with the tapped scan entry's name.
     */
    private var device: Device? = null
    /**
     * Backing list shared with tempAdapter by reference, so the scan callbacks change it in place
     * and then notify the adapter.
     */
    private val bleDevices = mutableListOf<BleLocal>()
    private lateinit var tempAdapter: TempAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_temp)
        // Registering first matters: a sticky Device already posted is delivered here
        // synchronously on the main thread through getDevice, so the null check below creates a
        // blank Device only when no such event existed.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        if (device == null) {
            device = Device()
        }
        tempAdapter = TempAdapter(bleDevices)
        findViewById<RecyclerView>(R.id.rv_ble).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_ble).adapter = tempAdapter
        tempAdapter.setOnItemClickListener { view, position ->
            val local = bleDevices[position]
            // Devices whose name matched a menu entry's equipmentId at scan time cannot be added
            // again.
            if (local.isBound) {
                ToastUtils.showShort(R.string.device_is_bound)
                return@setOnItemClickListener
            }
            device?.equipmentId = local.name
            val dialog = BleDialog.newInstance().setContent(
                this,
                bleDevices[position].name
            )
                .setListen {
                    // Only a true result from the dialog moves on to naming the device.
                    if (it) {
                        updateOrAdd()
                    }
                }
            dialog.show(supportFragmentManager, "")
        }
        // Scanning starts once this request finishes: on success only when the response has
        // non-null data, and on error regardless. The list itself is only logged here, while the
        // bound checks use viewModel.menus.
        viewModel.getBleList().autoDispose(this).sub({
            it?.data?.let {
                Log.d("wenTest", "onCreate: " + it.size)
                scanDevice()
            }
        }, {
            Log.d("wenTest", "onCreate: error")
            scanDevice()
        })
    }

    fun updateOrAdd() {
        val dialog = TipEditDialog.newInstance()
            .setTitle(getString(R.string.name_thermometer))
            .setHint(getString(R.string.input_name_thermometer))
            .setListen {
                // An empty or null name just shows a toast and leaves addDevice uncalled.
                if (TextUtils.isEmpty(it)) {
                    ToastUtils.showLong(getString(R.string.name_not_empty))
                    return@setListen
                }
                loadingWithDialog(getString(R.string.add_device))
                // The product id comes from the sticky Device if one was posted, the equipment id
                // from the tapped scan entry and the name from the dialog.
                viewModel.addDevice(
                    device!!.productId, device!!.equipmentId, it,
                    null, null,
                    null, "30", "15", "0"
                ).autoDispose(this).sub({
                    // Scanning and connections are stopped before leaving, and the two task flags
                    // clear the back stack so HomeActivity becomes the only screen.
                    releaseBle()
                    dismissLoadingDialog()
                    ToastUtils.showLong(it.Message)
                    startActivity(
                        Intent(
                            this,
                            HomeActivity::class.java
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    )
                },{
                    ToastUtils.showLong(getString(R.string.config_failed))
                })
            }
        dialog.show(supportFragmentManager, "")
    }

    private fun scanDevice() {
        XXPermissions.with(this).permission(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        ).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                // If any requested permission is missing, scanning does not start.
                if (!allGranted) {
                    ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                    return
                }
                // Android 12+ needs the nearby devices permission to scan BLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !XXPermissions.isGranted(
                        this@AddTempActivity,
                        Manifest.permission.BLUETOOTH_SCAN
                    )
                ) {
                    ToastUtils.showLong("缺少附近设备权限无法正常扫描蓝牙设备")
                    finish()
                } else {
                    startScanBle()
                }
            }

            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                if (doNotAskAgain) {
                    ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                } else {
                    ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                }
            }
        })
    }

    private fun startScanBle() {
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
                println("ble log scan finish" + scanResultList?.size)
            }

            override fun onScanStarted(success: Boolean) {
                // Each new scan empties the list so earlier results do not linger.
                bleDevices.clear()
            }

            @SuppressLint("MissingPermission")
            override fun onScanning(bleDevice: BleDevice) {
                // Only named devices whose names start with one of these four prefixes are listed;
                // for example, a device named mtm01 is added while an unnamed one is skipped.
                if (!TextUtils.isEmpty(bleDevice.device.name)) {
                    if (bleDevice.name.startsWith("mtm") ||
                        bleDevice.name.startsWith("BAT") ||
                        bleDevice.name.startsWith("SIG") ||
                        bleDevice.name.startsWith("HUM")
                    ) {
                        val ble = BleLocal(bleDevice.device.name, bleDevice)
                        // A result is marked bound when any menu equipmentId equals its name.
                        val menus = viewModel.menus
                        menus.forEach {
                            if (ble.name == it.equipmentId) {
                                ble.isBound = true
                            }
                        }
                        bleDevices.add(ble)
                    }
                }
                // Runs on every scan callback, including devices the filter skipped.
                tempAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun onDestroy() {
        releaseBle()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @SuppressLint("MissingPermission")
    private fun releaseBle() {
        // Failures from cancelling or disconnecting are ignored; this runs after a successful add
        // and again in onDestroy.
        try {
            BleManager.getInstance().cancelScan()
            BleManager.getInstance().disconnectAllDevice()
        } catch (e: Exception) {

        }
    }

    /**
     * Sticky, so a Device posted before this activity starts is still received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun getDevice(device: Device) {
        this.device = device
    }
}
