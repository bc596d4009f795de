/*
 * Shows a list of IrOldLocalBtn entries, one item_old_ir_btn row per entry, with only each entry's
 * buttonName as text. Both the count and the binding read devices directly, so the caller must
 * notify the adapter after changing what backs that list.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.IrOldLocalBtn
import com.braderio.base.components.BaseAdapter

class IrOldDiyKeyAdapter(
    private val devices: List<IrOldLocalBtn>,
) :
    BaseAdapter<IrOldDiyKeyAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val btn = devices[position]
        holder.tvName.text = btn.buttonName
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_old_ir_btn,
            parent, false
        )
        return ViewHolder(itemView)
    }

    /**
     * Looks up tvName once per inflated row, so binding only has to set the text.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
    }
}
