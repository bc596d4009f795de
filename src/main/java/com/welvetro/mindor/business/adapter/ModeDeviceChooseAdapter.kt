/*
 * Shows each Device from brands as a row with its room, its name and a product image.
 * onCreateViewHolder inflates item_mode_task_device and the ViewHolder looks its views up once.
 * onBindHolder, overridden from BaseAdapter, then fills those views from the entry at the bound
 * position.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.welvetro.mindor.R
import com.welvetro.mindor.common.mapShareOff
import com.welvetro.mindor.entity.Device
import com.braderio.base.components.BaseAdapter

class ModeDeviceChooseAdapter(private var brands: List<Device>) : BaseAdapter<ModeDeviceChooseAdapter.ViewHolder>(){

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val e = brands[position]
        holder.tvRoom.text = e.room
        holder.tvName.text = e.deviceName

        val options = RequestOptions()
            .error(R.mipmap.mindor_share_zcz001_off)

        // The image is looked up in mapShareOff by productId. Glide ties the request to the row's
        // context, and loading into a reused ImageView replaces the request that row had before.
        // If the lookup yields nothing loadable or the load fails, mindor_share_zcz001_off is
        // shown instead.
        Glide.with(holder.tvRoom.context)
            .load(mapShareOff[e.productId])
            .apply(options)
            .into(holder.iv)
    }

    override fun getItemCount(): Int {
        // The row count is read from the list on every call, so it always matches what
        // onBindHolder can index.
        return brands.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_mode_task_device, parent, false)
        return ViewHolder(itemView)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val iv: ImageView = item.findViewById(R.id.iv)
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvRoom: TextView = item.findViewById(R.id.tvRoom)
    }
}
