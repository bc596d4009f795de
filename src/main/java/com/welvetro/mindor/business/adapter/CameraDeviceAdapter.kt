/*
 * Binds camera devices to grid cells, showing each device's name, an online or offline badge and a
 * snapshot image read from the app's external cache directory by device serial. The adapter reads
 * the list it was constructed with at every bind, so the owner changes that same list in place and
 * then notifies the adapter.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lib.funsdk.support.config.OPCompressPic
import com.lib.funsdk.support.models.FunDevStatus
import com.lib.funsdk.support.models.FunDevice
import com.welvetro.mindor.R
import com.braderio.base.components.BaseAdapter

class CameraDeviceAdapter(private var devices: List<FunDevice>) : BaseAdapter<CameraDeviceAdapter.ViewHolder>() {

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tv_name)
        val ivIcon: ImageView = item.findViewById(R.id.iv_icon)
        val tvStatus: TextView = item.findViewById(R.id.tv_status)
    }

    private var opCompressPic: OPCompressPic? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_camera_device, parent, false)
        return ViewHolder(view)
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val item = devices[position]
        holder.tvName.text = item.devName
        // Only STATUS_ONLINE gets the online badge; any other status value, including null, falls
        // through to the offline drawable.
        holder.tvStatus.setBackgroundResource(if (item.devStatus == FunDevStatus.STATUS_ONLINE) R.drawable.camera_zaixian else R.drawable.camera_lixian)
        // The snapshot path is the cache directory plus the serial, e.g. serial "ABC123" gives
        // ".../ABC123.jpg", so a device without a saved snapshot shows the error drawable.
        val file = holder.tvName.context.externalCacheDir.toString() + "/" + item.devSn + ".jpg"
        // Memory and disk caching are both off so each bind rereads the file, picking up a new
        // snapshot written to the same path; a missing or unreadable file falls back to the
        // monitor icon.
        val requestOptions = RequestOptions.placeholderOf(R.drawable.type_monitor)
            .error(R.drawable.type_monitor).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        Glide.with(holder.tvName.context)
            .load(file)
            .apply(requestOptions)
            .into(holder.ivIcon)
    }

    override fun getItemCount() = devices.size
}
