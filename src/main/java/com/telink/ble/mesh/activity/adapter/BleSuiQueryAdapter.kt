/*
 * Shows a list of MeshGroupData as rows, each displaying the group's name. The list passed to the
 * constructor is the only data source: the item count and each bound row read straight from it.
 * Every row shows a divider line except the last one.
 */
package com.telink.ble.mesh.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.braderio.base.components.BaseAdapter

class BleSuiQueryAdapter(private var gates: List<MeshGroupData>) :
    BaseAdapter<BleSuiQueryAdapter.ItemViewHolder>() {

    /**
     * Looks up the name and divider views once when a row is inflated, so binding only sets their
     * text and visibility.
     */
    class ItemViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)

        val tvLine: TextView = item.findViewById(R.id.tvLine)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_gate_sui_query, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return gates.size
    }

    override fun onBindHolder(holder: ItemViewHolder, position: Int) {
        // The holder is marked non-recyclable, so RecyclerView does not put this bound row back
        // into its pool for another position.
        holder.setIsRecyclable(false)
        val data = gates[position]
        holder.tvName.text = data.name
        // The divider is hidden under the last item
        if (holder.adapterPosition == gates.size - 1) {
            holder.tvLine.visibility = View.GONE
        } else {
            holder.tvLine.visibility = View.VISIBLE
        }
    }

}
