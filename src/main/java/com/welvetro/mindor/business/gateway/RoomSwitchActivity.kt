/*
 * Shows a gateway device's rooms in a list. The user can toggle each room, or long press it to
 * rename it, and every change is saved through GateViewModel. The device arrives as a sticky
 * EventBus event when the activity registers in onCreate, so it is already known before the MQTT
 * message is posted. Rooms reload on every resume and reach the list through the observer set up
 * in initRv.
 */
package com.welvetro.mindor.business.gateway

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateSwitchAdapter
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateRoom
import com.welvetro.mindor.entity.MqttBean
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RoomSwitchActivity : TitleBarActivity() {

    private lateinit var adapter: GateSwitchAdapter

    internal lateinit var viewModel: GateViewModel
    internal var device: Device? = null

    private val rooms = mutableListOf<GateRoom>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_swtich)
        // Registering must come before device is read, because a pending sticky Device event is
        // delivered here. A null device skips both the post and all room loading.
        EventBus.getDefault().register(this)

        viewModel = ViewModelProviders.of(this)[GateViewModel::class.java]

        title = getString(R.string.gate_room)

        findViewById<TextView>(R.id.tvSui).visibility = View.GONE
        initRv()

        device?.apply {
            // For productId "p1" and equipmentId "e9", the path posted is "/p1/e9/D1/".
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", productId, equipmentId), true))
        }
    }

    private fun initRv() {
        findViewById<RecyclerView>(R.id.rv_activity_room).layoutManager = LinearLayoutManager(this)
        adapter = GateSwitchAdapter(rooms)
        findViewById<RecyclerView>(R.id.rv_activity_room).adapter = adapter
        adapter.setSwitch {room->
            UserZone.gateWayGroupCtrl(room.isOn == 1, device?.productId, device?.equipmentId, room)
            viewModel.insertRoom(room)
        }

        adapter.setOnItemLongClickListener { _, position ->
            val room = rooms[position]
            TipEditDialog.newInstance().setTitle(getString(R.string.edit_name)).setHint("请输入名字").setContentText(room.name)
                .setListen { editS ->
                    if (!TextUtils.isEmpty(editS)) {
                        room.name = editS
                        UserZone.updateRoomName(device?.equipmentId, room)
                        viewModel.insertRoom(room)
                    }
                }.show(supportFragmentManager, "")
        }

        viewModel.getRooms().observe(this) {
            it?.run {
                // The whole list is replaced on each emission, and the adapter holds this same
                // list, so a full refresh is all it needs.
                rooms.clear()
                rooms.addAll(it)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        getMyDevice()
    }

    /**
     * 获取我的设备
     */
    private fun getMyDevice() {
        // This runs on every resume, so the rooms reload after returning to this screen; nothing
        // loads while equipmentId is null.
        device?.equipmentId?.apply {
            viewModel.loadRooms(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        println("plugdevice" + device)
    }
}
