/*
 * Shows and controls a two-channel mesh switch passed in through the intent. Each channel toggle
 * sends an on/off message, channel 1 to parentAddress and channel 2 to parentAddress+1, and
 * records the new state in MeshViewModel. The view model's allDevice stream refreshes names and
 * states for entries with the same MAC address. Its meshSui stream fills suiList, which decides
 * whether a channel's second button opens device settings or a provisioning prompt. onResume
 * reloads both streams, so the screen refreshes whenever it returns to the foreground.
 */
package com.telink.ble.mesh.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.TextView

import androidx.lifecycle.Observer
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
import kotlinx.android.synthetic.main.activity_ble_gate_swt002n.*

class SWT2BleActivity : BaseActivity() {
    // Created in onCreate and used for the two LiveData streams, updateCheck and the reloads in
    // onResume.
    private lateinit var meshViewModel: MeshViewModel
    // Must be assigned in onCreate before any listener or observer reads it, or access throws.
    private  lateinit var mNodeInfo : MeshGroupData
    private val mDevices: MutableList<NodeInfo> = ArrayList()
    // Replaced on each meshSui emission, so it stays empty until the first load completes.
    private var suiList:MutableList<MeshGroupData> = ArrayList()
    private val devices: MutableList<MeshGroupData> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_gate_swt002n)
        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)


        // Both extras are required: if either is missing the cast throws and onCreate does not
        // finish.
        mNodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData
        mDevices.addAll(intent.getSerializableExtra("list") as ArrayList<NodeInfo>)
        Log.e("TAG", mNodeInfo.toString())

        title_tdq_ble.getRightImageButton().setOnClickListener { view ->
            UserZone.startBleEdit(this, mNodeInfo)
        }

        title_tdq_ble.getLeftImageButton().setOnClickListener{
            println("leftTextView finish ")
            finish()
        }

        tvSwitchIcon1.setOnClickListener {
            // The offline check comes first, so an offline device gets neither a UI change nor a
            // mesh message.
            if (mNodeInfo.isOffline){
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(tvSwitchIcon1, tvSwitchIcon1)
            // The selection is flipped before sending, and the new state picks the value, 0x01 for
            // on and 0x00 for off.
            tvSwitchIcon1.isSelected = !tvSwitchIcon1.isSelected
            tvSwt1.isSelected = tvSwitchIcon1.isSelected

            val address = mNodeInfo.parentAddress
            // The last two arguments both follow ONLINE_STATUS_ENABLE: when it is disabled they
            // are true and 1, when enabled false and 0. The !! throws if no mesh info is loaded.
            val message = OnOffSetMessage.getSimple(
                address, App.getInstance().getMeshInfo()!!.defaultAppKeyIndex,
                if (tvSwitchIcon1.isSelected) 0x01 else 0x00,
                !AppSettings.ONLINE_STATUS_ENABLE,
                if (!AppSettings.ONLINE_STATUS_ENABLE) 0x01 else 0x00
            )
            MeshService.getInstance().sendMeshMessage(message)
            // Keeps the view model in line with the sent state, so the next allDevice emission
            // does not revert the toggle.
            meshViewModel.updateCheck(address, tvSwitchIcon1.isSelected)
        }

        tvSwitchIcon2.setOnClickListener {
            if (mNodeInfo.isOffline){
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(tvSwitchIcon2, tvSwitchIcon2)
            tvSwitchIcon2.isSelected = !tvSwitchIcon2.isSelected
            tvSwt2.isSelected = tvSwitchIcon2.isSelected

            // Channel 2 is addressed one above the parent, for example 0x0010 becomes 0x0011.
            val address = mNodeInfo.parentAddress+1
            val message = OnOffSetMessage.getSimple(
                address, App.getInstance().getMeshInfo()!!.defaultAppKeyIndex,
                if (tvSwitchIcon2.isSelected) 0x01 else 0x00,
                !AppSettings.ONLINE_STATUS_ENABLE,
                if (!AppSettings.ONLINE_STATUS_ENABLE) 0x01 else 0x00
            )
            MeshService.getInstance().sendMeshMessage(message)
            meshViewModel.updateCheck(address, tvSwitchIcon2.isSelected)
        }

        tvSui1.setOnClickListener {
            if (mNodeInfo.isOffline){
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            // With no entries loaded, the user gets a confirm dialog instead, and confirming opens
            // the provisioning screen.
            if (suiList.size==0){
                //无隋
                val dialog:SuiConfirmDialog = SuiConfirmDialog.newInstance().setListen { confirm ->
                    if (confirm){
                        startActivity(Intent(this,DeviceProvisionActivity::class.java))
                    }
                }
                dialog.show(supportFragmentManager,"")
                return@setOnClickListener
            }
            val address = mNodeInfo.parentAddress
            // Settings open for this channel's element address, together with the whole device
            // record.
            DeviceSettingActivity.start(this,address,mNodeInfo)
        }

        tvSui2.setOnClickListener {
            if (mNodeInfo.isOffline){
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            if (suiList.size==0){
                //无隋
                val dialog:SuiConfirmDialog = SuiConfirmDialog.newInstance().setListen { confirm ->
                    if (confirm){
                        startActivity(Intent(this,DeviceProvisionActivity::class.java))
                    }
                }
                dialog.show(supportFragmentManager,"")
                return@setOnClickListener
            }
            val address = mNodeInfo.parentAddress+1
            DeviceSettingActivity.start(this,address,mNodeInfo)
        }

        meshViewModel.allDevice.observe(this, Observer {
            it?.apply {
                //开关
                for (info:MeshGroupData in it) {
                    // Only entries whose MAC matches this device are used, and each match also
                    // overwrites the title.
                    if (TextUtils.equals(mNodeInfo.macAddress, info.macAddress)) {
                        title_tdq_ble.centerTextView.text = info.name
                        // index 0 drives row 1 and index 1 drives row 2; any other index is
                        // ignored.
                        when(info.index){
                            0->{
                                tvName1.text = info.btnName
                                freshView(tvSwt1, tvSwitchIcon1,tvSwitch1, info.isCheck, info.roomName)
                            }
                            1->{
                                tvName2.text = info.btnName
                                freshView(tvSwt2, tvSwitchIcon2,tvSwitch2, info.isCheck, info.roomName)
                            }

                        }

                    }
                }

            }

        })

        meshViewModel.meshSui.observe(this, Observer {
            it?.apply {
                // A fresh copy is taken, so later changes to the emitted list do not affect it.
                suiList = it.toMutableList()
            }
        })

        // This sets the title from the intent data until the first allDevice emission replaces it.
        title_tdq_ble.centerTextView.text = mNodeInfo.name
    }

    // The icon takes the same selection as tvSwt1, and the tip text is chosen from that selection.
    private fun freshView(tvSwt1: TextView, tvSwitchIcon1: TextView, tvTip: TextView, check: Boolean, room: String) {
        tvSwt1.isSelected = check
        tvSwitchIcon1.isSelected =check
        tvTip.text = if (tvSwt1.isSelected) "已开启" else "已关闭"
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes state after the user returns from the settings or
        // provisioning screens.
        meshViewModel.loadAllDevices()
        meshViewModel.loadSuiList()
    }

}
