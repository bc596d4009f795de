/*
 * Shows a list of SuiAllBean.DataBean entries, each with its name, a product icon from
 * GateWayDevice.getOnIcon and a selected state on tvSwitch taken from isSelect. A tapped row hands
 * its bean to the callback stored by setSwitch and then redraws every row. The adapter never
 * changes isSelect itself, so whatever the callback does to the beans shows up on that redraw.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateWayDevice
import com.telink.ble.mesh.activity.bean.SuiAllBean
import com.braderio.base.components.BaseAdapter

class CurtainSuiRelateSetAdapter(private var brands: List<SuiAllBean.DataBean>, private var element: String) :
    BaseAdapter<CurtainSuiRelateSetAdapter.ViewHolder>() {

    /**
     * Null until setSwitch is called; a tap before then still redraws the list but reaches no
     * callback.
     */
    private var switchListen: ((SuiAllBean.DataBean) -> Unit)? = null


    fun setSwitch(switchListen: (SuiAllBean.DataBean) -> Unit) {
        this.switchListen = switchListen
    }


    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val gate = brands[position]
        holder.tvName.text = gate.pasterName
        holder.ivImg.setImageResource(GateWayDevice.getOnIcon(gate.pid))
        // The divider is hidden only on the last row, e.g. with 3 entries position 2 hides it and
        // positions 0 and 1 show it.
        holder.tvLine.visibility = if (position == brands.size - 1) View.GONE else View.VISIBLE
        holder.tvSwitch.isSelected = gate.isSelect
        holder.itemView.setOnClickListener {
            // Taps count only while tvSwitch is visible; this adapter never sets that visibility,
            // so it depends on the state of the inflated layout.
            if (holder.tvSwitch.visibility == View.VISIBLE){
                switchListen?.invoke(gate)
                // Full redraw because the callback may change isSelect on any entry, not just the
                // tapped one.
                notifyDataSetChanged()
            }
        }
    }


    override fun getItemCount() = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_plug_relate_sui_set, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivImg: ImageView = item.findViewById(R.id.ivImg)
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvSwitch: TextView = item.findViewById(R.id.tvSwitch)
        val tvLine = item.findViewById<TextView>(R.id.tvLine)
    }
}
