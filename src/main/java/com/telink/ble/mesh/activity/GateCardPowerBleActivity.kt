/*
 * Shows one mesh device's on/off state, taken from a serialized MeshGroupData extra, and lets the
 * user toggle it over the mesh. onCreate wires the title buttons and the switch, and registers
 * observers on the view model's device and group lists. onResume then copies onOff from the mesh
 * info and asks the view model to reload both lists, which the observers apply. A toggle updates
 * the views, mNodeInfo, the mesh info entry and the view model, then sends an OnOffSetMessage to
 * parentAddress.
 */
package com.telink.ble.mesh.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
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
import com.utils.MyUtils
import kotlinx.android.synthetic.main.activity_ble_card_power.*

class GateCardPowerBleActivity : BaseActivity() {

    private var suiList: List<MeshGroupData> = ArrayList()
    private lateinit var meshViewModel: MeshViewModel

    private lateinit var mNodeInfo: MeshGroupData


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ble_card_power)




        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)

        // The cast throws if the extra is missing or of another type, so the caller must always
        // supply it.
        mNodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData
        Log.e("TAG", mNodeInfo.toString())

        title_tdq_ble.rightImageButton.setOnClickListener {
            UserZone.startBleEdit(this, mNodeInfo)
        }

        title_tdq_ble.leftImageButton.setOnClickListener{
            println("leftTextView finish ")


            addTestDevice()
            finish()
        }

        // Only onOff == 1 counts as on; any other value shows the off label and clears selection.
        tv_switch_state.text =
                if (mNodeInfo.onOff == 1) "已开启" else "已关闭"

        tvSwitch.isSelected = mNodeInfo.onOff == 1
        dv_plug.isSelected = mNodeInfo.onOff == 1

        tvSwitch.setOnClickListener {

            // Returns before any view or state change, so an offline device keeps its shown state.
            if (mNodeInfo.isOffline) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }

            MyUtils.setWaiteAni(tvSwitch, tvSwitch)
            tvSwitch.isSelected = !tvSwitch.isSelected
            dv_plug.isSelected = tvSwitch.isSelected

            // The new value follows the flipped selection: unselected becomes selected, giving
            // onOff 1.
            mNodeInfo.onOff = if (tvSwitch.isSelected) 1 else 0

            tv_switch_state.text =
                if (tvSwitch.isSelected) "已开启" else "已关闭"


            // The !! throws if meshInfo is null, while the next statement's ?. would just skip the
            // update.
            val cmd = OnOffSetMessage.getSimple(
                mNodeInfo.parentAddress, App.getInstance().meshInfo!!.defaultAppKeyIndex,
                mNodeInfo.onOff, true, 1)

            // Keeps the mesh info entry in step so onResume reads back the value just sent.
            App.getInstance().meshInfo?.getDeviceByMeshAddress(mNodeInfo.parentAddress)?.onOff =
                mNodeInfo.onOff


            MeshService.getInstance().sendMeshMessage(cmd)

            meshViewModel.updateCheck(mNodeInfo.parentAddress, tvSwitch.isSelected)


        }

        meshViewModel.allDevice.observe(this,
                androidx.lifecycle.Observer { devices ->
                    if (devices != null) {
                        for (device in devices) {
                            // Devices are matched by MAC address, so the title shows that device's
                            // current name.
                            if (TextUtils.equals(mNodeInfo.macAddress, device.macAddress)
                            ) {

                                title_tdq_ble.centerTextView.text =
                                    device.name

                            }

                        }
                    }
                })

        meshViewModel.meshSui.observe(this,
                androidx.lifecycle.Observer { t ->

                    if (t != null) {

                        suiList = t.toMutableList()

                    }

                })

        // Shown at once; the allDevice observer may replace it when data arrives.
        title_tdq_ble.centerTextView.text = mNodeInfo.name

    }


    override fun onResume() {
        super.onResume()
        // Runs after onCreate, so both observers exist before the loads below deliver data.
        App.getInstance().meshInfo?.getDeviceByMeshAddress(mNodeInfo.parentAddress)?.let {
            mNodeInfo.onOff = it.onOff
        }
        meshViewModel.loadAllDevices()
        meshViewModel.loadSuiList()



    }





    /**
     * 自动重连
     */
    private fun autoConnect() {
        MeshLogger.log("main auto connect")
        // 自动重连参数
        val connectParams = AutoConnectParameters()
        MeshService.getInstance().autoConnect(connectParams)
    }

    private fun addTestDevice()
    {
    }




}
