/*
 * Shows voice-capable mesh devices, each with a display name, a subtype and room line and a
 * product icon from GateWayDevice.getOnIcon. The list is read-only: no click handling and no
 * selection state.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateWayDevice
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.braderio.base.components.BaseAdapter

class GateBleVoiceDeviceAdapter(private var brands: List<MeshGroupData>) :
    BaseAdapter<GateBleVoiceDeviceAdapter.ViewHolder>() {
    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val meshGroupData = brands[position]



        // For productId A5C132 or A5C133 the button name is appended in parentheses, e.g. name
        // "Lamp" with btnName "1" gives "Lamp(1)"; every other product shows the name alone.
        if (meshGroupData.productId=="A5C132"||meshGroupData.productId=="A5C133"){

            holder.tvName.text = meshGroupData.name+"("+meshGroupData.btnName+")"
        }else{
            // A string template turns a null name into the text "null" rather than failing.
            holder.tvName.text = "${meshGroupData.name}"
        }


        // Subtype and room are joined by a full-width bar, e.g. "Switch｜Bedroom".
        holder.tvTip.text =
            meshGroupData.subTypeName + "｜" + meshGroupData.roomName
        if (meshGroupData.onOff == 1) {
            holder.ivPlug.setImageResource(GateWayDevice.getOnIcon(meshGroupData.productId))
        } else {
            holder.ivPlug.setImageResource(GateWayDevice.getOnIcon(meshGroupData.productId))
        }

    }

    override fun getItemCount() = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gate_voice_home, parent, false)
        return ViewHolder(view)
    }


    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvTip: TextView = item.findViewById(R.id.tvTip)
        val ivPlug: ImageView = item.findViewById(R.id.ivPlug)
    }
}
