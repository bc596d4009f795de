/*
 * Binds VoiceTypeEntity devices to rows of item_gate_voice_home, showing the equipment name, a tip
 * made of type name and room joined by "｜", and an off-state icon. When productId is GWD001 or
 * BWD001, the icon comes from GateWayDevice.getOffIcon on the child product id. Every other
 * product takes its icon from the mapShareOff lookup by productId.
 */
package com.welvetro.mindor.business.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.common.mapShareOff
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.VoiceTypeEntity
import com.braderio.base.components.BaseAdapter

class GateVoiceDeviceAdapter(private var brands: List<VoiceTypeEntity>) :
    BaseAdapter<GateVoiceDeviceAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val b = brands[position]
        holder.tvName.text = b.equipmentName
        holder.tvTip.text = b.typeName + "｜" + b.equipmentRoom
        // TextUtils.equals accepts a null productId, which then fails both comparisons.
        if (TextUtils.equals("GWD001", b.productId) || TextUtils.equals("BWD001", b.productId)) {
            // With no child product id, this bind sets no icon.
            b.chlidProductId?.let {
                val id = GateWayDevice.getOffIcon(it)
                holder.ivPlug.setImageResource(id)
            }
        } else {
            // A productId with no entry in mapShareOff likewise leaves the image unchanged for
            // this bind.
            mapShareOff[b.productId]?.let {
                holder.ivPlug.setImageResource(it)
            }
        }
    }

    override fun getItemCount() = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gate_voice_home, parent, false)
        return ViewHolder(rootView)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvTip: TextView = item.findViewById(R.id.tvTip)
        /**
         * The !! makes the holder fail at construction if the layout has no ivPlug view.
         */
        val ivPlug = item.findViewById<ImageView>(R.id.ivPlug)!!
    }
}
