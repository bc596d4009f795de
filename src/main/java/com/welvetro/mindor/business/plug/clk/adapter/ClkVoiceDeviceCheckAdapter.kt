/*
 * Shows each voice device in the given list as a selectable row of the item_gate_voice_check
 * layout, with its equipment name, its room and an off-state icon. The icon is chosen by the same
 * rule as the home list: GateWayDevice.getOffIcon by productPId for the two product ids checked in
 * onBindHolder, and mapShareOff by productId for all others. The list is read on each bind, so the
 * owner refills it and then calls notifyDataSetChanged.
 */
package com.welvetro.mindor.business.plug.clk.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.clk.bean.VoiceDeviceWrapper
import com.welvetro.mindor.common.mapShareOff
import com.welvetro.mindor.entity.GateWayDevice
import com.braderio.base.components.BaseAdapter

class ClkVoiceDeviceCheckAdapter(private var brands: List<VoiceDeviceWrapper.ClkVoiceDevice>) :
    BaseAdapter<ClkVoiceDeviceCheckAdapter.ViewHolder>(){
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvRoom: TextView = item.findViewById(R.id.tvRoom)
        val ivPlug: ImageView = item.findViewById(R.id.ivPlug)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gate_voice_check, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val brand = brands[position]
        // Kotlin's nullable toString turns a null name or room into the text "null" instead of
        // throwing.
        holder.tvName.text = brand.equipmentName.toString()
        holder.tvRoom.text = brand.room.toString()
        // A null productId never matches either id here and falls through to the mapShareOff
        // lookup.
        if (TextUtils.equals("GWD001", brand.productId)
            || TextUtils.equals("BWD001", brand.productId)
        ){
            // A null productPId sets no image.
            brand.productPId?.let {
                holder.ivPlug.setImageResource(GateWayDevice.getOffIcon(it))
            }
        } else {
            // A missing map entry sets no image.
            mapShareOff[brand.productId]?.let { holder.ivPlug.setImageResource(it) }
        }
    }

    override fun getItemCount(): Int {
        return brands.size
    }
}
