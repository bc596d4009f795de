/*
 * Lists devices as selectable rows, each with its note, room, icon and a switch drawn from the
 * selected state. Tapping a row flips isCheck on the Device object itself, reports it through the
 * callback given to setSwitch, and redraws all rows so every switch shows the current state. The
 * selection lives on the list's items, not in the adapter. Icons come from productId prefixes or
 * else mapShareOff.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.common.mapShareOff
import com.welvetro.mindor.entity.Device
import com.braderio.base.components.BaseAdapter

import java.util.Locale

class ShareToPlugAdapter(private var brands: List<Device>) : BaseAdapter<ShareToPlugAdapter.ViewHolder>() {

    private var switchListen: ((element: Device) -> Unit)? = null

    /**
     * Taps before this is called still toggle isCheck, but nothing is notified.
     */
    fun setSwitch(switchListen: (element: Device) -> Unit) {
        this.switchListen = switchListen
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val element = brands[position]
        holder.tvName.text = element.equipmentNote
        holder.tvRoom.text = element.equipmentRoom
        val productId = element.productId
        // Prefixes are compared after lowercasing with the default locale, so case does not
        // matter.
        if (productId.toLowerCase(Locale.getDefault()).startsWith("bat")) {
            holder.ivImg.setImageResource(R.drawable.mindor_dev_bat)
        } else if (productId.toLowerCase(Locale.getDefault()).startsWith("hum")) {
            holder.ivImg.setImageResource(R.drawable.mindor_dev_hum001)
        } else if (productId.toLowerCase(Locale.getDefault()).startsWith("camera")) {
            holder.ivImg.setImageResource(R.mipmap.mindor_camera)
        } else {
            // A productId missing from mapShareOff leaves ivImg showing whatever image it already
            // had, possibly from an earlier binding.
            val id = mapShareOff[productId]
            id?.let {
                holder.ivImg.setImageResource(it)
            }
        }
        holder.tvLine.visibility = if (position == brands.size - 1) View.GONE else View.VISIBLE
        // The switch's look follows isSelected, mirroring the item's isCheck.
        holder.tvSwitch.isSelected = element.isCheck
        // The listener captures this binding's element; rebinding the holder replaces it with the
        // new position's device.
        holder.itemView.setOnClickListener {
            element.isCheck = !element.isCheck
            switchListen?.invoke(element)

            // Rebinds every row so the tapped switch, and any others changed by the callback, are
            // redrawn.
            notifyDataSetChanged()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_plug_wifi_update, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivImg = item.findViewById<ImageView>(R.id.ivImg)!!
        val tvName = item.findViewById<TextView>(R.id.tvName)!!
        val tvRoom = item.findViewById<TextView>(R.id.tvRoom)!!
        val tvSwitch = item.findViewById<TextView>(R.id.tvSwitch)!!
        val tvLine = item.findViewById<TextView>(R.id.tvLine)
    }

}
