/*
 * Shows each GateElement's name in a list, inflating one row layout per holder and hiding the
 * divider view on the final row so the list ends without a trailing line.
 */
package com.welvetro.mindor.business.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateElement
import com.braderio.base.components.BaseAdapter

class HomeSuiQueryAdapter(private var gates: List<GateElement>) : BaseAdapter<HomeSuiQueryAdapter.ItemViewHolder>() {


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        Log.d("debugTest","onCreateViewHolder: ${viewType}")
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_gate_sui_query,
            parent,
            false
        )
        return ItemViewHolder(v)
    }

    override fun getItemCount() = gates.size
    override fun onBindHolder(holder: ItemViewHolder, position: Int) {
        holder.setIsRecyclable(false)

        val gateElement = gates[position]
        holder.tvName.text = gateElement.name

        // The divider check compares the holder's adapter position with the list size. With one
        // element, that row is also the last, so no divider shows; the else branch restores the
        // divider for earlier rows.
        if (holder.adapterPosition == gates.size - 1) {
            holder.tvLine.visibility = View.GONE
        } else {
            holder.tvLine.visibility = View.VISIBLE
        }
    }


    class ItemViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvLine: TextView = item.findViewById(R.id.tvLine)

    }
}
