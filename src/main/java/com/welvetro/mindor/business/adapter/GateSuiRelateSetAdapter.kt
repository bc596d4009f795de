/*
 * Lists gate elements, each marked selected when its groups include the element id passed at
 * construction. onBindHolder fills the name, icon and divider, and works out the mark from the
 * groups string. A tap hands the element to the listener set with setSwitch and then rebinds every
 * row, so the marks are worked out again from whatever groups hold after the listener returns.
 */
package com.welvetro.mindor.business.adapter

import android.text.TextUtils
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

class GateSuiRelateSetAdapter(private var brands: List<GateElement>, private var element: String) : BaseAdapter<GateSuiRelateSetAdapter.ViewHolder>() {

    /**
     * Null until setSwitch is called; a tap before then only refreshes the list.
     */
    private var switchListen: ((GateElement) -> Unit)? = null

    fun setSwitch(switchListen: (GateElement) -> Unit) {
        this.switchListen = switchListen
    }

    override fun onBindHolder(holder: GateSuiRelateSetAdapter.ViewHolder, position: Int) {
        val item = brands[position]
        holder.tvName.text = item.name
        // The icon resource comes from GateWayDevice.getOnIcon for the element's pid.
        holder.ivImg.setImageResource(GateWayDevice.getOnIcon(item.pid))
        // The divider is hidden on the last row only: with three elements, position 2 gets GONE
        // while positions 0 and 1 get VISIBLE.
        holder.tvLine.visibility =if (position == brands.size - 1) View.GONE else View.VISIBLE
        // An empty or null groups string counts as not selected before the ids are compared.
        holder.tvSwitch.isSelected = if (TextUtils.isEmpty(item.groups)) {
            false
        } else {
            // Each comma-separated id is compared whole, so an element of "1" does not match groups "10,11".
            item.groups.split(",").any { it.trim() == element }
        }
        holder.itemView.setOnClickListener {
            switchListen?.invoke(item)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GateSuiRelateSetAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_plug_relate_sui_set, parent, false)
        return ViewHolder(v)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivImg: ImageView = item.findViewById(R.id.ivImg)
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvSwitch: TextView = item.findViewById(R.id.tvSwitch)
        val tvLine: TextView = item.findViewById(R.id.tvLine)
    }

}
