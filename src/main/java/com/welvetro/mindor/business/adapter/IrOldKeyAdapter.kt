/*
 * Shows infrared remote key labels as buttons and draws the power keys as toggles whose selected
 * state follows powerOn. powerType decides which keys count as power keys: with 1 only "电源" is a
 * toggle, and with 2 "开" and "关" are toggles showing opposite states. updateView changes both
 * flags after construction and rebinds every row.
 */
package com.welvetro.mindor.business.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.braderio.base.components.BaseAdapter

class IrOldKeyAdapter(
    private val devices: List<String>,
    private var powerType: Int,
    private var powerOn: Boolean,
) :
    BaseAdapter<IrOldKeyAdapter.ViewHolder>() {

    /**
     * The key list itself stays fixed, but a change to either flag can restyle any row, so all
     * rows are rebound.
     */
    fun updateView(powerType: Int, powerOn: Boolean) {
        this.powerOn = powerOn
        this.powerType = powerType
        notifyDataSetChanged()
    }

    /**
     * Every branch sets the text color, background and isSelected together, because a recycled
     * holder keeps the styling of the key it showed before.
     */
    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val key = devices[position]
        holder.tvName.text = key
        // Type 1: "电源" gets the check selectors and is selected while powerOn is true; every other
        // key gets the press selectors and is not selected.
        if (powerType == 1) {
            if (TextUtils.equals("电源", key)) {
                holder.tvName.setTextColor(
                    holder.tvName.resources.getColorStateList(
                        R.drawable.old_ir_text_check_selector
                    )
                )
                holder.tvName.setBackgroundResource(R.drawable.old_ir_check_selector_4)
                holder.tvName.isSelected = powerOn
            } else {
                holder.tvName.setTextColor(
                    holder.tvName.resources.getColorStateList(
                        R.drawable.old_ir_text_press_selector
                    )
                )
                holder.tvName.setBackgroundResource(R.drawable.old_ir_btn_selector_4)
                holder.tvName.isSelected = false
            }
        } else if (powerType == 2) {
            if (TextUtils.equals("开", key)) {
                holder.tvName.setTextColor(
                    holder.tvName.resources.getColorStateList(
                        R.drawable.old_ir_text_check_selector
                    )
                )
                holder.tvName.setBackgroundResource(R.drawable.old_ir_check_selector_4)
                holder.tvName.isSelected = powerOn
            } else if (TextUtils.equals("关", key)) {
                holder.tvName.setTextColor(
                    holder.tvName.resources.getColorStateList(
                        R.drawable.old_ir_text_check_selector
                    )
                )
                holder.tvName.setBackgroundResource(R.drawable.old_ir_check_selector_4)
                holder.tvName.isSelected = !powerOn
            } else {
                holder.tvName.setTextColor(
                    holder.tvName.resources.getColorStateList(
                        R.drawable.old_ir_text_press_selector
                    )
                )
                holder.tvName.setBackgroundResource(R.drawable.old_ir_btn_selector_4)
                holder.tvName.isSelected = false
            }
        } else {
            holder.tvName.setTextColor(
                holder.tvName.resources.getColorStateList(
                    R.drawable.old_ir_text_press_selector
                )
            )
            holder.tvName.setBackgroundResource(R.drawable.old_ir_btn_selector_4)
            holder.tvName.isSelected = false
        }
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

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
    }
}
