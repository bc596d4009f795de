/*
 * Shows each GateElement as a named row with a switch that reflects whether the element string
 * appears in that entry's comma-separated groups, and forwards taps to a caller-supplied callback.
 * The caller registers the callback through setSwitch. onBindHolder computes each row's switch
 * state; a tap flips it, reports the entry with the new state, then rebinds every row. Three
 * entries matched by fixed names are drawn grey, shown unselected, and get no click handler.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateElement
import com.braderio.base.components.BaseAdapter

class SuiSetAdapter(private val brands: List<GateElement>, private val element: String) :
    BaseAdapter<SuiSetAdapter.ViewHolder>() {
    /**
     * Null until setSwitch is called; taps made before that still flip the state and rebind, but
     * report nothing.
     */
    private var switchListen: ((GateElement, Boolean) -> Unit)? = null

    fun setSwitch(switchListen: (GateElement, Boolean) -> Unit) {
        this.switchListen = switchListen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val brand = brands[position]
        holder.tvName.text = brand.name
        holder.tvLine.visibility = if (position == brands.size - 1) View.GONE else View.VISIBLE
        // Curtain control entries cannot be toggled into a group
        if (brand.name == "开窗帘" || brand.name == "关窗帘" || brand.name == "暂停") {
            holder.tvName.setTextColor(Color.parseColor("#777777"))
            holder.tvSwitch.isSelected = false
            // Holders are recycled, so a listener left by a toggleable row must be cleared here,
            // just as the text colour is reset in both branches.
            holder.itemView.setOnClickListener(null)
        } else {
            holder.tvName.setTextColor(Color.parseColor("#000000"))
            // An empty or null groups string counts as not in the group; each comma-separated id
            // is compared whole with element.
            var state = !TextUtils.isEmpty(brand.groups) && brand.groups.split(",").any { it.trim() == element }
            holder.tvSwitch.isSelected = state
            holder.itemView.setOnClickListener {
                if (brand.name == "开窗帘" || brand.name == "关窗帘" || brand.name == "暂停") return@setOnClickListener
                state = !state
                switchListen?.invoke(brand, state)
                // notifyDataSetChanged rebinds all rows, and that rebind recomputes state from
                // brand.groups rather than from the flipped local value.
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View =
            inflater.inflate(R.layout.item_sui_set, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById<TextView>(R.id.tvName)!!
        val tvSwitch: TextView = item.findViewById<TextView>(R.id.tvSwitch)!!
        val tvLine = item.findViewById<TextView>(R.id.tvLine)
    }
}
