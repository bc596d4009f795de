/*
 * Lists a gateway's GateElement entries with name, an on-state icon from GateWayDevice.getOnIcon
 * and an on/off switch, and forwards row taps to a callback set with setSwitch. Unlike the plug
 * adapter, it never changes onOff itself. Because it redraws all rows right after the callback
 * returns, the switch only changes if the callback has already updated onOff.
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
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateWayDevice
import com.braderio.base.components.BaseAdapter

class WifiSuiRelateSetAdapter(private var brands: List<GateElement>, private var element: String
) : BaseAdapter<WifiSuiRelateSetAdapter.ViewHolder>() {

    /**
     * Null until setSwitch is called, in which case taps only trigger the redraw.
     */
    private var switchListen:((GateElement)->Unit)?=null

    fun setSwitch(switchListen:((GateElement)->Unit)){
        this.switchListen=switchListen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        brands[position].let {
            holder.tvName.text=it.name
            // The icon comes from the element's pid alone, whatever its current onOff state.
            val resource = GateWayDevice.getOnIcon(it.pid)
            holder.ivImg.setImageResource(resource)
            holder.tvLine.visibility = if (position==brands.size-1) View.GONE else View.VISIBLE

            // The first three items of these devices are greyed out and cannot be toggled
            holder.tvSwitch.visibility = if(it.pid=="A6C132"||it.pid=="A6C133"||it.pid=="A6C133") {
                // The check uses the list index, so positions 0 to 2 get grey text and no switch,
                // and index 3 onward look normal.
                if (position < 3) {
                    holder.tvName.setTextColor(Color.parseColor("#979797"))
                    View.GONE
                } else {
                    holder.tvName.setTextColor(Color.parseColor("#333333"))
                    View.VISIBLE
                }
            }else {
                // The colour is reset on every other path because holders are reused; otherwise a
                // grey name from an earlier row would carry over.
                holder.tvName.setTextColor(Color.parseColor("#333333"))
                View.VISIBLE
            }
            // The selected state mirrors onOff directly, even on rows whose switch is hidden.
            holder.tvSwitch.isSelected=it.onOff
            holder.itemView.setOnClickListener { _ ->
                    if (holder.tvSwitch.visibility ==View.VISIBLE) {
                        switchListen?.invoke(it)
                        notifyDataSetChanged() }}
        }
    }
    override fun getItemCount(): Int = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_plug_relate_sui_set, parent, false)
        return ViewHolder(itemView)
    }
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivImg: ImageView = item.findViewById(R.id.ivImg)
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvSwitch: TextView = item.findViewById(R.id.tvSwitch)
        val tvLine = item.findViewById<TextView>(R.id.tvLine)
    }
}
