/*
 * Lists infrared sub-brands in item_ir_brand rows by subBrandName and marks the stored search text
 * in red inside each name. The layout is shared with the brand list, but only tv_name is looked up
 * here, so that layout's ivHot marker stays as inflated.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.IrModelWrapper
import com.braderio.base.components.BaseAdapter

//红外子品牌
class IrModelAdapter(private val devices: List<IrModelWrapper.IrModel>) : BaseAdapter<IrModelAdapter.ViewHolder>() {
    private var searchTxt = ""
    /**
     * Stores the text without notifying the adapter, so visible rows keep their old marking until
     * they are bound again.
     */
    fun setSearchText(searchTxt: String) {
        this.searchTxt = searchTxt
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val model = devices[position]
        holder.tvName.text = model.subBrandName
        val string = SpannableString(model.subBrandName)
        if (!TextUtils.isEmpty(searchTxt)) {
            // The match is case-sensitive and only the first one counts. A miss gives -1 and
            // leaves the name unmarked.
            val indexOf = model.subBrandName.indexOf(searchTxt)
            // With the subBrandName Model X1 and the search X1, indexOf gives 6, and red covers
            // characters 6 and 7.
            if (indexOf >= 0) string.setSpan(ForegroundColorSpan(Color.parseColor("#FF0000")), indexOf, indexOf + searchTxt.length, SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.tvName.text = string

    }

    override fun getItemCount(): Int = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ir_brand, parent, false))

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tv_name)
    }
}
