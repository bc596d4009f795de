/*
 * Draws a vertical timeline of sleep-curve nodes, one card per AirSleepNode with its time,
 * temperature and background color. onBindHolder chooses connector-line and card visibility from
 * the row's place in the list and gives the second row a taller card. A callback set through
 * setListen receives the index of any tapped card.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.AirSleepNode
import com.braderio.base.components.BaseAdapter

import me.jessyan.autosize.utils.AutoSizeUtils

class AirSleepNodeAdapter(private val brands: MutableList<AirSleepNode>) : BaseAdapter<AirSleepNodeAdapter.ViewHolder>() {

    private var listen: ((Int) -> Unit)? = null

    fun setListen(listen: (Int) -> Unit) {
        this.listen = listen
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_air_sleep_time, parent, false)
        return ViewHolder(view)
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val node = brands[position]
        holder.tvTime.text = node.time
        // Color.parseColor throws IllegalArgumentException if node.color is not a valid color
        // string.
        holder.llBg.setBackgroundColor(Color.parseColor(node.color))
        holder.tvTemp.text = "${node.temperature}"

        // Each branch sets all three views, so a recycled holder never keeps the state of its
        // previous row. With a single node, index 0 matches first and the last-row branch is never
        // reached.
        if (holder.adapterPosition == 0) {
            holder.tvLine.visibility = View.VISIBLE
            holder.tvLine2.visibility = View.INVISIBLE
            holder.llCard.visibility = View.VISIBLE
        } else if (holder.adapterPosition == brands.size - 1) {
            holder.llCard.visibility = View.GONE
            holder.tvLine.visibility = View.GONE
            holder.tvLine2.visibility = View.VISIBLE
        } else {
            holder.tvLine.visibility = View.VISIBLE
            holder.tvLine2.visibility = View.VISIBLE
            holder.llCard.visibility = View.VISIBLE
        }

        // For three nodes, index 1 gets 64dp and indexes 0 and 2 get 40dp, though the card at
        // index 2 is hidden anyway. Assigning the params back makes the view lay out again with
        // the new height.
        val layoutParams = holder.llCard.layoutParams
        if (holder.adapterPosition == 1) {
            layoutParams.height = AutoSizeUtils.dp2px(holder.llCard.context, 64f)
        } else {
            layoutParams.height = AutoSizeUtils.dp2px(holder.llCard.context, 40f)
        }
        holder.llCard.layoutParams = layoutParams

        // Reads adapterPosition at tap time rather than capturing position, so the callback gets
        // the row's current index even after items shift.
        holder.llCard.setOnClickListener {
            listen?.invoke(holder.adapterPosition)
        }
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvTime = item.findViewById<TextView>(R.id.tvTime)
        val llBg = item.findViewById<LinearLayout>(R.id.llBg)
        val tvTemp = item.findViewById<TextView>(R.id.tvTemp)
        val tvLine = item.findViewById<TextView>(R.id.tvLine)
        val llCard = item.findViewById<CardView>(R.id.llCard)
        val tvLine2 = item.findViewById<TextView>(R.id.tvLine2)
    }
}
