/*
 * Binds VoiceTypeEntity devices to rows of item_gate_voice_check, showing the equipment name, the
 * room and an off-state icon. The icon rule matches GateVoiceDeviceAdapter: GWD001 and BWD001
 * products take their icon from GateWayDevice.getOffIcon on chlidProductId. Every other product
 * takes it from mapShareOff, keyed by productId.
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

class GateVoiceDeviceCheckAdapter(private var brands: List<VoiceTypeEntity>) :
    BaseAdapter<GateVoiceDeviceCheckAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val b = brands[position]
        holder.tvName.text = "${b.equipmentName}"
        holder.tvRoom.text = "${b.equipmentRoom}"
        if (TextUtils.equals("GWD001", b.productId) || TextUtils.equals("BWD001", b.productId)) {
            // A null chlidProductId skips the icon update for this row.
            b.chlidProductId?.let {
                val id = GateWayDevice.getOffIcon(it)
                holder.ivPlug.setImageResource(id)
            }
        } else {
            // A productId missing from mapShareOff also skips the icon update.
            mapShareOff[b.productId]?.let {
                holder.ivPlug.setImageResource(it)
            }
        }
    }

    override fun getItemCount() = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gate_voice_check, parent, false)
        return ViewHolder(rootView)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvRoom: TextView = item.findViewById(R.id.tvRoom)
        /**
         * The !! makes construction fail at once if the layout lacks ivPlug.
         */
        val ivPlug = item.findViewById<ImageView>(R.id.ivPlug)!!
    }
}
