/*
 * Shows Device entries as item_ir_list rows, using each device's equipmentNote as the row text; it
 * uses the same layout as the string list in IrAddWayAdapter.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.Device
import com.braderio.base.components.BaseAdapter

class IrListAdapter(private val brands: List<Device>) : BaseAdapter<IrListAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val device = brands[position]
        // Only equipmentNote is displayed, so other Device fields do not change how the row looks.
        holder.tvName.text = device.equipmentNote
    }

    override fun getItemCount(): Int = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ir_list, parent, false))

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tv_name)
    }
}
