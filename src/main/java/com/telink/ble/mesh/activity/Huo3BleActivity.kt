/*
 * Shows one three-channel mesh switch device passed in through the intent and lets the user turn
 * each channel on or off, edit the device, or open settings for a channel. The on/off handlers
 * first flip the view state and then build an OnOffSetMessage for the channel address. They hand
 * it to MeshService and record the new state in MeshViewModel. onCreate must register the LiveData
 * observers before onResume asks the view model to load devices and the list behind suiList,
 * because those results only reach the screen through the observers.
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
import kotlinx.android.synthetic.main.activity_ble_huo3.*

class Huo3BleActivity : BaseActivity() {
    private val mDevices: MutableList<NodeInfo> = mutableListOf()
    // The device from the "bledevice" extra: its parentAddress is the first channel address,
    // isOffline() gates all six channel buttons, and its macAddress picks which allDevice rows
    // belong to this screen.
    private lateinit var mNodeInfo: MeshGroupData

    private lateinit var meshViewModel: MeshViewModel
    // Replaced wholesale by the meshSui observer; while it is empty, the three tvSui buttons show
    // a confirm dialog instead of opening channel settings.
    private var suiList: MutableList<MeshGroupData> = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_huo3)
        // ViewModelProviders.of(this) scopes the view model to this activity, so the same instance
        // serves both the observers and the onResume loads.
        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        // Both casts throw if the extra is absent or of another type, so callers must always
        // supply "bledevice" and "list".
        mNodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData
        mDevices.addAll(intent.getSerializableExtra("list") as ArrayList<NodeInfo>)
        Log.e("TAG", mNodeInfo.toString())
        title_tdq_ble.rightImageButton.setOnClickListener {
             UserZone.startBleEdit(this,mNodeInfo)
        }
        title_tdq_ble.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
        // the three buttons are addressed as parentAddress, parentAddress+1 and parentAddress+2
        tvSwitch1.setOnClickListener {
            if(mNodeInfo.isOffline()){
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            // The selected flag flips before the message is built, so the payload and stored state
            // are the new state: a switch that was off becomes selected, sends 0x01 and shows 已开启.
            MyUtils.setWaiteAni(tvSwitch1,tvSwitch1)
            tvSwitch1.isSelected=!tvSwitch1.isSelected
            tvSwt1.isSelected=tvSwitch1.isSelected
            tv_switch_state1.text = if (tvSwitch1.isSelected) "已开启" else "已关闭"
            var dst = mNodeInfo.parentAddress
            // The last two arguments both follow AppSettings.ONLINE_STATUS_ENABLE: when it is true
            // they are false and 0, and when it is false they are true and 1.
            var message = OnOffSetMessage.getSimple(
                dst,
                App.getInstance().meshInfo!!.defaultAppKeyIndex,
                if (tvSwitch1.isSelected()) 0x01 else 0x00,
                !AppSettings.ONLINE_STATUS_ENABLE,
                if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1
            )
            MeshService.getInstance().sendMeshMessage(message)

            // Stores the new state under the channel address; the allDevice observer repaints from
            // stored state on the next load, which can overwrite this optimistic toggle.
            meshViewModel.updateCheck(dst,tvSwitch1.isSelected)
        }
        // Same flow as the first channel; only the address offset and the three views differ.
        tvSwitch2.setOnClickListener {
            if(mNodeInfo.isOffline()){
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(tvSwitch2,tvSwitch2)
            tvSwitch2.isSelected=!tvSwitch2.isSelected
            tvSwt2.isSelected=tvSwitch2.isSelected
            tv_switch_state2.text = if (tvSwitch2.isSelected) "已开启" else "已关闭"
            var dst = mNodeInfo.parentAddress+1
            var message = OnOffSetMessage.getSimple(
                dst,
                App.getInstance().meshInfo!!.defaultAppKeyIndex,
                if (tvSwitch2.isSelected()) 0x01 else 0x00,
                !AppSettings.ONLINE_STATUS_ENABLE,
                if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1
            )
            MeshService.getInstance().sendMeshMessage(message)
            meshViewModel.updateCheck(dst,tvSwitch2.isSelected)
        }
        tvSwitch3.setOnClickListener {
            if(mNodeInfo.isOffline()){
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(tvSwitch3,tvSwitch3)
            tvSwitch3.isSelected=!tvSwitch3.isSelected
            tvSwt3.isSelected=tvSwitch3.isSelected
            tv_switch_state3.text = if (tvSwitch3.isSelected) "已开启" else "已关闭"
            var dst = mNodeInfo.parentAddress+2
            var message = OnOffSetMessage.getSimple(
                dst,
                App.getInstance().meshInfo!!.defaultAppKeyIndex,
                if (tvSwitch3.isSelected()) 0x01 else 0x00,
                !AppSettings.ONLINE_STATUS_ENABLE,
                if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1
            )
            MeshService.getInstance().sendMeshMessage(message)

            meshViewModel.updateCheck(dst,tvSwitch3.isSelected)
        }
        tvSui1.setOnClickListener {
            if(mNodeInfo.isOffline()){
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            // With no entries yet, the dialog listener starts DeviceProvisionActivity only when it
            // receives true, and the click then ends without opening settings.
            if(suiList.size==0){
                SuiConfirmDialog.newInstance().setListen { i ->
                    if(i)startActivity(Intent(this, DeviceProvisionActivity::class.java))
                }
                    .show(supportFragmentManager,"")
                return@setOnClickListener
            }
            var dst = mNodeInfo.parentAddress
            // Settings open for this channel's own address together with the whole device record.
            DeviceSettingActivity.start(this,dst,mNodeInfo)
        }
        // Mirrors the first settings button with address offset 1.
        tvSui2.setOnClickListener {
            if(mNodeInfo.isOffline()){
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            if(suiList.size==0){
                SuiConfirmDialog.newInstance().setListen { i ->
                    if(i)startActivity(Intent(this, DeviceProvisionActivity::class.java))
                }
                    .show(supportFragmentManager,"")
                return@setOnClickListener
            }
            var dst = mNodeInfo.parentAddress+1
            DeviceSettingActivity.start(this,dst,mNodeInfo)
        }
        // Mirrors the first settings button with address offset 2.
        tvSui3.setOnClickListener {
            if(mNodeInfo.isOffline()){
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            if(suiList.size==0){
                SuiConfirmDialog.newInstance().setListen { i ->
                    if(i)startActivity(Intent(this, DeviceProvisionActivity::class.java))
                }
                    .show(supportFragmentManager,"")
                return@setOnClickListener
            }
            var dst = mNodeInfo.parentAddress+2
            DeviceSettingActivity.start(this,dst,mNodeInfo)
        }
        // A null emission is ignored. Only rows whose macAddress equals this device's are applied,
        // and each such row also resets the title to its name. index 0, 1 and 2 select the channel
        // row, and any other index is skipped.
        meshViewModel.allDevice.observe(this, Observer { devices: List<MeshGroupData>? ->
            if(devices!=null){
                devices.forEach {
                    if(TextUtils.equals(mNodeInfo.macAddress,it.macAddress)){
                        title_tdq_ble.centerTextView.text=it.name
                        when(it.index){
                            0->{
                                tvName1.text=it.btnName
                                freshView(tvSwt1,tvSwitch1,tv_switch_state1,it.isCheck,it.roomName)

                            }
                            1->{
                                tvName2.text=it.btnName
                                freshView(tvSwt2,tvSwitch2,tv_switch_state2,it.isCheck,it.roomName)

                            }
                            2->{
                                tvName3.text=it.btnName
                                freshView(tvSwt3,tvSwitch3,tv_switch_state3,it.isCheck,it.roomName)

                            }
                        }
                    }
                }

            }
        })

        // A null emission leaves the previous list in place.
        meshViewModel.meshSui.observe(this, Observer{ list->
            list?.let {
                suiList=it.toMutableList()
            }
        })
        // Sets the title from the intent right away so it shows before the first allDevice
        // emission, which may replace it with the stored name.
        title_tdq_ble.centerTextView.text=mNodeInfo.name

    }
    // Unlike the click handlers, this writes the room name before the status: roomName "Kitchen"
    // with isCheck true gives "Kitchen｜已开启".
    private fun freshView(tvSwt1:TextView,tvSwitch1:TextView,tv_switch_state1:TextView,isCheck:Boolean,roomName:String){
        tvSwt1.isSelected=isCheck
        tvSwitch1.isSelected = isCheck
        tv_switch_state1.text = roomName+"｜"+(if ( isCheck) "已开启" else "已关闭")
    }

    // Reloads on every resume, so names, states and the list are refreshed after returning from
    // the edit, settings or provisioning screens.
    override fun onResume() {
        super.onResume()
        meshViewModel.loadAllDevices()
        meshViewModel.loadSuiList()
    }
}
