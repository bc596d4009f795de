/*
 * Lists rooms and shows, for each row, whether the room's comma-separated nodes contain element,
 * plus how many nodes it has. The address picks the icon selector. A click passes the room and the
 * toggled state to the callback from setSwitch, then rebinds everything. Rows recompute their
 * state from nodes on every bind.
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

class GateSetAdapter(private var brands: List<GateRoom>, private var element: String):
        BaseAdapter<GateSetAdapter.ViewHolder>(){

    /**
     * Null until setSwitch is called. Until then a click only redraws the list.
     */
    private var switchListen: ((GateRoom, Boolean) -> Unit)? = null

    fun setSwitch(switchListen: ((GateRoom, Boolean) -> Unit)) {
        this.switchListen = switchListen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val room = brands[position]
        holder.tvName.text = room.name
        holder.tvIcon.setBackgroundResource(when (room.address) {
            "C000" -> R.drawable.selector_gate_keting
            "C001" -> R.drawable.selector_gate_chufang
            "C002" -> R.drawable.selector_gate_zhuwo
            "C003" -> R.drawable.selector_gate_ciwo
            "C004" -> R.drawable.selector_gate_yangtai
            "C005" -> R.drawable.selector_gate_weishengjian
            "C006" -> R.drawable.selector_gate_zoulan
            else -> R.drawable.selector_gate_qita
        })
        // Hides the divider under the final row only. For example, with 3 rooms, position 2 hides
        // it.
        holder.tvLine.visibility = if (position == brands.size -1) View.GONE else View.VISIBLE
        // Connected means nodes is non-empty and one of its comma-separated entries equals
        // element.
        var isConnect = if (TextUtils.isEmpty(room.nodes)) false else if (room.nodes.split(",").any { it.trim() == element }) true else false
        // The icon and the switch always share one selected state, so they cannot disagree.
        holder.tvIcon.isSelected = isConnect
        holder.tvSwitch.isSelected = isConnect
        // Empty or null nodes shows 0. Otherwise the count is the number of split pieces, blanks
        // included. For example, "a,b,c" gives 3, and "a,,b" also gives 3.
        if (TextUtils.isEmpty(room.nodes)) {
            holder.tvCount.text = "0" + holder.tvSwitch.context.getText(R.string.gate_device_count)
        } else {
            holder.tvCount.text = "" + room.nodes.split(",").size + holder.tvSwitch.context.getText(R.string.gate_device_count)
        }
        // The click flips the captured isConnect and passes the new value to the callback. The
        // following rebind then recomputes isConnect from room.nodes, so what the row shows
        // depends on nodes, not on the flipped local.
        holder.itemView.setOnClickListener {
            isConnect = !isConnect
            switchListen?.invoke(room, isConnect)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gate_room_set, parent, false,))


    class ViewHolder(item: View): RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tvName)!!
        val tvIcon = item.findViewById<TextView>(R.id.tvIcon)!!
        val tvSwitch = item.findViewById<TextView>(R.id.tvSwitch)!!
        val tvCount = item.findViewById<TextView>(R.id.tvCount)!!
        val tvLine = item.findViewById<TextView>(R.id.tvLine)
    }
}
