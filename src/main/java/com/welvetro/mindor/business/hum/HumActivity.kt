/*
 * If a Device was posted sticky, EventBus delivers it inside register, so it is already set when
 * it names the title and when scanBle compares scan results with its equipmentId. The first
 * matching result stops the scan, shows a loading dialog and connects through
 * ScanningGattCallback. notifyBle subscribes to one characteristic of bleDevice and writes each
 * notification to tvData as text. isDestroy is shared by all callbacks, so work that arrives after
 * onDestroy is dropped.
 */
package com.welvetro.mindor.business.hum

import android.os.Bundle
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.Device
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_hum.*
import me.leefeng.promptlibrary.PromptDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Hygrometer: finds the sticky Device over BLE by name, connects and shows what it notifies.
 */
class HumActivity : TitleBarActivity() {
    private var device: Device? = null
    /**
     * Checked at the start of every scan and notify callback, so nothing touches the views or
     * connects after teardown.
     */
    var isDestroy = false
    lateinit var dialog: PromptDialog
    var bleDevice: BleDevice? = null
    var errorCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hum)
        dialog = PromptDialog(this)
        EventBus.getDefault().register(this)
        title = device?.equipmentNote ?: getString(R.string.device_hum)
        scanBle()
    }

    fun scanBle() {
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {}
            override fun onScanning(found: BleDevice?) {
                if (isDestroy || found == null || found.name != device?.equipmentId) return
                // Scanning is cancelled before connecting, so only the first match is used and
                // later results stop arriving.
                BleManager.getInstance().cancelScan()
                dialog.showLoading(getString(R.string.connecting))
                BleManager.getInstance().connect(found.mac, ScanningGattCallback(this@HumActivity))
            }
            override fun onScanFinished(scanResultList: List<BleDevice>?) {}
        })
    }

    fun notifyBle() {
        if (isDestroy) return
        BleManager.getInstance().notify(bleDevice, SERVICE, NOTIFY, object : BleNotifyCallback() {
            override fun onNotifySuccess() {}
            override fun onNotifyFailure(exception: BleException) {}
            override fun onCharacteristicChanged(data: ByteArray) {
                // The bytes are decoded with Kotlin's default UTF-8 charset and shown whole,
                // replacing the previous reading.
                if (!isDestroy) tvData.text = String(data)
            }
        })
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    override fun onDestroy() {
        isDestroy = true
        EventBus.getDefault().unregister(this)
        dialog.dismissImmediately()
        // The scan is cancelled and all connections dropped, so BleManager does no more work for a
        // finished screen.
        BleManager.getInstance().cancelScan()
        BleManager.getInstance().disconnectAllDevice()
        super.onDestroy()
    }

    companion object {
        private const val SERVICE = "00000001-0000-1000-8000-00805f9b34fb"
        private const val NOTIFY = "00000003-0000-1000-8000-00805f9b34fb"
    }
}
