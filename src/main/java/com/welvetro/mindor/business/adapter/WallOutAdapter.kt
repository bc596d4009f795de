/*
 * Shows sections of WallClassBean, each with a title and a nested three-column staggered grid of
 * its devices driven by HomeWallAdapter. Taps in any nested grid are mapped back to the tapped
 * WallRes.Wall and forwarded to the callback registered through setClick.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.WallClassBean
import com.welvetro.mindor.entity.WallRes
import com.braderio.base.components.BaseAdapter

class WallOutAdapter(
    private val devices: List<WallClassBean>
) :
    BaseAdapter<WallOutAdapter.ViewHolder>() {
    /**
     * Stays null until setClick is called; taps made before that are dropped.
     */
    private var clickListen: ((WallRes.Wall) -> Unit)? = null
    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val bean = devices[position]
        holder.tvName.text = bean.title
        // A new inner adapter and layout manager are created on every bind, replacing any left on
        // a recycled holder.
        val adapter = HomeWallAdapter(bean.devices)
        holder.rvList.layoutManager = StaggeredGridLayoutManager(
            3, StaggeredGridLayoutManager.VERTICAL
        )
        holder.rvList.adapter = adapter
        // index comes from the inner adapter and is used against bean.devices, the same list that
        // adapter was built from.
        adapter.setOnItemClickListener { _, index ->
            clickListen?.invoke(bean.devices[index])
        }
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View =
            inflater.inflate(R.layout.item_main_wall, parent, false)
        return ViewHolder(view)
    }

    fun setClick(clickListen: (WallRes.Wall) -> Unit) {
        this.clickListen = clickListen
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById<TextView>(R.id.tvTitle)!!
        val rvList: RecyclerView = item.findViewById<RecyclerView>(R.id.rvList)!!
    }
}
