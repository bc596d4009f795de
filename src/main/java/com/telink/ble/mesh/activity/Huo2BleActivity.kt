/*
 * Drives a two-channel mesh switch screen for one device passed in through the intent. Each of the
 * two switch buttons flips its own selection, sends a generic on/off message to the matching
 * element address (the parent address for the first channel, the next address for the second), and
 * records the new state in the view model. The view model's device list, reloaded on every resume,
 * is then observed to rewrite the title, button names and on/off views for entries whose MAC
 * matches this device. The two tvSui buttons open device settings for the same two addresses, or
 * offer provisioning while the meshSui list is empty.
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

class Huo2BleActivity : BaseActivity() {
    /**
     * Read from the "bledevice" extra; its parentAddress is the first channel's element address
     * and its macAddress picks this device's entries out of the view model's list.
     */
    private lateinit var mNodeInfo: MeshGroupData
    private var mDevices: MutableList<NodeInfo> = mutableListOf()
    private var devices: List<MeshGroupData> = mutableListOf()
    private lateinit var meshViewModel: MeshViewModel
    /**
     * Filled only by the meshSui observer, so it stays empty until the first load; while empty,
     * the tvSui buttons show the confirm dialog instead of opening settings.
     */
    private var suiList: MutableList<MeshGroupData> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_huo2)
        // Scoped to this activity, so the click handlers, the observers and onResume's loads all
        // use one instance.
        meshViewModel = ViewModelProviders.of(this)[MeshViewModel::class.java]
        // The non-null cast throws if either extra is missing or of another type, so callers must
        // supply both.
        mNodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData
        mDevices.addAll(intent.getSerializableExtra("list") as ArrayList<NodeInfo>)
         Log.e("TAG", "$mNodeInfo")
        findViewById<CommonTitleBar>(R.id.title_tdq_ble).rightImageButton.setOnClickListener {
            UserZone.startBleEdit(this, mNodeInfo)
        }
        findViewById<CommonTitleBar>(R.id.title_tdq_ble).leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
        // Sets an initial label from the passed-in onOff until the allDevice observer delivers
        // stored state.
        findViewById<TextView>(R.id.tv_switch_state1).text =
            if (mNodeInfo.onOff == 1) "已开启" else "已关闭"
        // Every indicator starts unselected; freshView later replaces this with the stored check
        // state.
        findViewById<TextView>(R.id.tvSwt1).isSelected = false
        findViewById<TextView>(R.id.tvSwt3).isSelected = false
        findViewById<TextView>(R.id.tvSwitch1).isSelected = false
        findViewById<TextView>(R.id.tvSwitch2).isSelected = false
        findViewById<TextView>(R.id.tvSwitch1).setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            // Each toggle step runs in order: offline guard, wait animation, flip, mirror into the
            // indicator, relabel, send, then record in the view model.
            MyUtils.setWaiteAni(
                findViewById<TextView>(R.id.tvSwitch1),
                findViewById<TextView>(R.id.tvSwitch1)
            )
            // The flipped selection is the target state; for example, unselected becomes selected,
            // so the message below carries 1.
            findViewById<TextView>(R.id.tvSwitch1).isSelected =
                !findViewById<TextView>(R.id.tvSwitch1).isSelected
            findViewById<TextView>(R.id.tvSwt1).isSelected =
                findViewById<TextView>(R.id.tvSwitch1).isSelected
            findViewById<TextView>(R.id.tv_switch_state1).text =
                if (findViewById<TextView>(R.id.tvSwitch1).isSelected) "已开启" else "已关闭"
            val address = mNodeInfo.parentAddress
            // Both trailing arguments come from AppSettings.ONLINE_STATUS_ENABLE: false yields
            // true and 1, true yields false and 0; meshInfo!! throws if no mesh info is loaded.
            val message = OnOffSetMessage.getSimple(
                address, App.getInstance().meshInfo!!.defaultAppKeyIndex,
                if (findViewById<TextView>(R.id.tvSwitch1).isSelected) 1 else 0,
                !AppSettings.ONLINE_STATUS_ENABLE,
                if (!AppSettings.ONLINE_STATUS_ENABLE) 1 else 0
            )
            MeshService.getInstance().sendMeshMessage(message)
            // The view model is updated with the same address and state that were just sent, so a
            // later reload reflects the toggle.
            meshViewModel.updateCheck(address,  findViewById<TextView>(R.id.tvSwitch1).isSelected)
        }
        findViewById<TextView>(R.id.tvSwitch2).setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(
                findViewById<TextView>(R.id.tvSwitch2),
                findViewById<TextView>(R.id.tvSwitch2)
            )
            findViewById<TextView>(R.id.tvSwitch2).isSelected =
                !findViewById<TextView>(R.id.tvSwitch2).isSelected
            findViewById<TextView>(R.id.tvSwt3).isSelected =
                findViewById<TextView>(R.id.tvSwitch2).isSelected
            findViewById<TextView>(R.id.tv_switch_state2).text =
                if (findViewById<TextView>(R.id.tvSwitch2).isSelected) "已开启" else "已关闭"
            // the second switch is addressed at the element after the parent address
            val address = mNodeInfo.parentAddress + 1
            val message = OnOffSetMessage.getSimple(
                address, App.getInstance().meshInfo!!.defaultAppKeyIndex,
                if (findViewById<TextView>(R.id.tvSwitch2).isSelected) 1 else 0,
                !AppSettings.ONLINE_STATUS_ENABLE,
                if (!AppSettings.ONLINE_STATUS_ENABLE) 1 else 0
            )
            MeshService.getInstance().sendMeshMessage(message)
            meshViewModel.updateCheck(address,  findViewById<TextView>(R.id.tvSwitch2).isSelected)
        }
        // An empty suiList opens SuiConfirmDialog, and only a positive answer starts
        // DeviceProvisionActivity; otherwise settings open for the first channel's address.
        findViewById<TextView>(R.id.tvSui1).setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            if (suiList.size == 0) {
                SuiConfirmDialog.newInstance().setListen {
                    if (it) {
                        startActivity(Intent(this, DeviceProvisionActivity::class.java))
                    }
                }.show(supportFragmentManager, "")
                return@setOnClickListener
            }

            DeviceSettingActivity.start(this, mNodeInfo.parentAddress, mNodeInfo)
        }
        findViewById<TextView>(R.id.tvSui2).setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            if (suiList.size == 0) {
                SuiConfirmDialog.newInstance().setListen {
                    if (it) {
                        startActivity(Intent(this, DeviceProvisionActivity::class.java))
                    }
                }.show(supportFragmentManager, "")
                return@setOnClickListener
            }
            // Uses parentAddress + 1, the same element address the second switch sends to.
            DeviceSettingActivity.start(this, mNodeInfo.parentAddress + 1, mNodeInfo)
        }
        // For each entry with the same MAC, index 0 updates the first channel's views and index 1
        // the second; any other index only renews the title.
        meshViewModel.allDevice.observe(this, {
            it?.forEach { data ->
                if (TextUtils.equals(mNodeInfo.macAddress, data.macAddress)) {
                    findViewById<CommonTitleBar>(R.id.title_tdq_ble).centerTextView.text = data.name
                    when(data.index){
                        0->{
                            findViewById<TextView>(R.id.tvName1).text = data.btnName
                            freshView(findViewById<TextView>(R.id.tvSwt1),
                                findViewById<TextView>(R.id.tvSwitch1),
                                findViewById<TextView>(R.id.tv_switch_state1),
                                data.isCheck,data.roomName)
                        }
                        1->{
                            findViewById<TextView>(R.id.tvName2).text = data.btnName
                            freshView(findViewById<TextView>(R.id.tvSwt3),findViewById<TextView>(R.id.tvSwitch2),
                                findViewById<TextView>(R.id.tv_switch_state2),
                                data.isCheck,data.roomName)
                        }
                    }
                }
            }
        })
        // A null emission is ignored, so the previous list is kept.
        meshViewModel.meshSui.observe(this) {
            it?.let {
                suiList = it.toMutableList()
            }
        }
        // Shown until the observer replaces it with the stored name.
        findViewById<CommonTitleBar>(R.id.title_tdq_ble).centerTextView.text = mNodeInfo.name
    }

    /**
     * Syncs both indicators to check and labels the room and state, for example roomName "Hall"
     * with check true gives "Hall｜已开启"; the click handlers write the state text without the room.
     */
    private fun freshView(tvSwt1: TextView, tvSwitch1: TextView, tvSwitchState1: TextView, check: Boolean, roomName: String) {
        tvSwt1.isSelected = check
        tvSwitch1.isSelected = check
        tvSwitchState1.text =roomName+"｜"+ if (check) "已开启" else "已关闭"
    }

    /**
     * Reloading on each resume makes both observers fire again, so edits, settings or provisioning
     * done in other screens show up on return.
     */
    override fun onResume() {
        super.onResume()
        meshViewModel.loadAllDevices()
        meshViewModel.loadSuiList()
    }
}
