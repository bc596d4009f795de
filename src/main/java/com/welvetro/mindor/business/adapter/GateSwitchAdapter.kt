/*
 * Shows gateway rooms as switch rows, each with a room icon, an on/off state and a count of its
 * nodes. onBindHolder derives every view state from the GateRoom. A tap flips the room's isOn in
 * place and passes the room to the listener from setSwitch. It then rebinds all rows, so the icon
 * and switch selectors follow the new state.
 */
package com.welvetro.mindor.business.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateRoom
import com.braderio.base.components.BaseAdapter

/**
 * 网关房间开关列表
 */
class GateSwitchAdapter(private var brands: List<GateRoom>) : BaseAdapter<GateSwitchAdapter.ViewHolder>() {

    private var switchListen: ((GateRoom) -> Unit)? = null

    fun setSwitch(switchListen: (GateRoom) -> Unit) {
        this.switchListen = switchListen
    }

    override fun onBindHolder(holder: GateSwitchAdapter.ViewHolder, position: Int) {
        val item = brands[position]
        holder.tvName.text = item.name
        // Each listed address picks its own selector drawable; any other address falls back to
        // selector_gate_qita.
        holder.tvIcon.setBackgroundResource(when (item.address) {
            "C000" -> R.drawable.selector_gate_keting
            "C001" -> R.drawable.selector_gate_chufang
            "C002" -> R.drawable.selector_gate_zhuwo
            "C003" -> R.drawable.selector_gate_ciwo
            "C004" -> R.drawable.selector_gate_yangtai
            "C005" -> R.drawable.selector_gate_weishengjian
            "C006" -> R.drawable.selector_gate_zoulan
            else -> R.drawable.selector_gate_qita
        })

        // Only isOn == 1 counts as on; 0 or any other value leaves both selectors unselected.
        holder.tvIcon.isSelected = item.isOn == 1
        holder.tvSwitch.isSelected = item.isOn == 1

        // Splitting an empty string still yields one element, so the empty or null case is handled
        // first to show 0; nodes "a,b,c" gives 3.
        if (TextUtils.isEmpty(item.nodes)) {
            holder.tvCount.text = "0" + holder.tvSwitch.context.getText(R.string.gate_device_count)
        } else {
            holder.tvCount.text = "${item.nodes.split(",").size}${holder.tvSwitch.context.getText(R.string.gate_device_count)}"
        }

        holder.itemView.setOnClickListener {
            // isOn is changed before the listener runs, so the listener receives the room already
            // in its new state.
            item.isOn = if (item.isOn == 1) 0 else 1
            switchListen?.invoke(item)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GateSwitchAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_gate_room_switch, parent, false)
        return ViewHolder(v)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvIcon: TextView = item.findViewById(R.id.tvIcon)
        val tvSwitch: TextView = item.findViewById(R.id.tvSwitch)
        val tvCount: TextView = item.findViewById(R.id.tvCount)
    }

}
