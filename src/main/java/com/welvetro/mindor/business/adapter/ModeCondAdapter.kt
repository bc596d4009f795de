/*
 * Lists the trigger conditions of a mode, with a swipe-to-reveal delete on every row and
 * tap-to-edit on rows that are not "once". getItemViewType picks a separate layout for "once"
 * rows, but both layouts share one ViewHolder. The first row's tip reads "当" and every later row's
 * reads "或". All rows report to one shared SlideManager.
 */
package com.welvetro.mindor.business.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.SlideLayout
import com.welvetro.mindor.business.widget.SlideManager
import com.welvetro.mindor.entity.ModeCond
import com.utils.StringTool
import com.braderio.base.components.BaseAdapter

class ModeCondAdapter(private val conds: List<ModeCond>) :
    BaseAdapter<ModeCondAdapter.ViewHolder>() {

    /**
     * Callbacks are read at click time, so they can be set after binding; if they are unset, taps
     * do nothing and delete only closes the menu.
     */
    private var changeCond: ((ModeCond) -> Unit)? = null
    private var deleteListen: ((ModeCond) -> Unit)? = null
    fun setChangeCondListen(changeCond: ((ModeCond) -> Unit)) {
        this.changeCond = changeCond
    }

    fun setDeleteListen(deleteListen: ((ModeCond) -> Unit)) {
        this.deleteListen = deleteListen
    }

    private val manager = SlideManager()

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val cond = conds[position]
        // Hides the divider on the last row; a one-item list falls under the same case.
        if (conds.size == 1 || position == conds.size - 1) {
            holder.tvLine.visibility = View.GONE
        } else {
            holder.tvLine.visibility = View.VISIBLE
        }
        // "once" shows desc; a week of "0" or empty shows only startTime; otherwise the text is
        // StringTool.getWeekStr(week), a space, then startTime.
        if (cond.type == "once") {
            holder.tvTime.text = cond.desc
        } else if (TextUtils.equals("0", cond.week) || TextUtils.isEmpty(cond.week)) {
            holder.tvTime.text = "${cond.startTime}"
        } else {
            holder.tvTime.text = StringTool.getWeekStr(cond.week) + " " + cond.startTime
        }
        if (position == 0) {
            holder.tvTip.text = "当"
        } else {
            holder.tvTip.text = "或"
        }
        // Each row forwards its slide events to the shared manager, and closeAll returns the
        // manager's answer unchanged.
        holder.slMenu.setOnStateChangeListener(object : SlideLayout.OnStateChangeListener {
            override fun onChange(layout: SlideLayout, isOpen: Boolean) {
                manager.onChange(layout, isOpen)
            }

            override fun closeAll(layout: SlideLayout): Boolean {
                return manager.closeAll(layout)
            }

        })
        holder.tvTime.setOnClickListener {
            if (cond.type != "once") {
                changeCond?.invoke(cond)
            }
        }
        // Closes this row's slide menu before handing the condition to deleteListen.
        holder.rlDelete.setOnClickListener {
            holder.slMenu.close()
            deleteListen?.invoke(cond)
        }
    }

    override fun getItemCount(): Int {
        return conds.size
    }

    /**
     * 0 inflates item_mode_cond for "once" conditions and 1 inflates item_mode_cond_time for all
     * others.
     */
    override fun getItemViewType(position: Int): Int {
        val cond = conds[position]
        return if (cond.type == "once") {
            0
        } else {
            1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == 0) {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_mode_cond,
                parent, false
            )
            ViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_mode_cond_time,
                parent, false
            )
            ViewHolder(itemView)
        }
    }

    /**
     * Both layouts must contain all five ids, since this holder serves both view types; tv2 holds
     * the time text and tv1 the tip.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvTime = item.findViewById<TextView>(R.id.tv2)
        val tvTip = item.findViewById<TextView>(R.id.tv1)
        val tvLine = item.findViewById<TextView>(R.id.tvLine)
        val slMenu = item.findViewById<SlideLayout>(R.id.slOut)
        val rlDelete = item.findViewById<RelativeLayout>(R.id.rlDelete)
    }
}
