/*
 * A RecyclerView adapter that shows a fixed list of ClodAirBean modes as rows, each with a name, a
 * room, an icon and an on/off state. onCreateViewHolder inflates one row layout, and ViewHolder
 * looks up its child views once. onBindHolder then fills those views from the entity at each
 * position. Device ids that begin with "999" get an empty status and a different switch background
 * instead of the on/off state.
 */
package com.welvetro.mindor.business.irnew

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.rcui.ClodAirBean
import com.welvetro.mindor.R
import com.braderio.base.components.BaseAdapter

/**
 * The list is kept as passed in, and both getItemCount and getDeviceNum report its size.
 */
class IrNewAdapter(private val devices:List<ClodAirBean.DataBean.ModesBean> ):BaseAdapter<IrNewAdapter.ViewHolder>() {


    // Device type id -> icon; ids prefixed with 999 reuse the icons of the plain ids
    var map: Map<Int, Int> = mapOf<Int, Int>(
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
        999 to R.drawable.ic_composition
        ,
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



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
      val  view = LayoutInflater.from(parent.context).inflate(R.layout.item_ir_new_device, parent, false)
      return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val mode = devices.get(position)
        holder.tvName.text = mode.entity.nick
        // deviceId must parse as an Int, and this parse sits outside the try below. An id with no
        // entry in map, such as 14, leaves ivLogo as it was.
        map[Integer.parseInt(mode.entity.deviceId)]?.let {
            holder.ivLogo.setImageResource(it)
        }
        holder.tvRoom.text = mode.entity.rcRoom
        // Ids starting with "999" show no on/off state
        if (!mode.entity.deviceId.startsWith("999")){
            try {
                // For example, deviceId "1" reaches this branch, while "9991" or "999" goes to the
                // else branch.
                holder.tvSwitch.isSelected =mode.entity.isOn
                holder.tvStatus.text = if(mode.entity.isOn) "已开启" else "已关闭"
                holder.tvSwitch.setBackgroundResource(R.drawable.rc_old_btn)
            }catch (e:Exception){

            }


        }else{
            // Every field set in the other branch is reset here, because holders are reused across
            // positions.
            holder.tvStatus.text = ""
            holder.tvSwitch.isSelected = false
            holder.tvSwitch.setBackgroundResource(R.drawable.rc_old_enter)
        }

    }

    fun getDeviceNum(): Int {
        return devices.size
    }

    /**
     * Child views are found once per inflated row and reused on each bind.
     */
    class ViewHolder(item: View): RecyclerView.ViewHolder(item){
        val tvName = item.findViewById<TextView>(R.id.tvName)
        val tvStatus = item.findViewById<TextView>(R.id.tvStatus)
        val tvSwitch = item.findViewById<TextView>(R.id.tvSwitch)
        val ivLogo = item.findViewById<ImageView>(R.id.ivLogo)
        val tvRoom = item.findViewById<TextView>(R.id.tvRoom)
    }
}
