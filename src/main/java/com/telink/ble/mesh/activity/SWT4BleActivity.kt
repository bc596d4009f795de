/*
 * Shows the four channels of one mesh switch, passed in through the launching intent, and lets the
 * user toggle each one or open its settings. Each channel is one element address: parentAddress
 * plus 0 to 3. A toggle flips the view at once, sends an on/off message to that address and
 * reports the new state to MeshViewModel. The two view model lists, loaded in onResume, flow back
 * through observers: the device list redraws the rows, and the SUI list decides whether the
 * settings buttons open a setup prompt or the settings screen.
 */
package com.telink.ble.mesh.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.SuiConfirmDialog
import com.welvetro.mindor.common.UserZone
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.telink.ble.mesh.core.message.MeshMessage
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.model.AppSettings
import com.telink.ble.mesh.model.NodeInfo
import com.telink.ble.mesh.ui.DeviceProvisionActivity
import com.telink.ble.mesh.ui.DeviceSettingActivity
import com.utils.MyUtils
import com.braderio.base.components.BaseActivity
import kotlinx.android.synthetic.main.activity_ble_gate_swt004n.*

class SWT4BleActivity : BaseActivity() {

    // Filled once from the intent's "list" extra.
    private val mDevices: MutableList<NodeInfo> = mutableListOf()
    // Provides parentAddress, the base of the four element addresses; isOffline, which gates every
    // button; and macAddress, which picks this device's rows out of the view model's device list.
    private lateinit var mNodeInfo: MeshGroupData
    private lateinit var meshViewModel: MeshViewModel

    // Stays empty until the meshSui observer delivers a list. While it is empty, every settings
    // button shows the setup dialog instead of opening settings.
    private var suiList: MutableList<MeshGroupData> = mutableListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ble_gate_swt004n)

        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        // Both extras are required. If either is missing or has another type, the cast throws and
        // the screen never opens.
        mNodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData
        mDevices.addAll(intent.getSerializableExtra("list") as ArrayList<NodeInfo>)
        Log.e("TAG", mNodeInfo.toString())


        title_tdq_ble.rightImageButton.setOnClickListener {
            UserZone.startBleEdit(this, mNodeInfo)
        }

        title_tdq_ble.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }

        // The four toggle handlers differ only in their views and in the offset added to
        // parentAddress.
        tvSwitchIcon1.setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }

            // Starts the wait animation on the icon before the state changes.
            MyUtils.setWaiteAni(tvSwitchIcon1, tvSwitchIcon1)

            // The icon is flipped before the message is built, so the on/off value sent is the new
            // state. For example, a deselected icon becomes selected and sends 1.
            tvSwitchIcon1.isSelected = !tvSwitchIcon1.isSelected
            tvSwt1.isSelected  = tvSwitchIcon1.isSelected


            val sendAddress: Int = mNodeInfo.parentAddress
            // The last two arguments follow AppSettings.ONLINE_STATUS_ENABLE. When it is true they
            // are false and 0. When it is false they are true and 1.
            val msg: MeshMessage = OnOffSetMessage.getSimple(
                sendAddress,
                App.instance.meshInfo!!.defaultAppKeyIndex,
                if (tvSwitchIcon1.isSelected) 1 else 0,
                !AppSettings.ONLINE_STATUS_ENABLE,
                if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1
            )
            // The view has already changed, so a failed send is not reverted here. Only the device
            // list observer can redraw the row.
            MeshService.getInstance().sendMeshMessage(msg)

            // The address passed here is the same one the message went to, so the view model
            // records the state for that element.
            meshViewModel.updateCheck(sendAddress, tvSwitchIcon1.isSelected)
        }

        tvSwitchIcon2.setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }

            MyUtils.setWaiteAni(tvSwitchIcon2, tvSwitchIcon2)

            tvSwitchIcon2.isSelected = !tvSwitchIcon2.isSelected
            tvSwt2.isSelected  = tvSwitchIcon2.isSelected
            // Second element. With a parentAddress of 0x0010, this button sends to 0x0011.
            val sendAddress: Int = mNodeInfo.parentAddress+1
            val msg: MeshMessage = OnOffSetMessage.getSimple(
                sendAddress,
                App.instance.meshInfo!!.defaultAppKeyIndex,
                if (tvSwitchIcon2.isSelected) 1 else 0,
                !AppSettings.ONLINE_STATUS_ENABLE,
                if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1)
            MeshService.getInstance().sendMeshMessage(msg)
            meshViewModel.updateCheck(sendAddress, tvSwitchIcon2.isSelected)
        }

        tvSwitchIcon3.setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }

            MyUtils.setWaiteAni(tvSwitchIcon3, tvSwitchIcon3)

            tvSwitchIcon3.isSelected = !tvSwitchIcon3.isSelected
            tvSwt3.isSelected  = tvSwitchIcon3.isSelected
            // Third element, at parentAddress+2.
            val sendAddress: Int = mNodeInfo.parentAddress+2
            val msg: MeshMessage = OnOffSetMessage.getSimple(
                sendAddress,
                App.instance.meshInfo!!.defaultAppKeyIndex,
                if (tvSwitchIcon3.isSelected) 1 else 0,
                !AppSettings.ONLINE_STATUS_ENABLE,
                if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1)
            MeshService.getInstance().sendMeshMessage(msg)
            meshViewModel.updateCheck(sendAddress, tvSwitchIcon3.isSelected)
        }

        tvSwitchIcon4.setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }

            MyUtils.setWaiteAni(tvSwitchIcon4, tvSwitchIcon4)

            tvSwitchIcon4.isSelected = !tvSwitchIcon4.isSelected
            tvSwt4.isSelected  = tvSwitchIcon4.isSelected
            // Fourth element, at parentAddress+3.
            val sendAddress: Int = mNodeInfo.parentAddress+3
            val msg: MeshMessage = OnOffSetMessage.getSimple(
                sendAddress,
                App.instance.meshInfo!!.defaultAppKeyIndex,
                if (tvSwitchIcon4.isSelected) 1 else 0,
                !AppSettings.ONLINE_STATUS_ENABLE,
                if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1)
            MeshService.getInstance().sendMeshMessage(msg)
            meshViewModel.updateCheck(sendAddress, tvSwitchIcon4.isSelected)
        }

        // The four settings handlers use the same element offsets as the toggles: 0, 1, 2 and 3.
        tvSui1.setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }

            // With no SUI entries, the dialog offers provisioning. DeviceProvisionActivity starts
            // only when the listener gets true, and the handler returns either way.
            if (suiList.size == 0) {
                SuiConfirmDialog.newInstance()
                    .setListen {
                        if (it) {
                            startActivity(Intent(this, DeviceProvisionActivity::class.java))
                        }
                    }
                    .show(supportFragmentManager, "")
                return@setOnClickListener

            }

            val sendAddress: Int = mNodeInfo.parentAddress
            // Passes both the element address and the whole device object, so the settings screen
            // knows which channel it is for.
            DeviceSettingActivity.start(this, sendAddress, mNodeInfo)
        }

        tvSui2.setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }

            if (suiList.size == 0) {
                SuiConfirmDialog.newInstance()
                    .setListen {
                        if (it) {
                            startActivity(Intent(this, DeviceProvisionActivity::class.java))
                        }
                    }
                    .show(supportFragmentManager, "")
                return@setOnClickListener

            }

            val sendAddress: Int = mNodeInfo.parentAddress+1
            DeviceSettingActivity.start(this, sendAddress, mNodeInfo)
        }


        tvSui3.setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }

            if (suiList.size == 0) {
                SuiConfirmDialog.newInstance()
                    .setListen {
                        if (it) {
                            startActivity(Intent(this, DeviceProvisionActivity::class.java))
                        }
                    }
                    .show(supportFragmentManager, "")
                return@setOnClickListener

            }

            val sendAddress: Int = mNodeInfo.parentAddress+2
            DeviceSettingActivity.start(this, sendAddress, mNodeInfo)
        }

        tvSui4.setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }

            if (suiList.size == 0) {
                SuiConfirmDialog.newInstance()
                    .setListen {
                        if (it) {
                            startActivity(Intent(this, DeviceProvisionActivity::class.java))
                        }
                    }
                    .show(supportFragmentManager, "")
                return@setOnClickListener

            }

            val sendAddress: Int = mNodeInfo.parentAddress+3
            DeviceSettingActivity.start(this, sendAddress, mNodeInfo)
        }



        // Each emission is filtered by MAC address, so only this device's entries update the
        // screen. An entry's index 0 to 3 selects a row, and any other index is ignored. If
        // several entries match, each later one overwrites the title.
        val deviceListLiveData = meshViewModel.allDevice
        deviceListLiveData.observe(this, androidx.lifecycle.Observer { groupData ->
            if (groupData != null) {

                for (data in groupData) {
                    if (TextUtils.equals(
                            mNodeInfo.macAddress,
                            data.macAddress
                        )
                    ) {

                        // The matched entry's name replaces the title set from the intent. Renames
                        // made elsewhere therefore show up when the list reloads.
                        title_tdq_ble.centerTextView.text = data.name
                        Log.d("testBle", "onCreate:" + data.index + " " + data.isCheck)
                        // Each branch sets the button label and then redraws that row's selection
                        // and status text.
                        when(data.index) {
                            0 -> {
                                tvName1.text = data.btnName
                                freshView(tvSwt1, tvSwitchIcon1, tvSwitch1, data.isCheck, data.roomName)
                            }
                            1 -> {
                                tvName2.text = data.btnName
                                freshView(tvSwt2, tvSwitchIcon2, tvSwitch2, data.isCheck, data.roomName)
                            }
                            2 -> {
                                tvName3.text = data.btnName
                                freshView(tvSwt3, tvSwitchIcon3, tvSwitch3, data.isCheck, data.roomName)
                            }
                            3 -> {
                                tvName4.text = data.btnName
                                freshView(tvSwt4, tvSwitchIcon4, tvSwitch4, data.isCheck, data.roomName)
                            }
                        }
                    }
                }
            }
        })

        meshViewModel.meshSui.observe(this, androidx.lifecycle.Observer { groupData ->
            if (groupData != null) {
                // Replaces the list with a copy instead of merging, so an entry removed from the
                // source is gone here too.
                suiList = groupData.toMutableList()
            }
        })


        // Runs before any observer result arrives, so the title shows the intent's name until the
        // device list reloads.
        title_tdq_ble.centerTextView.text = mNodeInfo.name
    }


    /**
     * 显示
     */
    private fun freshView(tvSwt1: TextView, tvSwitch1: TextView, tvSwt: TextView, isCheck: Boolean, roomName: String) {
        // Sets both views from isCheck. The status text is then read back from the first view, so
        // it always matches the selection.
        tvSwt1.isSelected = isCheck
        tvSwitch1.isSelected = isCheck
        tvSwt.text = if(tvSwt1.isSelected) "已开启" else "已关闭"
    }

    // Reloading both lists on every resume lets changes made in DeviceSettingActivity or
    // DeviceProvisionActivity reach the observers when the user comes back. It also fills suiList
    // for the first time after onCreate.
    override fun onResume() {
        super.onResume()
        meshViewModel.loadAllDevices()
        meshViewModel.loadSuiList()
    }

}
