/*
 * Lists ModeIrDevice entries as rows of item_mode_task_device showing room, rcName and a type
 * image. onCreateViewHolder inflates the row, the ViewHolder finds its three views once, and
 * onBindHolder fills them from brands by position.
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

class ModeIrChooseAdapter(private var brands: List<ModeIrDeviceWrapper.ModeIrDevice>) : BaseAdapter<ModeIrChooseAdapter.ViewHolder>(){

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val e = brands[position]
        holder.tvRoom.text = e.room
        holder.tvName.text = e.rcName

        val options = RequestOptions()
            .error(R.mipmap.style_rc_air)

        // The image is found in mapIrDevice by typeId converted to a string. If nothing loadable
        // is found or loading fails, style_rc_air is shown. A reused row's earlier request is
        // replaced.
        Glide.with(holder.tvRoom.context)
            .load(mapIrDevice[e.typeId.toString()])
            .apply(options)
            .into(holder.iv)
    }

    override fun getItemCount(): Int {
        // The row count follows brands, which is held by reference and never copied here.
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
