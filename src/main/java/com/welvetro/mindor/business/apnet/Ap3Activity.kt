/*
 * One step of AP network setup. It reads inputsid and pwd from the launching intent. On Next, it
 * checks whether the phone's current Wi-Fi SSID contains the device hotspot prefix; if not, it
 * shows a dialog that can open system Wi-Fi settings, otherwise it forwards both extras to
 * ApTcpActivity. The other button switches to BleWifiActivity and closes this screen.
 */
package com.welvetro.mindor.business.apnet

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.widget.TextView

import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.ConfirmDialog
import com.welvetro.mindor.business.wificonfig.BleWifiActivity
import com.braderio.base.components.TitleBarActivity

class Ap3Activity: TitleBarActivity() {
    /**
     * Matched with contains, so the surrounding quotes Android adds to the SSID, as in
     * "\"mindor-AP-01\"", do not prevent a match.
     */
    private val WIFI_NAME = "mindor-AP-"
    private var inputsid: String? = null
    private var pwd: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_by_ap3)
        setTitle("AP配网")
        // Either value is null if the launcher left out the extra, and it is forwarded unchanged.
        inputsid = intent.getStringExtra("inputsid")
        pwd = intent.getStringExtra("pwd")
        findViewById<TextView>(R.id.tvChange).setOnClickListener {
            openActivity(BleWifiActivity::class.java)
            finish()
        }
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            val wifimanager: WifiManager = getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
            val connectionInfo = wifimanager.getConnectionInfo()
            if (!connectionInfo.ssid.contains(WIFI_NAME)){
                ConfirmDialog.newInstance()
                    .setTitle("未检测到Wi-Fi设备连接至设备热点(前缀mindor-AP-)\n请前往设置")
                    .setContent("")
                    .setListen {
                        // The settings screen opens only on a true result; declining leaves the
                        // user here.
                        if (it) startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }
                    .show(supportFragmentManager, "")
                // Returning here means ApTcpActivity is started only after the SSID check passes.
                return@setOnClickListener
            }
            val intent =Intent(this,ApTcpActivity::class.java)
            intent.putExtra("inputsid", inputsid)
            intent.putExtra("pwd", pwd)
            // This screen is not finished, so going back returns here to retry.
            startActivity(intent)
        }
    }
}
