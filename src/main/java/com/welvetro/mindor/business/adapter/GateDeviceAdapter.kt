/*
 * Lists Device names and highlights exactly one row, the one whose index equals currentPos.
 * setCurrentPos stores a new index and redraws all rows, so the old highlight clears and the new
 * one appears in one pass. The first row starts highlighted because currentPos begins at 0.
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

class GateDeviceAdapter(private var devices: List<Device>) :
    BaseAdapter<RecyclerView.ViewHolder>() {


    /**
     * An index outside 0 until devices.size, e.g. -1, matches no row, so nothing is highlighted.
     */
    private var currentPos = 0

    fun setCurrentPos(pos: Int) {
        currentPos = pos
        // Every row is redrawn so the previously highlighted row is rebound and loses its selected
        // state.
        notifyDataSetChanged()
    }

    //重写这个函数，在其中创建我们的viewholder，需要在ViewHolder的构造方法中传入一个View。
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gate_device_check, parent, false)
        )
    }

    //这里该值就是我们列表的长度；
    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val device = devices[position]
        // The holder is typed as RecyclerView.ViewHolder, so the name view is looked up through
        // itemView on each bind.
        holder.itemView.findViewById<TextView>(R.id.tvName).text = device.equipmentName
        // With currentPos 2, only the row at position 2 is selected and all the others are
        // cleared.
        holder.itemView.findViewById<TextView>(R.id.tvName).isSelected = currentPos == position
    }


    class ItemViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tvName)
    }

}
