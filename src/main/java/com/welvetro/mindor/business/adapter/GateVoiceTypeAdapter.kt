/*
 * Shows VoiceDeviceTypeWrapper.VoiceType entries as single-text rows of item_voice_type and marks
 * the checked types. Each bind copies isCheck into the text view's selected state. Checked entries
 * get white text, and the rest get #333333.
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

class GateVoiceTypeAdapter(private var types: List<VoiceDeviceTypeWrapper.VoiceType>) :
    BaseAdapter<GateVoiceTypeAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val t = types[position]
        holder.tvName.text = t.typeName
        holder.tvName.isSelected = t.isCheck
        // Both branches set a colour because RecyclerView reuses holders, so a row bound after a
        // checked one would otherwise keep white text.
        if (t.isCheck) {
            holder.tvName.setTextColor(Color.WHITE)
        } else {
            holder.tvName.setTextColor(Color.parseColor("#333333"))
        }
    }

    override fun getItemCount() = types.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_voice_type, parent, false)
        return ViewHolder(rootView)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
    }
}
