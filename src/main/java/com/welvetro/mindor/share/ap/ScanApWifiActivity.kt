/*
 * Lists nearby Wi-Fi networks whose SSID contains "mindor-AP-" and, on a tap, opens TcpActivity
 * with the chosen ScanResult plus the inputsid and pwd extras received from the caller.
 * YueWifiHelper runs the scans and reports back through the ScanResultListener methods. resultSuc
 * and connectedWifiCallback wrap their data in Messages (827 and 825) for scanHandler, which
 * filters the list and updates the views on the main thread. wifiList is handed to the adapter
 * once and afterwards only cleared and refilled, never reassigned. The helper is stopped in onStop
 * and destroyed in onDestroy.
 */
package com.welvetro.mindor.share.ap

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.ImageLoader

class ScanApWifiActivity : AppCompatActivity(), ScanResultListener {
    private lateinit var helper: YueWifiHelper
    private lateinit var adapter: IrBrandAdapterAp
    /**
     * Set only by the 825 branch of scanHandler: true when the connection is COMPLETED and its
     * SSID contains WIFI_NAME.
     */
    private var isView = false
    private var wifiList: MutableList<ScanResult> = mutableListOf()
    /**
     * Matched as a case-sensitive substring anywhere in the SSID, so "x-mindor-AP-01" also passes.
     */
    private var WIFI_NAME = "mindor-AP-"
    private var pwd: String? = null
    private var inputsid: String? = null
    private val TAG = "ScanWifiActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ap_scan)
        inputsid = intent.getStringExtra("inputsid")
        pwd = intent.getStringExtra("pwd")
        Log.d(TAG,"${inputsid}wifi info")
        helper = YueWifiHelper(this, this)
        // The first scan starts before the adapter exists; its results arrive later through the
        // listener callbacks.
        helper.startScan()
        findViewById<TextView>(R.id.btn_scan_start).setOnClickListener {
            findViewById<TextView>(R.id.tvTips).text = "正在扫描…"
            ImageLoader.load(findViewById<ImageView>(R.id.ivLoading), R.drawable.gate_scan_ani, this@ScanApWifiActivity)
            helper.startScan()
        }
        adapter = IrBrandAdapterAp(wifiList)
        findViewById<RecyclerView>(R.id.rv_ir_brand).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_ir_brand).adapter = adapter
        adapter.setOnItemClickListener { view, position ->
            Log.e(TAG, "adapter:$position")
            val intent = Intent(this@ScanApWifiActivity, TcpActivity::class.java)
            // position indexes wifiList, the same list the adapter was built from, and ScanResult
            // is Parcelable so it travels as an extra.
            intent.putExtra("test", wifiList[position])
            intent.putExtra("inputsid",inputsid)
            intent.putExtra("pwd",pwd)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tvTips).text = "正在扫描…"
        ImageLoader.load(findViewById<ImageView>(R.id.ivLoading), R.drawable.gate_scan_ani, this@ScanApWifiActivity)
        findViewById<CommonTitleBar>(R.id.title_activity_qr).setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }
        // Prefills the list from the system's last cached scan, so matches may show before the
        // helper reports.
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiList.clear()
        for (scanResult in wifiManager.scanResults) {
            if (scanResult.SSID.contains(WIFI_NAME)) {
                wifiList.add(scanResult)
            }
        }
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 555)
        // Forces one redraw 40 s (40*1000 ms) later, posted on the title bar's view queue.
        findViewById<CommonTitleBar>(R.id.title_activity_qr).postDelayed({
            adapter.notifyDataSetChanged()
        },40*1000)
    }

    override fun resultMapSuc(map: HashMap<String?, ScanResult?>?, isLastTime: Boolean) {
        wifiList.clear()
        Log.e("wenTest", "key:" + map?.size)
        if (map != null) {
            for (key in map.keys) {
                Log.e("wenTest", "key:" + key + " " + map[key]?.SSID)
                // Keys are checked instead of each ScanResult's SSID.
                if (key!!.contains(WIFI_NAME)) map[key]?.let { wifiList.add(it) }
            }
            Log.e("TAG", "key:$wifiList")
        }
        // Posting through a view runs the adapter refresh on the UI thread.
        findViewById<TextView>(R.id.btn_scan_start).post(Runnable { adapter.notifyDataSetChanged() })
    }

    override fun resultSuc(list: List<ScanResult?>, isLastTime: Boolean) {
        // Only the final batch of a scan is used; earlier batches are dropped.
        if (isLastTime) {
            val message = Message()
            message.what = 827
            message.obj = list
            scanHandler.sendMessage(message)
        }
    }

    override fun filterFailure() {
        Log.e(TAG, "filterFailure error:")
    }

    override fun connectedWifiCallback(info: WifiInfo, isLastTime: Boolean) {
        val message = Message()
        message.what = 825
        message.obj = info
        // The connection status is shown 5000 ms after this callback.
        scanHandler.sendMessageDelayed(message, 5000)
    }

    override fun onStop() {
        super.onStop()
        helper.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        helper.destroy()
    }

    // 825: connected wifi info, 827: finished scan results
    @SuppressLint("HandlerLeak")
    private var scanHandler = Handler { msg ->
        if (msg.what == 825) {
            val wifiInfo = msg.obj as WifiInfo
            findViewById<TextView>(R.id.tv_wifi_status).text = "wifi连接状态：" + wifiInfo.ssid
            // WifiInfo.ssid is usually quoted, e.g. "\"mindor-AP-01\"", which still contains
            // WIFI_NAME.
            isView = wifiInfo.supplicantState === SupplicantState.COMPLETED && wifiInfo.ssid.contains(WIFI_NAME)
        } else if (msg.what == 827) {
            // Re-filters the raw list, so non-matching networks never reach the adapter.
            val list: List<ScanResult> = msg.obj as MutableList<ScanResult>
            wifiList.clear()
            for (scanResult in list) {
                if (scanResult.SSID.contains(WIFI_NAME)) {
                    wifiList.add(scanResult)
                }
            }
            findViewById<TextView>(R.id.tvTips).text = "扫描完成"
            ImageLoader.load(findViewById<ImageView>(R.id.ivLoading), R.mipmap.ble_scan_ap, this@ScanApWifiActivity)
            // With no match the rescan button is shown; otherwise it is hidden.
            if (wifiList.isEmpty()) {
                Log.e("TAG", "未发现设备，请重新扫描")
                findViewById<TextView>(R.id.tvTips).text = "未发现设备，请重新扫描"
                findViewById<TextView>(R.id.btn_scan_start).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.btn_scan_start).visibility = View.GONE
            }
            adapter.notifyDataSetChanged()
        }
        // Returning false lets the Handler's own handleMessage run as well.
        false
    }
}
