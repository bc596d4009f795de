/*
 * Binds gateway scenes to grid cells and has an edit flag that setEdit toggles, redrawing every
 * cell. In edit mode each cell shows the fixed label "编辑" in white with the icon hidden. Otherwise
 * it shows the scene name in dark text with the icon visible. The icon comes from keywords in the
 * scene name.
 */
package com.welvetro.mindor.business.gatewaynew.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gatewaynew.gatescene.bean.GateWaySceneWrapper
import com.welvetro.mindor.business.widget.ChangeColorView
import com.braderio.base.components.BaseAdapter

class GateSceneAdapter(private var scenes: List<GateWaySceneWrapper.GateWayScene>) :
    BaseAdapter<GateSceneAdapter.ViewHolder>() {

    private var isEdit = false


    /**
     * Affects all cells at once, which is why the full data set is invalidated.
     */
    fun setEdit(isEdit: Boolean) {
        this.isEdit = isEdit
        notifyDataSetChanged()
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val scene = scenes[position]
        if (isEdit) {
            holder.tvName.text = "编辑"
            holder.tvIcon.visibility = View.GONE
            holder.tvName.setTextColor(Color.parseColor("#FFFFFF"))
            // Each branch resets every view property it touches, so recycled holders never keep
            // the other mode's look.
            holder.tvBg.setEditMode(true)
        } else {
            holder.tvName.text = scene.name
            holder.tvName.setTextColor(Color.parseColor("#333333"))
            holder.tvIcon.visibility = View.VISIBLE
            holder.tvBg.setEditMode(false)
        }
        // The icon is assigned in both modes, even while hidden. Keywords are tested in order, so
        // a name containing both the first and second keyword gets the first icon. Resource 0
        // removes the background.
        holder.tvIcon.setBackgroundResource(
            when {
                scene.name.contains("睡眠") -> {
                    R.drawable.scene_sleep
                }
                scene.name.contains("离家") -> {
                    R.drawable.scene_outway
                }
                scene.name.contains("回家") -> {
                    R.drawable.scene_back_home
                }
                else -> {
                    0
                }
            }
        )
    }

    override fun getItemCount(): Int {
        return scenes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gateway_scene, parent, false)
        return ViewHolder(view)
    }

    /**
     * Views are looked up once per holder and reused on each bind.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tvName)
        val tvIcon = item.findViewById<TextView>(R.id.tvIcon)
        val tvBg = item.findViewById<ChangeColorView>(R.id.tvBg)
    }
}
