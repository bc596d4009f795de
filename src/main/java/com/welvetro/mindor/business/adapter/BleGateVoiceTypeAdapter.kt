/*
 * Renders the voice types of a BLE gateway as labels whose look follows each type's isCheck flag.
 * Which type is checked is decided outside this adapter, which has no click handling.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.telink.ble.mesh.model.BleVoiceType
import com.braderio.base.components.BaseAdapter

class BleGateVoiceTypeAdapter(private val types: List<BleVoiceType>) : BaseAdapter<BleGateVoiceTypeAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return types.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voice_type, parent, false)
        return ViewHolder(view)
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val type = types[position]
        holder.tvName.text = type.subTypeName
        // Checked rows get the selected state and white text, unchecked rows a fixed hex color.
        // Both are set on every bind, so recycled labels never keep an old selection.
        holder.tvName.isSelected = type.isCheck
        if (type.isCheck) {
            holder.tvName.setTextColor(Color.WHITE)
        } else {
            holder.tvName.setTextColor(Color.parseColor("#333333"))
        }
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById<TextView>(R.id.tvName)
    }
}
