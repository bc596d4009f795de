/*
 * Control screen for a mesh device that arrives in the intent as "bledevice", along with a "list"
 * of `NodeInfo`. The switch flips `onOff` and sends an `OnOffSetMessage` to `parentAddress`. The
 * seek bar picks a fan level, and on release that level is turned into an element address and an
 * on/off value, then sent. The `allDevice` observer, fed by `loadAllDevices` in `onResume`,
 * refreshes the title and the switch from the entry whose MAC matches. `isOn` is set only by that
 * observer and is read by `freshView`.
 */
package com.telink.ble.mesh.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ToastUtils
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.model.AppSettings
import com.telink.ble.mesh.model.NodeInfo
import com.utils.MyUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity

class BPQ001BleActivity : BaseActivity() {
    private var mDevices: MutableList<NodeInfo> = ArrayList()
    private lateinit var meshViewModel: MeshViewModel

    private lateinit var mNodeInfo: MeshGroupData
    private var isOn:Boolean = false
    private var level:Int = 1
    private var suiList: MutableList<MeshGroupData> = ArrayList()
    @SuppressLint("SetTextI18n")
    // 界面初始化方法
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置布局文件
        setContentView(R.layout.activity_gate_ble_bpq001)


        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        // 初始化数据
        mNodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData
        // Both extras must be present; if either is missing, the cast to a non-null type throws
        // and `onCreate` fails.
        mDevices.addAll(intent.getSerializableExtra("list") as ArrayList<NodeInfo>)

        Log.e("TAG",mNodeInfo.toString())
        val title =findViewById<CommonTitleBar>(R.id.title_activity_ir)
        title.rightImageButton.setOnClickListener {
            UserZone.startBleEdit(this,mNodeInfo)

        }
        title.leftImageButton.setOnClickListener {

            println("leftTextView finish ")
            finish()
        }




        findViewById<RelativeLayout>(R.id.llSwitch).setOnClickListener{

            // While the device is offline the tap only shows a toast, and nothing is sent.
            if(mNodeInfo.isOffline){
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(findViewById<TextView>(R.id.tvSwitch),findViewById<TextView>(R.id.tvSwitch))
            // The selected state is toggled first and then mapped: selected sends `onOff` 0,
            // unselected sends 1.
            findViewById<RelativeLayout>(R.id.llSwitch).setSelected(!findViewById<RelativeLayout>(R.id.llSwitch).isSelected())
            if(findViewById<RelativeLayout>(R.id.llSwitch).isSelected)
                mNodeInfo.onOff=0
            else
                mNodeInfo.onOff=1
            val address = mNodeInfo.parentAddress
            val appKeyIndex = App.getInstance().meshInfo!!.defaultAppKeyIndex
            // The last two arguments follow `AppSettings.ONLINE_STATUS_ENABLE`. When it is off
            // they are true and 1; when it is on they are false and 0.
            val simple = OnOffSetMessage.getSimple(address, appKeyIndex, mNodeInfo.onOff, !AppSettings.ONLINE_STATUS_ENABLE, if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1)
            MeshService.getInstance().sendMeshMessage(simple)
            // The view model records the new selected state for this `parentAddress`.
            meshViewModel.updateCheck(mNodeInfo.parentAddress,findViewById<RelativeLayout>(R.id.llSwitch).isSelected)
        }

        findViewById<RangeSeekBar>(R.id.seekBar).setOnRangeChangedListener(object: OnRangeChangedListener { override fun onRangeChanged(
            view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean
        ) {
            // Only user drags change the level, so programmatic moves of the bar send nothing.
            if (isFromUser) {
                level = leftValue.toInt()
                // `freshView` shows the on/off label from `isOn`, not from the switch state just
                // toggled.
                freshView()
            }
        }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                //拖动完成后放开时上报数据
                val value = if (level%2==1) {
                    1
                } else {
                    0
                }
                // Each pair of levels targets one element after `parentAddress`. For example,
                // level 1 goes to parent+1 with value 1, level 2 to parent+1 with 0, level 3 to
                // parent+2 with 1, and level 8 to (7/2)+1 = parent+4 with 0.
                val address = (level-1)/2 + 1+mNodeInfo.parentAddress
                val appKeyIndex = App.getInstance().meshInfo!!.defaultAppKeyIndex
                val simple = OnOffSetMessage.getSimple(address, appKeyIndex, value, !AppSettings.ONLINE_STATUS_ENABLE, if (AppSettings.ONLINE_STATUS_ENABLE) 0 else 1)
                MeshService.getInstance().sendMeshMessage(simple)

            }
        })
        // A device is matched by MAC address, and its name replaces the title. Only the entry with
        // index 0 drives `isOn` and the switch.
        meshViewModel.allDevice.observe(this,  { devices ->
            if (devices!=null) {
                for(device  in devices){
                    if(TextUtils.equals(mNodeInfo.macAddress,device.macAddress)){
                        findViewById<CommonTitleBar>(R.id.title_activity_ir).centerTextView.text = device.name
                        if(device.index==0){
                            isOn=device.isCheck
                            findViewById<RelativeLayout>(R.id.llSwitch).setSelected(device.isCheck)
                        }

                    }
                }
            }

        })
        this.meshViewModel.meshSui.observe(this,  { devices ->
            if (devices!=null) {
                // Each emission replaces `suiList` as a whole.
                suiList=devices.toMutableList()
            }

        })
        // This sets the title from the intent data; the `allDevice` observer may overwrite it
        // later.
        title.centerTextView.text = mNodeInfo.name


    }

    /**
     * The bar is enabled only while `isOn` is true. Levels 1 to 8 map to their own label, and any
     * other value keeps the first-gear text.
     */
    private fun freshView() {

        findViewById<RelativeLayout>(R.id.llSwitch).setSelected(isOn)
        if(isOn){
            findViewById<RangeSeekBar>(R.id.seekBar).setEnabled(true)
            findViewById<TextView>(R.id.tvName).setText(getString(R.string.on))
        }else{
            findViewById<RangeSeekBar>(R.id.seekBar).setEnabled(false)
            findViewById<TextView>(R.id.tvName).setText(getString(R.string.off))
        }

        if(isOn){
            var position = "风量调节:一档"
            if (level == 1) {
                position = "风量调节:一档"
            }else if (level == 2) {
                position = "风量调节:二档"
            }else if (level == 3) {
                position = "风量调节:三档"
            }else if (level == 4) {
                position = "风量调节:四档"
            }else if (level == 5) {
                position = "风量调节:五档"
            }else if (level == 6) {
                position = "风量调节:六档"
            }else if (level == 7) {
                position = "风量调节:七档"
            }else if (level == 8) {
                position = "风量调节:八档"
            }
            findViewById<TextView>(R.id.tvPosition).setText(position)
        }else {
            findViewById<TextView>(R.id.tvPosition).setText("风量调节:关闭")

        }
    }




    override fun onResume() {
        super.onResume()
        // Reloading here on each resume feeds the `allDevice` observer, so changes made on the
        // edit screen show up on return.
        meshViewModel.loadAllDevices()
    }
}
