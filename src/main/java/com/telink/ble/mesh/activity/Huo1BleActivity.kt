/*
 * Runs the control screen for one mesh group: the group and a node list come from the intent, the
 * switch sends an OnOff mesh message to the group's parent address, and a second button opens
 * device settings or a provisioning prompt. Two MeshViewModel LiveData streams drive the view.
 * allDevice refreshes the title and switch state for the entry with the same MAC. meshSui fills
 * suiList, which picks what tvSui opens. onResume reloads both, so the observers fire each time
 * the screen returns to the front.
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
import kotlinx.android.synthetic.main.activity_ble_huo1.*

class Huo1BleActivity : BaseActivity() {

    // Comes from the "bledevice" extra; each toggle changes its onOff field in place.
    private lateinit var mNodeInfo: MeshGroupData
    private lateinit var meshViewModel: MeshViewModel
    private val mDevices: MutableList<NodeInfo> = mutableListOf()
    // Stays empty until meshSui emits; while it is empty, tvSui shows the provisioning dialog
    // instead of settings.
    private var suiList: List<MeshGroupData> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_huo1)
        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        // Both extras must be present and of the cast types, otherwise the cast throws and
        // onCreate fails.
        mNodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData
        mDevices.addAll(intent.getSerializableExtra("list") as ArrayList<NodeInfo>)
        Log.e("TAG", mNodeInfo.toString())
        title_tdq_ble!!.rightImageButton.setOnClickListener {
            UserZone.startBleEdit(this@Huo1BleActivity, mNodeInfo)
        }
        title_tdq_ble!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
        // Only onOff == 1 counts as on; any other value shows the off label.
        tv_switch_state.text = if (mNodeInfo.onOff==1) "已开启" else "已关闭"
        tvSwt2.isSelected = false
        tvSwitch.isSelected = false
        tvSwitch.setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(tvSwitch, tvSwitch)
            // Flips the selection, then derives onOff from it: a switch that was off becomes
            // selected, so onOff becomes 1 and the label reads on.
            tvSwitch.isSelected = !tvSwitch.isSelected
            tvSwt2.isSelected = tvSwitch.isSelected
            if (tvSwitch.isSelected) mNodeInfo.onOff = 1 else mNodeInfo.onOff = 0
            tv_switch_state.text = if (mNodeInfo.onOff==1) "已开启" else "已关闭"
            val dstAddr = mNodeInfo.parentAddress
            val appKeyIndex = App.instance.meshInfo!!.defaultAppKeyIndex

            // without online status, an acknowledged message expecting one response is sent
            val simpleOnOff = OnOffSetMessage.getSimple(
                    dstAddr, appKeyIndex,
                    mNodeInfo.onOff,
                    !AppSettings.ONLINE_STATUS_ENABLE, if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1)
            // When ONLINE_STATUS_ENABLE is false, the message is acknowledged and expects 1
            // response; when it is true, it is unacknowledged and expects 0.
            MeshService.getInstance().sendMeshMessage(simpleOnOff)

            // Records the new state in the view model under the same parent address the message
            // was sent to.
            meshViewModel.updateCheck(mNodeInfo.parentAddress, tvSwitch.isSelected)
        }
        tvSui.setOnClickListener {
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }

            // Confirming the dialog opens DeviceProvisionActivity; declining does nothing, and
            // settings stay closed.
            if (suiList.size == 0) {
                SuiConfirmDialog.newInstance().setListen {
                    if (it)
                        startActivity(Intent(this, DeviceProvisionActivity::class.java))
                }.show(supportFragmentManager, "")
                return@setOnClickListener
            }
            val dstAddr = mNodeInfo.parentAddress
            DeviceSettingActivity.start(this, dstAddr, mNodeInfo)
        }

        meshViewModel.allDevice.observe(this, Observer {
            it?.let {
                it.forEach {
                    // Any entry with a matching MAC overwrites the title, so the last match wins.
                    // Only an entry with index 0 updates the switch views.
                    if (TextUtils.equals(mNodeInfo.macAddress, it.macAddress)) {
                        title_tdq_ble!!.centerTextView.text = it.name
                        if (it.index == 0) {
                            freshView(tvSwt2, tvSwitch, tv_switch_state, it.isCheck)
                        }
                    }
                }
            }
        })
        meshViewModel.meshSui.observe(this, Observer {
            it?.let {
                suiList = it.toMutableList()
            }
        })
        // Uses the intent's name as the first title; the allDevice observer may replace it later.
        title_tdq_ble!!.centerTextView.text = mNodeInfo.name
    }

    // Keeps both switch views and the state label consistent with one isCheck value.
    private fun freshView(tvSwt1: TextView, tvSwitch1: TextView, tvSwitchState1: TextView, isCheck: Boolean) {
        tvSwt1.isSelected = isCheck
        tvSwitch1.isSelected = isCheck
        tvSwitchState1.text = if (isCheck) "已开启" else "已关闭"
    }

    override fun onResume() {
        super.onResume()
        meshViewModel.loadAllDevices()
        meshViewModel.loadSuiList()
    }
}
