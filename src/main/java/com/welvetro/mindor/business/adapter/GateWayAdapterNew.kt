/*
 * Binds a list of GateWayDevice entries to item_gate_device_new rows, and each row shows either a
 * switch or an enter label depending on the device's product id. The switch's selected state and
 * the background's selected state come from the device's state and isOnline values. A callback
 * registered through setSwitch receives the tapped device. Every tap then redraws all rows, so a
 * change the callback makes to the listed devices shows up without further calls.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateWayDevice
import com.braderio.base.components.BaseAdapter

class GateWayAdapterNew(private var devices: List<GateWayDevice>) : BaseAdapter<GateWayAdapterNew.ViewHolder>() {


    /**
     * Stays null until setSwitch is called, and the safe call below makes a tap before then do
     * nothing except the redraw.
     */
    private var switchListen: ((GateWayDevice) -> Unit)? = null

    fun setSwitch(switchListen: (GateWayDevice) -> Unit) {
        this.switchListen = switchListen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val device = devices[position]
        println("testGate $device")
        // Only state 1 picks onIcon; 0 or any other value falls through to offIcon.
        holder.ivTip.setImageResource(if (device.state == 1) device.onIcon else device.offIcon)
        // Only these five pids get the switch, and every other pid gets the enter label. Both
        // branches set both views because a recycled holder still carries the last row's
        // visibility.
        if (device.pid == "A4C138" || device.pid == "AFC131" || device.pid == "B1C131" || device.pid == "ACC131" || device.pid=="A5C131") {
            holder.tvEnter.visibility = View.GONE
            holder.tvSwitch.visibility = View.VISIBLE
        } else {
            holder.tvEnter.visibility = View.VISIBLE
            holder.tvSwitch.visibility = View.GONE
        }

        holder.tvName.text = device.name
        // Both selections compare strictly to 1, so any other value renders the switch off and the
        // background unselected.
        holder.tvSwitch.isSelected = device.state == 1
        holder.rlBg.isSelected = device.isOnline == 1

        holder.ivRoom.visibility = View.GONE

        // The lambda captures this row's device and is replaced on each bind, so a recycled holder
        // never reports a previous row's device.
        holder.tvSwitch.setOnClickListener { _ ->
            switchListen?.invoke(device)
            // Redraws every row rather than only this position, so the new state is drawn without
            // the caller notifying the adapter.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gate_device_new, parent, false)
        return ViewHolder(view)
    }


    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tv_name)
        val tvSwitch = item.findViewById<TextView>(R.id.tvSwitch)
        val ivTip = item.findViewById<ImageView>(R.id.iv_icon)
        val ivRoom = item.findViewById<ImageView>(R.id.ivRoom)
        val tvEnter = item.findViewById<TextView>(R.id.tvEnter)
        val rlBg = item.findViewById<RelativeLayout>(R.id.rlBg)
    }
}
