/*
 * Shows and edits a multi-button mesh device: one shared device name, plus a label and a room for
 * each button. The device in the "bledevice" extra seeds the title. The view model's allDevice
 * list is then observed, and each record with the same MAC address is placed into device1..device4
 * by its index, which fills that button's labels. Name edits change the labels (and mNodeInfo.name
 * for the device name) and then call saveAll, which reads every visible label back into the
 * slotted records and passes them to insertAll. A room pick goes through saveRoom, which
 * re-subscribes the element's generic on/off server model before storing the record when
 * subTypeAddress is nonzero.
 */
package com.telink.ble.mesh.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.SelectRoomDialog
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.BLE_ROOM
import com.welvetro.mindor.entity.GateWayDevice
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.telink.ble.mesh.core.message.MeshSigModel
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage
import com.telink.ble.mesh.foundation.MeshService
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity

class BleEditDeviceMoreActivity : BaseActivity() {
    /**
     * Assigned only from the intent extra in onCreate, and read by the observer, the element-count
     * checks and saveAll, so it must be set before any of them run.
     */
    lateinit var mNodeInfo: MeshGroupData
    /**
     * device1..device4 hold the stored records for button index 0..3. Each stays null until the
     * observer sees a matching record, and every later write goes through ?., so an unfilled slot
     * is skipped rather than failing.
     */
    var device1:MeshGroupData? = null
    var device2:MeshGroupData? = null
    var device3:MeshGroupData? = null
    var device4:MeshGroupData? = null
    private lateinit var meshViewModel: MeshViewModel
    /**
     * Taken from mNodeInfo.name, not from the stored record, so the title shows the name from the
     * intent or from the last edit.
     */
    private var titleBleName:String = ""

    /**
     * Order matters: layout, view model and mNodeInfo come first, then the observer, visibility
     * rules and listeners, and the loads that feed the observer run last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_ble_gate_more_device)
        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        if(intent.getSerializableExtra("bledevice") as MeshGroupData != null) {
            mNodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData
            findViewById<TextView>(R.id.tvEquipmentNote).text = mNodeInfo.name
            // When isSui is true, the room rows and divider lines for buttons 1 to 3 are hidden,
            // and button 4's room row keeps its layout visibility.
            if(mNodeInfo.isSui){
                findViewById<TextView>(R.id.tvRoomLine1).visibility = View.GONE
                findViewById<TextView>(R.id.tvRoomLine2).visibility = View.GONE
                findViewById<TextView>(R.id.tvRoomLine3).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llBtnRoom1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llBtnRoom2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llBtnRoom3).visibility = View.GONE
            }
        }
        // Runs on every emission of allDevice. Each run overwrites the slots and labels with the
        // stored values, so a later reload replaces any unsaved label text.
        meshViewModel.allDevice.observe(
            this
        ){
            if(null != it){
                for (data in it) {
                    // Buttons of one device share macAddress and differ by index. For example,
                    // records with index 0 and 2 fill device1 and device3 and leave device2 null.
                    // A record whose index is outside 0..3 matches no branch and is ignored.
                    if(TextUtils.equals(this.mNodeInfo.macAddress, data.macAddress)){
                        titleBleName = this.mNodeInfo.name
                        findViewById<TextView>(R.id.tvEquipmentNote).text = titleBleName
                        when(data.index){
                            0 -> {
                                device1 = data
                                findViewById<TextView>(R.id.tvBtn1Name).text = data.btnName
                                findViewById<TextView>(R.id.tvRoom1Name).text = data.roomName
                            }
                            1 -> {
                                device2 = data
                                findViewById<TextView>(R.id.tvBtn2Name).text = data.btnName
                                findViewById<TextView>(R.id.tvRoom2Name).text = data.roomName
                            }
                            2 -> {
                                device3 = data
                                findViewById<TextView>(R.id.tvBtn3Name).text = data.btnName
                                findViewById<TextView>(R.id.tvRoom3Name).text = data.roomName
                            }
                            3 -> {
                                device4 = data
                                findViewById<TextView>(R.id.tvBtn4Name).text = data.btnName
                                findViewById<TextView>(R.id.tvRoom4Name).text = data.roomName
                            }
                        }
                    }
                }
            }


        }

        // The element count decides how many button cards show: 2 hides cards 3 and 4, 3 hides
        // card 4, and 4 shows all four. Any other count leaves the layout defaults in place.
        if(GateWayDevice.getElementCount(mNodeInfo.productId) == 2) {
            findViewById<CardView>(R.id.cv3).visibility = View.GONE
            findViewById<CardView>(R.id.cv4).visibility = View.GONE
            findViewById<TextView>(R.id.tvLine3).visibility = View.GONE
            findViewById<TextView>(R.id.tvLine4).visibility = View.GONE
        }else if(GateWayDevice.getElementCount(mNodeInfo.productId) == 3 ){
            findViewById<CardView>(R.id.cv3).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cv4).visibility = View.GONE
            findViewById<TextView>(R.id.tvLine3).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvLine4).visibility = View.GONE
        }else if(GateWayDevice.getElementCount(mNodeInfo.productId) == 4 ){
            findViewById<CardView>(R.id.cv3).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cv4).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvLine3).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvLine4).visibility = View.VISIBLE
        }
        
        // Closes without a final save. Each dialog below has already called saveAll or saveRoom
        // when it was confirmed.
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.setOnClickListener {
            finish()
        }
        // Empty input shows a toast and keeps the old name. Otherwise the new name goes into
        // mNodeInfo and the title label, and saveAll copies it into every slotted record.
        findViewById<LinearLayout>(R.id.llEquipmentNote).setOnClickListener({
            TipEditDialog.newInstance()
                .setTitle(getString(R.string.edit_name))
                .setHint("请输入设备名称")
                .setContentText(findViewById<TextView>(R.id.tvEquipmentNote).text.toString())
                .setHint("请输入设备名称")
                .setListen {
                    if (TextUtils.isEmpty(it)) {
                        ToastUtils.showLong(getString(R.string.name_not_empty))
                        return@setListen
                    }
                    mNodeInfo.name = it
                    findViewById<TextView>(R.id.tvEquipmentNote).text = it
                    saveAll()
                }
                .show(supportFragmentManager, "")
        })
        // finish runs even when saveAll returns early on a failed check, so in that case the
        // screen closes with nothing stored.
        findViewById<CommonTitleBar>(R.id.title_bar).rightTextView.setOnClickListener(
            View.OnClickListener {
                saveAll()
                finish()
            }
        )
        // The four button-name dialogs behave alike. The new text is written only to the label,
        // and saveAll reads it back from there. If saveAll rejects the save because another button
        // label is empty, the label keeps the new text but nothing is stored.
        findViewById<LinearLayout>(R.id.llBtnName1).setOnClickListener({
            TipEditDialog.newInstance()
                .setTitle(getString(R.string.edit_name))
                .setHint("请输入按键一名称")
                .setContentText(findViewById<TextView>(R.id.tvBtn1Name).text.toString())
                .setHint("请输入按键一名称")
                .setListen {
                    if (TextUtils.isEmpty(it)) {
                        ToastUtils.showLong(getString(R.string.name_not_empty))
                        return@setListen
                    }
                    findViewById<TextView>(R.id.tvBtn1Name).text = it
                    saveAll()
                }
                .show(supportFragmentManager, "")
        })
        findViewById<LinearLayout>(R.id.llBtnName2).setOnClickListener({
            TipEditDialog.newInstance()
                .setTitle(getString(R.string.edit_name))
                .setHint("请输入按键二名称")
                .setContentText(findViewById<TextView>(R.id.tvBtn2Name).text.toString())
                .setHint("请输入按键二名称")
                .setListen {
                    if (TextUtils.isEmpty(it)) {
                        ToastUtils.showLong(getString(R.string.name_not_empty))
                        return@setListen
                    }
                    findViewById<TextView>(R.id.tvBtn2Name).text = it
                    saveAll()
                }
                .show(supportFragmentManager, "")
        })
        findViewById<LinearLayout>(R.id.llBtnName3).setOnClickListener({
            TipEditDialog.newInstance()
                .setTitle(getString(R.string.edit_name))
                .setHint("请输入按键三名称")
                .setContentText(findViewById<TextView>(R.id.tvBtn3Name).text.toString())
                .setHint("请输入按键三名称")
                .setListen {
                    if (TextUtils.isEmpty(it)) {
                        ToastUtils.showLong(getString(R.string.name_not_empty))
                        return@setListen
                    }
                    findViewById<TextView>(R.id.tvBtn3Name).text = it
                    saveAll()
                }
                .show(supportFragmentManager, "")
        })
        findViewById<LinearLayout>(R.id.llBtnName4).setOnClickListener({
            TipEditDialog.newInstance()
                .setTitle(getString(R.string.edit_name))
                .setHint("请输入按键四名称")
                .setContentText(findViewById<TextView>(R.id.tvBtn4Name).text.toString())
                .setHint("请输入按键四名称")
                .setListen {
                    if (TextUtils.isEmpty(it)) {
                        ToastUtils.showLong(getString(R.string.name_not_empty))
                        return@setListen
                    }
                    findViewById<TextView>(R.id.tvBtn4Name).text = it
                    saveAll()
                }
                .show(supportFragmentManager, "")
        })
        // The four room pickers behave alike. Each updates its label and its slot's roomName, then
        // stores only that one record through saveRoom. If the slot is still null, only the label
        // changes.
        findViewById<LinearLayout>(R.id.llBtnRoom1).setOnClickListener({
            SelectRoomDialog.newInstance()
                .setListen {
                    findViewById<TextView>(R.id.tvRoom1Name).text = it.name
                    device1?.roomName = it.name
                    device1?.let { it1 -> saveRoom(it1) }
                }
                .show(supportFragmentManager, "")
        })
        findViewById<LinearLayout>(R.id.llBtnRoom2).setOnClickListener({
            SelectRoomDialog.newInstance()
                .setListen {
                    findViewById<TextView>(R.id.tvRoom2Name).text = it.name
                    device2?.roomName = it.name
                    device2?.let { it1 -> saveRoom(it1) }
                }
                .show(supportFragmentManager, "")
        })
        findViewById<LinearLayout>(R.id.llBtnRoom3).setOnClickListener({
            SelectRoomDialog.newInstance()
                .setListen {
                    findViewById<TextView>(R.id.tvRoom3Name).text = it.name
                    device3?.roomName = it.name
                    device3?.let { it1 -> saveRoom(it1) }
                }
                .show(supportFragmentManager, "")
        })
        findViewById<LinearLayout>(R.id.llBtnRoom4).setOnClickListener({
            SelectRoomDialog.newInstance()
                .setListen {
                    findViewById<TextView>(R.id.tvRoom4Name).text = it.name
                    device4?.roomName = it.name
                    device4?.let { it1 -> saveRoom(it1) }
                }
                .show(supportFragmentManager, "")
        })
        
        
        // Passes mNodeInfo under the same extra key, including any name edited on this screen.
        findViewById<LinearLayout>(R.id.llDeviceInfo).setOnClickListener({
            var intent =
               Intent(this, SuiGateTwoVersionActivity::class.java)
            intent.putExtra("bledevice", mNodeInfo)
            startActivity(intent)
        })

        // Results from loadAllDevices reach the observer registered above. The result of
        // loadMeshRoom is not read in this class.
        meshViewModel.loadAllDevices()
        meshViewModel.loadMeshRoom()
    }

    /**
     * The device name comes from the title label rather than from mNodeInfo, and an empty name
     * stops the save before any record is touched. Label text always wins over the values already
     * in the slotted records.
     */
    private fun saveAll() {
        var name = findViewById<TextView>(R.id.tvEquipmentNote).text.toString()
        if(TextUtils.isEmpty(name) ){
            ToastUtils.showShort("请输入设备名称")
            return
        }
        // One branch per element count. For any other count nothing is written.
        if(GateWayDevice.getElementCount(mNodeInfo.productId) == 4 ){
            var btn1 = findViewById<TextView>(R.id.tvBtn1Name).text.toString()
            var btn2 = findViewById<TextView>(R.id.tvBtn2Name).text.toString()
            var btn3 = findViewById<TextView>(R.id.tvBtn3Name).text.toString()
            var btn4 = findViewById<TextView>(R.id.tvBtn4Name).text.toString()
            var room1 = findViewById<TextView>(R.id.tvRoom1Name).text.toString()
            var room2 = findViewById<TextView>(R.id.tvRoom2Name).text.toString()
            var room3 = findViewById<TextView>(R.id.tvRoom3Name).text.toString()
            var room4 = findViewById<TextView>(R.id.tvRoom4Name).text.toString()
            // Every visible button label must be non-empty, but room labels may be empty and are
            // stored as they are.
            if(TextUtils.isEmpty(btn1) || TextUtils.isEmpty(btn2)  || TextUtils.isEmpty(btn3)  || TextUtils.isEmpty(btn4)){
                ToastUtils.showShort("请输入按钮名称")
                return
            }
            // All buttons of the device receive the same device name.
            device1?.name = name
            device1?.btnName = btn1
            device1?.roomName = room1
            device2?.name = name
            device2?.btnName = btn2
            device2?.roomName = room2
            device3?.name = name
            device3?.btnName = btn3
            device3?.roomName = room3
            device4?.name = name
            device4?.btnName = btn4
            device4?.roomName = room4

            // filterNotNull drops slots the observer never filled. If only index 0 and 2 arrived,
            // insertAll receives device1 and device3.
            val buttons: MutableList<MeshGroupData> = mutableListOf(device1, device2,device3,device4).filterNotNull().toMutableList()
            meshViewModel.insertAll(buttons)
        }else if(GateWayDevice.getElementCount(mNodeInfo.productId)
            == 3){
            // Same steps as the four-button branch, limited to buttons 1 to 3.
            var btn1 = findViewById<TextView>(R.id.tvBtn1Name).text.toString()
            var btn2 = findViewById<TextView>(R.id.tvBtn2Name).text.toString()
            var btn3 = findViewById<TextView>(R.id.tvBtn3Name).text.toString()
            var room1 = findViewById<TextView>(R.id.tvRoom1Name).text.toString()
            var room2 = findViewById<TextView>(R.id.tvRoom2Name).text.toString()
            var room3 = findViewById<TextView>(R.id.tvRoom3Name).text.toString()

            if(TextUtils.isEmpty(btn1) || TextUtils.isEmpty(btn2)  || TextUtils.isEmpty(btn3) ){
                ToastUtils.showShort("请输入按钮名称")
                return
            }
            device1?.name = name
            device1?.btnName = btn1
            device1?.roomName = room1

            device2?.name = name
            device2?.btnName = btn2
            device2?.roomName = room2

            device3?.name = name
            device3?.btnName = btn3
            device3?.roomName = room3

            val buttons: MutableList<MeshGroupData> = mutableListOf(device1, device2,device3).filterNotNull().toMutableList()
            meshViewModel.insertAll(buttons)
        }else  if(GateWayDevice.getElementCount(mNodeInfo.productId) == 2 ){
            // Same steps, limited to buttons 1 and 2.
            var btn1 = findViewById<TextView>(R.id.tvBtn1Name).text.toString()
            var btn2 = findViewById<TextView>(R.id.tvBtn2Name).text.toString()
            var room1 = findViewById<TextView>(R.id.tvRoom1Name).text.toString()
            var room2 = findViewById<TextView>(R.id.tvRoom2Name).text.toString()

            if(TextUtils.isEmpty(btn1) || TextUtils.isEmpty(btn2)  ){
                ToastUtils.showShort("请输入按钮名称")
                return
            }
            device1?.name = name
            device1?.btnName = btn1
            device1?.roomName = room1

            device2?.name = name
            device2?.btnName = btn2
            device2?.roomName = room2

            val buttons: MutableList<MeshGroupData> = mutableListOf(device1, device2).filterNotNull().toMutableList()
            meshViewModel.insertAll(buttons)
        }
    }

    /**
     * The caller must already have set roomName to the new room. subRoomAddress still holds the
     * old address on entry, and the delete message below is built from that old value.
     */
    private fun saveRoom(meshGroupData: MeshGroupData) {
        loadingAniDialog()
        // A record with subTypeAddress 0 sends no mesh messages and is stored straight away at the
        // end of the method.
        if(meshGroupData.subTypeAddress != 0) {
            // Remove the subscription to the current room address, then subscribe to the newly selected room
            var unbindRoomMessage = ModelSubscriptionSetMessage.getSimple(
                meshGroupData.parentAddress,
                ModelSubscriptionSetMessage.MODE_DELETE,
                meshGroupData.groupAddress,
                meshGroupData.subRoomAddress,
                MeshSigModel.SIG_MD_G_ONOFF_S.modelId, true
            )
            // Starts at 0 on each call, so a room name found in no BLE_ROOM entry leaves
            // subRoomAddress at 0.
            var address = 0

            // Each entry is split at "_". The part before it is compared with roomName, and on a
            // match the part after it plus subTypeAddress, kept to 16 bits, becomes the address.
            // For example, "R_1000" with subTypeAddress 5 gives 1005, and a base of 65535 with
            // subTypeAddress 2 wraps to 1.
            BLE_ROOM.forEach {
                val parts = it.split("_")
                if (TextUtils.equals(parts[0], meshGroupData.roomName)) {
                    // toInt throws if the part after the underscore is not a decimal number. An
                    // entry without an underscore makes parts[1] throw.
                    address = parts[1].toInt()
                    address += meshGroupData.subTypeAddress
                    address = address and 0xFFFF
                }
                // This assignment sits inside forEach, so it runs for every entry. Because address
                // is not reset between entries, subRoomAddress ends up holding the value from the
                // last matching entry, or 0 if none matched.
                meshGroupData.subRoomAddress = address

            }

            // The second argument differs from the first message: MODE_DELETE is passed for the
            // unsubscribe above and MODE_ADD for the subscribe here. Both use the generic on/off
            // server model at the same element and group addresses.
            var bindRoomMessage = ModelSubscriptionSetMessage.getSimple(
                meshGroupData.parentAddress,
                ModelSubscriptionSetMessage.MODE_ADD,
                meshGroupData.groupAddress,
                meshGroupData.subRoomAddress,
                MeshSigModel.SIG_MD_G_ONOFF_S.modelId, true
            )
            // The unsubscribe is sent at once. Its Boolean result only controls the log line, and
            // a false result does not stop the subscribe.
            if(MeshService.getInstance().sendMeshMessage(unbindRoomMessage)) {
                println("解绑房间成功")
            }
            // Leaves a one-second gap between the unsubscribe and the subscribe without blocking
            // the calling thread. The record is stored and the dialog closed after the subscribe.
            Handler(Looper.getMainLooper()).postDelayed({
                // bindRoomMessage was built before the delay, so this send uses the new
                // subRoomAddress even though it runs a second later.
                if(MeshService.getInstance().sendMeshMessage(bindRoomMessage)) {
                    println("绑定房间成功")
                }
                // The record is stored whatever either send returned.
                meshViewModel.insert(meshGroupData)
                dismissAniDialog()
            }, 1000)
            // Prevents the immediate insert below from also running, so on this path the record is
            // inserted once, after the delay.
            return

        }

        // Path for subTypeAddress 0: the record is stored and the dialog closed with no mesh
        // messages.
        meshViewModel.insert(meshGroupData)
        dismissAniDialog()
    }
    
}
