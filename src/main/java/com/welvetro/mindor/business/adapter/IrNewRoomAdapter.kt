/*
 * Lists room names in item_ir_new_room rows and gives the row equal to the current room a
 * different colour from the rest. setRoom changes the current room and redraws every row.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.braderio.base.components.BaseAdapter

class IrNewRoomAdapter(private val devices: List<String>) : BaseAdapter<IrNewRoomAdapter.ViewHolder>() {
    private var currentRoom = ""
    fun setRoom(room: String) {
        currentRoom = room
        // A full refresh is needed because both the previously chosen row and the newly chosen row
        // change colour.
        notifyDataSetChanged()
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val room = devices[position]
        holder.tvRoom.text = room
        // Matching uses exact string equality, so with the default empty room no non-empty name is
        // highlighted.
        holder.tvRoom.setTextColor(Color.parseColor(if (room == currentRoom) "#0091FF" else "#979797"))
    }

    fun getDeviceNum(): Int {
        return devices.size
    }

    override fun getItemCount(): Int = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ir_new_room, parent, false))

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvRoom: TextView = item.findViewById(R.id.tvRoom)
    }
}
