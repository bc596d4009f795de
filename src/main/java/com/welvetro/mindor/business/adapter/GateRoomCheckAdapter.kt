/*
 * Lists rooms to choose from and shows the chosen state of each row. It also decides whether each
 * row shows an add icon. onBindHolder reads isCheck to set selection and text color, and reads
 * isOrigin to set the icon's visibility. Each visual property is set on every bind, so recycled
 * rows keep nothing from an earlier room.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.RoomListWrapper
import com.braderio.base.components.BaseAdapter

class GateRoomCheckAdapter(private var types: List<RoomListWrapper.MyRoom>):
        BaseAdapter<GateRoomCheckAdapter.ViewHolder>(){

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val room = types[position]
        holder.tvName.text = room.roomName
        // Selection goes on the outer llOut layout rather than the text. Its selector drawable, if
        // any, shows the checked state.
        holder.llOut.isSelected = room.isCheck

        if(room.isCheck) {
            holder.tvName.setTextColor(Color.WHITE)
        } else {
            holder.tvName.setTextColor(Color.parseColor("#333333"))
        }

        // Only an isOrigin of exactly 3 shows ivAdd. Null, or any other value, hides it. For
        // example, a holder first bound with 3 and then rebound with 1 must be hidden again, which
        // is why every path sets visibility.
        room.isOrigin?.run {
            if (this == 3) {
                holder.ivAdd.visibility = View.VISIBLE
            } else {
                holder.ivAdd.visibility = View.GONE
            }
        } ?: run {
            holder.ivAdd.visibility = View.GONE
        }
    }
    override fun getItemCount(): Int = types.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_room_name, parent,false))


    class ViewHolder(item: View): RecyclerView.ViewHolder(item) {
        val llOut: LinearLayout = item.findViewById(R.id.llOut)
        val tvName: TextView = item.findViewById(R.id.tvName)
        val ivAdd: ImageView = item.findViewById(R.id.ivAdd)
    }
}
