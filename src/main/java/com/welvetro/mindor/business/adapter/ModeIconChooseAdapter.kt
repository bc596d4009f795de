/*
 * Shows one image per entry of brands. Each entry is used as a drawable resource id for
 * setImageResource. onCreateViewHolder inflates item_mode_icon, and onBindHolder sets the image
 * for the bound position.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.braderio.base.components.BaseAdapter

class ModeIconChooseAdapter(private var brands: List<Int>) : BaseAdapter<ModeIconChooseAdapter.ViewHolder>(){

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        holder.ivMode.setImageResource(brands[position])
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_mode_icon, parent, false)
        return ViewHolder(itemView)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * The icon layout must contain ivMode, or this non-null field throws.
         */
        val ivMode: ImageView = item.findViewById(R.id.ivMode)
    }
}
