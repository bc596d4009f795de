/*
 * Shows the details of one mesh node passed in through the intent and, for nodes whose MAC prefix
 * matches no known group type, runs a firmware update over GATT. Building the mesh code in
 * onCreate hides or shows the group row, and for unmatched prefixes it also registers for OTA
 * events and queries the device's current and server versions. The update button starts out
 * disabled. It becomes enabled only when that query finds a newer server version. A click
 * downloads the image, reads it into memory and hands it to MeshService. Progress and result
 * events come back through performed and go to a Handler that updates the dialog. A success then
 * reports the new version and fetches the version info again.
 */
package com.telink.ble.mesh.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.maning.updatelibrary.InstallUtils
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.telink.ble.mesh.core.MeshUtils
import com.telink.ble.mesh.entity.ConnectionFilter
import com.telink.ble.mesh.foundation.Event
import com.telink.ble.mesh.foundation.EventListener
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.foundation.event.GattOtaEvent
import com.telink.ble.mesh.foundation.parameter.GattOtaParameters
import com.telink.ble.mesh.model.LocalBleInfo
import com.telink.ble.mesh.ui.BaseActivity
import com.telink.ble.mesh.util.Arrays
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.ByteOrder

class SuiGateTwoVersionActivity : BaseActivity() {

    /**
     * Holds the last firmware image read from disk. It is assigned before the read fills it and is
     * cleared again if reading or starting the OTA throws.
     */
    private var mFirmware: ByteArray? = null
    private lateinit var nodeInfo: MeshGroupData
    /**
     * Product id taken from bytes 2 and 3 of the image, read with little-endian order passed to
     * MeshUtils.
     */
    private var binPid = 0
    /**
     * Version record from the last successful getOtaInfo response. saveOtaInfo reads its
     * serverVersion, and it stays null until such a response has arrived.
     */
    private var targetData: LocalBleInfo.DataDTO? = null
    private val MSG_PROGRESS = 0x0B
    private val MSG_INFO = 0x0C
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. OTA
     * events are posted here so that dialog and toast calls run on that thread rather than the
     * thread that delivered the event.
     */
    private val mInfoHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_PROGRESS) {
                // msg.obj carries the progress value from the OTA event, shown with a percent
                // sign.
                loadingWithDialog("升级中" + msg.obj + "%")
            } else if (msg.what == MSG_INFO) {
                dismissLoadingDialog()
                ToastUtils.showShort(msg.obj.toString())
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_ble_update)
        // The cast throws unless the "bledevice" extra is present and is a MeshGroupData.
        nodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData
        Log.e("TAG","${nodeInfo.toString()}")
        findViewById<TextView>(R.id.tv_mac_address).text = nodeInfo.macAddress
        findViewById<TextView>(R.id.tv_mesh_address).text = nodeInfo.parentAddress.toString()
        findViewById<TextView>(R.id.tv_online_state).text = nodeInfo.onOff.toString()
        findViewById<TextView>(R.id.tvDeviceId).text = nodeInfo.macAddress
        // Besides returning text, getMeshCode switches the group row's visibility and, for
        // unmatched prefixes, sets up the OTA listeners and the version query.
        findViewById<TextView>(R.id.tv_mesh_code).text = getMeshCode(nodeInfo.parentAddress,nodeInfo.macAddress)
        findViewById<CommonTitleBar>(R.id.title_bar).apply {
            leftImageButton.setOnClickListener {
                finish()
            }
        }


        findViewById<TextView>(R.id.tv_update_two).apply {
            // Stays disabled until getOtaInfo finds that the server version is greater than the
            // device's.
            isEnabled = false
            setOnClickListener {
                // An onOff of -1 is treated as offline.
                if(nodeInfo.onOff!=-1) {
                    startOTA()
                }else {
                    ToastUtils.showShort("设备已离线")
                }
            }
        }
    }
    /**
     * Downloads the firmware for the node's productId to a fixed file in the app's external files
     * directory. Any earlier file at that path is deleted first, so the file there after the
     * download is the new one.
     */
    private fun startOTA() {
        loadingWithDialog("正在下载更新包")
        val fileName = "update.bin"
        val externalFilesDir = getExternalFilesDir(null)
        val filePath = externalFilesDir?.absolutePath + "/" + fileName

        val url =
            "https://prod.vendor.example/api/vendor/oss/downloadFirmware?env=prod&productType=" + nodeInfo.productId
        val firmwareFile = File(filePath)
        if (firmwareFile.exists()) {
            firmwareFile.delete()
        }
        Log.d(TAG, "startOTA: ${firmwareFile.path}")
        InstallUtils.with(this)
            .setApkUrl(url)
            .setApkPath(firmwareFile.path)
            .setCallBack(object : InstallUtils.DownloadCallBack {
                override fun onStart() {}
                // The path is asserted non-null and the image is read right away, so the OTA
                // starts straight after the download.
                override fun onComplete(path: String?) {
                    loadingWithDialog("下载完成开始升级")
                    readFirmware(path!!)
                }

                override fun onLoading(total: Long, current: Long) {
                    Log.d(TAG, "onLoading: $total $current")

                }

                // A failure and a cancellation end the same way: a toast and a dismissed dialog.
                override fun onFail(e: Exception?) {
                    ToastUtils.showShort("下载失败")
                    dismissLoadingDialog()
                }

                override fun cancle() {
                    ToastUtils.showShort("下载失败")
                    dismissLoadingDialog()
                }
            }).startDownload()
    }

    /**
     * Picks the output by MAC prefix and lists group addresses as lowercase hex with no padding.
     * For example, meshAddress 5 with prefix A7:C1:32 gives 0xc105 and 0xc106, returned as
     * "c105,c106". A7:C1:30 adds a third address, "c107", and A7:C1:31 gives only "c105".
     */
    private fun getMeshCode(meshAddress:Int,macAddress: String):String{
        when{
            macAddress.startsWith("A7:C1:32")->{
                findViewById<RelativeLayout>(R.id.rlGroup).visibility = View.VISIBLE
                return "${Integer.toHexString(0xc100 +meshAddress )}," +
                        "${Integer.toHexString(0xc100 + meshAddress + 0x01)}"
            }
            macAddress.startsWith("A7:C1:30")->{
                findViewById<RelativeLayout>(R.id.rlGroup).visibility = View.VISIBLE
                return "${Integer.toHexString(0xc100 + meshAddress )}," +
                        "${Integer.toHexString(0xc100 + meshAddress + 0x01)}," +
                        Integer.toHexString(0xc100 + meshAddress + 0x02)
            }
            macAddress.startsWith("A7:C1:31")->{
                findViewById<RelativeLayout>(R.id.rlGroup).visibility = View.VISIBLE
                return "${Integer.toHexString(0xc100 + meshAddress)}"
            }
            else -> {
                findViewById<RelativeLayout>(R.id.rlGroup).visibility = View.GONE
                // These three registrations are undone by removeEventListener in onDestroy.
                App.instance.addEventListener("com.telink.sig.mesh.OTA_SUCCESS", this)
                App.instance.addEventListener("com.telink.sig.mesh.OTA_PROGRESS", this)
                App.instance.addEventListener("com.telink.sig.mesh.OTA_FAIL", this)
                MeshService.getInstance().idle(false)
                findViewById<RelativeLayout>(R.id.rl_update).visibility = View.VISIBLE
                // The query runs asynchronously, and its callback later updates the version text
                // and the button state.
                getOtaInfo()
                return "C100"
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        App.instance.removeEventListener(this)
    }
    /**
     * Compares dot-separated segments left to right and treats missing segments as "0". Two
     * segments that both parse as Long are compared as numbers, otherwise as strings. For example,
     * "1.2" vs "1.10" gives a negative result because 2 < 10. "1.0" vs "1" gives 0. "1.a" vs "1.b"
     * uses string order.
     */
    private fun compareVersion(a: String, b: String): Int {
        val pa = a.split(".")
        val pb = b.split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrElse(i) { "0" }
            val y = pb.getOrElse(i) { "0" }
            val nx = x.toLongOrNull()
            val ny = y.toLongOrNull()
            val c = if (nx != null && ny != null) nx.compareTo(ny) else x.compareTo(y)
            if (c != 0) return c
        }
        return 0
    }
    private fun getOtaInfo() {
        try {
            // Takes the first six characters of the MAC without colons, so "A7:C1:32:…" becomes
            // "A7C132". A shorter MAC throws here and the outer catch leaves the screen unchanged.
            val pid = nodeInfo.macAddress.replace(":", "").substring(0, 6)
            val url =
                "https://prod.vendor.example/api/vendor/vr/getGatewayDeviceVersion?pid=%s&uuid=%s"
            val requestUrl = String.format(url, pid, nodeInfo.macAddress)
            OkGo.get<String>(requestUrl)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            val localBleInfo = Gson().fromJson<LocalBleInfo>(response?.body(), LocalBleInfo::class.java)
                            if (localBleInfo.data != null) {
                                targetData = localBleInfo.data
                                findViewById<TextView>(R.id.tv_server_ver).text = String.format(getString(R.string.server_firm_version), localBleInfo.data.serverVersion)
                                findViewById<TextView>(R.id.tvSoftVersion).text = localBleInfo.data.productVersion
                                val compareTo = compareVersion(localBleInfo.data.productVersion, localBleInfo.data.serverVersion)
                                // Treats the device as current when its productVersion is equal to
                                // or greater than serverVersion. In that case the button is greyed
                                // and disabled, and otherwise it is enabled and styled for an
                                // update.
                                val isNew = compareTo >= 0
                                Log.d("testVersion", "isNew $isNew")
                                findViewById<TextView>(R.id.tv_update_two).apply {
                                    text = if (isNew) {
                                        isEnabled = false
                                        setBackgroundResource(R.drawable.shape_update_plug)
                                        setTextColor(Color.parseColor("#777777"))
                                        getString(R.string.is_latest)
                                    } else {
                                        isEnabled = true
                                        setBackgroundResource(R.drawable.shape_update_plug_last)
                                        setTextColor(Color.parseColor("#ffffff"))
                                        getString(R.string.update_version)

                                    }
                                }
                            }
                        } catch (ignored: Exception) {
                        }
                    }

                    // Only the superclass runs here, so a failed request leaves the button
                    // disabled.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)

                    }

                })
        } catch (ignored: Exception) {
        }
    }

    /**
     * Sizes the buffer from available() and reads the whole image in one read call. It then logs
     * the pid and vid bytes and starts the GATT OTA toward the node's parentAddress.
     */
    private fun readFirmware(local: String) {
        try {
            val input: InputStream = FileInputStream(local)
            val bytes = ByteArray(input.available())
            mFirmware = bytes
            input.read(bytes)
            input.close()
            // bytes 2-3 of the image hold the pid, bytes 4-5 the vid
            val pidBytes = ByteArray(2)
            val vidBytes = ByteArray(2)
            // An image shorter than six bytes makes arraycopy throw, which lands in the catch
            // below.
            System.arraycopy(bytes, 2, pidBytes, 0, 2)
            binPid = MeshUtils.bytes2Integer(pidBytes, ByteOrder.LITTLE_ENDIAN)
            System.arraycopy(bytes, 4, vidBytes, 0, 2)
            val pidMsg = (" pid-" + Arrays.bytesToHexString(pidBytes, ":")
                    + " vid-" + Arrays.bytesToHexString(vidBytes, ":"))
            Log.d(TAG, "readFirmware: " + getString(R.string.version, pidMsg))
            val parameters = GattOtaParameters(
                ConnectionFilter(0,nodeInfo.parentAddress ),
                bytes
            )

            // Progress, success and failure are reported back asynchronously through performed.
            MeshService.getInstance().startGattOta(parameters)
        } catch (e: Exception) {
            ToastUtils.showShort("升级失败")
            e.printStackTrace()
            // Dropping the image makes a failed attempt leave no buffer behind.
            mFirmware = null
            dismissWaitingDialog()
        }
    }

    /**
     * Posts the MAC as uuid, the six-character pid and the server version from targetData to
     * record the upgrade. If targetData is still null, serverVersion is sent as null. On success
     * getOtaInfo runs again, so the displayed version and the button reflect the new state.
     */
    private fun saveOtaInfo() {
        try {
            val pid = nodeInfo.macAddress.replace(":", "").substring(0, 6)
            val url =
                String.format("https://prod.vendor.example/api/vendor/vr/gatewayDeviceOperate", nodeInfo.macAddress)
            val dataDTO = LocalBleInfo.DataDTO()
            dataDTO.serverVersion = targetData?.serverVersion
            dataDTO.uuid = nodeInfo.macAddress
            dataDTO.pid = pid
            OkGo.post<String>(url)
                .upJson(Gson().toJson(dataDTO))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        getOtaInfo()
                    }
                })
        } catch (ignored: Exception) {
        }

    }

    /**
     * Handles only the three OTA event types registered in getMeshCode, and the not-null assertion
     * throws if a null event is delivered. The UI work goes through mInfoHandler, while the
     * network calls run directly from here.
     */
    override fun performed(event: Event<String>?) {
        when (event!!.type) {
            "com.telink.sig.mesh.OTA_PROGRESS" -> {
                // A progress event is always a GattOtaEvent; the cast throws otherwise.
                val progress = (event as GattOtaEvent).progress
                mInfoHandler.obtainMessage(MSG_PROGRESS, progress).sendToTarget()
            }
            "com.telink.sig.mesh.OTA_SUCCESS" -> {
                MeshService.getInstance().idle(false)
                mInfoHandler.obtainMessage(MSG_INFO, "升级成功").sendToTarget()
                // After the handler is told, the upgrade is recorded on the server, which then
                // triggers a new version query.
                saveOtaInfo()
            }

            "com.telink.sig.mesh.OTA_FAIL" -> {
                // A failure passes true to idle, where a success passes false, and it does not
                // contact the server.
                MeshService.getInstance().idle(true)
                mInfoHandler.obtainMessage(MSG_INFO, "升级失败").sendToTarget()
            }
        }

    }


}
