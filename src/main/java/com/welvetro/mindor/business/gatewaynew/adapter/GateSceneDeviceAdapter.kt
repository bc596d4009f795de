/*
 * Shows the devices of a scene as rows, each with an icon, a name, a tip line and an on/off
 * switch. Only isActive == 1 counts as on, and any other value renders as off. A switch tap hands
 * the row's device to the listener given to setSwitch and then redraws all rows. Any change the
 * listener makes to the device therefore appears on the next draw.
 */
package com.welvetro.mindor.business.gatewaynew.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gatewaynew.gatescene.bean.GateWaySceneDeviceWrapper
import com.welvetro.mindor.entity.GateWayDevice
import com.braderio.base.components.BaseAdapter

class GateSceneDeviceAdapter(private var devices: List<GateWaySceneDeviceWrapper.SceneDevice>) :
    BaseAdapter<GateSceneDeviceAdapter.ViewHolder>() {

    /**
     * Null until setSwitch is called. A tap then only redraws.
     */
    private var switchListen: ((GateWaySceneDeviceWrapper.SceneDevice) -> Unit)? = null


    fun setSwitch(switchListen: (GateWaySceneDeviceWrapper.SceneDevice) -> Unit) {
        this.switchListen = switchListen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val device = devices[position]
        // Each branch sets the switch background and tip text as side effects. It then yields the
        // pid-based icon resource for ivImg.
        holder.ivImg.setImageResource(
            if (device.isActive == 1) {
                holder.tvSwitch.setBackgroundResource(R.mipmap.btn_on)
                holder.tvTip.text = device.name + "打开"
                GateWayDevice.getOnIcon(
                    device.pid
                )
            } else {
                holder.tvSwitch.setBackgroundResource(R.mipmap.btn_off)
                holder.tvTip.text = device.name + "关闭"
                GateWayDevice.getOffIcon(
                    device.pid
                )
            }
        )
        holder.tvName.text = device.deviceName
        // The listener is replaced on every bind, so it always captures the device now shown in
        // this holder.
        holder.tvSwitch.setOnClickListener {
            switchListen?.let { listener -> listener(device) }
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_scene_device, parent, false)
        return ViewHolder(view)
    }

    /**
     * Views are looked up once per holder and reused on each bind.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tvName)
        val tvSwitch = item.findViewById<TextView>(R.id.tvSwitch)
        val tvTip = item.findViewById<TextView>(R.id.tvTip)
        val ivImg = item.findViewById<ImageView>(R.id.ivImg)
    }
}
