/*
 * Binds the same GoodHomeWrapper.Good fields as the home goods list (title, look count and homeUrl
 * cover), but inflates item_good_detail, so only the row layout differs. Positions index straight
 * into the list given at construction, and getItemCount returns that list's size. The rows carry
 * no listeners, so any tap handling has to come from outside this adapter.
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

class GoodDetailAdapter(
    private var goods: List<GoodHomeWrapper.Good>
) : BaseAdapter<GoodDetailAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        goods[position].also {
            holder.tvName.text = it.title
            // Made a string before setting, since an Int passed to setText is taken as a resource
            // id.
            holder.tvLook.text = it.look.toString()
            // Issued on each bind so a reused holder's cover follows the item now at this
            // position.
            ImageLoader.load(holder.ivCover, it.homeUrl)
        }
    }

    override fun getItemCount(): Int {
        return goods.size
    }

    /**
     * The view lookups run once per inflated row, not on every bind.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tvName)
        val ivCover = item.findViewById<ImageView>(R.id.ivCover)
        val tvLook = item.findViewById<TextView>(R.id.tvLook)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_good_detail, parent, false)
        return ViewHolder(view)
    }
}
