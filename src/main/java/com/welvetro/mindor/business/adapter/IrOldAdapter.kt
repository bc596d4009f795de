/*
 * Lists infrared remotes in item_ir_old_device rows, each with a name, a type icon and an on/off
 * state. Icons come from map, keyed by rcType. Remotes for which isDiy() is true get an
 * enter-style button and no status. The others get a switch whose selected state and status text
 * follow isCheck.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.IrDevice
import com.braderio.base.components.BaseAdapter

class IrOldAdapter(private val devices: List<IrDevice>) : BaseAdapter<IrOldAdapter.ViewHolder>() {
    //遥控类型 -> 图标，999 前缀的类型与对应基础类型使用相同图标
    var map = mapOf<Int, Int>(
            1 to R.drawable.ic_old_temp,
            2 to R.drawable.ic_old_tv,
            3 to R.drawable.ic_old_box,
            4 to R.drawable.ic_composition,
            5 to R.drawable.ic_old_fan,
            6 to R.drawable.ic_composition,
            7 to R.mipmap.style_rc_ip_tv,
            8 to R.drawable.ic_composition,
            9 to R.drawable.ic_composition,
            10 to R.drawable.ic_old_water,
            11 to R.drawable.ic_old_light,
            12 to R.drawable.ic_composition,
            13 to R.drawable.ic_composition,
            999 to R.drawable.ic_composition,
            9991 to R.drawable.ic_old_temp,
            9992 to R.drawable.ic_old_tv,
            9993 to R.drawable.ic_old_box,
            9994 to R.drawable.ic_composition,
            9995 to R.drawable.ic_old_fan,
            9996 to R.drawable.ic_composition,
            9997 to R.mipmap.style_rc_ip_tv,
            9998 to R.drawable.ic_composition,
            9999 to R.drawable.ic_composition,
            99910 to R.drawable.ic_old_water,
            99911 to R.drawable.ic_old_light,
            99912 to R.drawable.ic_composition,
            99913 to R.drawable.ic_composition
    )

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val device = devices[position]
        holder.tvName.text = device.rcName
        // An rcType with no key in the map, such as 14, leaves ivLogo as it was.
        map[device.rcType]?.let { holder.ivLogo.setImageResource(it) }
        if (!device.isDiy()) {
            holder.tvSwitch.isSelected = device.isCheck
            // The status reads turned on when isCheck is true and turned off otherwise.
            holder.tvStatus.text = if (device.isCheck) "已开启" else "已关闭"
            holder.tvSwitch.setBackgroundResource(R.drawable.rc_old_btn)
        } else {
            holder.tvStatus.text = ""
            // Selection is cleared here so the switch never appears selected on this kind of row,
            // even when the holder last showed a checked remote.
            holder.tvSwitch.isSelected = false
            holder.tvSwitch.setBackgroundResource(R.drawable.rc_old_enter)
        }
    }

    /**
     * Returns the same count as getItemCount.
     */
    fun getDeviceNum(): Int {
        return devices.size
    }

    override fun getItemCount(): Int = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ir_old_device, parent, false))

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvStatus: TextView = item.findViewById(R.id.tvStatus)
        val tvSwitch: TextView = item.findViewById(R.id.tvSwitch)
        val ivLogo: ImageView = item.findViewById(R.id.ivLogo)
    }
}
