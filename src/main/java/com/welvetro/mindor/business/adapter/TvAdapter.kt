/*
 * Binds a plain list of strings to single-text rows, one row per string, in list order; the
 * adapter keeps no state beyond the list it was given.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.braderio.base.components.BaseAdapter

class TvAdapter(private val devices: List<String>) :
    BaseAdapter<TvAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val name = devices[position]
        holder.tvName.text = name
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View =
            inflater.inflate(R.layout.item_tv_num, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * The !! makes a layout without tv_name fail when the holder is created rather than later,
         * at bind time.
         */
        val tvName: TextView = item.findViewById<TextView>(R.id.tv_name)!!
    }
}
