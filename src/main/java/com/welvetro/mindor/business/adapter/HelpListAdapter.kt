/*
 * Shows help topics as a list of titles in item_question rows, each followed by a divider view
 * except the last. Binding reads the title and compares the position with the list size to decide
 * whether to show the divider.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.HelpListWrapper
import com.braderio.base.components.BaseAdapter

class HelpListAdapter(private var brands: List<HelpListWrapper.HelpList>) : BaseAdapter<HelpListAdapter.ViewHolder>() {
    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val helpList =  brands[position]
        holder.tvTitle.text = helpList.title
        // With 3 topics, positions 0 and 1 show the divider and position 2, which equals size
        // minus 1, hides it, so no line sits under the final row.
        holder.tvLine.visibility = if(brands.size-1==position) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_question, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvTitle: TextView = item.findViewById(R.id.tvTitle)
        val tvLine: TextView = item.findViewById(R.id.tvLine)
    }
}
