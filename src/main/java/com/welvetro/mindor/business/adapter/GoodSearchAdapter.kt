/*
 * Lists search results in three row layouts, chosen by each result's type string. getItemViewType
 * turns the type into a number, onCreateViewHolder inflates the matching layout and holder for
 * that number, and onBindHolder checks the holder's class to decide which fields to fill. All
 * three methods must agree on the mapping, because a holder is only filled by the branch that
 * matches its class.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GoodSearch
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter

class GoodSearchAdapter(private var goods: List<GoodSearch>) : BaseAdapter<RecyclerView.ViewHolder>() {
    override fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val  good =  goods[position]
        // Video rows show title, tip and cover, image rows replace the tip with the look count,
        // and url rows show only title and cover.
        if (holder is ViewVideoHolder) {
            holder.tvName.text = good.title
            holder.tvTip.text = good.tip
            ImageLoader.load(holder.ivCover, good.cover)
        } else if (holder is ViewImgHolder) {
            holder.tvName.text = good.title
            // lookCount is converted with toString before it is shown.
            holder.tvLook.text = good.lookCount.toString()
            ImageLoader.load(holder.ivCover, good.cover)
        } else if (holder is ViewUrlHolder) {
            holder.tvName.text = good.title
            ImageLoader.load(holder.ivCover, good.cover)
        }
    }

    override fun getItemCount(): Int = goods.size

    /**
     * Matching is exact: "video" gives 1, "url" gives 2, and anything else, such as "image" or
     * "Video", gives 0 and so the image layout.
     */
    override fun getItemViewType(position: Int): Int = when(goods[position].type){
        "video" ->1
        "url" ->2
        else -> 0
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            1-> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_good_seach_video, parent, false)
                ViewVideoHolder(view)
            }
            2->{
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_good_seach_url, parent, false)
                ViewUrlHolder(view)
            }
            else->{
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_good_seach_img, parent, false)
                ViewImgHolder(view)
            }
        }

    }

    class ViewVideoHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tvName)
        val tvTip = item.findViewById<TextView>(R.id.tvTip)
        val ivCover = item.findViewById<ImageView>(R.id.ivCover)
    }

    class ViewImgHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tvName)
        val ivCover = item.findViewById<ImageView>(R.id.ivCover)
        val tvLook = item.findViewById<TextView>(R.id.tvLook)
    }

    class ViewUrlHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tvName)
        val ivCover = item.findViewById<ImageView>(R.id.ivCover)
    }
}
