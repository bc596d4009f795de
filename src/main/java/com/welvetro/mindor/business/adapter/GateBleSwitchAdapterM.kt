/*
 * Shows room groups as toggle rows with an icon chosen by list position, the group name, its
 * device count and an on/off look taken from isCheck. Tapping a row passes its MeshGroupData to
 * the callback set through setSwitch. The adapter neither flips isCheck nor refreshes, so a row
 * changes its look only after the caller updates the data and notifies the adapter.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.braderio.base.components.BaseAdapter

class GateBleSwitchAdapterM(private var brands: List<MeshGroupData>) :
    BaseAdapter<GateBleSwitchAdapterM.ViewHolder>() {

    private var switchListen: ((MeshGroupData) -> Unit)? = null

    fun setSwitch(switchListen: (MeshGroupData) -> Unit) {
        this.switchListen = switchListen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val gate = brands[position]
        holder.tvName.text = gate.name
        // The icon follows the row position, not the group: positions 0 to 6 each get their own
        // drawable and position 7 onward all share the last one, so reordering the list changes
        // which icon a group shows.
        holder.tvIcon.setBackgroundResource(
            when (position) {
                0 -> R.drawable.selector_gate_keting_m
                1 -> R.drawable.selector_gate_chufang_m
                2 -> R.drawable.selector_gate_zhuwo_m
                3 -> R.drawable.selector_gate_ciwo_m
                4 -> R.drawable.selector_gate_yangtai_m
                5 -> R.drawable.selector_gate_weishengjian_m
                6 -> R.drawable.selector_gate_zoulan_m
                else -> R.drawable.selector_gate_qita_m
            }
        )
        // The same isCheck value goes to the icon and the switch views so they always change state
        // together.
        holder.tvIcon.isSelected = gate.isCheck
        holder.tvSwitch.isSelected = gate.isCheck
        holder.rlSwitch.isSelected = gate.isCheck
        // E.g. an itemCount of 4 gives "4个设备".
        holder.tvCount.text = "${gate.itemCount}个设备"
        holder.itemView.setOnClickListener {
            // No redraw here; without a callback set, a tap does nothing.
            switchListen?.invoke(gate)
        }
    }


    override fun getItemCount() = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gate_room_switch_m, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvIcon: TextView = item.findViewById(R.id.tvIcon)
        val tvSwitch: RelativeLayout = item.findViewById(R.id.rlSwitch)
        val tvCount: TextView = item.findViewById(R.id.tvCount)
        val rlSwitch: RelativeLayout = item.findViewById(R.id.rlSwitch)
    }
}
