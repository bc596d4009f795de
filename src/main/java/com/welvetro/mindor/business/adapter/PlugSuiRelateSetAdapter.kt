/*
 * Lists gateway elements as tappable rows, each with a name, an icon chosen from the element's pid
 * through GateWayDevice.getOnIcon, and a switch whose selected state mirrors onOff. A tap passes
 * the element to the callback registered with setSwitch, then rebinds every row. This adapter
 * never changes onOff itself, so the switch only moves if the callback updates the element.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateWayDevice
import com.braderio.base.components.BaseAdapter

class PlugSuiRelateSetAdapter(private var brands: List<GateElement>) :
    BaseAdapter<PlugSuiRelateSetAdapter.ViewHolder>() {
    /**
     * Set through setSwitch; until it is set, a tap only triggers the refresh.
     */
    private var switchListen: ((GateElement) -> Unit)? = null
    fun setSwitch(switchListen: ((GateElement) -> Unit)) {
        this.switchListen = switchListen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val dto = brands.get(position)
        holder.tvName.text = dto.name
        holder.ivImg.setImageResource(GateWayDevice.getOnIcon(dto.pid))
        // The divider is removed, taking no space, under the last row only.
        holder.tvLine.visibility = if (position == brands.size - 1) View.GONE else View.VISIBLE
        holder.tvSwitch.isSelected = dto.onOff
        holder.itemView.setOnClickListener {
            switchListen?.invoke(dto)
            // Rebinding all rows runs after the callback, so any change the callback made to the
            // element shows on the next bind.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return brands.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_plug_relate_sui_set, parent, false)
        return ViewHolder(view)
    }


    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivImg = item.findViewById<ImageView>(R.id.ivImg)!!
        val tvName = item.findViewById<TextView>(R.id.tvName)!!
        val tvSwitch = item.findViewById<TextView>(R.id.tvSwitch)!!
        val tvLine = item.findViewById<TextView>(R.id.tvLine)

    }
}
