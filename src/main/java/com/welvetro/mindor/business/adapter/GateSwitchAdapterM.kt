/*
 * Binds gateway rooms as switch rows using the item_gate_room_switch_m layout and the _m selector
 * drawables. Each row gets its name, room icon, on/off selection and node count from the GateRoom.
 * A tap only passes the room to the listener from setSwitch: it neither changes isOn nor refreshes
 * the list. A row's look therefore changes only after the caller updates the room and calls one of
 * the adapter's notify methods.
 */
package com.welvetro.mindor.business.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateRoom
import com.braderio.base.components.BaseAdapter

/**
 * 网关房间开关列表
 */
class GateSwitchAdapterM(private var brands: List<GateRoom>) : BaseAdapter<GateSwitchAdapterM.ViewHolder>() {

    private var switchListen: ((GateRoom) -> Unit)? = null

    fun setSwitch(switchListen: (GateRoom) -> Unit) {
        this.switchListen = switchListen
    }

    override fun onBindHolder(holder: GateSwitchAdapterM.ViewHolder, position: Int) {
        val item = brands[position]
        holder.tvName.text = item.name
        // Known addresses map to their own _m selector; anything else gets selector_gate_qita_m.
        holder.tvIcon.setBackgroundResource(when (item.address) {
            "C000" -> R.drawable.selector_gate_keting_m
            "C001" -> R.drawable.selector_gate_chufang_m
            "C002" -> R.drawable.selector_gate_zhuwo_m
            "C003" -> R.drawable.selector_gate_ciwo_m
            "C004" -> R.drawable.selector_gate_yangtai_m
            "C005" -> R.drawable.selector_gate_weishengjian_m
            "C006" -> R.drawable.selector_gate_zoulan_m
            else -> R.drawable.selector_gate_qita_m
        })

        // All three views are selected only when isOn equals 1; any other value leaves them
        // unselected.
        holder.tvIcon.isSelected = item.isOn == 1
        holder.tvSwitch.isSelected = item.isOn == 1
        holder.rlSwitch.isSelected = item.isOn == 1
        // An empty or null nodes string shows 0, because splitting "" would still give one
        // element; nodes "a,b" shows 2.
        if (TextUtils.isEmpty(item.nodes)) {
            holder.tvCount.text = "0" + holder.tvSwitch.context.getText(R.string.gate_device_count)
        } else {
            holder.tvCount.text = "${item.nodes.split(",").size}${holder.tvSwitch.context.getText(R.string.gate_device_count)}"
        }

        holder.itemView.setOnClickListener {
            switchListen?.invoke(item)
        }
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GateSwitchAdapterM.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_gate_room_switch_m, parent, false)
        return ViewHolder(v)
    }

    /**
     * tvSwitch and rlSwitch are both looked up by R.id.rlSwitch, so both fields reference the same
     * RelativeLayout.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvIcon: TextView = item.findViewById(R.id.tvIcon)
        val tvSwitch: RelativeLayout = item.findViewById(R.id.rlSwitch)
        val tvCount: TextView = item.findViewById(R.id.tvCount)
        val rlSwitch: RelativeLayout = item.findViewById(R.id.rlSwitch)
    }

}
