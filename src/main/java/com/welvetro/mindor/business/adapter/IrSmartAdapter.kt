/*
 * Lists IrModel entries by their subBrandName, one item_ir_old_smart row each, with no selection
 * state or click handling of its own. Both the count and the binding index straight into brands,
 * so the caller must notify the adapter after changing what backs that list.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.IrModelWrapper
import com.braderio.base.components.BaseAdapter

class IrSmartAdapter(private val brands: List<IrModelWrapper.IrModel>) :
    BaseAdapter<IrSmartAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val model = brands[position]
        holder.tvName.text = model.subBrandName
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_ir_old_smart,
            parent, false
        )
        return ViewHolder(itemView)
    }

    /**
     * Caches tvName so binding only sets the sub-brand text.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
    }
}
