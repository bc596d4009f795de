/*
 * Shows plug log entries as a vertical timeline, one row per entry with its content, its creation
 * time and a fixed status label. onCreateViewHolder inflates item_log_in, and ViewHolder looks up
 * the five text views. onBindHolder fills those views and sets the two connector lines by row
 * position, so the line stops at the first and last rows.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.PlugLogResWrapper
import com.braderio.base.components.BaseAdapter

class PlugLogNodeAdapter(private var brands: List<PlugLogResWrapper.DataDTO.ContentDTO>) :
    BaseAdapter<PlugLogNodeAdapter.ViewHolder>() {
    private var listen: ((Int) -> Unit)? = null
    fun setListen(listen: ((Int) -> Unit)) {
        this.listen = listen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val dto = brands.get(position)

        // The first row hides tvLine and the last row hides tvLine2, so the connector ends at both
        // ends of the list; middle rows show both.
        if (holder.adapterPosition == 0) {
            holder.tvLine.visibility = View.INVISIBLE
            holder.tvLine2.visibility = View.VISIBLE
        } else if (holder.adapterPosition == brands.size - 1) {
            holder.tvLine.visibility = View.VISIBLE
            holder.tvLine2.visibility = View.INVISIBLE
        } else {
            holder.tvLine.visibility = View.VISIBLE
            holder.tvLine2.visibility = View.VISIBLE
        }
        // A single row counts as both first and last, but the chain above only applies the
        // first-row case and leaves tvLine2 visible; this check hides both lines.
        if (brands.size == 1) {
            holder.tvLine.visibility = View.INVISIBLE
            holder.tvLine2.visibility = View.INVISIBLE
        }

        // The title gets a default before the try, so if reading dto throws, the row shows this
        // text instead of leftover text from a recycled view.
        holder.tvTitle.text = "开启"
        try {
            holder.tvTitle.text = dto.content
            holder.tvTime.text = dto.createTimePoint
            // tvContent gets the same fixed label for every entry, whatever dto holds.
            holder.tvContent.text = "已执行"
        } catch (e: Exception) {

        }
    }

    override fun getItemCount(): Int {
        return brands.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_log_in, parent, false)
        return ViewHolder(view)
    }


    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvTitle = item.findViewById<TextView>(R.id.tvTitle)
        val tvTime = item.findViewById<TextView>(R.id.tvTime)
        val tvContent = item.findViewById<TextView>(R.id.tvContent)
        val tvLine = item.findViewById<TextView>(R.id.tvLine)
        val tvLine2 = item.findViewById<TextView>(R.id.tvLine2)

    }


}
