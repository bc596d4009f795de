/*
 * Binds GateWayDevice entries to rows of item_gate_device, showing an on or off icon, the name, an
 * online dot, and either a toggle or an enter label. Tapping the toggle flips the device's state
 * in place and passes the device to the callback set through setSwitch. It then redraws every row
 * so the icon follows the new state.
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
import com.braderio.base.components.BaseAdapter

class GateWayAdapter(private var devices: List<GateWayDevice>) :
    BaseAdapter<GateWayAdapter.ViewHolder>() {

    private var switchListen: ((GateWayDevice) -> Unit)? = null

    fun setSwitch(switchListen: (GateWayDevice) -> Unit) {
        this.switchListen = switchListen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val d = devices[position]
        println("testGate $d")
        // Only state 1 counts as on, both for this icon and for the toggle's selected state below.
        holder.ivTip.setImageResource(if (d.state == 1) d.onIcon else d.offIcon)
        // Only pid A4C138 gets the toggle; every other device shows the enter label instead, so
        // exactly one of the two is visible.
        holder.tvSwitch.visibility = if (d.pid == "A4C138") View.VISIBLE else View.GONE
        holder.tvEnter.visibility = if (d.pid == "A4C138") View.GONE else View.VISIBLE
        holder.tvName.text = d.name
        holder.tvSwitch.isSelected = d.state == 1
        // A pid starting with A7C1 always shows the online dot, whatever isOnline holds.
        holder.ivStatus.setImageResource(
            if (1 == d.isOnline || d.pid.startsWith("A7C1")) R.drawable.gate_dot_online else
                R.drawable.gate_dot_offline
        )
        // Each bind replaces the click listener, so a reused holder acts on its current row's
        // device.
        holder.tvSwitch.setOnClickListener {
            holder.tvSwitch.isSelected = !holder.tvSwitch.isSelected
            // The state is written into the list's own object before the callback runs, so the
            // callback sees the toggled value.
            d.state = if (holder.tvSwitch.isSelected) 1 else 0
            switchListen?.invoke(d)
            // Rebinding all rows swaps the icon to match the new d.state.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gate_device, parent, false)
        return ViewHolder(rootView)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tv_name)
        val tvSwitch: TextView = item.findViewById(R.id.tvSwitch)
        val tvEnter: TextView = item.findViewById(R.id.tvEnter)
        val ivTip: ImageView = item.findViewById(R.id.iv_icon)
        val ivStatus: ImageView = item.findViewById(R.id.iv_status)
    }
}
