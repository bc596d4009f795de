/*
 * Drives a Wi-Fi provisioning session over Bluetooth LE with a BluFi client. Once the location
 * permission is granted, it connects to the device from the intent, waits for GATT setup and an
 * MTU exchange, then sends the station SSID, BSSID and password from the intent extras. GATT
 * events arrive in gattCallBack and protocol events in blufiCallbackMain, both off the main
 * thread, so view updates go through tvTip.post. A successful station status starts a fixed chain
 * of custom text messages that asks for a product id, then an equipment id, then closes the
 * session; the filled Device is posted as a sticky EventBus event before a success dialog appears.
 * A once-a-second Handler counter bounds the attempt, and failure paths funnel into configFailed,
 * guarded by the isDestroy, isSuccess and failShown flags.
 */
package com.welvetro.mindor.business.wificonfig

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.core.app.ActivityCompat

import blufi.espressif.BlufiCallback
import blufi.espressif.BlufiClient
import blufi.espressif.params.BlufiConfigureParams
import blufi.espressif.params.BlufiParameter
import blufi.espressif.response.BlufiScanResult
import blufi.espressif.response.BlufiStatusResponse
import blufi.espressif.response.BlufiVersionResponse

import com.blankj.utilcode.util.LogUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.TipBtnDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.braderio.base.ImageLoader
import com.braderio.base.components.TitleBarActivity

import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.activity_esp_test.*

import org.greenrobot.eventbus.EventBus

class EspBlufiComActivity : TitleBarActivity() {
    private var bleDevice: BluetoothDevice? = null
    private var mBlufiClient: BlufiClient? = null
    /**
     * Starts true so the tick handler and configFailed do nothing before onCreate clears it.
     * onDestroy sets it back so late callbacks posted to the views stop touching them.
     */
    private var isDestroy = true
    /**
     * Set as soon as the equipment id reply arrives. From then on configFailed returns early, so a
     * disconnect after the session is closed shows no failure dialog.
     */
    private var isSuccess = false
    private var failShown = false
    private val REQUEST_PERMISSION = 1
    /**
     * The what code of the single message the handler counts with; every path stops the counter
     * with removeMessages(TIME_COUNT).
     */
    private val TIME_COUNT = 1002
    private var wifiSSID = ""
    private var bssId = ""
    private var wifiPwd = ""
    /**
     * Filled by onReceiveCustomData with productId and equipmentId, then posted as a sticky
     * EventBus event.
     */
    var device = Device()
    /**
     * Seconds elapsed in the current attempt, shown in tvLeft.
     */
    private var nowProgress = 1

    // Ticks the progress counter once a second and gives up after 60 ticks
    private val handler = Handler(Handler.Callback {
        when (it.what) {
            TIME_COUNT -> {
                try {
                    // Ticks that arrive before onCreate or after onDestroy are dropped without
                    // rescheduling, which ends the chain.
                    if (isDestroy) return@Callback false
                    nowProgress++
                    tvLeft.setText(nowProgress.toString())
                    // connectDevice resets nowProgress to 0 and sends the first tick at once. The
                    // counter therefore shows 1 almost immediately and 2 after a second, and after
                    // about 60 seconds it reaches 61, the first value above 60, where the chain
                    // stops and the attempt fails.
                    if (nowProgress > 60) {
                        it.target.removeMessages(TIME_COUNT)
                        tvTip.setText("配网超时")
                        configFailed()
                        return@Callback false
                    }
                    // Each handled tick schedules exactly one successor a second later, so the
                    // chain continues until a path removes TIME_COUNT.
                    it.target.sendEmptyMessageDelayed(
                        TIME_COUNT,
                        1000
                    )
                } catch (e: Exception) {

                }
            }
        }
        // Returning false lets Handler.handleMessage run as well; the plain Handler used here does
        // nothing in it.
        false
    })

    /**
     * Common failure sink. It stops the counter, swaps the loading image, and shows a retry dialog
     * unless the screen is gone or the device already answered with its equipment id.
     */
    private fun configFailed() {
        try {
            if (isDestroy) return
            handler.removeMessages(TIME_COUNT)
            if (isSuccess) return
            // One failure dialog per connection attempt; connectDevice clears this on retry.
            if (failShown) return
            failShown = true
            // Reset so the next attempt counts from zero; connectDevice resets it again when the
            // retry starts.
            nowProgress = 0
            ivLoading.setImageDrawable(getDrawable(R.drawable.smart_gif))
            // The dialog button retries with the same bleDevice through connectDevice, which
            // closes the old client first. showNow commits the fragment synchronously, so the
            // dialog is on screen before configFailed returns.
            TipBtnDialog.newInstance()
                .setListen {
                    bleDevice?.let { connectDevice(it) }
                }
                .setIcon(R.drawable.gate_add_failed)
                .setTitle("添加失败！")
                .setBtn("重新配网")
                .showNow(
                    supportFragmentManager,
                    ""
                )
        } catch (e: Exception) {

        }
    }

    /**
     * Reads the target device and Wi-Fi credentials from the intent and asks for fine location.
     * Nothing connects until onRequestPermissionsResult reports that grant.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_esp_test)
        setTitle("连接设备")
        isDestroy = false
        bleDevice = intent.getParcelableExtra("key_ble_device")
        // ssid, bssid and pwd are force-unwrapped, so a launch without any of these extras throws
        // here. key_ble_device may be absent, in which case no connection is ever started.
        wifiSSID = intent.getStringExtra("ssid")!!

        bssId = intent.getStringExtra("bssid")!!
        wifiPwd = intent.getStringExtra("pwd")!!

        // Only the SSID and BSSID go into this log line; the password is kept out of it.
        updateMessage(
            "wen wifiConfig: wifiSSID" +
                    wifiSSID
                    + "}bssId" +
                    bssId + "}", true
        )
        val permissions = ArrayList<String>()
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)

        // Any result that lists a granted fine-location permission starts the connection; the
        // request code is not compared there.
        ActivityCompat.requestPermissions(
            this,
            permissions.toTypedArray(),
            REQUEST_PERMISSION
        )
    }

    /**
     * Sends station-mode credentials in one configure call. The send outcome returns through
     * onPostConfigureParams, and the device's Wi-Fi connection state is read in
     * onDeviceStatusResponse.
     */
    private fun configNetwork() {
        updateMessage("正在配网", false)
        val params = BlufiConfigureParams()
        params.opMode = BlufiParameter.OP_MODE_STA
        // The SSID goes as raw bytes from toByteArray, which encodes UTF-8 in Kotlin, so non-ASCII
        // network names keep that encoding. BSSID and password are passed as strings.
        params.staSSIDBytes = wifiSSID.toByteArray()
        params.staBSSID = bssId
        params.staPassword = wifiPwd
        mBlufiClient?.configure(params)
    }

    /**
     * Starts a fresh attempt. It closes any previous client so only one GATT session stays open,
     * restarts the counter, and connects a new BlufiClient wired to both callback objects.
     */
    private fun connectDevice(device: BluetoothDevice) {
        if (null != mBlufiClient) {
            mBlufiClient?.close()
            mBlufiClient = null
        }

        ImageLoader.load(
            ivLoading, R.drawable.smart_gif
        )
        // Removing pending ticks before sending a new one keeps an old chain from running
        // alongside the new one.
        handler.removeMessages(TIME_COUNT)
        failShown = false
        // This only queues the tick. connectDevice runs on the main thread, so nowProgress is
        // already 0 when the tick increments it to 1.
        handler.sendEmptyMessage(TIME_COUNT)
        nowProgress = 0
        tvTip.setText("设备连接中...")



        tvLeft.setText(nowProgress.toString())
        mBlufiClient = BlufiClient(applicationContext, device)
        mBlufiClient!!.setGattCallback(gattCallBack)
        mBlufiClient!!.setBlufiCallback(blufiCallbackMain)
        // Write timeout in milliseconds. onError treats code -4000 as a write timeout and closes
        // the client.
        mBlufiClient!!.setGattWriteTimeout(5000)
        mBlufiClient!!.connect()
    }

    /**
     * Receives raw GATT events alongside the client. These arrive on a Binder thread, so anything
     * that touches views goes through tvTip.post.
     */
    private val gattCallBack: BluetoothGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val devAddr = gatt.device.address
            LogUtils.d(
                String.format(
                    Locale.ENGLISH,
                    "onConnectionStateChange addr=%s, status=%d, newState=%d",
                    devAddr,
                    status,
                    newState
                )
            )
            // A non-success status counts as a lost link whatever newState says: the GATT is
            // closed and the attempt fails through onGattDisconnected.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        onGattConnected()
                        updateMessage(String.format("Connected %s", devAddr), false)
                    }

                    BluetoothProfile.STATE_DISCONNECTED -> {
                        // Closing releases the GATT interface, then onGattDisconnected posts
                        // configFailed. That call does nothing once isSuccess is set, so the
                        // disconnect after a finished session shows no dialog.
                        gatt.close()
                        onGattDisconnected()
                        updateMessage(String.format("Disconnected %s", devAddr), false)
                    }

                    else -> {}
                }
            } else {
                gatt.close()
                onGattDisconnected()
                updateMessage(
                    String.format(
                        Locale.ENGLISH,
                        "Disconnect %s, status=%d",
                        devAddr,
                        status
                    ), false
                )
            }
        }


        // Continues to configuration whether or not the MTU exchange succeeded. This callback and
        // the refused-request branch in onGattPrepared are the two routes into
        // onGattServiceCharacteristicDiscovered.
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            LogUtils.d(
                String.format(
                    Locale.ENGLISH,
                    "onMtuChanged status=%d, mtu=%d",
                    status,
                    mtu
                )
            )
            if (status == BluetoothGatt.GATT_SUCCESS) {
                updateMessage(String.format(Locale.ENGLISH, "Set mtu complete, mtu=%d ", mtu), false)
            } else {
                // On failure, packets are capped at 20 bytes, the payload that fits the default
                // 23-byte ATT MTU, so configuration data is still split into sizes the link
                // accepts.
                if (null != mBlufiClient) mBlufiClient?.setPostPackageLengthLimit(20)
                updateMessage(
                    String.format(
                        Locale.ENGLISH,
                        "Set mtu failed, mtu=%d, status=%d",
                        mtu,
                        status
                    ), false
                )
            }
            onGattServiceCharacteristicDiscovered()
        }

        // Only failures act here. Disconnecting leads to onConnectionStateChange, which closes the
        // GATT and fails the attempt.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            LogUtils.d(String.format(Locale.ENGLISH, "onServicesDiscovered status=%d", status))
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect()
                updateMessage(
                    String.format(
                        Locale.ENGLISH,
                        "Discover services error status %d",
                        status
                    ), false
                )
            }
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int
        ) {

            LogUtils.d(
                String.format(
                    Locale.ENGLISH,
                    "onDescriptorWrite status=%d",
                    status
                )
            )
            val uuid = descriptor.uuid
            val service = descriptor.characteristic.uuid
            // Only the notify characteristic's descriptor is reported. The result is logged, and a
            // failure does not stop the attempt.
            if (BlufiParameter.UUID_NOTIFICATION_DESCRIPTOR == uuid
                && BlufiParameter.UUID_NOTIFICATION_CHARACTERISTIC == service
            ) {
                val connected = status == BluetoothGatt.GATT_SUCCESS
                val msg =
                    String.format(Locale.ENGLISH, "Set notification enable %s", if (connected) " complete" else " failed")
                updateMessage(msg, false)
            }
        }


        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            // A failed characteristic write drops the connection, which then fails the attempt
            // through the disconnect path.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect()
                updateMessage(
                    String.format(
                        Locale.ENGLISH,
                        "WriteChar error status %d",
                        status
                    ), false
                )
            }
        }


    }

    /**
     * Protocol-level events from the client. As in the GATT callback, UI work goes through
     * tvTip.post, and the failing branches that touch the UI end in configFailed.
     */
    private var blufiCallbackMain: BlufiCallback = object : BlufiCallback() {
        override fun onGattPrepared(
            client: BlufiClient,
            gatt: BluetoothGatt?,
            service: BluetoothGattService?,
            writeChar: BluetoothGattCharacteristic?,
            notifyChar: BluetoothGattCharacteristic?
        ) {
            // Service, write characteristic and notify characteristic are checked in that order.
            // The first missing one disconnects and fails with its own tip, so the later checks
            // are skipped.
            if (service == null) {
                LogUtils.w("Discover service failed")
                gatt?.disconnect()
                updateMessage("Discover service failed", false)
                tvTip.post {
                    tvTip.setText("配网服务未找到")
                    configFailed()
                }
                return
            }
            if (writeChar == null) {
                LogUtils.w("Get write characteristic failed")
                gatt?.disconnect()
                updateMessage("Get write characteristic failed", false)
                tvTip.post {
                    tvTip.setText("配网通道无法写入")
                    configFailed()
                }
                return
            }
            if (notifyChar == null) {
                LogUtils.w("Get notification characteristic failed")
                gatt?.disconnect()
                tvTip.post {
                    tvTip.setText("配网通知订阅失败")
                    configFailed()
                }
                return
            }
            updateMessage("Discover service and characteristics success", false)
            // Asks for a 512-byte MTU; success or failure continues in onMtuChanged. Only when the
            // request itself is refused (false) does configuration start directly from here.
            val mtu = 512
            LogUtils.d("Request MTU $mtu")
            val requestMtu = gatt?.requestMtu(mtu)
            if (requestMtu == false) {
                LogUtils.w("Request mtu failed")
                updateMessage(
                    String.format(
                        Locale.ENGLISH,
                        "Request mtu %d failed",
                        mtu
                    ), false
                )
                onGattServiceCharacteristicDiscovered()
            }

        }

        // Security negotiation results are only logged; neither outcome changes the flow.
        override fun onNegotiateSecurityResult(client: BlufiClient, status: Int) {
            if (status == STATUS_SUCCESS) {
                updateMessage("Negotiate security complete", false)
            } else {
                updateMessage("Negotiate security failed， code=$status", false)
            }
        }

        // A failed configure send fails the attempt; success only logs.
        override fun onPostConfigureParams(client: BlufiClient, status: Int) {
            if (status == STATUS_SUCCESS) {
                updateMessage("发送wifi信息成功", false)
            } else {
                tvTip.post {
                    tvTip.setText("发送wifi配置失败")
                    configFailed()
                }
                updateMessage("Post configure params failed, code=$status", false)
            }
        }

        override fun onDeviceStatusResponse(
            client: BlufiClient, status: Int, response: BlufiStatusResponse
        ) {
            if (status == STATUS_SUCCESS) {
                updateMessage(String.format("Receive device status response:\n%s", response.generateValidInfo()),
                    true)
            } else {
                updateMessage("Device status response error, code=$status", false)
            }
            // Only a successful station-mode response moves forward. Connection status 0 triggers
            // queryDeviceId, and any other value fails the attempt with the target SSID in the
            // tip. Soft-AP responses are only logged.
            if (status == STATUS_SUCCESS) {
                when (response.opMode) {
                    BlufiParameter.OP_MODE_STA -> {
                        val staConnectionStatus = response.getStaConnectionStatus()
                        val ssid = response.getStaSSID()
                        val bssid = response.getStaBSSID()
                        updateMessage("Wi-Fi OP_MODE_STA 当前连接状态$staConnectionStatus", true)
                        updateMessage("Wi-Fi ssid$ssid", true)
                        updateMessage("Wi-Fi bssid$bssid", true)
                        if (staConnectionStatus == 0) {
                            queryDeviceId()
                        } else {
                            tvTip.post {
                                tvTip.setText("设备未成功链接wifi $wifiSSID")
                                configFailed()
                            }
                        }
                    }

                    BlufiParameter.OP_MODE_SOFTAP -> {
                        val softAPSSID = response.getSoftAPSSID()
                        val softAPChannel = response.getSoftAPChannel()
                        val softAPSecurity = response.getSoftAPSecurity()
                        val softAPMaxConnectionCount = response.getSoftAPMaxConnectionCount()
                        val softAPConnectionCount = response.getSoftAPConnectionCount()
                        updateMessage(
                            (
                                    "Wi-Fi OP_MODE_SOFTAP 信道" + softAPChannel), true
                        )
                        updateMessage("Wi-Fi security" + softAPSecurity, true)
                        updateMessage("Wi-Fi connMaxCount" + softAPMaxConnectionCount, true)
                        updateMessage("Wi-Fi connCount" + softAPConnectionCount, true)
                    }
                }
            }

        }

        // Scan results are only logged, one line per result.
        override fun onDeviceScanResult(
            client: BlufiClient,
            status: Int,
            results: List<BlufiScanResult>
        ) {
            if (status == STATUS_SUCCESS) {
                val msg = StringBuilder()
                msg.append("Receive device scan result:\n")
                for (result in results) {
                    msg.append(result.toString()).append("\n")
                }
                updateMessage(msg.toString(), true)
            } else {
                updateMessage("Device scan result error, code=$status", false)
            }
        }

        // Version replies are only logged.
        override fun onDeviceVersionResponse(
            client: BlufiClient,
            status: Int,
            response: BlufiVersionResponse
        ) {
            if (status == STATUS_SUCCESS) {
                updateMessage(String.format("Receive device version: %s", response.versionString),
                    true)
            } else {
                updateMessage("Device version error, code=$status", false)
            }
        }

        // Reports the outcome of sending one of the text commands. A failed send is logged without
        // failing the attempt, so a reply that never comes is caught by the 60-second counter.
        override fun onPostCustomDataResult(client: BlufiClient, status: Int, data: ByteArray) {
            val dataStr = String(data)
            val format: String = if (status == STATUS_SUCCESS) {
                String.format("发送数据 %s %s", dataStr, "成功")
            } else {
                String.format("发送数据 %s %s", dataStr, "失败")
            }
            updateMessage(format, false)
        }


        // Handles replies to the text commands: a PID- reply stores the product id and asks for
        // the equipment id, and a DID- reply stores that id and finishes the session.
        override fun onReceiveCustomData(client: BlufiClient, status: Int, data: ByteArray) {
            if (status == STATUS_SUCCESS) {
                val customStr = String(data)
                // "PID-abc".split("PID-") gives ["", "abc"], so index 1 is the text after the
                // prefix. If the prefix appears again, as in "PID-a PID-b", only "a " is kept.
                if (customStr.startsWith("PID-")) {
                    device.productId = customStr.split("PID-")[1]
                    queryEquipmentId()
                } else if (customStr.startsWith("DID-")) {
                    // The equipment id completes the device record. isSuccess is set at once, so
                    // any disconnect from here on shows no failure dialog.
                    device.equipmentId = customStr.split("DID-")[1]
                    isSuccess = true
                    // The close command goes out after one second and the success dialog after
                    // two, so the session is closed first. Only the two-second callback checks
                    // isDestroy; stopBle depends on mBlufiClient being null after onDestroy.
                    tvTip.postDelayed({
                        stopBle()
                    }, 1000)
                    tvTip.postDelayed({
                        if (isDestroy) return@postDelayed
                        handler.removeMessages(TIME_COUNT)
                        tvLeft.setText(
                            "100"
                        )
                        tvTip.setText("收到设备信息" + device.productId + "/" + device.equipmentId)
                        // Sticky, so a subscriber that registers later still receives this Device.
                        EventBus.getDefault().postSticky(device)
                        TipBtnDialog.newInstance()
                            .setListen {
                                // The dialog button hands the product id to
                                // UserZone.startConfigNet and closes this screen.
                                UserZone.startConfigNet(this@EspBlufiComActivity, device.productId)
                                finish()
                            }
                            .setIcon(R.drawable.gate_add_success)
                            .setTitle("添加成功！")
                            .setBtn("知道啦")
                            .show(
                                supportFragmentManager,
                                ""
                            )
                    }, 2000)

                }
                // Every successful message is logged, including ones that match neither prefix;
                // those change nothing else.
                val format: String = String.format("收到自定义消息:\n%s", customStr)
                updateMessage(format, true)
            } else {
                // Receiving a failed custom-data result fails the attempt on the UI thread.
                tvTip.post {
                    tvTip.setText("接受自定义数据失败$status")
                    configFailed()
                }
                updateMessage("Receive custom data error, code=$status", false)
            }
        }

        // Code -4000 is logged as a write timeout and handled like a disconnect: the client is
        // closed and the attempt fails. Code 11 and all other codes are only logged.
        override fun onError(client: BlufiClient, errCode: Int) {
            val format = String.format(Locale.ENGLISH, "Receive error code %d", errCode)
            updateMessage(format, false)
            when (errCode) {
                -4000 -> updateMessage("Gatt write timeout", false).apply {
                    client.close()
                    onGattDisconnected()
                }

                11 -> updateMessage("Scan failed, please retry later", false)
                else -> {}
            }
        }
    }

    /**
     * Called from Binder-thread callbacks, so the tip and configFailed are posted to the UI
     * thread; configFailed decides whether a dialog appears.
     */
    private fun onGattDisconnected() {
        tvTip.post {
            tvTip.setText("已断开连接...")
            configFailed()
        }

        updateMessage("断开连接", false)
    }

    private fun onGattConnected() {
        updateMessage("连接成功", false)
    }

    /**
     * Sends WY-GETPID as custom data; a reply starting with PID- is handled in
     * onReceiveCustomData.
     */
    private fun queryDeviceId() {
        val s = "WY-GETPID"
        updateMessage("发送${s}", false)
        mBlufiClient?.postCustomData(s.toByteArray())
    }

    /**
     * Sends WY-GETDID as custom data; a reply starting with DID- completes the session in
     * onReceiveCustomData.
     */
    private fun queryEquipmentId() {
        val s = "WY-GETDID"
        updateMessage("发送WY+blufi=close", false)
        mBlufiClient?.postCustomData(s.toByteArray())
    }

    /**
     * Sends WY+blufi=close after success; a null client, as after onDestroy, makes this do
     * nothing.
     */
    private fun stopBle() {
        val s = "WY+blufi=close"
        updateMessage("发送${s}", false)
        mBlufiClient?.postCustomData(s.toByteArray())
    }

    /**
     * Every progress message goes only to logcat under the wenTest tag.
     */
    private fun updateMessage(s: String, isSend: Boolean) {
        Log.d("wenTest", s)
    }

    /**
     * Shared entry into configuration after MTU handling. The tip is posted because this runs from
     * GATT callbacks, while configNetwork touches no views.
     */
    private fun onGattServiceCharacteristicDiscovered() {
        updateMessage("找到蓝牙服务", true)
        tvTip.post {
            tvTip.setText("开始配置网络...")
        }
        configNetwork()
    }

    /**
     * grantResults runs parallel to permissions. Only a granted fine-location entry starts a
     * connection, and a denial leaves the screen idle with no counter running.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        permissions.forEachIndexed { i, s ->
            val r = grantResults[i]
            if (s == Manifest.permission.ACCESS_FINE_LOCATION && r == PackageManager.PERMISSION_GRANTED) {
                if (null != bleDevice) {
                    connectDevice(bleDevice!!)
                }
            }
        }
    }

    /**
     * isDestroy is set first so pending posts and the two-second success callback see it. Then all
     * handler messages are dropped, and the client is closed and nulled, which turns later
     * mBlufiClient?. calls into no-ops.
     */
    override fun onDestroy() {
        isDestroy = true
        super.onDestroy()
        try {
            handler.removeCallbacksAndMessages(null)
            if (mBlufiClient != null) {
                mBlufiClient?.close()
                mBlufiClient = null
            }
        } catch (e: Exception) {

        }
    }

}
