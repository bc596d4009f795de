/*
 * Lists MeshGroupData entries with their name, a product icon chosen by productId and a line
 * giving how many devices are associated with each. Binding only reads the data, so changes to the
 * list show after the caller notifies the adapter.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateWayDevice
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.braderio.base.components.BaseAdapter

class GateBleSuiDeviceAdapter(private var devices: List<MeshGroupData>) :
    BaseAdapter<GateBleSuiDeviceAdapter.ViewHolder>() {

    /**
     * Holds the callback passed to setSwitch; null until then.
     */
    private var switchListen: ((MeshGroupData) -> Unit)? = null

    fun setSwitch(switchListen: (MeshGroupData) -> Unit) {
        this.switchListen = switchListen
    }


    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val device = devices[position]
        holder.tvName.text = device.name
        // ivTip is a TextView, so the icon goes on as its background rather than as an image.
        holder.ivTip.setBackgroundResource(GateWayDevice.getOnIcon(device.productId))
        // childCount fills the %s, e.g. a childCount of 3 gives "被3个设备关联".
        holder.tvCount.text = String.format("被%s个设备关联", device.childCount)
    }


    override fun getItemCount() = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gate_new_sui, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvCount: TextView = item.findViewById(R.id.tvCount)
        val ivTip: TextView = item.findViewById(R.id.tvIcon)
    }
}
