/*
 * Shows one three-button mesh switch and lets the user toggle each button. Its node arrives as the
 * "bledevice" extra. On every resume, MeshViewModel loads the button records for the node's parent
 * address and posts them to suiDetail. The observer sorts them by index into the three device
 * slots, and freshView draws them. A button click flips that button's selected state, sends an
 * OnOffSetMessage to its group address, stores the updated record through the view model, and
 * redraws.
 */
package com.telink.ble.mesh.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView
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

class BleSuiThreeActivity : BaseActivity() {
    private lateinit var meshViewModel: MeshViewModel
    private var titleBar: CommonTitleBar? = null
    /**
     * Slots filled from suiDetail records with index 0, 1 and 2; a null slot makes its button's
     * click show the offline toast instead of sending anything.
     */
    private var device1: MeshGroupData? = null
    private var device2: MeshGroupData? = null
    private var device3: MeshGroupData? = null
    /**
     * Cached on/off states, taken from each record's isCheck and changed by clicks; freshView
     * copies them to the views.
     */
    private var swt1On = false
    private var swt2On = false
    private var swt3On = false
    /**
     * Replaced by the record's btnName when a record for that index arrives.
     */
    private var swt1Name = "按钮一"
    private var swt2Name = "按钮二"
    private var swt3Name = "按钮三"
    private lateinit var mNodeInfo: MeshGroupData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_sui3_plug)
        // If the extra is missing, the !! throws, so the activity cannot start without a node.
        mNodeInfo = (intent.getSerializableExtra("bledevice") as MeshGroupData?)!!
        Log.e("TAG", "" + mNodeInfo.toString())
        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        titleBar = findViewById(R.id.title_bar)
        initView()
        // 修改颜色
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(
                window
            )
        }, 100)
        // A record with an index outside 0 to 2 is ignored, and a null list leaves all state
        // unchanged, but freshView still runs. For example, a list holding only indexes 0 and 2
        // fills device1 and device3, so freshView draws nothing.
        meshViewModel!!.suiDetail.observe(this, {
            if (it != null) {
                for (data in it) {
                    if (data.index == 0) {
                        device1 = data
                        swt1On = data.isCheck
                        swt1Name = data.btnName
                    } else if (data.index == 1) {
                        device2 = data
                        swt2On = data.isCheck
                        swt2Name = data.btnName
                    } else if (data.index == 2) {
                        device3 = data
                        swt3On = data.isCheck
                        swt3Name = data.btnName
                    }
                }
            }
            freshView()
        })
    }

    private fun initView() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }

        // Example: if rlSwt1 is unselected, the click selects it, which sets swt1On and
        // device1.isCheck to true and sends an on/off value of 1; a second click sends 0.
        findViewById<RelativeLayout>(R.id.rlSwt1)!!.setOnClickListener {
            if(device1 == null){
                ToastUtils.showShort("设备已离线")
            }else{
                MyUtils.setWaiteAni(findViewById(R.id.tvSwitchIcon1),findViewById(R.id.rlSwt1))
                findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = !findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
                findViewById<TextView>(R.id.tvSwt1).isSelected = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
                swt1On = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
                device1!!.isCheck = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
                if(device1 != null){
                    // Zero bound items only triggers a warning toast; the message is still sent
                    // and the record still saved.
                    if(device1!!.itemCount== 0){
                        ToastUtils.showShort("该按钮未绑定任何设备")
                    }
                }
                // Arguments are the button's group address, the default app key index from the
                // app's mesh info, 1 or 0 for on or off, true, and the record's itemCount.
                val cmd = OnOffSetMessage.getSimple(
                    device1!!.groupAddress,
                    App.instance.getMeshInfo()!!.getDefaultAppKeyIndex(),
                    if(swt1On) 1 else 0, true, device1!!.itemCount
                )
                MeshService.getInstance().sendMeshMessage(cmd)
                // Saves the record with its new isCheck, so the next load restores this state.
                meshViewModel!!.insert(device1!!)
                freshView()
            }

        }
        // Same flow as the first button, using device2, swt2On and the second set of views.
        findViewById<RelativeLayout>(R.id.rlSwt2)!!.setOnClickListener {
            if(device2 == null){
                ToastUtils.showShort("设备已离线")
            }else{
                MyUtils.setWaiteAni(findViewById(R.id.tvSwitchIcon2),findViewById(R.id.rlSwt2))
                findViewById<RelativeLayout>(R.id.rlSwt2).isSelected = !findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
                findViewById<TextView>(R.id.tvSwt2).isSelected = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
                swt2On = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
                device2!!.isCheck = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
                if(device2 != null){
                    if(device2!!.itemCount== 0){
                        ToastUtils.showShort("该按钮未绑定任何设备")
                    }
                }
                val cmd = OnOffSetMessage.getSimple(
                    device2!!.groupAddress,
                    App.instance.getMeshInfo()!!.getDefaultAppKeyIndex(),
                    if(swt2On) 1 else 0, true, device2!!.itemCount
                )
                MeshService.getInstance().sendMeshMessage(cmd)
                meshViewModel!!.insert(device2!!)
                freshView()
            }

        }
        // Same flow again for the third button with device3 and swt3On.
        findViewById<RelativeLayout>(R.id.rlSwt3)!!.setOnClickListener {
            if(device3 == null){
                ToastUtils.showShort("设备已离线")
            }else{
                MyUtils.setWaiteAni(findViewById(R.id.tvSwitchIcon3),findViewById(R.id.rlSwt3))
                findViewById<RelativeLayout>(R.id.rlSwt3).isSelected = !findViewById<RelativeLayout>(R.id.rlSwt3).isSelected
                findViewById<TextView>(R.id.tvSwt3).isSelected = findViewById<RelativeLayout>(R.id.rlSwt3).isSelected
                swt3On = findViewById<RelativeLayout>(R.id.rlSwt3).isSelected
                device3!!.isCheck = findViewById<RelativeLayout>(R.id.rlSwt3).isSelected
                if(device3 != null){
                    if(device3!!.itemCount== 0){
                        ToastUtils.showShort("该按钮未绑定任何设备")
                    }
                }
                val cmd = OnOffSetMessage.getSimple(
                    device3!!.groupAddress,
                    App.instance.getMeshInfo()!!.getDefaultAppKeyIndex(),
                    if(swt3On) 1 else 0, true, device3!!.itemCount
                )
                MeshService.getInstance().sendMeshMessage(cmd)
                meshViewModel!!.insert(device3!!)
                freshView()
            }
        }
        // Opens BleSuiDeviceActivity for the node's parent address, the same address used to load
        // the button records.
        findViewById<TextView>(R.id.tvQuery)!!.setOnClickListener {
            val intent = Intent(this, BleSuiDeviceActivity::class.java)
            intent.putExtra("address", mNodeInfo!!.parentAddress)
            startActivity(intent)
        }

    }

    private fun freshView() {
        // Nothing is drawn until all three slots are filled, so a partial result leaves the
        // previous screen as it was.
        if(device1 != null && device2 != null && device3 != null){
            // The title shows the name of the index-0 record.
            titleBar!!.centerTextView.text = device1?.getName()
            // The edit listener is set again on every refresh, and only after a full set of
            // records has arrived.
            titleBar!!.rightImageButton.setOnClickListener { UserZone.startBleEdit(this,mNodeInfo) }
            findViewById<TextView>(R.id.tvSwt1).isSelected = swt1On
            findViewById<TextView>(R.id.tvSwt2).isSelected = swt2On
            findViewById<TextView>(R.id.tvSwt3).isSelected = swt3On
            findViewById<TextView>(R.id.tvName1).text = swt1Name
            findViewById<TextView>(R.id.tvName2).text = swt2Name
            findViewById<TextView>(R.id.tvName3).text = swt3Name
            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = swt1On
            findViewById<RelativeLayout>(R.id.rlSwt2).isSelected = swt2On
            findViewById<RelativeLayout>(R.id.rlSwt3).isSelected = swt3On
            // Each status label shows the on or off string resource matching its cached state.
            findViewById<TextView>(R.id.tvSwitch1).text = if (swt1On) getString(R.string.on) else getString(R.string.off)
            findViewById<TextView>(R.id.tvSwitch2).text = if (swt2On) getString(R.string.on) else getString(R.string.off)
            findViewById<TextView>(R.id.tvSwitch3).text = if (swt3On) getString(R.string.on) else getString(R.string.off)
        }
    }
    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the first one right after onCreate. The result is
        // delivered to the suiDetail observer, which onCreate registers before this runs.
        meshViewModel!!.loadSuiByAddressList(mNodeInfo!!.parentAddress)
    }

}
