/*
 * Draws the voice device type tabs, marking the tab whose VoiceType.isCheck is true as selected
 * with white text and drawing the rest in #333333. Selection lives in the data, and the adapter
 * has no click handling, so the caller sets isCheck and notifies the adapter to move the
 * highlight.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.VoiceDeviceTypeWrapper
import com.braderio.base.components.BaseAdapter

class GateBleVoiceTypeAdapter(private var types: List<VoiceDeviceTypeWrapper.VoiceType>) :
    BaseAdapter<GateBleVoiceTypeAdapter.ViewHolder>() {
    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val type = types[position]
        holder.tvName.text = type.typeName
        holder.tvName.isSelected = type.isCheck
        // The color is set in both branches because views are recycled; setting it only on
        // selection would leave white text on a reused unselected row.
        if (type.isCheck) {
            holder.tvName.setTextColor(Color.WHITE)
        } else {
            holder.tvName.setTextColor(Color.parseColor("#333333"))
        }
    }

    override fun getItemCount() = types.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_voice_type, parent, false)
        return ViewHolder(view)
    }


    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
    }
}
