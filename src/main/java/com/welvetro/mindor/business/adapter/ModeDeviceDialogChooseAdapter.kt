/*
 * Lists Device entries as rows of item_mode_task_device_pop with room, name and a product image.
 * The binding is the same as in ModeDeviceChooseAdapter; only the inflated layout differs.
 * onCreateViewHolder builds a row whose ViewHolder finds its views once, and onBindHolder fills
 * them from brands by position.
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

class ModeDeviceDialogChooseAdapter(private var brands: List<Device>) : BaseAdapter<ModeDeviceDialogChooseAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val e = brands[position]
        holder.tvRoom.text = e.room
        holder.tvName.text = e.deviceName

        val options = RequestOptions()
            .error(R.mipmap.mindor_share_zcz001_off)

        // The productId key picks the image from mapShareOff. A failed or empty load shows
        // mindor_share_zcz001_off, and a recycled row drops its previous request.
        Glide.with(holder.tvRoom.context)
            .load(mapShareOff[e.productId])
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
     * The pop layout must contain iv, tvName and tvRoom. These fields are non-null, so a missing
     * id makes construction throw.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val iv: ImageView = item.findViewById(R.id.iv)
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvRoom: TextView = item.findViewById(R.id.tvRoom)
    }
}
