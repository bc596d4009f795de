/*
 * Controls a single switch node that arrives through the "bledevice" intent extra. On each
 * onResume the activity asks the view model for entries matching the node's parentAddress. The
 * first entry delivered through suiDetail becomes device; its isCheck seeds swt1On, and freshView
 * copies that state into the title, selection and labels. Tapping the switch flips the state,
 * sends an on/off mesh message to the device's group address, passes the device to insert and
 * redraws. Until a detail entry has arrived, a tap only shows a toast.
 */
package com.telink.ble.mesh.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.ui.BaseActivity
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_gate_sui1_plug.*

class BleSuiOneActivity : BaseActivity() {
    // Stays null until the first suiDetail result arrives. The switch handler checks it before
    // sending anything.
    private var device: MeshGroupData? = null
    // The node from the launching intent. Its parentAddress drives both the detail query and the
    // device-query screen.
    private lateinit var mNodeInfo: MeshGroupData
    // Local copy of the on/off state that freshView draws from.
    private var swt1On = false

    private lateinit var meshViewModel: MeshViewModel

    private var titleBar: CommonTitleBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_sui1_plug)
        mNodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData
        Log.e("TAG", mNodeInfo.toString())
        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        titleBar = findViewById(R.id.gaterly_titlebar)
        initView()
        titleBar?.postDelayed({ StatusBarUtils.setLightMode(window) }, 100)
        // Only the first entry of the result is used; an empty list is ignored.
        meshViewModel.suiDetail.observe(this) {
            it?.firstOrNull()?.let {
                device = it
                swt1On = device!!.isCheck
                freshView()
            }
        }
    }

    private fun initView() {
        titleBar!!.leftImageButton.setOnClickListener(View.OnClickListener {
            System.out.println("leftTextView finish ")
            finish()
        })
        rlSwt1.setOnClickListener {
            if (device == null) {
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(tvSwitchIcon1,rlSwt1)
            rlSwt1.isSelected = !rlSwt1.isSelected
            tvSwt1.isSelected = rlSwt1.isSelected
            swt1On = rlSwt1.isSelected
            device!!.isCheck = rlSwt1.isSelected
            // Unlike the group fragment, the fourth argument here is always true and the last is
            // the device's itemCount. For example, with itemCount 3 the last argument is 3.
            val simple = OnOffSetMessage.getSimple(
                device!!.groupAddress, App.getInstance().meshInfo!!.defaultAppKeyIndex,
                if (swt1On) 1 else 0, true, device!!.itemCount
            )
            MeshService.getInstance().sendMeshMessage(simple)
            // The message has already been sent by this point; when itemCount is 0 the toast only
            // informs the user afterwards.
            if (device != null && device!!.itemCount == 0) {
                ToastUtils.showShort("该按钮未绑定任何设备")
            }
            meshViewModel.insert(device!!)
            freshView()
        }
        tvQuery.setOnClickListener {
            val intent = Intent(
                this,
                BleSuiDeviceActivity::class.java
            )
            // The query screen is keyed by the node's parentAddress under the "address" extra.
            intent.putExtra("address", mNodeInfo.parentAddress)
            startActivity(intent)
        }

    }

    private fun freshView() {
        // Returns early until a detail entry has arrived, so the title and edit button stay unset
        // until then.
        if (device==null){
            return
        }
        titleBar!!.centerTextView.text = device?.name
        // The edit action receives mNodeInfo, the node from the intent, rather than the loaded
        // device.
        titleBar!!.rightImageButton.setOnClickListener {
            UserZone.startBleEdit(this, mNodeInfo)
        }
        tvSwt1.isSelected = swt1On
        rlSwt1.isSelected = swt1On
        // Both text views show the same on/off string, chosen from swt1On.
        tvSwitch1.text =
            if (swt1On) getString(R.string.on) else getString(R.string.off)
        tvName1.text =
            if (swt1On) getString(R.string.on) else getString(R.string.off)
    }

    override fun onResume() {
        super.onResume()
        // The detail is requested again every time the activity resumes, not only on creation.
        meshViewModel.loadSuiByAddressList(mNodeInfo.parentAddress)
    }
}
