/*
 * Shows mesh devices as a compact list with a display name, the room on its own line and the
 * product's off icon from GateWayDevice.getOffIcon. There is no click handling or selection state.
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

class GateBleVoiceDeviceCheckAdapter(private var brands: List<MeshGroupData>) :
    BaseAdapter<GateBleVoiceDeviceCheckAdapter.ViewHolder>() {
    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val meshGroupData = brands[position]

        // Same naming rule as the voice device list: only A5C132 and A5C133 get the button name
        // appended, as in "Lamp(1)".
        if (meshGroupData.productId=="A5C132"||meshGroupData.productId=="A5C133"){

            holder.tvName.text = meshGroupData.name+"("+meshGroupData.btnName+")"
        }else{
            holder.tvName.text = "${meshGroupData.name}"
        }
        // A null roomName shows as the text "null" because of the string template.
        holder.tvRoom.text = "${meshGroupData.roomName}"
        // The off icon is used for every row, whatever state the device is in.
        holder.ivPlug.setImageResource(GateWayDevice.getOffIcon(meshGroupData.productId))
    }

    override fun getItemCount() = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gate_voice_check, parent, false)
        return ViewHolder(view)
    }


    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvRoom: TextView = item.findViewById(R.id.tvRoom)
        val ivPlug: ImageView = item.findViewById(R.id.ivPlug)
    }
}
