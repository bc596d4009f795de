/*
 * Binds ModeIrDevice entries into rows of item_mode_task_device_pop with room, rcName and an image
 * chosen by type. The binding matches ModeIrChooseAdapter, and only the inflated layout differs.
 * onCreateViewHolder creates the row and caches its views, and onBindHolder fills them by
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
import com.welvetro.mindor.common.mapIrDevice
import com.welvetro.mindor.entity.ModeIrDeviceWrapper
import com.braderio.base.components.BaseAdapter

class ModeIrDialogChooseAdapter(private var brands: List<ModeIrDeviceWrapper.ModeIrDevice>) : BaseAdapter<ModeIrDialogChooseAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val e = brands[position]
        holder.tvRoom.text = e.room
        holder.tvName.text = e.rcName

        val options = RequestOptions()
            .error(R.mipmap.style_rc_air)

        // typeId is turned into a string to key mapIrDevice. Glide binds the request to the row's
        // context, and style_rc_air covers an empty or failed load.
        Glide.with(holder.tvRoom.context)
            .load(mapIrDevice[e.typeId.toString()])
            .apply(options)
            .into(holder.iv)
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_mode_task_device_pop, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * The pop layout must provide iv, tvName and tvRoom. Each field is non-null, so a missing id
     * throws when the holder is built.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val iv: ImageView = item.findViewById(R.id.iv)
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvRoom: TextView = item.findViewById(R.id.tvRoom)
    }
}
