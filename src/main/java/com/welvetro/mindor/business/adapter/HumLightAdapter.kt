/*
 * Binds a list of HumLight entries to item_hum_light rows, each showing the entry's name and using
 * its src as the background of tvIcon.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.HumLight
import com.braderio.base.components.BaseAdapter

class HumLightAdapter(private val brands: List<HumLight>) : BaseAdapter<HumLightAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val light = brands[position]
        // src is set as the background resource of a TextView, not as an image, so it has to be a
        // drawable resource id.
        holder.tvIcon.setBackgroundResource(light.src)
        holder.tvName.text = light.name
    }

    override fun getItemCount(): Int = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hum_light, parent, false))

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvIcon: TextView = item.findViewById(R.id.tvIcon)
        val tvName: TextView = item.findViewById(R.id.tvName)
    }
}
