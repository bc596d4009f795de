/*
 * Shows a list of LocalIrData entries in a RecyclerView, one row per entry displaying only its
 * name. onCreateViewHolder inflates item_old_diy for each row, and onBindHolder fills it from
 * irdatas by position.
 */
package com.welvetro.mindor.business.irold.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.LocalIrData
import com.braderio.base.components.BaseAdapter

class IrOldDiyAdapter(private var irdatas: List<LocalIrData>) : BaseAdapter<IrOldDiyAdapter.ViewHolder>() {


    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val data = irdatas[position]
        holder.tvName.text = data.name

    }


    override fun getItemCount(): Int {
        return irdatas.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_old_diy, parent, false))
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * The !! makes construction throw at once if item_old_diy has no tvName view, rather than
         * failing later during binding.
         */
        val tvName = item.findViewById<TextView>(R.id.tvName)!!
    }
}
