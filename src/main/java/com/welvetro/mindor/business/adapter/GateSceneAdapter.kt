/*
 * Lists gate scene records, showing each record's content and createTime as text with an icon
 * picked per record. Rows are built once in onCreateViewHolder and only filled in onBindHolder.
 * The list is fixed at construction.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateSceneWrapper
import com.braderio.base.components.BaseAdapter

class GateSceneAdapter(private var brands: List<GateSceneWrapper.GateScene>) :
        BaseAdapter<GateSceneAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val scene = brands[position]
        holder.tvTitle.text = scene.content
        holder.tvDate.text = scene.createTime
        // The checks run in order. A pid of A8C131 gives body_pass, even if the content contains
        // 关. Otherwise content containing that character gives gate_door_close, and everything
        // else gives gate_door_open.
        holder.ivTip.setImageResource(if (scene.pid == "A8C131") R.drawable.body_pass else if (scene.content.contains("关")) R.drawable.gate_door_close else R.drawable.gate_door_open)
    }

    override fun getItemCount(): Int = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gate_scene, parent, false,))

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivTip = item.findViewById<ImageView>(R.id.ivTip)
        val tvTitle = item.findViewById<TextView>(R.id.tvTitle)
        val tvDate = item.findViewById<TextView>(R.id.tvDate)
    }
}
