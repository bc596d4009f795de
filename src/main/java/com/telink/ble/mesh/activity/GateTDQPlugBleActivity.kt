/*
 * Shows one mesh plug's on/off state and lets the user switch it. The node arrives as the
 * "bledevice" intent extra and is kept in mNodeInfo, which is also passed on to the settings
 * screen. A tap on the switch updates the views, mNodeInfo, the device in App.instance.meshInfo
 * and the view model, then sends an OnOffSetMessage to the node's parentAddress. Both view model
 * observers are registered in onCreate; onResume triggers fresh loads, which refresh the title and
 * the suiList used by the tvSui button.
 */
package com.telink.ble.mesh.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.SuiConfirmDialog
import com.welvetro.mindor.common.UserZone
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters
import com.telink.ble.mesh.ui.BaseActivity
import com.telink.ble.mesh.ui.DeviceProvisionActivity
import com.telink.ble.mesh.ui.DeviceSettingActivity
import com.telink.ble.mesh.util.MeshLogger
import com.utils.MyUtils
import kotlinx.android.synthetic.main.activity_ble_tdq.*

class GateTDQPlugBleActivity:BaseActivity() {
    // Its onOff is rewritten on every toggle and on each onResume, so it tracks the last known
    // state, not a fixed snapshot.
    private lateinit var mNodeInfo: MeshGroupData
    private lateinit var meshViewModel: MeshViewModel
    // Replaced whole on each meshSui emission; it stays empty until the first one, so tvSui opens
    // the confirm dialog until then.
    private var suiList: MutableList<MeshGroupData> = mutableListOf()
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_tdq)
        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)

        // The cast throws if the extra is missing or of another type, so callers must always
        // supply it.
        mNodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData
        Log.e("TAG",mNodeInfo.toString())

        title_tdq_ble.rightImageButton.setOnClickListener {
            UserZone.startBleEdit(this,mNodeInfo)
        }

        title_tdq_ble.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            addTestDevice()
            finish()
        }

        // Only the value 1 counts as on; any other value shows the off label and state.
        tv_switch_state.text = if(mNodeInfo.onOff == 1){ "已开启"}else{"已关闭"}
        tvSwitch.isSelected = mNodeInfo.onOff==1
        dv_plug.isSelected = mNodeInfo.onOff==1

        tvSwitch.setOnClickListener {
            // The offline check comes before any view change, so an offline tap leaves the switch
            // unflipped.
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(tvSwitch,tvSwitch)
            // The new selection is flipped first and onOff is derived from it: unselected becomes
            // selected, so onOff becomes 1.
            tvSwitch.isSelected = !tvSwitch.isSelected
            dv_plug.isSelected = tvSwitch.isSelected
            if(tvSwitch.isSelected){
                mNodeInfo.onOff = 1
            }else{
                mNodeInfo.onOff = 0
            }
            tv_switch_state.text = if(tvSwitch.isSelected){ "已开启"}else{"已关闭"}

            val address = mNodeInfo.parentAddress
            val appKeyIndex = App.instance.meshInfo!!.defaultAppKeyIndex
            val onOffSetMessage =
            OnOffSetMessage.getSimple(address, appKeyIndex, mNodeInfo.onOff, true, 1)

            // The shared device is updated before sending, so onResume later reads back this new
            // value.
            App.instance.meshInfo?.getDeviceByMeshAddress(mNodeInfo.parentAddress)?.onOff = mNodeInfo.onOff
            MeshService.getInstance().sendMeshMessage(onOffSetMessage)
            meshViewModel.updateCheck(mNodeInfo.parentAddress,tvSwitch.isSelected)
        }

        tvSui.visibility = View.VISIBLE
        tvSui.setOnClickListener {
            // An empty list shows the dialog, and only a confirm (true) starts provisioning;
            // otherwise the settings screen opens for this node.
            if (suiList.size==0){
                SuiConfirmDialog.newInstance().setListen {
                    if (it){
                        startActivity(Intent(this,DeviceProvisionActivity::class.java))
                    }
                }.show(supportFragmentManager,"")
                return@setOnClickListener
            }
            startActivity(Intent(this,DeviceSettingActivity::class.java).apply {
                putExtra("deviceAddress",mNodeInfo.parentAddress)
                putExtra("bledevice",mNodeInfo)
            })
        }

        meshViewModel.allDevice.observe(this,{
            it?.forEach {node->
                if (TextUtils.equals(mNodeInfo.macAddress,node.macAddress)){
                    title_tdq_ble.centerTextView.text = node.name
                }
            }
        })

        meshViewModel.meshSui.observe(this,{
            it?.let {
                suiList = it.toMutableList()
            }
        })

        title_tdq_ble.centerTextView.text = mNodeInfo.name
    }

    private fun addTestDevice() {

    }

    override fun onResume() {
        super.onResume()

        // Copies the shared device's onOff into mNodeInfo when the node is found; otherwise the
        // value is left as it was.
        App.instance.meshInfo?.getDeviceByMeshAddress(mNodeInfo.parentAddress)?.let {
                mNodeInfo.onOff = it.onOff
            }

        // These loads feed the allDevice and meshSui observers registered in onCreate.
        meshViewModel.loadAllDevices()
        meshViewModel.loadSuiList()
    }

    private fun autoConnect() {
        MeshLogger.log("main auto connect")
        MeshService.getInstance().autoConnect(AutoConnectParameters())
    }

}
