/*
 * Drives a control screen for one three-channel mesh switch that arrives as the "bledevice" intent
 * extra. Each channel's toggle flips its own views, sends a generic OnOff set to parentAddress
 * plus the channel offset (0, 1 or 2), and records the new state in the view model. The allDevice
 * observer repaints a channel row from each entry whose MAC matches this device, picking the row
 * by index. The meshSui observer caches a list that decides whether the second row of buttons
 * opens provisioning or device settings. Both lists reload in onResume, after onCreate has
 * registered the observers.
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
import com.braderio.base.components.BaseActivity
import kotlinx.android.synthetic.main.activity_ble_gate_swt003n.*

class SWT3BleActivity : BaseActivity() {
    // Created in onCreate before any listener or observer can read it, and it supplies both
    // observed streams.
    private lateinit var meshViewModel: MeshViewModel
    // Channel n of this device sits at parentAddress + n, so parentAddress is the base every
    // handler offsets from.
    private lateinit var mNodeInfo: MeshGroupData
    private val mDevices: MutableList<NodeInfo>? = ArrayList()
    // Replaced as a whole on each meshSui emission and empty until the first one, so a tap before
    // loadSuiList delivers shows the provisioning dialog.
    private var suiList: MutableList<MeshGroupData> = mutableListOf();

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_gate_swt003n)
        // ViewModelProviders scopes the model to this activity, so it survives configuration
        // changes.
        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        // If the extra is absent or of another type, this cast throws and onCreate fails.
        mNodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData
        mDevices?.addAll(intent.getSerializableExtra("list") as ArrayList<NodeInfo>)


        Log.e("TAG", mNodeInfo.toString())
        title_tdq_ble.rightImageButton.setOnClickListener { UserZone.startBleEdit(this, mNodeInfo) }
        title_tdq_ble.leftImageButton.setOnClickListener { _ ->
            println("leftTextView finish ")
            finish()
        }
        //①路
        tvSwitchIcon1.setOnClickListener {
            if (mNodeInfo.isOffline()) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }

            // The wait animation starts on the icon before its selection is flipped below.
            MyUtils.setWaiteAni(tvSwitchIcon1, tvSwitchIcon1)
            // The toggle is optimistic: selection flips locally first, and a later allDevice
            // emission overwrites it with the stored isCheck.
            tvSwitchIcon1.isSelected = !tvSwitchIcon1.isSelected
            tvSwt1.setSelected(tvSwitchIcon1.isSelected)
            val deviceAddress = mNodeInfo.parentAddress
            // The third argument is 1 for on and 0 for off. The last two follow
            // ONLINE_STATUS_ENABLE: true and 1 when it is false, false and 0 when it is true.
            // meshInfo!! throws if the app has no mesh info.
            val msg = OnOffSetMessage.getSimple(
                deviceAddress, App.getInstance().meshInfo!!.defaultAppKeyIndex,
                if (tvSwitchIcon1.isSelected) 1 else 0,
                !AppSettings.ONLINE_STATUS_ENABLE,
                if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1
            )
            MeshService.getInstance().sendMeshMessage(msg)
            // Storing the state under the same address keeps the next allDevice emission from
            // reverting the toggle.
            meshViewModel.updateCheck(deviceAddress, tvSwitchIcon1.isSelected)
        }

        //②路
        tvSwitchIcon2.setOnClickListener {
            if (mNodeInfo.isOffline()) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }

            MyUtils.setWaiteAni(tvSwitchIcon2, tvSwitchIcon2)
            tvSwitchIcon2.isSelected = !tvSwitchIcon2.isSelected
            tvSwt2.setSelected(tvSwitchIcon2.isSelected)
            // Second channel is the base plus one, e.g. parentAddress 0x0010 gives 0x0011.
            val deviceAddress = mNodeInfo.parentAddress + 1
            val msg = OnOffSetMessage.getSimple(
                deviceAddress, App.getInstance().meshInfo!!.defaultAppKeyIndex,
                if (tvSwitchIcon2.isSelected) 1 else 0,
                !AppSettings.ONLINE_STATUS_ENABLE,
                if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1
            )
            MeshService.getInstance().sendMeshMessage(msg)
            meshViewModel.updateCheck(deviceAddress, tvSwitchIcon2.isSelected)

        }

        //③路
        tvSwitchIcon3.setOnClickListener {
            if (mNodeInfo.isOffline()) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }

            MyUtils.setWaiteAni(tvSwitchIcon3, tvSwitchIcon3)
            tvSwitchIcon3.isSelected = !tvSwitchIcon3.isSelected
            tvSwt3.setSelected(tvSwitchIcon3.isSelected)
            // Third channel is the base plus two, e.g. 0x0010 gives 0x0012.
            val deviceAddress = mNodeInfo.parentAddress + 2
            val msg = OnOffSetMessage.getSimple(
                deviceAddress, App.getInstance().meshInfo!!.defaultAppKeyIndex,
                if (tvSwitchIcon3.isSelected) 1 else 0,
                !AppSettings.ONLINE_STATUS_ENABLE,
                if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1
            )
            MeshService.getInstance().sendMeshMessage(msg)
            meshViewModel.updateCheck(deviceAddress, tvSwitchIcon3.isSelected)
        }

        //①路的绿
        tvSui1.setOnClickListener {
            if (mNodeInfo.isOffline()) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            // With no cached entries the dialog asks first; only a true answer opens provisioning,
            // and any other answer leaves the screen as it is.
            if (suiList.size == 0) {
                SuiConfirmDialog.newInstance().setListen {
                    if (it)
                        startActivity(Intent(this, DeviceProvisionActivity::class.java))
                }.show(supportFragmentManager, "")
                return@setOnClickListener
            }

            // Opens settings for the first channel's address, carrying the whole group data along.
            DeviceSettingActivity.start(this, mNodeInfo.parentAddress, mNodeInfo)
        }

        //②路的绿
        tvSui2.setOnClickListener {
            if (mNodeInfo.isOffline()) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            if (suiList.size == 0) {
                SuiConfirmDialog.newInstance().setListen {
                    if (it)
                        startActivity(Intent(this, DeviceProvisionActivity::class.java))
                }.show(supportFragmentManager, "")
                return@setOnClickListener
            }

            // Same flow as the first channel but for address parentAddress + 1.
            DeviceSettingActivity.start(this, mNodeInfo.parentAddress + 1, mNodeInfo)


        }

        //③路的绿
        tvSui3.setOnClickListener {
            if (mNodeInfo.isOffline()) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            if (suiList.size == 0) {
                SuiConfirmDialog.newInstance().setListen {
                    if (it)
                        startActivity(Intent(this, DeviceProvisionActivity::class.java))
                }.show(supportFragmentManager, "")
                return@setOnClickListener
            }

            // Same flow again, targeting parentAddress + 2.
            DeviceSettingActivity.start(this, mNodeInfo.parentAddress + 2, mNodeInfo)

        }

        // On each emission only entries whose MAC equals this device's are used. Index 0–2 selects
        // the row, and any other index only updates the title.
        meshViewModel.allDevice.observe(this, Observer {
            it?.forEach { data ->
                if (TextUtils.equals(mNodeInfo.macAddress, data.macAddress)) {
                    // When several entries match, the title shows the name of the last one.
                    title_tdq_ble.centerTextView.setText(data.name)
                    when (data.index) {
                        0 -> {
                            tvName1.setText(data.btnName)
                            freshView(
                                tvSwt1,
                                tvSwitchIcon1,
                                tvSwitch1,
                                data.isCheck,
                                data.roomName
                            )
                        }
                        1 -> {
                            tvName2.setText(data.btnName)
                            freshView(
                                tvSwt2,
                                tvSwitchIcon2,
                                tvSwitch2,
                                data.isCheck,
                                data.roomName
                            )
                        }
                        2 -> {
                            tvName3.setText(data.btnName)
                            freshView(
                                tvSwt3,
                                tvSwitchIcon3,
                                tvSwitch3,
                                data.isCheck,
                                data.roomName
                            )
                        }
                    }
                }


            }
        })

        // A null emission keeps the previous list instead of clearing it.
        meshViewModel.meshSui.observe(this, Observer {
            it?.let {
                suiList = it.toMutableList()
            }
        })

        // Initial title from the intent, replaced once allDevice emits a matching entry.
        title_tdq_ble.centerTextView.setText(mNodeInfo.name)

    }

    // Sets the text and icon of one channel row to the same checked state and writes the on or off
    // label into the tip view.
    private fun freshView(
        tvSwt1: TextView,
        tvSwitchIcon1: TextView,
        tvTip: TextView,
        check: Boolean,
        room: String
    ) {
        tvSwt1.setSelected(check)
        tvSwitchIcon1.setSelected(check)
        // The label reads back the selection set two lines up, so it always agrees with check.
        tvTip.setText(if (tvSwt1.isSelected()) "已开启" else "已关闭")
    }

    // Reloads on every return to the foreground, so state changed on the settings or provisioning
    // screens is shown again here.
    override fun onResume() {
        super.onResume()
        meshViewModel.loadAllDevices()
        meshViewModel.loadSuiList()
    }
}
