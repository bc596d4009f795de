/*
 * Shows found gateways, one row per GateNetWorkBean. Each row's icon and name are looked up from
 * the bean's pid through GateWayDevice. onCreateViewHolder inflates item_gate_find, and ViewHolder
 * finds its three views once, so onBindHolder only sets content. The list is fixed when the
 * adapter is built, and nothing here replaces it.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateNetWorkBean
import com.welvetro.mindor.entity.GateWayDevice
import com.braderio.base.components.BaseAdapter

class GateFindAdapter(private var devices: List<GateNetWorkBean>) :
        BaseAdapter<GateFindAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val bean = devices[position]
        holder.ivTip.setImageResource(GateWayDevice.getOffIcon(bean.pid))
        holder.tvName.text = GateWayDevice.getNameByPid(bean.pid)
        // The MAC is only the format argument of device_gate_mac, so that string resource decides
        // the surrounding text and where the address appears.
        holder.tvMac.text = holder.itemView.context.getString(R.string.device_gate_mac, bean.mac)
    }

    override fun getItemCount(): Int = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gate_find, parent, false,))

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvMac: TextView = item.findViewById(R.id.tvMac)
        val ivTip: ImageView = item.findViewById(R.id.iv_tip)

    }
}
