package com.welvetro.mindor.business.apnet

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import com.welvetro.mindor.R
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_ap2.*

/**
 * AP setup step that takes the home Wi-Fi name and password and hands them to Ap3Activity.
 */
class AP2Activity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ap2)
        title = "AP配网"
        val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The SSID comes back in quotes, or as "<unknown ssid>" when it can't be read. That
        // placeholder leaves the field empty, so it is never offered as a network name.
        etSsid.setText(wifi.connectionInfo?.ssid?.replace("\"", "")?.takeUnless { it == "<unknown ssid>" })
        tvNext.setOnClickListener {
            startActivity(Intent(this, Ap3Activity::class.java)
                .putExtra("inputsid", etSsid.text.toString())
                .putExtra("pwd", etPwd.text.toString()))
        }
    }
}
