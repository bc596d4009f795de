/*
 * Shows a list of timing entries as rows with an on/off switch icon, a time label and a
 * repeat-days label, and hides the divider under the last row. onBindHolder builds the time text
 * from each entry's start and end states and times. It builds the repeat text from the digits
 * found in weeks. getItemCount and onCreateViewHolder size and inflate rows from the fixed times
 * list passed in at construction.
 */
package com.welvetro.mindor.business.plug.xps004

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.IrOldTimming
import com.welvetro.mindor.entity.XPS004AcDataWrapper
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter

class XPSIrTime1Adapter(private val times: List<XPS004AcDataWrapper.DataDTO.TimingListDTO>) :
    BaseAdapter<XPSIrTime1Adapter.ViewHolder>() {
    /**
     * Holds the time text between the state checks and the assignment to tvTime, and is shared by
     * every bind.
     */
    private var result = ""

    lateinit var deleteListen: (IrOldTimming) -> Unit

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val time = times[position]
        ImageLoader.load(
            holder.ivSwitch,
            if (time.state != null && time.state == 1) R.mipmap.btn_on else R.mipmap.btn_off
        )
        // Hides the separator only under the final row; with 3 entries, position 2 gets GONE and
        // positions 0 and 1 stay visible.
        holder.tvLine.visibility = if (position == times.size - 1) View.GONE else View.VISIBLE
        val status1 = time.startState
        val status2 = time.endState
        // When the start and end states match (both 1 or both 0), both times are shown. A start of
        // 1 with an end of 0 shows only the start time with the on suffix, and a start of 0 with
        // an end of 1 shows only the end time with the off suffix.
        when {
            status1 != null && status1 == 1 && status2 != null && status2 == 1 -> {
                result = when {
                    // "--:--" marks an unset time, so only the other side is shown; a start of
                    // "--:--" and an end of "22:00" gives "22:00" followed by the off suffix.
                    time.startTime == "--:--" -> "${time.endTime}关"
                    time.endTime == "--:--" -> "${time.startTime}开"
                    else -> "${time.startTime}开-${time.endTime}关"
                }
            }
            status1 != null && status1 == 0 && status2 != null && status2 == 0 -> {
                result = when {
                    time.startTime == "--:--" -> "${time.endTime}关"
                    time.endTime == "--:--" -> "${time.startTime}开"
                    else -> "${time.startTime}开-${time.endTime}关"
                }
            }
            status1 != null && status1 == 1 && status2 != null && status2 == 0 -> {
                result = "${time.startTime}开"
            }
            status1 != null && status1 == 0 && status2 != null && status2 == 1 -> {
                result = "${time.endTime}关"
            }
        }
        holder.tvTime.text = result
        // A weeks value of "0" or an empty value means no repeat.
        if (time.weeks == "0" || TextUtils.isEmpty(time.weeks)) {
            holder.tvRepeat.text = holder.tvRepeat.context.getString(R.string.no_repeat)
        } else {
            val buffer = StringBuffer()
            var day = 0
            // Each digit from 1 to 7 adds one weekday label, found with contains, so order and
            // separators don't matter and a repeated digit counts once; "1,3,5" gives three labels
            // and day = 3.
            time.weeks?.let {
                if (it.contains("1")) {
                    day++
                    buffer.append("周一 ")
                }
                if (it.contains("2")) {
                    day++
                    buffer.append("周二 ")
                }
                if (it.contains("3")) {
                    day++
                    buffer.append("周三 ")
                }
                if (it.contains("4")) {
                    day++
                    buffer.append("周四 ")
                }
                if (it.contains("5")) {
                    day++
                    buffer.append("周五 ")
                }
                if (it.contains("6")) {
                    day++
                    buffer.append("周六 ")
                }
                if (it.contains("7")) {
                    day++
                    buffer.append("周天 ")
                }
            }
            // When all seven digits are present, a single every-day label replaces the list.
            if (day == 7) {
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
        val item =
            LayoutInflater.from(parent.context).inflate(R.layout.item_plug_time1, parent, false)
        return ViewHolder(item)
    }

    /**
     * Looks up the four row views once per inflated row so that later binds reuse them.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivSwitch: ImageView = item.findViewById(R.id.ivSwitch)
        val tvTime: TextView = item.findViewById(R.id.tvTime)
        val tvRepeat: TextView = item.findViewById(R.id.tvRepeat)
        val tvLine: TextView = item.findViewById(R.id.tvLine)
    }
}
