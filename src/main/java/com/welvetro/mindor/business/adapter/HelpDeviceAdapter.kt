/*
 * Lists devices for the help screens, showing each device's equipmentName and an icon looked up by
 * productId in the shared mapOff table. One item_help_device row is inflated per holder and is
 * filled again on each bind.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.common.mapOff
import com.welvetro.mindor.entity.HelpDevice
import com.braderio.base.components.BaseAdapter

class HelpDeviceAdapter(private var brands: List<HelpDevice>) : BaseAdapter<HelpDeviceAdapter.ViewHolder>() {
    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val device =  brands[position]
        // If productId has no entry in mapOff, setImageResource is skipped and the ImageView keeps
        // what it already showed, from the layout or from a recycled row.
        mapOff[device.productId]?.let { holder.ivDevice.setImageResource(it) }
        holder.tvName.text = device.equipmentName
    }

    override fun getItemCount(): Int = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_help_device, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivDevice: ImageView = item.findViewById(R.id.ivDevice)
        val tvName: TextView = item.findViewById(R.id.tvName)
    }
}
