/*
 * Lists gateway rooms with an icon chosen by the room's address and a divider between rows. Every
 * row is drawn as selected. A click on a row hands its GateRoom to the callback registered through
 * setSwitch, then redraws the whole list. Register the callback before users can tap, or the click
 * only refreshes the list.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateRoom
import com.braderio.base.components.BaseAdapter

class GateRoomRelateSetAdapter(private var brands: List<GateRoom>, private var element: String):
        BaseAdapter<GateRoomRelateSetAdapter.ViewHolder>(){

    /**
     * Stays null until setSwitch runs. The safe call at the click means taps before that do
     * nothing but rebind.
     */
    private var switchListen: ((GateRoom) -> Unit)? = null

    fun setSwitch(switchListen: ((GateRoom) -> Unit)) {
        this.switchListen = switchListen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val room = brands[position]
        holder.tvName.text = room.name
        // Each of the seven addresses from C000 to C006 picks its own selector. Any other value,
        // including an empty string, falls back to selector_gate_qita.
        holder.ivImg.setBackgroundResource(when (room.address) {
            "C000" -> R.drawable.selector_gate_keting
            "C001" -> R.drawable.selector_gate_chufang
            "C002" -> R.drawable.selector_gate_zhuwo
            "C003" -> R.drawable.selector_gate_ciwo
            "C004" -> R.drawable.selector_gate_yangtai
            "C005" -> R.drawable.selector_gate_weishengjian
            "C006" -> R.drawable.selector_gate_zoulan
            else -> R.drawable.selector_gate_qita
        })
        // Only the last row hides its divider. For example, with 4 rooms, position 3 hides it and
        // positions 0 to 2 show it.
        holder.tvLine.visibility = if (position == brands.size -1) View.GONE else View.VISIBLE
        // Both views are always selected, whatever the room holds, so every row shows the selected
        // state of its selectors.
        holder.tvSwitch.isSelected = true
        holder.ivImg.isSelected = true
        // notifyDataSetChanged rebinds every row after the callback. That way, any change the
        // callback made to the rooms shows up at once.
        holder.itemView.setOnClickListener {
            switchListen?.invoke(room)
            notifyDataSetChanged()
        }

    }

    override fun getItemCount(): Int = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_plug_relate_sui_set, parent, false,))


    class ViewHolder(item: View): RecyclerView.ViewHolder(item) {
        val ivImg = item.findViewById<ImageView>(R.id.ivImg)!!
        val tvName = item.findViewById<TextView>(R.id.tvName)!!
        val tvSwitch = item.findViewById<TextView>(R.id.tvSwitch)!!
        val tvLine = item.findViewById<TextView>(R.id.tvLine)
    }
}
