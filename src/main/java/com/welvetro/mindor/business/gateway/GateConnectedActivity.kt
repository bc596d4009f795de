/*
 * Adds a scanned gateway device over MQTT by stepping through a fixed handshake and then
 * registering the result with a web service. Commands go out as MqttBean events on EventBus, and
 * replies come back as GateNetInfo events whose step must match nowStep (0→1→2→3). Step 1 asks the
 * server for a unicast address, step 2 parses the device's identity, and step 3 uploads the
 * record. A main-thread Handler does two jobs: a per-second progress tick and a single watchdog
 * message that sendFailed re-arms before each reply is awaited. The sticky Device event must reach
 * the activity before any command is built, because every topic dereferences device.
 */
package com.welvetro.mindor.business.gateway

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.TipBtnDialog
import com.welvetro.mindor.business.widget.TipDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateConfig
import com.welvetro.mindor.entity.GateFresh
import com.welvetro.mindor.entity.GateNetInfo
import com.welvetro.mindor.entity.GateRes
import com.welvetro.mindor.entity.GateResetStatus
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.GateWayRes
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * Screen that stays open for the whole handshake; it closes through a result dialog, a reset
 * confirmation or normal destruction.
 */
class GateConnectedActivity : TitleBarActivity() {

    val TAG = "gateTest"

    private lateinit var viewModel: GateViewModel

    //扫描获取MAC切换过来的
    private lateinit var gateWayDevice: GateWayDevice
    /**
     * Set by the sticky Device subscriber; its productId and equipmentId build every MQTT topic as
     * "/productId/equipmentId/C1/".
     */
    var device: Device? = null

    /**
     * Handler message codes: one for the per-second progress tick and one for the watchdog that
     * ends the attempt.
     */
    val LOADING_COUNT = 10010
    val SEND_MSG_FAILED = 10012
    /**
     * Created without a Looper, so it binds to the creating thread's looper, which is the main
     * thread here; UI updates in handleMessage depend on that.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == LOADING_COUNT) {
                // nowProgress counts ticks started in onCreate. Starting from 0, the 101st tick,
                // about 100 seconds in, pushes it past 100 and calls connectedFailed.
                nowProgress++
                findViewById<TextView>(R.id.tv_left).setText(nowProgress.toString())
                if (nowProgress > 100) {
                    nowProgress = 100
                    findViewById<TextView>(R.id.tv_left).setText("0")
                    connectedFailed()
                }
                sendEmptyMessageDelayed(LOADING_COUNT, 1000)
            } else if (msg.what == SEND_MSG_FAILED) {
                // Reached when an armed watchdog expires, or straight away when sendFailed(false)
                // is called.
                connectedFailed()
            }
        }
    }

    var nowProgress = 0

    /**
     * Clears every queued tick and watchdog, resets progress, and shows a dialog whose button
     * finishes the activity.
     */
    fun connectedFailed() {
        handler.removeCallbacksAndMessages(null)
        nowProgress = 0
        findViewById<TextView>(R.id.tvTip).setText("配网失败")
        TipBtnDialog.newInstance()
            .setListen {
                finish()
            }
            .setIcon(R.drawable.gate_add_failed)
            .setTitle("添加失败！")
            .setBtn("我知道了")
            .showNow(supportFragmentManager, "")
    }

    /**
     * Fields parsed from the step-2 reply; they are copied into gateWayDevice for the later
     * upload.
     */
    private var unicast = ""
    private var mac = ""
    private var uuid = ""
    /**
     * Last completed handshake step; each GateNetInfo branch only runs when this equals the step
     * before it.
     */
    private var nowStep = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_loading)
        setTitle("设备连接")
        gateWayDevice = GateWayDevice()
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        // mac and pid extras are required and throw if absent; gateway may be null.
        gateWayDevice.mac = intent.getStringExtra("mac")!!
        gateWayDevice.pid = intent.getStringExtra("pid")!!
        gateWayDevice.gateway = intent.getStringExtra("gateway")
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        //等待框
        Glide.with(this)
            .load(R.drawable.smart_gif)
            .into(findViewById<ImageView>(R.id.iv_time))
        // Starts the progress tick before any command is sent, so the 100-second limit covers the
        // whole handshake.
        handler.sendEmptyMessage(LOADING_COUNT)
        connectDevice()
        // Runs in parallel with the handshake; showSuccess only uses the config if this request
        // has already finished.
        loadGateConfig()
    }

    /**
     * Null until loadGateConfig succeeds; if it is still null at upload time, ivIndex, netkey and
     * appkey are left as they are.
     */
    private var config: GateConfig.DataDTO? = null

    private fun loadGateConfig() {
        OkGo.get<GateConfig>("https://api.smarthome.example/api/home/gw/getGatewayConfig")
            .params("gatewayId", gateWayDevice.gateway)
            .execute(object : JsonCallback<GateConfig>() {
                override fun onSuccess(response: Response<GateConfig>?) {
                    response?.body()?.data?.let {
                        config = it
                    }
                }

                override fun onError(response: Response<GateConfig>?) {
                    super.onError(response)
                }
            })
    }

    /**
     * Sends two gateway commands 500 ms apart. The second one arms the 20-second watchdog, so a
     * step-1 reply must arrive within that window.
     */
    private fun connectDevice() {
        EventBus.getDefault().post(
            MqttBean(
                String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                String.format("WY+MESH=HCI_GATEWAY_CMD:e9 ff 08 %s", gateWayDevice.mac)
            )
        )
        // Posting through the title bar view runs the delayed block on the main thread.
        titleBar.postDelayed({
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                    "WY+MESH=HCI_GATEWAY_CMD:e9 ff 0c"
                )
            )
            sendFailed(true)
        }, 500)
        Log.d(TAG, "connectDevice" + gateWayDevice.mac)
    }

    /**
     * Sticky, so a Device posted before register() is still delivered during registration in
     * onCreate.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        println("plugdevice" + device)
    }

    /**
     * Arrives after the reset chosen in showResetDialog; it closes the loading dialog opened there
     * and ends the screen.
     */
    @Subscribe
    fun device(device: GateResetStatus) {
        dismissLoadingDialog()
        ToastUtils.showShort("重置网关成功，请重新扫描设备")
        finish()
    }

    /**
     * Each event updates the tip and cancels the pending watchdog. Events with an unexpected step
     * return early, so duplicates and out-of-order events are ignored.
     */
    @Subscribe
    fun device(info: GateNetInfo) {
        try {
            findViewById<TextView>(R.id.tvTip).setText(info.tip)
            handler.removeMessages(SEND_MSG_FAILED)

            when (info.step) {
                //获取到MacIV.....APPKEY
                1 -> {
                    if (nowStep != 0) return
                    // Spaces are removed, then the text after the first "918B" marker is decoded
                    // to bytes. For example, "AA 91 8B 01 02" becomes "AA918B0102", which splits
                    // into ["AA", "0102"], giving bytes 01 02.
                    val rec = info.recMsg.replace(" ", "")
                    val arr = rec.split("918B")
                    if (arr.size > 1) {
                        val totalBytes = ConvertUtils.hexString2Bytes(arr[1])
                        getNewAddress(totalBytes)
                        Log.d(TAG, "STEP_GET_INFO" + arr[1])
                        // Set as soon as the address request is launched, not when it finishes, so
                        // a repeated step-1 event cannot start a second request.
                        nowStep = 1
                    } else {
                        sendFailed(false)
                    }
                }

                //获取到mac地址和uuid地址
                2 -> {
                    if (nowStep != 1) return
                    val rec = info.recMsg
                    // Fixed offsets into the spaced hex after "91 89 01 ". For example, "00 02 11
                    // 22 33 44 55 66 …" gives unicast "00 02" (chars 0–4), mac "11 22 33 44 55 66"
                    // (chars 6–22), and the uuid from char 24 onward. A missing marker throws here
                    // and is caught below.
                    val arr = rec.split("91 89 01 ")

                    unicast = arr.get(1).substring(0, 5)

                    mac = arr.get(1).substring(6, 23)

                    uuid = arr.get(1).substring(24)
                    gateWayDevice.uuid = uuid
                    gateWayDevice.unicast = unicast
                    Log.d(TAG, "STEP_SET_GATE_INFO unicast $unicast mac $mac uuid $uuid")
                    EventBus.getDefault().post(
                        MqttBean(
                            String.format(
                                "/%s/%s/C1/",
                                device!!.productId,
                                device!!.equipmentId
                            ),
                            "WY+MESH=HCI_GATEWAY_CMD:e9 ff 0b 00 00 00 <APP_KEY>"
                        )
                    )
                    findViewById<TextView>(R.id.tvTip).setText("正在绑定AppKey")
                    // Waits up to 20 seconds for the step-3 confirmation.
                    sendFailed(true)
                    nowStep = 2
                }

                //绑定成功
                3 -> {
                    if (nowStep != 2) return
                    Log.d(TAG, "绑定APPKEYC成功")
                    nowStep = 3
                    showSuccess()
                }
            }
        } catch (ex: Exception) {
            // Any parse error, such as a short reply, ends the attempt through an immediate
            // watchdog message.
            Log.d(TAG, "device: " + ex)
            sendFailed(false)
        }

    }

    /**
     * Stops the progress tick, fills in the device record, and posts it as JSON. Only a response
     * code of 200 leads to the success dialog.
     */
    private fun showSuccess() {
        handler.removeCallbacksAndMessages(null)
        nowProgress = 100
        findViewById<TextView>(R.id.tv_left).setText("100")
        findViewById<TextView>(R.id.tvTip).setText("提交云端数据")
        gateWayDevice.elementCount = gateWayDevice.getElementCount()
        gateWayDevice.isOnline = 1
        gateWayDevice.state = 1
        gateWayDevice.name = gateWayDevice.getName()
        gateWayDevice.room = GateWayDevice.getRoomByPid(gateWayDevice.pid)
        gateWayDevice.productId = device?.productId
        config?.let {
            gateWayDevice.ivIndex = it.ivIndex
            gateWayDevice.netkey = it.netkey
            gateWayDevice.appkey = it.appkey
        }

        OkGo.post<String>("https://api.smarthome.example/api/home/gw/createGatewayDevice")
            .params("data", Gson().toJson(gateWayDevice))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {

                    try {
                        val data = response?.body()
                        if (data != null) {
                            Log.d(TAG, "已存在$data")
                            // The body is read once as a JSONObject to check the code, then parsed
                            // again with Gson into GateWayRes.
                            val json = JSONObject(data)
                            val code = json.optInt("code", -1)

                            if (code == 200) {
                                val entity = Gson().fromJson(response?.body(), GateWayRes::class.java)
                                val stb = StringBuffer()
                                entity?.data?.let {
                                    // Joins the returned list with commas, for example ["a","b"]
                                    // becomes "a,b"; a null list leaves an empty string.
                                    it.forEachIndexed { index, s ->
                                        stb.append(s)
                                        if (index != it.size - 1) {
                                            stb.append(",")
                                        }
                                    }
                                }

                                gateWayDevice.elements = stb.toString()
                                GlobalScope.launch(Dispatchers.Main) {
                                    TipBtnDialog.newInstance()
                                        .setListen {
                                            EventBus.getDefault().post(GateFresh())
                                            finish()
                                        }
                                        .setIcon(R.drawable.gate_add_success)
                                        .setTitle("添加成功！")
                                        .setBtn("知道了")
                                        .show(
                                            supportFragmentManager, ""
                                        )


                                }
                                // Returning here skips the failure path that any code other than
                                // 200 reaches below.
                                return
                            }
                            sendFailed(false)
                        }

                    } catch (e: Exception) {
                        Log.d(TAG, "error: " + e)
                        connectedFailed()
                    }

                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    Log.d(TAG, "错误" + response?.message())
                    sendFailed(false)
                }
            })
    }

    /**
     * Uses the bytes decoded in step 1. The last two bytes are the device's current unicast, and
     * the four bytes before them are compared with the server's ivIndex. For example, bytes …00 00
     * 00 05 01 02 give unicast "01 02" and deviceIvIndex "00000005".
     */
    fun getNewAddress(netInfo: ByteArray) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                var unicast =
                    ConvertUtils.bytes2HexString(
                        byteArrayOf(
                            netInfo[netInfo.size - 2],
                            netInfo[netInfo.size - 1]
                        )
                    )

                var totalByteStr = ConvertUtils.bytes2HexString(netInfo)

                // Rewrites the four hex characters as "XX YY", the spaced form that the UserZone
                // and GateWayDevice helpers receive.
                unicast = StringBuffer()
                    .append(unicast.substring(0, 2))
                    .append(" ")
                    .append(unicast.substring(2, 4)).toString()
                println("totalByteStr $totalByteStr")
                val deviceIvIndex = totalByteStr.substring(
                    totalByteStr.length - 12,
                    totalByteStr.length - 4
                )

                val oldAddress = UserZone.getUniCastInt(unicast)
                val minAddress = UserZone.getUniCastInt("02 01")
                // Any address whose getUniCastInt value is below that of "02 01" is replaced by
                // "02 01" before the server request.
                if (oldAddress < minAddress) {
                    unicast = "02 01"
                }
                unicast = GateWayDevice.reverseUnitCast(unicast)
                OkGo.post<String>("https://api.smarthome.example/api/home/gw/createUnicastAddress")
                    .params("flag", 1)
                    .params("unicast", unicast)
                    .params("productId", device?.productId)
                    .params("gateway", device?.equipmentId)
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            val entity = Gson().fromJson(response?.body(), GateRes::class.java)
                            entity?.data?.ivIndex?.let {
                                //判断是否需要重置
                                Log.d(
                                    TAG,
                                    " service-->" + it + " oldAddress-->" + oldAddress + " minAddress-->" + minAddress + " deviceIvIndex-->" + deviceIvIndex
                                )
                                // The server ivIndex, with spaces removed, must match the device's
                                // eight hex characters exactly. On a mismatch, both the tick and
                                // the watchdog are cancelled and a reset is offered instead.
                                if (deviceIvIndex != it.replace(" ", "")) {
                                    handler.removeCallbacksAndMessages(null)
                                    showResetDialog()
                                    return
                                }
                                println("ivIndex正常")
                            }
                            entity?.data?.unicast?.let { newUnicast ->
                                val unicastParts = newUnicast.split(" ")
                                val formattedUnicast = StringBuffer()
                                    .append(unicastParts.get(0))
                                    .append(" ")
                                    .append(unicastParts.get(1)).toString()
                                Log.d(TAG, "${unicast}获取到新的unicast-->$formattedUnicast<--")
                                // A returned "01 00" is not used. The request is repeated with the
                                // same bytes and the watchdog is re-armed.
                                if (formattedUnicast == "01 00") {
                                    //继续拿地址
                                    getNewAddress(netInfo)
                                    findViewById<TextView>(R.id.tvTip).post(Runnable {
                                        findViewById<TextView>(R.id.tvTip).setText("正在配置...")
                                    })
                                    sendFailed(true)
                                } else {
                                    // Sends the server's ivIndex and the new address to the
                                    // device, then waits up to 20 seconds for the step-2 reply.
                                    EventBus.getDefault().post(
                                        MqttBean(
                                            String.format(
                                                "/%s/%s/C1/",
                                                device!!.productId,
                                                device!!.equipmentId
                                            ),
                                            String.format(
                                                "WY+MESH=HCI_GATEWAY_CMD:e9 ff 0a <NET_KEY> 00 00 00 %s %s",
                                                entity?.data?.ivIndex,
                                                formattedUnicast
                                            )
                                        )
                                    )
                                    sendFailed(true)
                                }
                            }
                        }

                        override fun onError(response: Response<String>?) {
                            super.onError(response)
                            sendFailed(false)
                        }
                    })
            } catch (e: Exception) {
                // Catches failures such as fewer than six decoded bytes, which make the indexing
                // or substring above throw, and ends the attempt at once.
                Log.d(TAG, "getNewAddress: " + e)
                sendFailed(false)
            }
        }
    }

    /**
     * Only the dialog's confirm action sends the reset command and shows a loading dialog. The
     * GateResetStatus subscriber then closes the screen.
     */
    fun showResetDialog() {
        TipDialog.newInstance()
            .setListen {
                loadingWithDialog("正在重置网关...")
                EventBus.getDefault().post(
                    MqttBean(
                        String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),
                        "WY+MESH=HCI_GATEWAY_RESET"
                    )
                )
            }
            .show(supportFragmentManager, "")
    }

    /**
     * Watchdog delay in milliseconds, which is 20 seconds.
     */
    private val SEND_MSG_TIME_OUT = 20000L

    /**
     * At most one watchdog is pending, because any earlier one is removed first. Passing true
     * waits 20 seconds; passing false fails on the next handler turn, which still runs
     * connectedFailed on the main thread.
     */
    fun sendFailed(delay: Boolean) {
        handler.removeMessages(SEND_MSG_FAILED)

        handler.sendEmptyMessageDelayed(SEND_MSG_FAILED, if (delay) SEND_MSG_TIME_OUT else 0)
    }

    /**
     * If a Device was received, sends a final command to the gateway. It then unregisters from
     * EventBus and drops queued handler messages so none run after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        device?.apply {
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", productId, equipmentId),
                    "WY+MESH=HCI_GATEWAY_CMD:E9 FF 01"
                )
            )
        }
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
    }
}
