/*
 * Shows a control screen for one mesh device passed in through the intent. Its open and close
 * buttons send a generic OnOff set message to the device's parentAddress, then mirror the new
 * state into the app's mesh info and the view model. The activity observes the view model's device
 * and sui lists, and it keeps its title in step with the device list. onResume refreshes the
 * on/off state from the stored mesh info and reloads both lists, so it relies on onCreate having
 * set mNodeInfo and meshViewModel first.
 */
package com.telink.ble.mesh.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters
import com.telink.ble.mesh.ui.BaseActivity
import com.telink.ble.mesh.util.MeshLogger
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

class GateCurtainBleActivity : BaseActivity() {

    private lateinit var meshViewModel: MeshViewModel
    /**
     * Holds the device this screen controls. Both buttons write its onOff field, and onResume
     * writes it again.
     */
    private lateinit var mNodeInfo: MeshGroupData;
    private var suiList: MutableList<MeshGroupData> = ArrayList();

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_gate_curtain_normal)

        meshViewModel = ViewModelProviders.of(this)[MeshViewModel::class.java]
        // The cast throws when the "bledevice" extra is missing or has another type, so callers
        // must always supply a MeshGroupData.
        mNodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData

        Log.e("TAG", mNodeInfo.toString())
        findViewById<CommonTitleBar>(R.id.title_tdq_ble)!!.rightImageButton.setOnClickListener {
            UserZone.startBleEdit(this, mNodeInfo)
        }

        findViewById<CommonTitleBar>(R.id.title_tdq_ble)!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            addTestDevice()
            finish()
        }
        findViewById<LinearLayout>(R.id.llOpen).setOnClickListener {
            // Offline devices get only a toast; no message is sent and no state changes.
            if (mNodeInfo.isOffline()) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            // onOff is set before the message is built because getSimple reads mNodeInfo.onOff. So
            // 1 here sends on, and 0 in the close handler sends off.
            mNodeInfo.onOff = 1;
            var address = mNodeInfo.parentAddress
            val appkeyindex = App.instance.meshInfo!!.defaultAppKeyIndex
            var onOffSetMessage: OnOffSetMessage = OnOffSetMessage.getSimple(
                address,
                appkeyindex, mNodeInfo.onOff, true, 0x01
            );
            // This updates the stored device so onResume later reads back the same value. The
            // update is skipped when meshInfo or the device for that address is null.
            App.instance.meshInfo?.getDeviceByMeshAddress(mNodeInfo.parentAddress)
                ?.onOff =
                mNodeInfo.onOff;
            MeshService.getInstance().sendMeshMessage(onOffSetMessage)
            ToastUtils.showLong("已打开")
            // The view model gets the same address with true here and false in the close handler,
            // matching the onOff value sent.
            meshViewModel.updateCheck(
                mNodeInfo.parentAddress,
                true
            );

        }
        findViewById<LinearLayout>(R.id.llClose).setOnClickListener {
            if (mNodeInfo.isOffline()) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            mNodeInfo.onOff = 0;
            var address = mNodeInfo.parentAddress
            val appkeyindex = App.instance.meshInfo!!.defaultAppKeyIndex
            var onOffSetMessage: OnOffSetMessage = OnOffSetMessage.getSimple(
                address,
                appkeyindex, mNodeInfo.onOff, true, 0x01
            );
            App.instance.meshInfo?.getDeviceByMeshAddress(mNodeInfo.parentAddress)
                ?.onOff =
                mNodeInfo.onOff;
            MeshService.getInstance().sendMeshMessage(onOffSetMessage)
            ToastUtils.showLong("已关闭")
            meshViewModel.updateCheck(
                mNodeInfo.parentAddress,
                false
            );

        }





        // Any entry whose MAC address equals this device's sets the title, so if several match,
        // the last one in the list wins.
        meshViewModel.allDevice.observe(this,
            Observer<List<MeshGroupData>> { t ->
                if (t != null) {


                    for (data in t) {
                        if (TextUtils.equals(
                                mNodeInfo.macAddress, data.macAddress
                            )
                        ) {
                            findViewById<CommonTitleBar>(R.id.title_tdq_ble)!!.centerTextView.text = data.name
                        }
                    }
                }
            });

        meshViewModel.meshSui.observe(this,
            Observer<List<MeshGroupData>> { t ->
                if (t != null) {
                    // Replaces the field with a mutable copy of each emitted list; null emissions
                    // are ignored.
                    this.suiList = t.toMutableList();
                }
            });
        // This sets the title at once from the intent data; the device-list observer may overwrite
        // it once the list loads.
        findViewById<CommonTitleBar>(R.id.title_tdq_ble)!!.centerTextView.text = mNodeInfo.name;


    }

    override fun onResume() {
        super.onResume()
        // Pulls the on/off state the buttons stored in mesh info, so it survives leaving and
        // returning to the screen.
        App.instance.meshInfo?.getDeviceByMeshAddress(mNodeInfo.parentAddress)?.let {
            mNodeInfo.onOff = it.onOff;
        }


        meshViewModel.loadAllDevices()
        meshViewModel.loadSuiList()
    }

    private fun addTestDevice() {

    }


    private fun autoConnect() {
        MeshLogger.log("main auto connect")
        MeshService.getInstance().autoConnect(AutoConnectParameters())
    }
}
