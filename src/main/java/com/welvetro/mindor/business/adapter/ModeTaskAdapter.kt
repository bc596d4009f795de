/*
 * Shows the tasks of a mode in a RecyclerView, one item_task row for each ModeTask, and passes
 * taps back through three optional callbacks that the owner registers with the setters. The task
 * list is fixed when the adapter is built. Binding reads it by position, so every click hands back
 * the ModeTask of that row.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.ModeTask
import com.braderio.base.components.BaseAdapter

class ModeTaskAdapter(private var tasks: List<ModeTask>) : BaseAdapter<ModeTaskAdapter.ViewHolder>() {

    /**
     * Each callback stays null until its setter runs; a tap before then does nothing, because of
     * the safe-call invoke.
     */
    private var delete: ((ModeTask) -> Unit)? = null
    private var deviceCheck: ((ModeTask) -> Unit)? = null
    private var deviceTaskCheck: ((ModeTask) -> Unit)? = null

    fun setDelete(delete: ((ModeTask) -> Unit)) {
        this.delete = delete
    }

    fun setDeviceListen(deviceCheck: ((ModeTask) -> Unit)) {
        this.deviceCheck = deviceCheck
    }

    fun setDeviceTaskListen(deviceTaskCheck: ((ModeTask) -> Unit)) {
        this.deviceTaskCheck = deviceTaskCheck
    }

    override fun onBindHolder(holder: ModeTaskAdapter.ViewHolder, position: Int) {
        val task = tasks[position]

        // Row labels start at 1: position 0 shows 任务1 and position 2 shows 任务3.
        holder.tvTask.text = "任务${position + 1}"
        holder.tvName.text = task.equipmentName
        // Only the exact string "0" shows power off; any other execute value, an empty one
        // included, shows power on.
        holder.tvTaskName.text = if (task.execute == "0") "电源关闭" else "电源开启"
        // Listeners are set again on every bind, so a recycled holder always reports the task now
        // at its position, not the one it showed before.
        holder.tvName.setOnClickListener {
            deviceCheck?.invoke(task)
        }
        holder.tvTaskName.setOnClickListener {
            deviceTaskCheck?.invoke(task)
        }
        // Any type other than exactly "device" is labelled as a remote control.
        if (task.type == "device") {
            holder.tvTip.text = "智能设备"
        } else {
            holder.tvTip.text = "智能遥控"
        }
        holder.tvDelete.setOnClickListener {
            delete?.invoke(task)
        }
    }

    override fun getItemCount(): Int {
        return tasks.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val laod = LayoutInflater.from(parent.context).inflate(R.layout.item_task, parent, false)
        return ViewHolder(laod)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvTip: TextView = item.findViewById(R.id.tvTip)
        val tvDelete: TextView = item.findViewById(R.id.tvDelete)
        val tvTaskName: TextView = item.findViewById(R.id.tvTaskName)
        val tvTask: TextView = item.findViewById(R.id.tvTask)
    }
}
