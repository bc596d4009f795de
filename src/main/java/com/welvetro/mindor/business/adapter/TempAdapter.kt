/*
 * Renders a list of BleLocal devices, taking each row's label and icon from the start of the
 * device name, marking bound devices with a suffix, and showing the raw name as the id line. Each
 * label is produced by filling the device_ble_name format with a type string. Names that match no
 * prefix keep the generic device_known label and the thermometer icon.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.BleLocal
import com.braderio.base.components.BaseAdapter

class TempAdapter(private val devices: List<BleLocal>) :
    BaseAdapter<TempAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val bean = devices[position]
        // formatStr takes one argument, the type name, and every branch below passes a single
        // string into it.
        val formatStr: String = holder.itemView.context.getString(R.string.device_ble_name)
        var name = String.format(formatStr, holder.itemView.context.getString(R.string.device_known))
        // The default label and this default icon are set on every bind because holders are
        // recycled; the "mtm" branch changes only the label and relies on this icon.
        holder.ivTip.setImageResource(R.mipmap.thermometer_lanya)
        // Device type is derived from the advertised name prefix
        when {
            bean.name.startsWith("mtm") -> {
                name = String.format(formatStr, "测温仪")
            }
            bean.name.startsWith("SIG001") -> {
                name = String.format(formatStr, "单火线单开开关")
                holder.ivTip.setImageResource(R.drawable.mindor_dev_sig001)
            }
            bean.name.startsWith("SIG002") -> {
                name = String.format(formatStr, "单火线双开开关")
                holder.ivTip.setImageResource(R.drawable.mindor_dev_sig002)
            }
            bean.name.startsWith("SIG003") -> {
                name = String.format(formatStr, "单火线三开开关")
                holder.ivTip.setImageResource(R.drawable.mindor_dev_sig003)
            }
            // Two prefixes share one label and one image.
            bean.name.startsWith("swt001") || bean.name.startsWith("swt004") -> {
                name = String.format(formatStr, "零火线单开开关")
                holder.ivTip.setImageResource(R.drawable.mindor_dev_swt001)
            }
            bean.name.startsWith("swt002") -> {
                name = String.format(formatStr, "零火线双开开关")
                holder.ivTip.setImageResource(R.drawable.mindor_dev_swt002)
            }
            bean.name.startsWith("swt003") -> {
                name = String.format(formatStr, "零火线三开开关")
                holder.ivTip.setImageResource(R.drawable.mindor_dev_swt003)
            }
            bean.name.startsWith("TDQ") -> {
                holder.ivTip.setImageResource(R.drawable.mindor_dev_tdq001)
                name = String.format(formatStr, "通断器")
            }
            bean.name.startsWith("HUM") -> {
                holder.ivTip.setImageResource(R.mipmap.cover_hum)
                name = String.format(formatStr, holder.itemView.context.getString(R.string.device_hum))
            }
            bean.name.startsWith("BAT") -> {
                holder.ivTip.setImageResource(R.drawable.mindor_dev_bat)
                name = String.format(formatStr, holder.itemView.context.getString(R.string.device_bat))
            }
        }
        // The bound suffix is appended after formatting, so it follows whichever type label was
        // chosen, including the default.
        if (bean.isBound) name += holder.itemView.context.getString(R.string.ble_bound)
        holder.tvName.text = name
        // device_ble_id is filled with the full device name, not just the matched prefix.
        holder.tvId.text = holder.itemView.context.getString(R.string.device_ble_id, bean.name)
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View =
            inflater.inflate(R.layout.item_temp_ble, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tv_name)
        val tvId: TextView = item.findViewById(R.id.tv_productId)
        val ivTip: ImageView = item.findViewById(R.id.iv_tip)
    }
}
