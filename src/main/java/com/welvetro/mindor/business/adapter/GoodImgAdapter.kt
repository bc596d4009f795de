/*
 * Shows a list of image sources, one per item_img row, by loading each string into the row's
 * ImageView through Glide. Each load asks Glide to keep both the fetched data and the decoded,
 * transformed result in its disk cache, so rows scrolled back into view can be served from disk.
 * The list is fixed at construction and its size is the item count.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.welvetro.mindor.R
import com.braderio.base.components.BaseAdapter

class GoodImgAdapter(
    private var goods: List<String>
) : BaseAdapter<GoodImgAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        goods[position].also {
            val options = RequestOptions()
            // With DiskCacheStrategy.ALL, Glide caches both the source data and the transformed
            // resource on disk.
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
            // The request is tied to the ImageView's context lifecycle. Calling into() on a
            // recycled view replaces any load still pending for it, so an earlier row's image
            // cannot land late.
            Glide.with(holder.ivImage.context)
                .load(it)
                .apply(options)
                .into(holder.ivImage)
        }
    }

    override fun getItemCount(): Int {
        return goods.size
    }

    /**
     * Holds the only view each item_img row needs, looked up once per inflation.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivImage = item.findViewById<ImageView>(R.id.ivImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_img, parent, false)
        return ViewHolder(view)
    }
}
