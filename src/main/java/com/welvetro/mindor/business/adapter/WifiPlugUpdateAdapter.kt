/*
 * Shows a list of Device entries as rows with note, room, a product icon and a switch, and flips a
 * device's isCheck flag when its row is tapped. The caller registers a callback with setSwitch.
 * Each tap changes the Device object held in the list, hands that same object to the callback, and
 * then redraws every row so the switch shows the new flag.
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

class WifiPlugUpdateAdapter(private var brands: List<Device>) : BaseAdapter<WifiPlugUpdateAdapter.ViewHolder>() {

    /**
     * Stays null until setSwitch is called; taps before then still flip isCheck but notify nobody.
     */
    private var switchListen:((Device)->Unit)?=null

    fun setSwitch(switchListen:((Device)->Unit)){
        this.switchListen=switchListen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        brands[position].let {
            holder.tvName.text=it.equipmentNote
            holder.tvRoom.text=it.equipmentRoom
            // The productId is lowercased with the default locale before the prefix checks, so
            // "BAT..." and "bat..." both take the first branch, and the first matching prefix
            // wins.
            when{
                it.productId.lowercase(Locale.getDefault()).startsWith("bat")->{
                    holder.ivImg.setImageResource(R.drawable.mindor_dev_bat)
                }
                it.productId.lowercase(Locale.getDefault()).startsWith("hum")->{
                    holder.ivImg.setImageResource(R.drawable.mindor_dev_hum001)
                }
                it.productId.lowercase(Locale.getDefault()).startsWith("camera")->{
                    holder.ivImg.setImageResource(R.mipmap.mindor_camera)
                }
                else->{
                    // Any other id is looked up with its original case as a key in mapShareOff;
                    // when no entry exists, no image is set on this bind.
                    val pid = mapShareOff[it.productId]
                    if (pid != null) {
                        holder.ivImg.setImageResource(pid)
                    }
                }
            }
            // The divider is hidden only on the final row, e.g. with 4 devices only position 3
            // loses it.
            holder.tvLine.visibility = if (position==brands.size-1) View.GONE else View.VISIBLE
            holder.tvSwitch.isSelected=it.isCheck
            // The listener captures the Device bound here, so a later bind of this holder replaces
            // it with that row's device.
            holder.itemView.setOnClickListener { _ ->
                it.isCheck=!it.isCheck
                switchListen?.invoke(it)
                // Refreshes the whole list rather than one item, so the tapped row's switch is
                // redrawn from the flipped isCheck.
                notifyDataSetChanged()
            }
        }
    }
    override fun getItemCount(): Int = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_plug_wifi_update, parent, false)
        return ViewHolder(itemView)
    }
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivImg: ImageView = item.findViewById(R.id.ivImg)
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvRoom: TextView = item.findViewById(R.id.tvRoom)
        val tvSwitch: TextView = item.findViewById(R.id.tvSwitch)
        val tvLine = item.findViewById<TextView>(R.id.tvLine)
    }
}
