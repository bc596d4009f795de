/*
 * Lists language names and colors the row that matches the current choice in a highlight color,
 * with every other row in black.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.braderio.base.components.BaseAdapter

class LanAdapter(private val brands: List<String>) :
    BaseAdapter<LanAdapter.ViewHolder>() {

    /**
     * The current choice, compared with each row by exact string equality; it starts as "中文", so
     * that row is highlighted before any setCheck call.
     */
    private var lan = "中文"

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val string = brands[position]
        holder.tvName.text = string
        if (lan == string) {
            holder.tvName.setTextColor(Color.parseColor("#0091FF"))
        } else {
            holder.tvName.setTextColor(Color.parseColor("#000000"))
        }
    }

    /**
     * Rebinds all rows because both the old and the new choice may be on screen; a value not in
     * brands leaves every row black.
     */
    fun setCheck(lan: String) {
        this.lan = lan
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_lan,
            parent, false
        )
        return ViewHolder(itemView)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvLan)
    }
}
