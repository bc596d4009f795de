/*
 * Shows log history grouped by day. Each outer row is one PlugLogWrapper.DataDTO, with day, month
 * and weekday labels and an inner list of its visible entries drawn by PlugLogNodeAdapter. Binding
 * first filters the entries, then sets up the nested list, then parses the date to fill the
 * labels. The date must be in yyyy-MM-dd form, because the day and month are cut from fixed
 * character positions.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.PlugLogResWrapper
import com.welvetro.mindor.entity.PlugLogWrapper
import com.braderio.base.components.BaseAdapter
import com.braderio.utils.DateUtil
import java.util.Calendar
import java.util.Date

class LogHisOutAdapter(private val brands: List<PlugLogWrapper.DataDTO>) :
    BaseAdapter<LogHisOutAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val wrapper = brands[position]
        // Keeps only the entries whose visible flag is 1; a null list gives an empty inner list.
        val data: MutableList<PlugLogResWrapper.DataDTO.ContentDTO> = ArrayList()
        wrapper.list?.forEach { c ->
            if (c.visible == 1) {
                data.add(c)
            }
        }
        holder.tvLine.visibility = if (position == brands.size - 1) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Each bind sets a new inner adapter and layout manager. Nested scrolling is turned off,
        // so scroll gestures go to the outer list.
        val adapter = PlugLogNodeAdapter(data)
        holder.rvList.isNestedScrollingEnabled = false
        holder.rvList.layoutManager = LinearLayoutManager(holder.rvList.context)
        holder.rvList.adapter = adapter
        // Any exception here, such as a short or malformed date, skips the rest of the block, so
        // the week, day and month labels keep the text the recycled row showed before.
        try {
            val time = DateUtil.covertToMill(wrapper.date,"yyyy-MM-dd")
            val calendar = Calendar.getInstance()
            calendar.time = Date(time)
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
            val mDate = calendar.get(Calendar.DAY_OF_WEEK)
            holder.tvWeek.text = getMyWeekStr(mDate)
            val date = wrapper.date
            // Characters 8 and 9 of yyyy-MM-dd are the day, shown with any leading zero kept.
            holder.tvDay.text = date.substring(8,10)
            holder.tvMonth.text = getMonthStr(date)
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * Takes characters 5 and 6, the MM part, and maps "01" through "12" to month labels. Any other
     * value, or a string too short to cut, falls back to the label for "01".
     */
    private fun getMonthStr(createTime: String): String {
        return try {
            val substring = createTime.substring(5, 7)
            when (substring) {
                "01" -> {
                    "一月"
                }
                "02" -> {
                    "二月"
                }
                "03" -> {
                    "三月"
                }
                "04" -> {
                    "四月"
                }
                "05" -> {
                    "五月"
                }
                "06" -> {
                    "六月"
                }
                "07" -> {
                    "七月"
                }
                "08" -> {
                    "八月"
                }
                "09" -> {
                    "九月"
                }
                "10" -> {
                    "十月"
                }
                "11" -> {
                    "十一月"
                }
                "12" -> {
                    "十二月"
                }
                else -> {
                    "一月"
                }
            }
        } catch (e: Exception) {
            "一月"
        }
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_log_out,
            parent, false
        )
        return ViewHolder(itemView)
    }

    /**
     * Each value from 2 to 7 gets its own label; anything else, including 1 (Sunday), gets the
     * else label.
     */
    private fun getMyWeekStr(week: Int): String {
        return when (week) {
            2 -> {
                "星期一"
            }
            3 -> {
                "星期二"
            }
            4 -> {
                "星期三"
            }
            5 -> {
                "星期四"
            }
            6 -> {
                "星期五"
            }
            7 -> {
                "星期六"
            }
            else -> {
                "星期日"
            }
        }
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvDay = item.findViewById<TextView>(R.id.tvDay)
        val tvMonth = item.findViewById<TextView>(R.id.tvMonth)
        val tvWeek = item.findViewById<TextView>(R.id.tvWeek)
        val rvList = item.findViewById<RecyclerView>(R.id.rvList)
        val tvLine = item.findViewById<TextView>(R.id.tvLine)
    }
}
