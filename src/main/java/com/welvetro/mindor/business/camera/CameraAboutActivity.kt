package com.welvetro.mindor.business.camera

import android.os.Bundle
import com.lib.funsdk.support.models.FunDevice
import com.welvetro.mindor.R
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_camera_about.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Name, serial number, MAC and IP of the sticky FunDevice.
 */
class CameraAboutActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_about)
        title = getString(R.string.screens_camera_about)
        // EventBus hands over the sticky FunDevice during register, so this must come after
        // setContentView, when tvInfo exists.
        EventBus.getDefault().register(this)
    }

    @Subscribe(sticky = true)
    fun getFunDevice(funDevice: FunDevice) {
        tvInfo.text = getString(R.string.screens_camera_info, funDevice.devName, funDevice.devSn, funDevice.devMac, funDevice.devIp)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops a later FunDevice post from writing to a destroyed screen.
        EventBus.getDefault().unregister(this)
    }
}
