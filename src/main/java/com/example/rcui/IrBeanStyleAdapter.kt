/*
 * Binds a list of infrared device types to item_ir_classify rows, showing each type's deviceName
 * and an icon looked up by its id.
 */
package com.example.rcui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.common.getMapIrDevice
import com.welvetro.mindor.entity.IrTypeWrapper
import com.braderio.base.components.BaseAdapter

class IrBeanStyleAdapter(private var devices: List<IrTypeWrapper.IrType>) :
    BaseAdapter<IrBeanStyleAdapter.ViewHolder>() {
    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val irType = devices[position]
        holder.tvName.text=irType.deviceName
        // The icon map is keyed by the id as a string; an id with no entry leaves the ImageView's
        // current image unchanged.
        val iconRes = getMapIrDevice()[irType.id.toString()]
        iconRes?.let { holder.ivBg.setImageResource(it) }

    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_ir_classify, parent, false)
        return ViewHolder(view)
    }

    /**
     * Looks up both views once per inflated row, so binding does not search the layout again.
     */
    class ViewHolder(item: View) :
        RecyclerView.ViewHolder(item) {
        val ivBg = item.findViewById<ImageView>(R.id.ivDelete)
        val tvName = item.findViewById<TextView>(R.id.tv_msg_title)
    }


}
