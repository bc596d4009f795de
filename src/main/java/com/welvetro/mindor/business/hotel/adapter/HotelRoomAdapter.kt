/*
 * Binds each hotel room to a list row with two lines: the name with its code, and the room's
 * location. It reads straight from the list it was given, which the activity refills before
 * calling notifyDataSetChanged, so the adapter keeps no copy of its own.
 */
package com.welvetro.mindor.business.hotel.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.hotel.bean.HotelRoomWrapper
import com.braderio.base.components.BaseAdapter

class HotelRoomAdapter(private var rooms: List<HotelRoomWrapper.HotelRoom>) :
    BaseAdapter<HotelRoomAdapter.ViewHolder>() {


    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val room = rooms[position]
        holder.tvName.text = room.name + " 编号：" + room.code
        // For example, hotelPositionName "East", building 2, floor 3 and door 305 give "East
        // 2栋3层305号".
        holder.tvTip.text =
            room.hotelPositionName + " " + room.buildingNum + "栋" + room.floorNum + "层" + room.doorNum + "号"
    }

    override fun getItemCount() = rooms.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_hotel_room, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvTip: TextView = item.findViewById(R.id.tvDetail)
    }
}
