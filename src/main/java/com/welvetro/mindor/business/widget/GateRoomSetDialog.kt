/*
 * Lists the gateway's rooms, each with a switch. Toggling a room updates its nodes for this
 * element, sends a bind request through UserZone and starts a 5 s failure timer. A GateSet event
 * on the main thread cancels the timer and stores the last toggled room through the view model.
 * The Device, GateWayDevice and element come from sticky EventBus events.
 */
package com.welvetro.mindor.business.widget

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateSetAdapter
import com.welvetro.mindor.business.gateway.GateViewModel
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateRoom
import com.welvetro.mindor.entity.GateSet
import com.welvetro.mindor.entity.GateSetAddress
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Binds one gateway element to rooms, like RoomSetActivity: the sticky Device, GateWayDevice and
 * GateSetAddress (the element) must be posted before showing. A toggle is stored once the
 * gateway's GateSet reply arrives, or reported failed after 5 s.
 */
class GateRoomSetDialog : WidgetDialog(R.layout.dialog_gate_room_set) {
    private var device: Device? = null
    private var gateWayDevice: GateWayDevice? = null
    private var element = ""
    private var nowRoom: GateRoom? = null
    private val rooms = mutableListOf<GateRoom>()
    private lateinit var viewModel: GateViewModel
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Failure toast, removed when a GateSet arrives or the view is destroyed.
     */
    private val failed = Runnable { ToastUtils.showShort("操作失败，请稍后重试") }

    companion object {
        fun newInstance() = GateRoomSetDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering delivers the sticky Device, GateWayDevice and GateSetAddress at once on this
        // thread. It must come before the adapter is built with element, or element would still be
        // empty.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        val adapter = GateSetAdapter(rooms, element)
        val rv = view.requireViewById<RecyclerView>(R.id.rvList)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        // Each toggle posts its own 5 s callback, and removeCallbacks in onSet clears all of them.
        adapter.setSwitch { room, isChecked ->
            handler.postDelayed(failed, 5000)
            room.nodes = UserZone.getNodes(isChecked, room.nodes, element)
            UserZone.gateWayBindGroup(
                isChecked, device?.productId, device?.equipmentId, gateWayDevice?.unicast, element, room
            )
            // Only the latest toggled room is kept, so onSet stores that one.
            nowRoom = room
        }
        viewModel.getRooms().observe(viewLifecycleOwner) {
            if (it != null) {
                rooms.clear()
                rooms.addAll(it)
                // A null room list keeps the current rows.
                adapter.notifyDataSetChanged()
            }
        }
        gateWayDevice?.gateway?.let { viewModel.loadRooms(it) }
        // Posts a MqttBean whose topic is built from productId and equipmentId; for example, p1
        // and e1 give "/p1/e1/D1/".
        device?.let {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.equipmentId), true))
        }
        onClick(R.id.tvOk) {}
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(failed)
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSet(set: GateSet) {
        handler.removeCallbacks(failed)
        ToastUtils.showShort("操作成功")
        // If no room was toggled, nowRoom is null and nothing is stored.
        nowRoom?.let { viewModel.insertRoom(it) }
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        gateWayDevice = device
    }

    @Subscribe(sticky = true)
    fun device(address: GateSetAddress) {
        element = address.address
    }
}
