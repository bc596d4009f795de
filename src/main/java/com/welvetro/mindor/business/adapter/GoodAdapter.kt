/*
 * Shows GoodHomeWrapper.Good items as item_good rows, each with a title, a look count and a cover
 * image loaded from homeUrl through ImageLoader. The list is set once at construction and is read
 * by both getItemCount and onBindHolder, so a row position is the list index. No click handling is
 * attached to the rows.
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

class GoodAdapter(
    private var goods: List<GoodHomeWrapper.Good>
) : BaseAdapter<GoodAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        goods[position].also {
            holder.tvName.text = it.title
            // Converted to text explicitly; passing a raw Int to TextView.setText would look up a
            // string resource instead of showing the digits.
            holder.tvLook.text = it.look.toString()

            // Requested on every bind so a recycled row's cover is pointed at the current item's
            // homeUrl.
            ImageLoader.load(holder.ivCover, it.homeUrl)
        }
    }

    override fun getItemCount(): Int {
        return goods.size
    }

    /**
     * Views are looked up once per inflated row and reused on every later bind of that holder.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tvName)
        val ivCover = item.findViewById<ImageView>(R.id.ivCover)
        val tvLook = item.findViewById<TextView>(R.id.tvLook)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_good, parent, false)
        return ViewHolder(view)
    }
}
