package com.welvetro.mindor.business.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lib.funsdk.support.models.FunDevice
import com.lib.funsdk.support.models.FunFileData
import com.welvetro.mindor.R
import com.braderio.base.components.BaseAdapter

/**
 * Recorded clips of one camera for a day, each row showing the clip's start time.
 */
class CameraHisAdapter(
    private val context: Context,
    private val recyclerView: RecyclerView,
    private val funDevice: FunDevice?,
    private val files: MutableList<FunFileData>
) : BaseAdapter<CameraHisAdapter.ViewHolder>() {

    override fun getItemCount(): Int = files.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_camera_his, parent, false))
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        holder.tvTime.text = files[position].beginDateStr
    }

    /**
     * Detaches from the list and drops the rows, before a new search replaces this adapter.
     */
    fun release() {
        // The list's adapter is cleared only while it is still this one, so a newer adapter
        // already set is kept.
        if (recyclerView.adapter === this) recyclerView.adapter = null
        // files is the caller's own list, so clearing it empties it for the caller too.
        files.clear()
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * With !! a row layout without this view fails when the holder is made, not when it is
         * bound.
         */
        val tvTime = item.findViewById<TextView>(R.id.tv_time_item_camera_his)!!
    }
}
