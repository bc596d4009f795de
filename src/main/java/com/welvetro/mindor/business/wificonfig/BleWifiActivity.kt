/*
 * Lists nearby Bluetooth LE devices whose names start with BLE_PRE and opens BleWifiConfigActivity
 * for the one tapped, passing the device and closing this screen. startScan posts SCAN_DEVICE to
 * the handler at once and STOP_SCAN ten seconds later. SCAN_DEVICE runs startScanDevice, which
 * either starts the scan or shows a permission dialog leading to requestMyPer. STOP_SCAN only
 * switches the views to the device list or to a no-device state. The devices list is shared by
 * reference with espBleAdapter, so every change to it is followed by a notify call, and noPer lets
 * onResume retry the scan after permissions or settings change.
 */
package com.welvetro.mindor.business.wificonfig

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.clj.fastble.scan.BleScanRuleConfig
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.welvetro.mindor.R
import com.welvetro.mindor.business.apnet.AP2Activity
import com.welvetro.mindor.business.widget.PermissionDialog
import com.welvetro.mindor.common.UserZone
import com.braderio.base.ImageLoader
import com.braderio.base.components.TitleBarActivity

class BleWifiActivity : TitleBarActivity() {
    lateinit var espBleAdapter: EspBleAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // isDestroy is initialised to true, so it must be cleared here or onScanning would drop
        // every result.
        isDestroy = false
        setContentView(R.layout.activity_ble_config)
        setTitle("添加设备")
        espBleAdapter = EspBleAdapter(devices)
        // position indexes devices directly, and finish() removes the scan screen so going back
        // does not return to it.
        espBleAdapter.setOnItemClickListener { _, position ->
            val bleDevice = devices[position]
            val intent = Intent(this, BleWifiConfigActivity::class.java)
            intent.putExtra("key_ble_device",bleDevice)
            startActivity(intent)
            finish()
        }
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).adapter = espBleAdapter
        findViewById<TextView>(R.id.tvOpen).setOnClickListener {

            // The scan restarts only when the dialog's listener reports true.
            BlePerDialog.newInstance().setListen(){
                if(it)startScan()
            }.show(supportFragmentManager,"")

        }
        findViewById<ImageView>(R.id.ivRescan).setOnClickListener {
            startScan()
        }
        findViewById<LinearLayout>(R.id.llAp).setOnClickListener {
            openActivity(AP2Activity::class.java)
        }

        startScan()
    }
    /**
     * Both pending messages are removed first, so a repeat call restarts the ten-second window
     * instead of stacking it; a call at 4 s moves the stop from 10 s to 14 s.
     */
    fun  startScan(){
        handler.removeMessages(STOP_SCAN)
        handler.removeMessages(SCAN_DEVICE)
        handler.sendEmptyMessage(SCAN_DEVICE)
        handler.sendEmptyMessageDelayed(STOP_SCAN, 10 * 1000L)
    }
    /**
     * Both location and BLE scan permissions are checked. If either is missing it sets noPer,
     * shows the explanation dialog and returns. When both are granted the BLE scan starts.
     */
    private fun startScanDevice() {
            if(XXPermissions.isGranted(this, Permission.ACCESS_FINE_LOCATION)){
                if(XXPermissions.isGranted(this, Permission.BLUETOOTH_SCAN)){
                    startScanBle()
                }else{
                    //没有权限遣
                    noPer =true
                    // Confirming the dialog runs requestMyPer, and noPer lets onResume retry the
                    // scan if the user comes back with the permissions granted.
                    PermissionDialog.newInstance().setTitle("本应用" + "需要定位权限、附近设备权限，用于智能设备发现、添加、连接。是否允许？" ).setNeedOpen(false).setListen(){
                        requestMyPer()
                    }.show(supportFragmentManager,"")
                    return
                }

            }else{
                //没有权限遣
                noPer =true
                PermissionDialog.newInstance().setTitle("本应用" + "需要定位权限、附近设备权限，用于智能设备发现、添加、连接。是否允许？" ).setNeedOpen(false).setListen(){
                    requestMyPer()
                }.show(supportFragmentManager,"")
                return
            }

    }

    /**
     * Set whenever a permission is missing or refused; onResume clears it and retries the scan
     * once.
     */
    var  noPer = false
    private fun requestMyPer() {
        // BLUETOOTH_CONNECT is requested along with the two permissions that startScanDevice and
        // onResume check.
        XXPermissions.with(this)
            .permission(Permission.ACCESS_FINE_LOCATION, Permission.BLUETOOTH_SCAN,Permission.BLUETOOTH_CONNECT)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    // A partial grant does not start the scan; noPer leaves the retry to onResume.
                    if (!allGranted) {
                        noPer = true
                        Log.d(TAG, "onGranted: " )
                        return
                    }
                    startScanBle()
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    Log.d(TAG, "onGranted: "+doNotAskAgain+"per"+permissions.size )
                    // This dialog's listener only sets noPer and makes no new request.
                    PermissionDialog.newInstance().setTitle("本应用" + "需要定位权限、附近设备权限，用于智能设备发现、添加、连接。是否允许？" ).setListen(){
                        noPer = true
                    }.show(supportFragmentManager,"")

                }
            })
    }

    private fun startScanBle() {
        // The views go back to the scanning state and the list is emptied before any new result
        // arrives.
        findViewById<LinearLayout>(R.id.llDevice).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlScanView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTitle).text = "正在搜寻附近设备"
        devices.clear()
        espBleAdapter.notifyDataSetChanged()


        ImageLoader.load(findViewById<ImageView>(R.id.ivLoading), R.drawable.gate_scan_ani)
        // This is 0 when no scan is running and 1500 ms when one is, which gives cancelScan time
        // before the new scan is posted on the title view's queue.
        var delayTime = 0L
        try {
            if (BleManager.getInstance().scanSate === BleScanState.STATE_SCANNING) {
                Log.d(TAG, "startScanBle: STATE_SCANNING")
                delayTime = 1500L
                BleManager.getInstance().cancelScan()
            }
        }catch (e:Exception){
            Log.d(TAG, "startScanBle: "+e)
            e.printStackTrace()
        }

        findViewById<TextView>(R.id.tvTitle).postDelayed({
            val scanRuleConfig =
                BleScanRuleConfig.Builder().setAutoConnect(false).setScanTimeOut(10 * 60000L).build()
            BleManager.getInstance().initScanRule(scanRuleConfig)
            BleManager.getInstance().scan(object : BleScanCallback() {
                override fun onScanFinished(scanResultList: List<BleDevice>?) {
                    //扫描完毕
                    Log.d(TAG, "onScanFinished: ")
                }

                override fun onScanStarted(success: Boolean) {
                    Log.d(TAG, "onScanStarted: $success")
                    // The list is cleared again so it holds only results from this scan.
                    devices.clear()
                    espBleAdapter.notifyDataSetChanged()
                }

                override fun onScanning(bleDevice: BleDevice?) {
                    // Results that arrive after onDestroy are ignored.
                    if(isDestroy)return
                    bleDevice?.device?.let {device->
                        if (!TextUtils.isEmpty(device.name) && device.name.startsWith(BLE_PRE)) {
                            //找到mindore设备
                            var isContains = false
                            // Devices are matched by address because the same device is reported
                            // many times, and only new ones are appended; the third new device is
                            // inserted at position 2.
                            for(deviceItem in  devices){
                                if(deviceItem.address == device.address){
                                    isContains = true
                                }
                            }
                            if(isContains==false){
                                devices.add(device)
                                espBleAdapter.notifyItemInserted(devices.size - 1)
                            }
                            // The first matching device shows the list right away, before
                            // STOP_SCAN fires.
                            findViewById<LinearLayout>(R.id.llDevice).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.rlScanView).visibility = View.GONE

                        }
                        Log.d(TAG, "onScanning: "+devices.size
                        )

                    }


                }
            })
        },delayTime)



    }

    override fun onResume() {
        super.onResume()
        // Both Bluetooth and the location service must be on; otherwise rlNoPer is shown and
        // nothing is retried.
        if(BleManager.getInstance().isBlueEnable&&UserZone.isLocServiceEnable(this)){
            findViewById<RelativeLayout>(R.id.rlNoPer).visibility = View.GONE
            if(noPer == true){
                // The flag is cleared before the check, so each failed attempt leads to at most
                // one retry.
                noPer = false
                if( XXPermissions.isGranted(this, Permission.ACCESS_FINE_LOCATION,Permission.BLUETOOTH_SCAN)){
                startScan()
                }else{

                }
            }

        }else{
                //没有权限遣
                findViewById<RelativeLayout>(R.id.rlNoPer).visibility = View.VISIBLE
            }
    }
    /**
     * The adapters strip this same literal to get the device id.
     */
    val BLE_PRE = "BT-mindor-"
     var devices: MutableList<BluetoothDevice> = ArrayList()
    /**
     * These are message codes for handler; SCAN_DEVICE and STOP_SCAN are distinct so that each can
     * be removed on its own.
     */
    private val SCAN_DEVICE = 10086

    private val STOP_SCAN = 10087
    // 是否在扫描
    private var scanning = true
    val  REQUEST_PERMISSION = 1


    /**
     * This is true until onCreate runs and true again after onDestroy, and onScanning checks it.
     */
    var isDestroy = true
    override fun onDestroy() {
        super.onDestroy()
        isDestroy = true
        try {
            // The scan is cancelled so its callbacks stop touching a destroyed activity; a failure
            // is only printed.
            BleManager.getInstance().cancelScan()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    val TAG = "BleWifiActivity"
    /**
     * The handler is created during field initialisation, so it uses that thread's looper;
     * returning false lets Handler.handleMessage run as well.
     */
    private val handler: Handler = Handler(Handler.Callback { msg ->
            if (msg.what == SCAN_DEVICE) {
            scanning = true
            startScanDevice()
        }
        if (msg.what == STOP_SCAN) {
            scanning = false
            // At ten seconds, any devices found show the list, and none shows the no-device title
            // and the stop image.
            if(devices.size>0){
                findViewById<LinearLayout>(R.id.llDevice).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlScanView).visibility = View.GONE

            }else{
                findViewById<LinearLayout>(R.id.llDevice).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlScanView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTitle).text = "未发现设备"
                ImageLoader.load(findViewById<ImageView>(R.id.ivLoading), R.drawable.ble_scan_stop)

            }


        }
        false
    })


}
