/*
 * Activity for a two-button mesh switch panel. It reads a MeshGroupData from the "bledevice"
 * intent extra and asks MeshViewModel, on every resume, to load button entries by its
 * parentAddress. The suiDetail observer keeps the entries with index 0 and 1 as device1 and
 * device2, with their on-state and names. Tapping a tile flips its state, sends a generic OnOff
 * set to that entry's group address, saves the entry through the view model and redraws. freshView
 * changes nothing until both entries are loaded.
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

class BleSuiTwoActivity:BaseActivity() {
    private lateinit var meshViewModel: MeshViewModel
    private var titleBar: CommonTitleBar? = null
    /**
     * Each button's on-state and label, filled by the observer and by taps; freshView draws from
     * these fields.
     */
    private var swt1On: Boolean = false
    private var swt2On: Boolean = false
    private var swt1Name: String = "按钮一"
    private var swt2Name: String = "按钮二"
    /**
     * Latest loaded entries for index 0 and 1; while one is null, its tile's click handler reports
     * the device as offline and sends nothing.
     */
    private var device1: MeshGroupData? = null
    private var device2: MeshGroupData? = null
    private lateinit var mNodeInfo: MeshGroupData

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_sui2_plug)

        // The result is cast without a null check, so a missing or differently typed extra throws
        // here.
        mNodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData
        Log.e("TAG", "" + mNodeInfo)

        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        titleBar = findViewById(R.id.title_bar)

        initView()
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window)
        }, 100)

        // Entries with any other index are ignored, and a later entry with the same index
        // overwrites an earlier one. A null list keeps the previous state but still triggers a
        // redraw.
        meshViewModel.suiDetail.observe(this,  { listSui ->

            if (listSui != null) {
                for (device in listSui) {
                    if (device.index==0){
                        device1=device
                        swt1On = device.isCheck
                        swt1Name= device.btnName
                    }
                    else if (device.index==1){
                        device2=device
                        swt2On = device.isCheck
                        swt2Name= device.btnName
                    }
                }
            }
            freshView()
        })
    }

    private fun initView() {
        titleBar!!.leftImageButton.setOnClickListener {
            System.out.println("leftTextView finish ")
            finish()
        }
        findViewById<RelativeLayout>(R.id.rlSwt1).setOnClickListener {

            if (device1==null){
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }

            MyUtils.setWaiteAni(findViewById<TextView>(R.id.tvSwitchIcon1), findViewById<RelativeLayout>(R.id.rlSwt1))

            // The inverted selected flag becomes the new on-state, so a tile shown as off sends 1.
            findViewById<RelativeLayout>(R.id.rlSwt1).isSelected = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected==false
            findViewById<TextView>(R.id.tvSwt1).isSelected = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            swt1On = findViewById<RelativeLayout>(R.id.rlSwt1).isSelected
            device1!!.isCheck=swt1On
            // The toast only warns; the message below is still sent with an itemCount of 0.
            if (device1!!.itemCount ==0)
                ToastUtils.showShort("该按钮未绑定任何设备")

            // The entry's itemCount is passed as the last argument of getSimple, beside the on/off
            // value 1 or 0.
            val set = OnOffSetMessage.getSimple(device1!!.groupAddress, App.instance.meshInfo!!.defaultAppKeyIndex,
                 if (swt1On) 1 else 0, true, device1!!.itemCount)
            MeshService.getInstance().sendMeshMessage(set)
            // Saving the updated isCheck lets the next load on resume restore this state.
            meshViewModel.insert(device1!!)
            freshView()
        }
        findViewById<RelativeLayout>(R.id.rlSwt2).setOnClickListener {
            if (device2==null){
                ToastUtils.showShort("设备已离线")
                return@setOnClickListener
            }
            MyUtils.setWaiteAni(findViewById<TextView>(R.id.tvSwitchIcon2), findViewById<RelativeLayout>(R.id.rlSwt2))

            findViewById<RelativeLayout>(R.id.rlSwt2).isSelected = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected==false
            findViewById<TextView>(R.id.tvSwt2).isSelected = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            swt2On = findViewById<RelativeLayout>(R.id.rlSwt2).isSelected
            device2!!.isCheck=swt2On
            if (device2!!.itemCount ==0)
                ToastUtils.showShort("该按钮未绑定任何设备")
            val set = OnOffSetMessage.getSimple(device2!!.groupAddress, App.instance.meshInfo!!.defaultAppKeyIndex,
                if (swt2On) 1 else 0, true, device2!!.itemCount)
            MeshService.getInstance().sendMeshMessage(set)
            meshViewModel.insert(device2!!)
            freshView()
        }

        // Opens the device list for this panel, passing parentAddress as "address".
        findViewById<TextView>(R.id.tvQuery).setOnClickListener {
            var intent: Intent? = Intent(this, BleSuiDeviceActivity::class.java)
            intent!!.putExtra("address", mNodeInfo.parentAddress)
            startActivity(intent)
        }
    }

    private fun freshView(){
        // The early return also leaves the title and the edit button unset while only one entry
        // has loaded.
        if (device1==null || device2==null)
            return
        // The title shows the first button's name.
        titleBar!!.centerTextView.text = device1?.name
        // The listener is set again on every redraw and opens the editor with the node from the
        // intent, not a loaded entry.
        titleBar!!.rightImageButton.setOnClickListener {
            UserZone.startBleEdit(this, mNodeInfo)
        }

        findViewById<TextView>(R.id.tvSwt1).isSelected = swt1On
        findViewById<TextView>(R.id.tvSwt2).isSelected = swt2On
        findViewById<TextView>(R.id.tvName1).text=swt1Name
        findViewById<TextView>(R.id.tvName2).text=swt2Name
        findViewById<RelativeLayout>(R.id.rlSwt1).isSelected=swt1On
        findViewById<RelativeLayout>(R.id.rlSwt2).isSelected=swt2On
        findViewById<TextView>(R.id.tvSwitch1).text= if (swt1On) getString(R.string.on) else getString(R.string.off)
        findViewById<TextView>(R.id.tvSwitch2).text= if (swt2On) getString(R.string.on) else getString(R.string.off)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume sends changes made on the edit or device screens to the
        // suiDetail observer.
        meshViewModel.loadSuiByAddressList(mNodeInfo.parentAddress)
    }
}
