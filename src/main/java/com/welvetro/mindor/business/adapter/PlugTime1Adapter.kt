/*
 * Renders timer entries as rows showing a state icon, a time summary and a summary of repeat days.
 * onBindHolder builds the time text from the openIf and colseIf flags and the begin and end times,
 * puts it in the result field, and then builds the weekday text from the digits found in
 * repeatTime. Only the last row hides its divider.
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
import com.welvetro.mindor.entity.Time1Entity
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter

class PlugTime1Adapter(private var times: List<Time1Entity>) :
    BaseAdapter<PlugTime1Adapter.ViewHolder>() {
    private var deleteListen: ((Time1Entity) -> Unit)? = null
    /**
     * Working text for the time summary of the row being bound; onBindHolder overwrites it for
     * each recognized openIf/colseIf pair before copying it to tvTime.
     */
    private var result = ""
    fun setDeleteListen(deleteListen: ((Time1Entity) -> Unit)) {
        this.deleteListen = deleteListen
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val entity = times.get(position)
        ImageLoader.load(
            holder.ivSwitch,
            if (entity.state == "1") R.mipmap.btn_on else R.mipmap.btn_off
        )
        holder.tvLine.visibility = if (position == times.size - 1) View.GONE else View.VISIBLE
        // When both flags are "1", or both are "2", the text depends on which time holds "--:--".
        // With beginTime "--:--" and endTime "18:00" the result is "18:00关"; with endTime "--:--"
        // and beginTime "08:00" it is "08:00开"; otherwise it is "08:00开-18:00关".
        if (entity.openIf == "1" && entity.colseIf == "1") {
            if (entity.beginTime == "--:--") {
                result = "${entity.endTime}关"
            } else if (entity.endTime == "--:--") {
                result = "${entity.beginTime}开"
            } else {
                result = "${entity.beginTime}开-${entity.endTime}关"
            }
        } else if (entity.openIf == "2" && entity.colseIf == "2") {
            if (entity.beginTime == "--:--") {
                result = "${entity.endTime}关"
            } else if (entity.endTime == "--:--") {
                result = "${entity.beginTime}开"
            } else {
                result = "${entity.beginTime}开-${entity.endTime}关"
            }
        } else if (entity.openIf == "1" && entity.colseIf == "2") {
            result = "${entity.beginTime}开"
        } else if (entity.openIf == "2" && entity.colseIf == "1") {
            result = "${entity.endTime}关"
        }

        holder.tvTime.text = result
        // A repeatTime of "0" or empty means no repeat days, and the row shows the no_repeat
        // string.
        if (entity.repeatTime != "0" && !TextUtils.isEmpty(entity.repeatTime)) {
            var buffer = StringBuffer()
            var num = 0
            // Each weekday digit is checked with contains, so order and separators in repeatTime
            // do not matter: "5,1,3" gives "周一 周三 周五 ". A digit that appears twice is still
            // counted once.
            if (entity.repeatTime.contains("1")) {
                buffer.append("周一 ")
                num++
            }
            if (entity.repeatTime.contains("2")) {
                buffer.append("周二 ")
                num++
            }
            if (entity.repeatTime.contains("3")) {
                buffer.append("周三 ")
                num++
            }
            if (entity.repeatTime.contains("4")) {
                buffer.append("周四 ")
                num++
            }
            if (entity.repeatTime.contains("5")) {
                buffer.append("周五 ")
                num++
            }
            if (entity.repeatTime.contains("6")) {
                num++
                buffer.append("周六 ")
            }
            if (entity.repeatTime.contains("7")) {
                buffer.append("周天 ")
                num++
            }
            // num counts the distinct days found, so only a repeatTime containing every digit from
            // 1 to 7, such as "1234567", shows 每天 instead of the list of days.
            if(num==7){
                holder.tvRepeat.text="每天"
            }else
            holder.tvRepeat.text = buffer
        } else {
            holder.tvRepeat.text = holder.tvRepeat.context.getString(R.string.no_repeat)
        }
    }

    override fun getItemCount(): Int {
        return times.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_plug_time1, parent, false)
        return ViewHolder(view)
    }


    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivSwitch = item.findViewById<ImageView>(R.id.ivSwitch)!!
        val tvTime = item.findViewById<TextView>(R.id.tvTime)!!
        val tvRepeat = item.findViewById<TextView>(R.id.tvRepeat)!!
        val tvLine = item.findViewById<TextView>(R.id.tvLine)!!

    }
}
