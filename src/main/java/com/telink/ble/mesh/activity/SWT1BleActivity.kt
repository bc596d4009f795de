/*
 * Shows one mesh wall switch and lets the user toggle it or open its related settings. The device
 * and a node list arrive as intent extras. A tap on the switch icon flips both switch views,
 * writes the new state into the device object, sends an on/off mesh message to its parent address
 * and reports the change to the view model. Observers on the view model's device and list data
 * keep the title and switch views in step. Both are reloaded on every resume.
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
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.model.AppSettings
import com.telink.ble.mesh.model.NodeInfo
import com.telink.ble.mesh.ui.DeviceProvisionActivity
import com.telink.ble.mesh.ui.DeviceSettingActivity
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import kotlinx.android.synthetic.main.activity_ble_gate_swt001n.*

class SWT1BleActivity : BaseActivity() {
   // Comes from the "bledevice" extra. Its onOff field is changed in place on each tap, and its
   // parentAddress is the destination for messages and settings.
   private lateinit var mNodeInfo: MeshGroupData
   private var mDevices = mutableListOf<NodeInfo>()
   // Replaced wholesale by the meshSui observer. Only its emptiness is read, to choose between the
   // confirm dialog and the settings screen.
   private var suiList = mutableListOf<MeshGroupData>()
   private lateinit var meshViewModel: MeshViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_gate_swt001n)
        meshViewModel = ViewModelProviders.of(this).get<MeshViewModel>(MeshViewModel::class.java)
        // Unchecked casts: if either extra is absent or of another type, creation fails with an
        // exception.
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
        tvSwitchIcon1.setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(tvSwitchIcon1, tvSwitchIcon1)
            // Selection is flipped first and onOff is derived from it, so a tap on a selected icon
            // yields onOff = 0.
            tvSwitchIcon1.isSelected = !tvSwitchIcon1.isSelected
            tvSwt1.isSelected= tvSwitchIcon1.isSelected
            if (tvSwitchIcon1.isSelected) {
                mNodeInfo.onOff = 1
            } else {
                mNodeInfo.onOff = 0
            }
            // ack and response count are only requested while online status reporting is off
            val simple = OnOffSetMessage.getSimple(
                    mNodeInfo.parentAddress,
                    App.instance.meshInfo!!.defaultAppKeyIndex,
                    mNodeInfo.onOff,
                    !AppSettings.ONLINE_STATUS_ENABLE,
                    if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1)
            MeshService.getInstance().sendMeshMessage(simple)
            // Recording the new state lets the allDevice observer redraw the views from the same
            // value.
            meshViewModel.updateCheck(mNodeInfo.parentAddress, tvSwitchIcon1.isSelected)

        }
        tvSui1.setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            // With an empty list, a confirm dialog appears instead, and accepting it opens
            // provisioning.
            if (suiList.size == 0) {
                SuiConfirmDialog.newInstance().setListen {
                    if (it) startActivity(Intent(this, DeviceProvisionActivity::class.java))
                }.show(supportFragmentManager, "")
            } else DeviceSettingActivity.start(this@SWT1BleActivity, mNodeInfo.parentAddress,mNodeInfo)
        }

        meshViewModel.allDevice.observe(this, { list: List<MeshGroupData>? ->
            if (list != null) {
                list.forEach {
                    // Matching is by MAC address, so the title follows renamed entries. Only the
                    // entry with index 0 drives the switch views.
                    if (TextUtils.equals(mNodeInfo.macAddress, it.macAddress)) {
                        title_tdq_ble.centerTextView.setText(it.name)
                        if (it.index == 0) {
                            freshView(tvSwt1, tvSwitchIcon1, it.isCheck)
                        }
                    }
                }
            }
        })
        meshViewModel.meshSui.observe(this, { list: List<MeshGroupData>? ->
            list?.let {
                suiList = it.toMutableList()
            }
        })
        title_tdq_ble.centerTextView.setText(mNodeInfo.name)

    }

    // Both views always end with the same selected state.
    private fun freshView(tvSwt1: TextView, tvSwitch1: TextView, check: Boolean) {
            tvSwt1.isSelected = check
            tvSwitch1.isSelected = check

    }


    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the views and suiList after returning from the edit,
        // settings or provisioning screens.
        meshViewModel.loadAllDevices()
        meshViewModel.loadSuiList()
    }

}
