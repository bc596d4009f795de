/*
 * Shows IntroduceListBean entries from GoodHomeWrapper as item_good_introduce rows, each with a
 * title and a cover image loaded from homeUrl via ImageLoader. Unlike the goods adapters, no view
 * count is bound. The list is given once at construction, and positions map directly to its
 * indexes.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.GoodHomeWrapper
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter

class GoodIntroduceAdapter(
    private var goods: List<GoodHomeWrapper.DataBean.IntroduceListBean>
) : BaseAdapter<GoodIntroduceAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        goods[position].also {
            holder.tvName.text = it.title
            // Loaded on every bind so a recycled holder's cover matches the entry now bound.
            ImageLoader.load(holder.ivCover, it.homeUrl)
        }
    }

    override fun getItemCount(): Int {
        return goods.size
    }

    /**
     * Lookups run once per inflated row; both views are reused across binds.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tvName)
        val ivCover = item.findViewById<ImageView>(R.id.ivCover)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_good_introduce, parent, false)
        return ViewHolder(view)
    }
}
