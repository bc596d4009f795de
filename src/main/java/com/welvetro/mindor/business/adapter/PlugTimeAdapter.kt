/*
 * Lists timed entries in a RecyclerView, showing each entry's name and, when it carries a timing,
 * a live countdown until it switches. onBindHolder adds the timing's countdown duration to its
 * creation time, subtracts the server time, and drives a CountDownTimer stored on the ViewHolder.
 * Each binding first cancels the holder's earlier timer, so a recycled row never runs two
 * countdowns. The divider is hidden on the last row.
 */
package com.welvetro.mindor.business.adapter

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.TimeEntity
import com.welvetro.mindor.entity.Timming
import com.braderio.base.components.BaseAdapter
import com.braderio.utils.DateUtil

class PlugTimeAdapter(private var brands: List<TimeEntity>) :
    BaseAdapter<PlugTimeAdapter.ViewHolder>() {

    private var switchListen: ((element: GateElement, isOpen: Boolean) -> Unit)? = null

    fun setSwitch(switchListen: (element: GateElement, isOpen: Boolean) -> Unit) {
        this.switchListen = switchListen
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val entity = brands[position]
        holder.tvName.text = entity.name
        // Cleared first so a reused row never keeps an earlier entry's text; it stays blank when
        // there is no timing or it has expired.
        holder.tvCount.text = ""
        holder.tvLine.visibility = if (position == brands.size - 1) View.GONE else View.VISIBLE
        // Stops the timer left by a previous binding of this holder, which would otherwise keep
        // writing another entry's time into this row.
        holder.timer?.cancel()
        entity.timming?.let {
            // Both default to the device clock, which stays in place if reading the timing's value
            // throws; createTime is parsed with toLong, so a non-numeric string keeps the default.
            var createTime = System.currentTimeMillis()
            var serverTime = System.currentTimeMillis()
            try {
                createTime = it.createTime.toLong()
            } catch (e: Exception) {
            }
            try {
                serverTime = it.serverTime
            } catch (e: Exception) {
            }
            // Example: createTime 1,000,000 ms and a countdownTime that DateUtil.getHHmmMs turns
            // into 600,000 ms give endTime 1,600,000; with serverTime 1,300,000 the count is
            // 300,000 ms.
            var endTime = createTime + DateUtil.getHHmmMs(it.countDownTime)
            Log.d("wenTest", "onSuccess: ${DateUtil.covert(endTime, "yyyy-MM-dd HH:mm:ss")}")
            // Remaining time measured against the server clock
            var count = endTime - serverTime
            // Zero or negative means the deadline has already passed by server time, so no timer
            // is started.
            if (count <= 0) {
                holder.timer?.cancel()
                holder.tvCount.text = ""
                Log.d("wenTest", "倒计时已过期: ${holder.adapterPosition}")
            } else {
                holder.timer?.cancel()
                // Ticks once per second over the remaining count; the label is the formatted
                // remaining time followed by the first marker when executeSwitch is 1, otherwise
                // the second.
                holder.timer = object : CountDownTimer(count, 1000) {
                    @SuppressLint("SetTextI18n")
                    override fun onTick(leftTime: Long) {
                        val leftTimeStrings = DateUtil.formatTime(leftTime)
                        holder.tvCount.text =
                            "${leftTimeStrings}后${if (it.executeSwitch == 1) "开" else "关"}"
                    }

                    // At the end the row goes blank, matching the expired case.
                    override fun onFinish() {
                        Log.d("wenTest", "倒计时结束: ")
                        holder.tvCount.text = ""
                        holder.timer?.cancel()
                    }
                }
                holder.timer?.start()
            }

        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_btn_check, parent, false)
        return ViewHolder(view)
    }

    /**
     * Views are looked up once per holder; timer belongs to the holder and survives rebinding so
     * it can be cancelled later.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tvName)!!
        val tvSwitch = item.findViewById<TextView>(R.id.tvSwitch)!!
        val tvLine = item.findViewById<TextView>(R.id.tvLine)!!
        val tvCount = item.findViewById<TextView>(R.id.tvCount)!!
        var timer: CountDownTimer? = null
    }

}
