/*
 * Acts as the settings hub for one camera. Most rows open another settings screen through
 * openActivity, while the share row sends the device serial to ShareQrActivity. The FunDevice
 * comes from a sticky EventBus event, which is delivered when the activity registers in onCreate
 * and is then kept in mFunDevice. The registration lasts until onDestroy, so a newer FunDevice
 * posted in the meantime replaces the stored one.
 */
package com.welvetro.mindor.business.camera

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import com.lib.funsdk.support.models.FunDevice
import com.welvetro.mindor.R
import com.welvetro.mindor.business.share.ShareQrActivity
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CameraSettingActivity : TitleBarActivity() {

    /**
     * Read only by the share row's click handler, so it must be set by the sticky event before
     * that row is tapped.
     */
    private lateinit var mFunDevice: FunDevice

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_set)

        // Registering before any listener is attached delivers the latest sticky FunDevice at
        // once, so mFunDevice is filled before a click can reach the share row.
        EventBus.getDefault().register(this)

        findViewById<RelativeLayout>(R.id.rl_common_set).setOnClickListener {
            openActivity(CommonActivity::class.java)
        }
        findViewById<RelativeLayout>(R.id.rl_pwd_set).setOnClickListener {
            openActivity(EditCameraPwdActivity::class.java)
        }
        findViewById<RelativeLayout>(R.id.rl_msg_set).setOnClickListener {
            openActivity(CameraWarmActivity::class.java)
        }
        findViewById<RelativeLayout>(R.id.rl_move_set).setOnClickListener {
        }
        findViewById<RelativeLayout>(R.id.rl_smart_warm_set).setOnClickListener {
            openActivity(WarmSetActivity::class.java)
        }
        findViewById<RelativeLayout>(R.id.rl_share_set).setOnClickListener {
            // This row starts its activity directly rather than through openActivity, because it
            // has to attach an extra.
            startActivity(Intent(this, ShareQrActivity::class.java).apply {
                // Only the device's serial is passed on, not the whole device, and it goes under
                // the "share_content" key.
                putExtra("share_content", mFunDevice.devSn)
            })
        }
        findViewById<RelativeLayout>(R.id.rl_mem_set).setOnClickListener {
            openActivity(CameraMemSetActivity::class.java)
        }
        findViewById<RelativeLayout>(R.id.rl_record_set).setOnClickListener {
            openActivity(CameraImageSetActivity::class.java)
        }
        findViewById<RelativeLayout>(R.id.rl_advance_set).setOnClickListener {
        }
        findViewById<RelativeLayout>(R.id.rl_net_set).setOnClickListener {
            openActivity(ChangeWifiActivity::class.java)
        }
        findViewById<RelativeLayout>(R.id.rl_onekey_set).setOnClickListener {
            openActivity(CameraOneKeyActivity::class.java)
        }
        findViewById<RelativeLayout>(R.id.rl_about).setOnClickListener {
            openActivity(CameraAboutActivity::class.java)
        }
    }

    @Subscribe(sticky = true)
    fun getFunDevice(funDevice: FunDevice) {
        mFunDevice = funDevice
    }

    override fun onDestroy() {
        // The activity unregisters before the base class tears down, so no event is delivered into
        // a half-destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
