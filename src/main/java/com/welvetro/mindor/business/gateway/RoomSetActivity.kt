/*
 * Shows a gateway's rooms, each with a switch that binds the selected element address to that
 * room's group or unbinds it. Sticky EventBus events supply the Device, the GateWayDevice and the
 * element address. onResume asks GateViewModel to load the rooms, and an observer copies them into
 * the adapter's list. Toggling a switch starts a five-second failure timer, updates the room's
 * nodes and sends the bind command. A later GateSet event counts as success, cancels the timer and
 * saves the room.
 */
package com.welvetro.mindor.business.gateway

import android.os.Bundle
import android.os.Handler
import android.os.Message

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateSetAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateRoom
import com.welvetro.mindor.entity.GateSet
import com.welvetro.mindor.entity.GateSetAddress
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.braderio.base.components.TitleBarActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RoomSetActivity : TitleBarActivity() {
    private lateinit var adapter: GateSetAdapter
    private var device: Device?=null
    private var gateWayDevice: GateWayDevice? = null
    private var nowRoom: GateRoom?=null
    private lateinit var viewModel: GateViewModel
    private val rooms: MutableList<GateRoom> = mutableListOf()
    /**
     * Passed to the adapter once in initRv, so a later GateSetAddress event updates only this
     * field, not the adapter's copy.
     */
    private var element :String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_swtich)
        // Registering delivers the sticky Device, GateWayDevice and GateSetAddress events during
        // this call. That is why element and device are already set by the time initRv and the
        // post below run.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        setTitle(getString(R.string.gate_room_set))
        initRv()
        device?.let {
            // With productId "p1" and equipmentId "e9" the topic is "/p1/e9/D1/".
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/D1/", it.productId, it.equipmentId),
                    true
                )
            )
        }
    }
    private val SEND_MSG_FAILED = 1254
    /**
     * 5000 ms for the gateway to answer a switch toggle before the failure toast is shown.
     */
    private val SEND_MSG_TIME_OUT = (5000).toLong()
    /**
     * Built during activity construction on the main thread, so it handles messages on the main
     * looper.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == SEND_MSG_FAILED) {

                ToastUtils.showShort("操作失败，请稍后重试")
                dismissLoadingDialog()
            }

        }
    }

    private fun initRv() {
        findViewById<RecyclerView>(R.id.rv_activity_room).layoutManager = LinearLayoutManager(this)
        adapter = GateSetAdapter(rooms,element)
        findViewById<RecyclerView>(R.id.rv_activity_room).adapter = adapter
        adapter.setSwitch { room, isChecked ->
            handler.sendEmptyMessageDelayed(SEND_MSG_FAILED, SEND_MSG_TIME_OUT)
            loadingWithDialog("操作中...")
            // The nodes are changed before sending, so the room saved on success already holds the
            // new nodes.
            room.nodes = UserZone.getNodes(
                isChecked,
                room.nodes,
                element
            )
            UserZone.gateWayBindGroup(
                isChecked,
                device?.productId,
                device?.equipmentId,
                gateWayDevice?.unicast,
                element,
                room
            )
            // Only the last toggled room is kept. If a second toggle comes before confirmation,
            // the first room is never saved.
            nowRoom = room
        }


        // rooms is the same list instance the adapter was given, so it is refilled in place rather
        // than replaced.
        viewModel.getRooms().observe(this) {
            if (it != null) {
                rooms.clear()
                rooms.addAll(it)
                adapter.notifyDataSetChanged()
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun device(device: GateSet) {
        // Clears the pending timeout. The GateSet payload is not read, so any GateSet event
        // confirms the current nowRoom.
        handler.removeCallbacksAndMessages(null)
        ToastUtils.showShort("操作成功")
        nowRoom?.let {
            viewModel.insertRoom(it)
        }
        dismissLoadingDialog()
    }

    override fun onResume() {
        super.onResume()
        getMyDevice()
    }

    private fun getMyDevice() {
        // Nothing loads until the sticky GateWayDevice with a non-null gateway has arrived.
        gateWayDevice?.let {
            it.gateway?.let { gate ->
                viewModel.loadRooms(
                    gate
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate, so the destroyed activity stops receiving events.
        EventBus.getDefault().unregister(this)

    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        println("plugdevice$device")
    }

    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        gateWayDevice = device
        println("GateWayDevice$device")
    }

    @Subscribe(sticky = true)
    fun device(device: GateSetAddress) {
        element = device.address
        println("GateSetAddress$element")
    }

    companion object{
        val ELEMENT_ADDRESS = "element_address"
    }
}
