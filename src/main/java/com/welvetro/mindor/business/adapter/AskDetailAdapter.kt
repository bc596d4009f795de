/*
 * Shows the image and video attachments of a question as thumbnails, choosing for each file which
 * URL to load and whether to overlay a play icon.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.AskFile
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter

class AskDetailAdapter(private val images: List<AskFile>) : BaseAdapter<AskDetailAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ask_detail_img, parent, false)
        return ViewHolder(view)
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val file = images[position]
        // Only the exact type string "video" counts as video and loads the cover URL videoImgUrl.
        // Any other type loads imgUrl with the play icon hidden. Both branches set the icon's
        // visibility so recycled rows stay correct.
        if (file.type == "video") {
            holder.ivPlay.visibility = View.VISIBLE
            ImageLoader.load(holder.ivImage, file.videoImgUrl)
        } else {
            holder.ivPlay.visibility = View.GONE
            ImageLoader.load(holder.ivImage, file.imgUrl)
        }
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivImage = item.findViewById<ImageView>(R.id.iv_image_item_ask_detail_img)
        val ivPlay = item.findViewById<ImageView>(R.id.ivPlay)
    }
}
