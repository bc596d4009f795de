/*
 * Finds devices reachable through the user's gateway and lists them. A gateway Device arrives
 * either as a sticky EventBus event or from a server lookup by user id. Once it is known, a scan
 * posts an MqttBean command over EventBus, and a Handler ends the scan after ten seconds. Matching
 * GateNetWorkBean reports are collected in a set and shown in the list. Tapping an entry opens
 * GateConnectedActivity with that entry's mac, pid and gateway, then closes this screen.
 */
package com.welvetro.mindor.business.gateway

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateFindAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DeviceDataBean
import com.welvetro.mindor.entity.GateNetWorkBean
import com.welvetro.mindor.entity.MqttBean
import com.braderio.base.ImageLoader
import com.braderio.base.components.TitleBarActivity

import java.util.HashSet
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AddGateDeviceActivity : TitleBarActivity() {
    private lateinit var adapter: GateFindAdapter
    /**
     * Null until the sticky event or the server lookup supplies a gateway; its equipmentId decides
     * which reports are accepted and which key scans are sent to.
     */
    private var device: Device? = null
    private var gateDevices: MutableList<GateNetWorkBean> = mutableListOf()
    private var viewModel: GateViewModel?=null
    /**
     * Collects reports during one scan; gateDevices, the list the adapter holds, is rebuilt from
     * this set on every accepted report.
     */
    private var tempsDevices = HashSet<GateNetWorkBean>()
    private val SCAN_DEVICE = 10086
    private val STOP_SCAN = 10087
    /**
     * Starts true and becomes false only when STOP_SCAN is handled with a non-null device, so
     * reports are accepted until then.
     */
    private var scanning = true
    private var handler: Handler = Handler(Handler.Callback {
        if (it.what == SCAN_DEVICE) {
            scanning = true
            scanDevice()
        }
        // With no gateway known, STOP_SCAN does nothing, and the loading view and scanning flag
        // stay as they are.
        if (it.what == STOP_SCAN && device != null) {
            scanning = false
            findViewById<TextView>(R.id.tvScan).visibility = View.VISIBLE
            if (gateDevices.size == 0) {
                findViewById<RelativeLayout>(R.id.rlList).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llLoading).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTips).text = "扫描完成"
                findViewById<TextView>(R.id.tvTip).text = "未发现设备，请点击下方重新扫描"
                findViewById<ImageView>(R.id.ivLoading).setImageResource(R.drawable.gate_scan_ani)

            } else {
                findViewById<RelativeLayout>(R.id.rlList).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llLoading).visibility = View.GONE
            }

        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        false
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_gate)
        EventBus.getDefault().register(this)
        viewModel= ViewModelProviders.of(this).get(GateViewModel::class.java)
        title = getString(R.string.add_device)
        initRv()
    }

    private fun initRv() {
        findViewById<RecyclerView>(R.id.rv_activity_gate).layoutManager = LinearLayoutManager(this)
        adapter = GateFindAdapter(gateDevices)
        findViewById<RecyclerView>(R.id.rv_activity_gate).adapter = adapter
        // The position indexes gateDevices, the same list instance the adapter was built with.
        adapter.setOnItemClickListener { view, position ->
            var gate = gateDevices.get(position)
            startActivity(Intent(this, GateConnectedActivity::class.java).apply {
                putExtra("mac", gate.mac)
                putExtra("pid", gate.pid)
                putExtra("gateway", gate.gateway)
            })
            finish()
        }

        findViewById<TextView>(R.id.tvScan).setOnClickListener {
            startScan()
        }
        // EventBus delivers sticky events during register, which runs in onCreate before initRv,
        // so a posted Device is already set by this check.
        if (device == null) {
            OkGo.get<String>("https://prod.vendor.example/api/app/dc/loadDevices").params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            val dataBean = Gson().fromJson<DeviceDataBean>(response?.body(), DeviceDataBean::class.java)
                            dataBean.data.forEach {
                                // Every matching item overwrites device and calls startScan, which
                                // drops the earlier pending scan, so only the last match is
                                // scanned. For example, with "GWD1" and "gwd2" the scan goes to
                                // the second.
                                if (it.productId.toLowerCase(Locale.getDefault()).startsWith("gwd")) {
                                    device = it
                                    startScan()
                                }
                            }
                            if (device == null) {
                                ToastUtils.showShort("请先添加网关设备")
                                finish()
                            }
                        } catch (e: Exception) {
                            if (device == null) {
                                ToastUtils.showShort("请先添加网关设备")
                                finish()
                            }
                        }
                    }
                    // On a network error the screen stays open, and no scan is started.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                    }
                })
        } else {
            startScan()
        }
    }

    /**
     * Clearing both codes first leaves exactly one pending SCAN_DEVICE, so repeated taps never
     * stack scans or an old stop timer.
     */
    private fun startScan() {
        handler.removeMessages(STOP_SCAN)
        handler.removeMessages(SCAN_DEVICE)
        handler.sendEmptyMessage(SCAN_DEVICE)
    }

    private fun scanDevice() {
        if (device != null) {
            findViewById<TextView>(R.id.tvTips).text = "正在扫描..."
            findViewById<TextView>(R.id.tvTip).text = "请确保手机靠近设备，且无线网络畅通"
            // With productId "gwd01" and equipmentId "E1", the key is "/gwd01/E1/C1/".
            val realKey = String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId)
            // Results from the previous scan are discarded before the new command goes out.
            tempsDevices.clear()
            gateDevices.clear()
            adapter.notifyDataSetChanged()
            findViewById<LinearLayout>(R.id.llLoading).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlList).visibility = View.GONE
            ImageLoader.load(findViewById<ImageView>(R.id.ivLoading), R.drawable.gate_scan_ani)
            EventBus.getDefault().post(MqttBean(realKey, "WY+MESH=HCI_GATEWAY_CMD:e9 ff 00"))
            handler.removeMessages(STOP_SCAN)
            // Re-arms the ten-second stop timer for this scan.
            handler.sendEmptyMessageDelayed(STOP_SCAN, 10000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes both message codes, so no callback touches views after destruction.
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Because it is sticky, this receives the last posted Device even if it was posted before this
     * screen registered.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        println("plugdevice$device")
    }

    /**
     * A pending STOP_SCAN is dropped here, so a scan interrupted by pausing keeps scanning true
     * until tvScan starts a new scan.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
    }

    @Subscribe(sticky = false)
    fun gateDevice(gateDevice: GateNetWorkBean) {
        // Only accept devices reported by the current gateway while a scan is running
        if (scanning && gateDevice.gateway == device?.equipmentId) {
            // Adding to the set first and then copying it into gateDevices keeps the adapter's
            // list in step with every report of this scan.
            tempsDevices.add(gateDevice)
            gateDevices.clear()
            gateDevices.addAll(tempsDevices)
            println("gateDevices ${gateDevices.size} tempsDevices${tempsDevices.size}")
            adapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.tvScan).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llLoading).visibility = View.GONE

        } else {
            // Logs whether a rejected report's gateway matched the current device.
            println("gateDevices ${gateDevice.gateway == device?.equipmentId}")
        }
    }
}
