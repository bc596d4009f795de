/*
 * Binds the same IntroduceListBean entries as the introduce list, but into
 * item_good_introduce_detail rows that also show the look count followed by a fixed suffix. Title,
 * count and homeUrl cover are all set on each bind from the list given at construction.
 * getItemCount returns that list's size, so positions index straight into it.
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

class GoodIntroduceDetailAdapter(
    private var goods: List<GoodHomeWrapper.DataBean.IntroduceListBean>
) : BaseAdapter<GoodIntroduceDetailAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        goods[position].also {
            holder.tvName.text = it.title

            // The count is turned into a string and the suffix is appended by concatenation. A
            // look of 12 shows as "12" followed by the suffix.
            holder.tvLook.text = it.look.toString() + "人浏览"

            // Requested on every bind so a reused row's cover follows the current entry.
            ImageLoader.load(holder.ivCover, it.homeUrl)
        }
    }

    override fun getItemCount(): Int {
        return goods.size
    }

    /**
     * Views are found once per inflated row and reused on each bind.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tvName)
        val tvLook = item.findViewById<TextView>(R.id.tvLook)
        val ivCover = item.findViewById<ImageView>(R.id.ivCover)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_good_introduce_detail, parent, false)
        return ViewHolder(view)
    }
}
