/*
 * Shows a list of attached files whose first cell is an add button. getItemViewType gives position
 * 0 its own view type, so onCreateViewHolder inflates item_ask_add_img for it and item_ask_img for
 * the rest. onBindHolder then draws the add icon at position 0 and loads the stored path or URL
 * everywhere else.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.utils.StringTool
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter

class HelpAskAdapter(private var images: List<String>) : BaseAdapter<HelpAskAdapter.ViewHolder>() {
    override fun onBindHolder(holder: ViewHolder, position: Int) {
        // images[0] is read but never displayed, so the list must hold a placeholder at index 0
        // ahead of the real attachments; an empty list shows no add button.
        var url = images[position]
        // The first cell is the "add" button
        if (position > 0) {
            ImageLoader.load(holder.ivImage, url)
        }else{
            ImageLoader.load(holder.ivImage, R.drawable.help_ask_add)
        }
        // The play badge appears only for real attachments whose StringTool.getFileType result is
        // not 0, and the add cell always hides it.
        holder.ivPlay.visibility = if(StringTool.getFileType(url)!=0&&position!=0) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder:ViewHolder
        if(viewType==0){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ask_add_img, parent, false)
            holder = ViewHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ask_img, parent, false)
            holder = ViewHolder(view)
        }
        return holder

    }


    override fun getItemViewType(position: Int): Int = if(position==0) 0 else 1

    /**
     * One holder class serves both layouts, so each layout must provide ivImage and ivPlay.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivImage = item.findViewById<ImageView>(R.id.ivImage)
        val ivPlay = item.findViewById<ImageView>(R.id.ivPlay)
    }
}
