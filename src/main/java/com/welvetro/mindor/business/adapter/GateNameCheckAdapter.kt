/*
 * Lists gateway name choices as single text rows. A row whose isCheck is true is marked selected
 * and drawn in white. Any other row uses the fixed parsed color. The flag is only read here, so it
 * must be changed in the items before a rebind.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateWayNameWrapper
import com.braderio.base.components.BaseAdapter

class GateNameCheckAdapter(private var types: List<GateWayNameWrapper.GateWayName>):
        BaseAdapter<GateNameCheckAdapter.ViewHolder>(){

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val name = types[position]
        holder.tvName.text = name.typeName
        holder.tvName.isSelected = name.isCheck

        // The color is set in both branches because holders are recycled. Without the else, a
        // reused row that was bound as checked would stay white.
        if(name.isCheck) {
            holder.tvName.setTextColor(Color.WHITE)
        } else {
            holder.tvName.setTextColor(Color.parseColor("#333333"))
        }
    }
    override fun getItemCount(): Int = types.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device_name, parent,false))


    class ViewHolder(item: View): RecyclerView.ViewHolder(item) {
        // The !! makes a layout without tvName fail when the holder is created, not later during
        // binding.
        val tvName = item.findViewById<TextView>(R.id.tvName)!!
    }
}
