package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.ModeIcon
import com.braderio.base.components.BaseAdapter

/**
 * Weekday rows with a check mark for each day whose isCheck is set.
 */
class ModeWeekAdapter(private val dates: List<ModeIcon>) : BaseAdapter<ModeWeekAdapter.ViewHolder>() {

    /**
     * One row per ModeIcon. An empty list shows nothing.
     */
    override fun getItemCount(): Int {
        return dates.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_date, parent, false)
        return ViewHolder(view)
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        holder.tvDate.text = dates[position].week
        // Both branches set an image, so a recycled holder never keeps the check mark of the row
        // it showed before.
        holder.iv.setImageResource(if (dates[position].isCheck) R.mipmap.btn_add_checked else R.mipmap.btn_add_unchecked)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * The !! makes a layout without these ids fail when the holder is created, not later when
         * a row is bound.
         */
        val tvDate = item.findViewById<TextView>(R.id.tv_date_item_date)!!
        val iv = item.findViewById<ImageView>(R.id.iv_image_item_date)!!
    }
}
