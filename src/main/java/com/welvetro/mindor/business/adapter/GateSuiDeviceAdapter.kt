/*
 * Shows gateway devices as a list, one row per GateWayDevice from the list given at construction.
 * onCreateViewHolder inflates item_gate_new_sui, and the ViewHolder looks up its views once.
 * onBindHolder then fills a row from the device at that position, and getItemCount limits
 * positions to the list size.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateWayDevice
import com.braderio.base.components.BaseAdapter

class GateSuiDeviceAdapter(private var devices: List<GateWayDevice>) : BaseAdapter<GateSuiDeviceAdapter.ViewHolder>() {

    /**
     * Listener slot filled through setSwitch; it stays null until that call.
     */
    private var switchListen: ((GateWayDevice) -> Unit)? = null

    fun setSwitch(switchListen: (GateWayDevice) -> Unit) {
        this.switchListen = switchListen
    }

    override fun onBindHolder(holder: GateSuiDeviceAdapter.ViewHolder, position: Int) {
        val item = devices[position]
        holder.tvName.text = item.name
        // ivTip is a TextView, so the device's onIcon resource is drawn as its background rather
        // than as image content.
        holder.ivTip.setBackgroundResource(item.onIcon)
        // groupsCount fills the %s slot of the fixed label, so it prints through its toString
        // whatever its numeric type.
        holder.tvCount.text = String.format("被%s个设备关联", item.groupsCount)
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GateSuiDeviceAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_gate_new_sui, parent, false)
        return ViewHolder(v)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvCount: TextView = item.findViewById(R.id.tvCount)
        val ivTip: TextView = item.findViewById(R.id.tvIcon)
    }

}
