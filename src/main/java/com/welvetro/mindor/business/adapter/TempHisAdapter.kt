/*
 * Lists TempHis records, one row each, copying the stored date, time and temperature strings
 * straight into text views and choosing one of two icons from the record's humOrThings flag. No
 * parsing or formatting happens here, so rows show the strings exactly as the records hold them.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.TempHis
import com.braderio.base.components.BaseAdapter

class TempHisAdapter(private val devices: List<TempHis>) :
    BaseAdapter<TempHisAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val record = devices[position]
        holder.tvDate.text = record.yearMonth
        holder.tvTime.text = record.hourMinute
        holder.tvTem.text = record.temp
        // Only the exact string "0" selects the first icon; any other value, including an empty
        // string, selects the second.
        holder.ivType.setImageResource(if (record.humOrThings == "0") R.mipmap.thermometer_list_ren_d else R.mipmap.thermometer_list_wu_d)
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
            inflater.inflate(R.layout.item_temp_his, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvDate: TextView = item.findViewById(R.id.tv_date_item_temp)
        val tvTime: TextView = item.findViewById(R.id.tv_time_item_temp)
        val tvTem: TextView = item.findViewById(R.id.tv_temp_item_temp)
        val ivType: ImageView = item.findViewById(R.id.iv_type_item_temp)
    }
}
