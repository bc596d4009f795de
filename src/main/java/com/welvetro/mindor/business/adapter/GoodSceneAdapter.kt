/*
 * Shows a list of scene entries in a RecyclerView, one item_good_scene row per entry, each with a
 * title, an instructions line and a cover image loaded from homeUrl. onCreateViewHolder inflates
 * the row and keeps its views in ViewHolder, and onBindHolder copies the entry at the given
 * position into them.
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

class GoodSceneAdapter(private var goods: List<GoodHomeWrapper.DataBean.SceneListBean>) : BaseAdapter<GoodSceneAdapter.ViewHolder>() {
    override fun onBindHolder(holder: ViewHolder, position: Int) {
        // The position indexes straight into goods, so it must stay below getItemCount, which
        // reads the same list.
        val good =  goods[position]
        holder.tvName.text = good.title
        holder.tvTip.text = good.instructions
        ImageLoader.load(holder.ivCover,good.homeUrl)
    }

    override fun getItemCount(): Int = goods.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_good_scene, parent, false)
        return ViewHolder(view)
    }

    /**
     * Looks up the three views once per inflated row, so rebinding a recycled row does not repeat
     * findViewById.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvTip: TextView = item.findViewById(R.id.tvTip)
        val ivCover: ImageView = item.findViewById(R.id.ivCover)
    }
}
