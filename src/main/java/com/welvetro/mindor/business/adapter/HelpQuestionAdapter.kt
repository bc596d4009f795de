/*
 * Lists help question categories, each row showing the category name and an icon chosen by the
 * category id from a fixed table of five drawables. Rows use item_help_question and keep their
 * views in ViewHolder.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.HelpWrapper
import com.braderio.base.components.BaseAdapter

class HelpQuestionAdapter(private var brands: List<HelpWrapper.HelpBean>) : BaseAdapter<HelpQuestionAdapter.ViewHolder>() {
    /**
     * Built once per adapter, with ids 1 to 5 mapped to help1 to help5.
     */
    val mapHelp = mapOf(1 to R.drawable.help1, 2 to R.drawable.help2, 3 to R.drawable.help3, 4 to R.drawable.help4, 5 to R.drawable.help5)
    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val bean =  brands[position]
        // An id outside 1 to 5, such as 0 or 6, finds no drawable, and the image is left as it
        // was.
        mapHelp[bean.id]?.let { holder.ivDevice.setImageResource(it) }
        holder.tvName.text = bean.name
    }

    override fun getItemCount(): Int = brands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_help_question, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivDevice: ImageView = item.findViewById(R.id.ivDevice)
        val tvName: TextView = item.findViewById(R.id.tvName)
    }
}
