/*
 * Binds MeshGroupData groups to the same item_gate_device_new rows, with the icon resolved from
 * the group's productId through GateWayDevice.getOnIcon. The productId decides whether a row
 * offers a switch or an enter label. The switch's selected state comes from isCheck and the
 * background's from onOff. A tap only passes the group to the callback set via setSwitch and
 * triggers no redraw. The caller must therefore notify the adapter after changing a group, or the
 * row keeps its old look until it is rebound.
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
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.braderio.base.components.BaseAdapter

class GateWayBleAdapterNew(private var devices: List<MeshGroupData>) : BaseAdapter<GateWayBleAdapterNew.ViewHolder>() {

    /**
     * Stays null until setSwitch is called; a tap before then does nothing.
     */
    private var switchListen: ((MeshGroupData) -> Unit)? = null

    fun setSwitch(switchListen: (MeshGroupData) -> Unit) {
        this.switchListen = switchListen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val group = devices[position]
        holder.ivTip.setImageResource(
            if (group.onOff == 1) GateWayDevice.getOnIcon(group.productId) else GateWayDevice.getOnIcon(
                group.productId
            )
        )
        // This check lists four ids, one fewer than the device adapter's check. Any id outside it
        // shows the enter label, and both views are set so a recycled holder loses its old
        // visibility.
        if (group.productId == "A4C138" || group.productId == "AFC131" || group.productId == "ACC131" || group.productId == "B1C131") {
            holder.tvEnter.visibility = View.GONE
            holder.tvSwitch.visibility = View.VISIBLE
        } else {
            holder.tvEnter.visibility = View.VISIBLE
            holder.tvSwitch.visibility = View.GONE
        }
        holder.tvName.text = group.name
        // Only onOff -1 leaves the background unselected; 0, 1 or any other value selects it.
        holder.rlBg.isSelected = group.onOff != -1
        // Reads isCheck, not onOff, so showing a toggle needs isCheck updated on the group and the
        // row rebound.
        holder.tvSwitch.isSelected = group.isCheck
        println("testGate $group ${group.productId} ${holder.tvSwitch.isSelected}"
        )
        holder.ivRoom.visibility = View.GONE
        // Replaced on every bind, so a recycled holder forwards the group now at this position.
        holder.tvSwitch.setOnClickListener { _ ->
            switchListen?.invoke(group)
        }
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_gate_device_new, parent, false)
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
