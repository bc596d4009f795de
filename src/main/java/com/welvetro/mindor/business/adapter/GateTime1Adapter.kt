/*
 * Binds a list of GateTime1Entity schedules to RecyclerView rows, each showing a switch image, a
 * time summary and a repeat summary. onBindHolder writes the time text into the shared result
 * field from the entity's openIf and closeIf flags and its start and end times. It then builds the
 * repeat text from the digits in the week string. onCreateViewHolder inflates item_plug_time1, and
 * ViewHolder looks up the row's four views once.
 */
package com.welvetro.mindor.business.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateTime1Entity
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter

class GateTime1Adapter(private var times: List<GateTime1Entity>) : BaseAdapter<GateTime1Adapter.ViewHolder>() {

    /**
     * Callback stored by setDeleteListen; it stays null until that setter is called.
     */
    private var deleteListen: ((GateTime1Entity) -> Unit)? = null

    private var result = ""

    fun setDeleteListen(deleteListen: (GateTime1Entity) -> Unit) {
        this.deleteListen = deleteListen
    }

    /**
     * The switch image follows status: only 1 shows btn_on, and any other value shows btn_off.
     */
    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val t = times[position]
        ImageLoader.load(holder.ivSwitch, if (t.status == 1) R.mipmap.btn_on else R.mipmap.btn_off)
        // Hides the line view on the last row only, so nothing follows the final item.
        holder.tvLine.visibility = if (position == times.size - 1) View.GONE else View.VISIBLE
        // When both flags are "1" or both are "0", a time of "--:--" drops that half. Start
        // "--:--" with end "22:00" gives "22:00关", start "08:00" with end "--:--" gives "08:00开",
        // and both set gives "08:00开-22:00关".
        if (t.openIf == "1" && t.closeIf == "1") {
            result = if (t.startTime == "--:--") {
                t.endTime + "关"
            } else if (t.endTime == "--:--") {
                t.startTime + "开"
            } else {
                t.startTime + "开" + "-" + t.endTime + "关"
            }
        } else if (t.openIf == "0" && t.closeIf == "0") {
            result = if (t.startTime == "--:--") {
                t.endTime + "关"
            } else if (t.endTime == "--:--") {
                t.startTime + "开"
            } else {
                t.startTime + "开" + "-" + t.endTime + "关"
            }
        } else if (t.openIf == "1" && t.closeIf == "0") {
            result = t.startTime + "开"
        } else if (t.openIf == "0" && t.closeIf == "1") {
            result = t.endTime + "关"
        }
        holder.tvTime.text = result
        // A week of "0" or an empty week means the schedule does not repeat.
        if (t.week == "0" || TextUtils.isEmpty(t.week)) {
            holder.tvRepeat.text = holder.tvRepeat.context.getString(R.string.no_repeat)
        } else {
            // Collect the selected weekdays; all seven selected means every day
            val sb = StringBuffer()
            val week = t.week
            var count = 0
            if (week.contains("1")) {
                sb.append("周一 ")
                count++
            }
            if (week.contains("2")) {
                sb.append("周二 ")
                count++
            }
            if (week.contains("3")) {
                sb.append("周三 ")
                count++
            }
            if (week.contains("4")) {
                sb.append("周四 ")
                count++
            }
            if (week.contains("5")) {
                sb.append("周五 ")
                count++
            }
            if (week.contains("6")) {
                sb.append("周六 ")
                count++
            }
            if (week.contains("7")) {
                sb.append("周天 ")
                count++
            }
            // Labels are appended in fixed Monday-to-Sunday order whatever the digit order, and a
            // digit counts once however often it appears. Each label keeps a trailing space, so
            // "531" gives "周一 周三 周五 ".
            if (count == 7) {
                holder.tvRepeat.text = "每天"
            } else {
                holder.tvRepeat.text = sb
            }
        }
    }

    override fun getItemCount() = times.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_plug_time1, parent, false)
        return ViewHolder(rootView)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        val ivSwitch = item.findViewById<ImageView>(R.id.ivSwitch)!!
        val tvTime = item.findViewById<TextView>(R.id.tvTime)!!
        val tvRepeat = item.findViewById<TextView>(R.id.tvRepeat)!!
        val tvLine: TextView = item.findViewById(R.id.tvLine)

    }
}
