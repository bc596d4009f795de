/*
 * Shows each voice type as a single text row of item_voice_type, with its selected state and text
 * color driven by the item's isCheck flag. The list is read on every bind, so flipping isCheck and
 * notifying the adapter is enough to restyle a row.
 */
package com.welvetro.mindor.business.plug.clk.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.clk.bean.ClkVoiceTypeWrapper
import com.braderio.base.components.BaseAdapter

class ClkVoiceTypeAdapter(private var types: List<ClkVoiceTypeWrapper.DataDTO>) :
    BaseAdapter<ClkVoiceTypeAdapter.ViewHolder>(){
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_voice_type, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val type = types[position]
        holder.tvName.text = type.typeName
        // isSelected drives any state-list resources in the row. Both branches below set a color,
        // so a recycled row never keeps the other state's color.
        holder.tvName.isSelected = type.isCheck

        if (type.isCheck){
            holder.tvName.setTextColor(Color.WHITE)//选中颜色
        } else {
            // Unchecked rows use dark gray text.
            holder.tvName.setTextColor(Color.parseColor("#333333"))
        }
    }

    override fun getItemCount(): Int {
        return types.size
    }
}
