/*
 * Lists named check options from item_date, each with a checked or unchecked add icon. In
 * singleMode the checked name is also drawn in a separate fixed color.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.CommonCheck
import com.braderio.base.components.BaseAdapter

class CommonCheckAdapter(private val singleMode: Boolean, private val brands: List<CommonCheck>) : BaseAdapter<CommonCheckAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return brands.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_date, parent, false)
        return ViewHolder(view)
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val check = brands[position]
        // The icon follows isCheck in both modes. Toggling isCheck is left to the caller, which
        // has to rebind the rows to show the change.
        holder.iv.setImageResource(if(check.isCheck) R.mipmap.btn_add_checked else R.mipmap.btn_add_unchecked)
        // Outside singleMode the text color is never set here, so it stays whatever the layout
        // defines.
        if(singleMode){
            holder.tvDate.setTextColor(if(check.isCheck) Color.parseColor("#0091FF") else Color.parseColor("#333333"))
        }
        holder.tvDate.text = check.name
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvDate: TextView = item.findViewById(R.id.tv_date_item_date)
        val iv: ImageView = item.findViewById(R.id.iv_image_item_date)
    }
}
