/*
 * Reacts to connection events for HumActivity's BLE link and writes the activity's bleDevice and
 * errorCount. Each callback first returns if the activity is destroyed. A success stores the
 * device, resets errorCount and requests an MTU of 256, and ConnectSuccessMtuCallback then calls
 * notifyBle.
 */
package com.welvetro.mindor.business.hum

import android.bluetooth.BluetoothGatt
import android.util.Log

import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.welvetro.mindor.R

class ScanningGattCallback(private val activity: HumActivity) :
    BleGattCallback() {
    override fun onStartConnect() {

    }

    override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
        if (activity.isDestroy)
            return
        Log.d("wenTest", "onConnectFail: $exception")
        // A failed connect shows an error but neither rescans nor changes errorCount.
        activity.dialog.showError(activity.getString(R.string.ble_connect_failed))
    }

    override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
        if (activity.isDestroy)
            return
        activity.bleDevice = bleDevice
        activity.errorCount = 0
        activity.dialog.showSuccess(activity.getString(R.string.wifi_connect_success))
        BleManager.getInstance()
            .setMtu(bleDevice, 256, ConnectSuccessMtuCallback(activity))
    }

    override fun onDisConnected(
        isActiveDisConnected: Boolean,
        device: BleDevice?,
        gatt: BluetoothGatt?,
        status: Int
    ) {
        if (activity.isDestroy)
            return
        if (device != null) {
            activity.bleDevice = null
            activity.dialog.showError(activity.getString(R.string.ble_disconnect))
            // errorCount is tested before it is raised, so counts 0, 1 and 2 rescan. The fourth
            // disconnect without a success in between finishes the activity, since
            // onConnectSuccess resets the count.
            if (activity.errorCount <= 2) {
                activity.scanBle()
            } else {
                ToastUtils.showLong(activity.getString(R.string.ble_conenct_out_count))
                activity.finish()
            }
            activity.errorCount += 1
        }
    }
}
