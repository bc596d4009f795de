/*
 * Shows a list of walls as image tiles in a RecyclerView, one row per entry of the given list.
 * Each row takes its picture from WALL_CON_SMALL, keyed by the wall's id. It also has a tvCheck
 * label that is shown only when the wall's mainId is non-zero.
 */
package com.welvetro.mindor.business.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.common.WALL_CON_SMALL
import com.welvetro.mindor.entity.WallRes
import com.braderio.base.components.BaseAdapter

class HomeWallAdapter(private val walls: List<WallRes.Wall>) : BaseAdapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Log.d("wenTest", "onCreateViewHolder: $viewType")
        return ItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_wall_img, parent, false))
    }

    override fun getItemCount(): Int {
        return walls.size
    }

    override fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Marks every bound holder as not recyclable, so RecyclerView keeps this row's views
        // rather than handing them to another position.
        holder.setIsRecyclable(false)
        val wall = walls[position]
        when (holder) {
            is ItemViewHolder -> {
                // A wall id with no entry in WALL_CON_SMALL leaves ivCover as it was inflated.
                WALL_CON_SMALL[wall.id]?.let {
                    holder.ivCover.setImageResource(it)
                }
                if (wall.mainId != 0) {
                    holder.tvCheck.visibility = View.VISIBLE
                } else {
                    holder.tvCheck.visibility = View.GONE
                }
            }
        }

    }

    class ItemViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivCover: ImageView = item.findViewById(R.id.ivCover)
        val tvCheck: TextView = item.findViewById(R.id.tvCheck)
    }

}
