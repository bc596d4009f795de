/*
 * Renders timer rows for IrOldTimeEntity items: a switch image, a time summary built from openIf,
 * closeIf, startTime and endTime, and a repeat label built from the week digit string.
 * onCreateViewHolder inflates item_plug_time1, and onBindHolder fills each row from times by
 * position. setDeleteListen stores a callback that takes an IrOldTimming.
 */
package com.welvetro.mindor.business.irold.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.IrOldTimeEntity
import com.welvetro.mindor.entity.IrOldTimming
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter

class IrOldTime1Adapter(private var times: List<IrOldTimeEntity>) : BaseAdapter<IrOldTime1Adapter.ViewHolder>() {
    private var result = ""
    private var deleteListen: ((entity: IrOldTimming) -> Unit)? = null

    fun setDeleteListen(deleteListen: (entity: IrOldTimming) -> Unit) {
        this.deleteListen = deleteListen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {

        val entity = times[position]
        // A state of 1 shows btn_on; any other value, including 0, shows btn_off.
        ImageLoader.load(holder.ivSwitch, if (entity.state == 1) R.mipmap.btn_on else R.mipmap.btn_off)
        // The divider is hidden only on the last row, so with 3 items the row at position 2 has no
        // line.
        holder.tvLine.visibility = if (position == times.size - 1) View.GONE else View.VISIBLE
        val startIf = entity.openIf
        val endIf = entity.closeIf
        // When both flags are 1, or both are 2 below, a "--:--" placeholder on one side drops that
        // half. A start of "--:--" and an end of "22:00" gives "22:00关", while "08:00" and "22:00"
        // give "08:00开-22:00关".
        if (startIf == 1 && endIf == 1) {
            if (entity.startTime == "--:--") {
                result = entity.endTime + "关"
            } else if (entity.endTime == "--:--") {
                result = entity.startTime + "开"
            } else {
                result = entity.startTime + "开-" + entity.endTime + "关"
            }
        } else if (startIf == 2 && endIf == 2) {
            if (entity.startTime == "--:--") {
                result = entity.endTime + "关"
            } else if (entity.endTime == "--:--") {
                result = entity.startTime + "开"
            } else {
                result = entity.startTime + "开-" + entity.endTime + "关"
            }
        } else if (startIf == 1 && endIf == 2) {
            result = entity.startTime + "开"
        } else if (startIf == 2) {
            if (endIf == 1) {
                result = entity.endTime + "关"
            }
        }
        holder.tvTime.text = result
        var count = 0
        // A week of "0", null or empty means no repeat and shows the no_repeat string resource.
        if (entity.week == "0" || TextUtils.isEmpty(entity.week)) {
            holder.tvRepeat.text = holder.tvRepeat.context.getString(R.string.no_repeat)
        } else {
            val buffer = StringBuffer()
            val week = entity.week.orEmpty()

            // Each day is tested with contains, so digit order and repeats don't matter: "531" and
            // "135" both give 周一 周三 周五, and "11" counts Monday once.
            if (week.contains("1")) {
                buffer.append("周一 ")
                count++
            }

            if (week.contains("2")) {
                buffer.append("周二 ")
                count++
            }

            if (week.contains("3")) {
                buffer.append("周三 ")
                count++

            }

            if (week.contains("4")) {
                buffer.append("周四 ")
                count++

            }

            if (week.contains("5")) {
                buffer.append("周五 ")
                count++

            }

            if (week.contains("6")) {
                buffer.append("周六 ")
                count++

            }

            if (week.contains("7")) {
                buffer.append("周天 ")
                count++

            }

            // count reaches 7 only when every digit from 1 to 7 is present, which replaces the day
            // list with 每天; otherwise the buffer is shown, trailing space included.
            if (count == 7) {
                holder.tvRepeat.text = "每天"
            } else {
                holder.tvRepeat.text = buffer
            }

        }

    }


    override fun getItemCount(): Int {
        return times.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_plug_time1, parent, false))
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * Each !! throws during construction if item_plug_time1 lacks that id.
         */
        val ivSwitch = item.findViewById<ImageView>(R.id.ivSwitch)!!
        val tvTime = item.findViewById<TextView>(R.id.tvTime)!!
        val tvRepeat = item.findViewById<TextView>(R.id.tvRepeat)!!

        val tvLine = item.findViewById<TextView>(R.id.tvLine)!!
    }
}
