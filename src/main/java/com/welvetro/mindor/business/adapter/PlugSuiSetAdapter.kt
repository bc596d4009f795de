/*
 * Shows gateway elements as toggle rows with a name, a divider and a switch whose selected state
 * follows onOff. A tap flips onOff on the element in place, reports the element and its new value
 * to the callback from setSwitch, then rebinds all rows so the switch redraws.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateElement
import com.braderio.base.components.BaseAdapter

class PlugSuiSetAdapter(private var brands: List<GateElement>) :
    BaseAdapter<PlugSuiSetAdapter.ViewHolder>() {
    private var switchListen: ((GateElement, Boolean) -> Unit)? = null
    fun setSwitch(switchListen: ((GateElement, Boolean) -> Unit)) {
        this.switchListen = switchListen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val dto = brands.get(position)
        holder.tvName.text = dto.name
        // The last row has no divider below it; GONE also removes the space it would take.
        holder.tvLine.visibility = if (position == brands.size - 1) View.GONE else View.VISIBLE
        holder.tvSwitch.isSelected = dto.onOff
        holder.itemView.setOnClickListener {
            // The flip comes before the callback, so the callback receives the new value: an
            // element with onOff false becomes true and the listener gets (dto, true). The change
            // is made on the element object in the list passed in, so the caller's list sees it
            // too.
            dto.onOff = !dto.onOff
            switchListen?.invoke(dto, dto.onOff)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return brands.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_sui_set, parent, false)
        return ViewHolder(view)
    }


    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tvName)!!
        val tvSwitch = item.findViewById<TextView>(R.id.tvSwitch)!!
        val tvLine = item.findViewById<TextView>(R.id.tvLine)

    }
}
