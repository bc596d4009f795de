/*
 * Shows a plain list of name strings in item_btn_check rows, with a divider line under each row
 * except the last one.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateElement
import com.braderio.base.components.BaseAdapter

class PlugBtnCheckAdapter(private var brands: List<String>) : BaseAdapter<PlugBtnCheckAdapter.ViewHolder>() {

    private var switchListen: ((GateElement, Boolean) -> Unit)? = null

    fun setSwitch(switchListen: ((GateElement, Boolean) -> Unit)) {
        this.switchListen = switchListen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        // Rows are matched to the list only by position; the list passed to the constructor is the
        // one read for both count and binding.
        val name = brands[position]
        holder.tvName.text = name
        // The divider is hidden only on the last row: with 3 names, positions 0 and 1 show it and
        // position 2 hides it. It is set on every bind, so recycled rows never keep the wrong
        // visibility.
        holder.tvLine.visibility = if (position == brands.size - 1) View.GONE else View.VISIBLE

    }

    override fun getItemCount(): Int {
        return brands.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val laod = LayoutInflater.from(parent.context).inflate(R.layout.item_btn_check, parent, false)
        return ViewHolder(laod)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvSwitch: TextView = item.findViewById(R.id.tvSwitch)
        val tvLine: TextView = item.findViewById(R.id.tvLine)
    }
}
