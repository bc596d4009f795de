/*
 * Lets the user rename a BLE mesh node and move it to a room, saving every change through
 * MeshViewModel.insert. onCreate reads the node from the "bledevice" extra and shows the room row
 * only for six listed product ids. It then wires up the title bar, the rename dialog, the room
 * picker and the device-info row. Picking a room sets roomName and calls saveRoom, which rebuilds
 * the node's room subscription on the mesh before saving.
 */
package com.telink.ble.mesh.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.SelectBleRoomDialog
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.BLE_ROOM
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.telink.ble.mesh.core.message.MeshSigModel
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage
import com.telink.ble.mesh.foundation.MeshService
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity

class BleEditDeviceActivity : BaseActivity() {

    private lateinit var mNodeInfo: MeshGroupData
    private lateinit var meshViewModel: MeshViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_ble_gate_device)
        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        // The extra must be a serialized MeshGroupData; if it is absent or of another type, the
        // cast throws and the screen cannot open.
        mNodeInfo = intent.getSerializableExtra("bledevice") as MeshGroupData
        findViewById<TextView>(R.id.tvDeviceName).text = mNodeInfo.name
        // Each of these six product ids shows the room row; any other id hides it, so the room
        // click listener below cannot be reached for those nodes.
        when (mNodeInfo.productId) {
            "A5C131" -> {
                findViewById<LinearLayout>(R.id.llRoom).visibility = View.VISIBLE
            }
            "A4C138" -> {
                findViewById<LinearLayout>(R.id.llRoom).visibility = View.VISIBLE
            }
            "ADC131" -> {
                findViewById<LinearLayout>(R.id.llRoom).visibility = View.VISIBLE
            }
            "ACC131" -> {
                findViewById<LinearLayout>(R.id.llRoom).visibility = View.VISIBLE
            }
            "B1C131" -> {
                findViewById<LinearLayout>(R.id.llRoom).visibility = View.VISIBLE
            }
            "AFC131" -> {
                findViewById<LinearLayout>(R.id.llRoom).visibility = View.VISIBLE
            }
            else -> {
                findViewById<LinearLayout>(R.id.llRoom).visibility = View.GONE
            }
        }
        findViewById<CommonTitleBar>(R.id.title_bar)!!.leftImageButton.setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.llEquipmentNote).setOnClickListener {
            TipEditDialog.newInstance()
                .setTitle(getString(R.string.edit_name))
                .setHint("请输入设备名称")
                .setContentText(findViewById<TextView>(R.id.tvDeviceName).text.toString())
                .setHint("请输入设备名称")
                .setListen { name: String ->
                    if (TextUtils.isEmpty(name)) {
                        // A blank entry keeps the old name and saves nothing.
                        ToastUtils.showLong(getString(R.string.name_not_empty))
                        return@setListen
                    }
                    // The dialog result goes into both the in-memory node and the label before
                    // insert, so the title-bar save below reads the same name.
                    mNodeInfo.name = name
                    findViewById<TextView>(R.id.tvDeviceName).text = name
                    meshViewModel.insert(mNodeInfo)
                }
                .show(supportFragmentManager, "")
        }
        // Saves the name the label shows and closes the screen; the label can only be empty if the
        // node's name was empty, since the dialog rejects blank input.
        findViewById<CommonTitleBar>(R.id.title_bar)!!.rightTextView.setOnClickListener {
            val name = findViewById<TextView>(R.id.tvDeviceName).text.toString()
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showShort("请输入设备名称")
                return@setOnClickListener
            }
            mNodeInfo.name = name
            findViewById<TextView>(R.id.tvDeviceName).text = name
            meshViewModel.insert(mNodeInfo)
            finish()
        }
        findViewById<LinearLayout>(R.id.llRoom).setOnClickListener {
            SelectBleRoomDialog.newInstance()
                .setListen {
                    // The chosen room name is stored on the node before saveRoom, which looks it
                    // up in BLE_ROOM to find the new address.
                    findViewById<TextView>(R.id.tvRoomName).text = it.name
                    mNodeInfo.roomName = it.name
                    saveRoom(mNodeInfo)
                }
                .show(supportFragmentManager, "")
        }
        findViewById<LinearLayout>(R.id.llDeviceInfo).setOnClickListener {
            var intent = Intent(this, SuiGateTwoVersionActivity::class.java)
            // Passes the same node under the same extra key that this screen reads.
            intent.putExtra("bledevice", mNodeInfo)
            startActivity(intent)
        }
        meshViewModel.loadAllDevices()
    }

    // Unsubscribes the node from its old room address, then subscribes it to the newly selected room.
    fun saveRoom(nodeInfo: MeshGroupData) {
        loadingAniDialog()
        // A zero subTypeAddress skips all mesh traffic; the node is still saved with its new
        // roomName.
        if (nodeInfo.subTypeAddress != 0) {
            // Built before the loop below, so it carries the previous subRoomAddress and deletes
            // the old room subscription.
            var subscriptionRemoveSimple =
                ModelSubscriptionSetMessage.getSimple(
                    nodeInfo.parentAddress,
                    ModelSubscriptionSetMessage.MODE_DELETE,
                    nodeInfo.groupAddress,
                    nodeInfo.subRoomAddress,
                    MeshSigModel.SIG_MD_G_ONOFF_S.modelId,
                    true
                )
            var roomAddress = 0
            for (item in BLE_ROOM) {
                // Each BLE_ROOM entry is read as name_offset; an entry without a numeric second
                // part makes the index or toInt throw.
                val parts = item.split("_")
                if (TextUtils.equals(parts[0], nodeInfo.roomName)) {
                    // Example: subTypeAddress 0xC000 with offset 5 gives 0xC005; the mask keeps
                    // the sum within 16 bits, so 0xFFFF plus 2 wraps to 0x0001.
                    roomAddress = (nodeInfo.subTypeAddress + parts[1].toInt()) and 0xFFFF
                }

                // Assigned on every pass, so after the loop subRoomAddress holds the last matching
                // entry's address, or 0 if no entry matched the room name.
                nodeInfo.subRoomAddress = roomAddress
            }
            var subscriptionAddSimple = ModelSubscriptionSetMessage.getSimple(
                nodeInfo.parentAddress,
                ModelSubscriptionSetMessage.MODE_ADD,
                nodeInfo.groupAddress,
                nodeInfo.subRoomAddress,
                MeshSigModel.SIG_MD_G_ONOFF_S.modelId,
                true
            )
            if (MeshService.getInstance().sendMeshMessage(subscriptionRemoveSimple)) println("解绑房间成功")
            // The add is sent one second after the delete, blocking the calling thread for that
            // time.
            Thread.sleep(1000)
            if (MeshService.getInstance().sendMeshMessage(subscriptionAddSimple)) println("绑定房间成功")
        }
        // Saved whether or not either send succeeded; the send results only decide the log lines.
        meshViewModel.insert(nodeInfo)
        dismissAniDialog()
    }
}
