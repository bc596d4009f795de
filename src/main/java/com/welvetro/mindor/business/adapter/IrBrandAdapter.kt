/*
 * Lists infrared brands in item_ir_brand rows, each with the brand name and a hot marker for
 * heavily used brands. Text stored by setSearchText is marked in red inside each name when the row
 * is bound.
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
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.IRBrandWrapper
import com.braderio.base.components.BaseAdapter

//红外品牌
class IrBrandAdapter(private val devices: List<IRBrandWrapper.IrBrand>) : BaseAdapter<IrBrandAdapter.ViewHolder>() {
    private var searchTxt = ""
    /**
     * Only stores the text and does not refresh the list, so the caller has to request a rebind
     * before rows already on screen pick it up; an empty string turns the marking off.
     */
    fun setSearchText(searchTxt: String) {
        this.searchTxt = searchTxt
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val brand = devices[position]
        holder.tvName.text = brand.brandName
        // The threshold is strict: a useCount of 101 shows ivHot, while 100 hides it.
        holder.ivHot.visibility = if (brand.useCount > 100) View.VISIBLE else View.GONE
        val string = SpannableString(brand.brandName)
        if (!TextUtils.isEmpty(searchTxt)) {
            // Only the first match is coloured, and the match is case-sensitive. If the name does
            // not contain the text, nothing is coloured.
            val indexOf = brand.brandName.indexOf(searchTxt)
            // For the name Alpha and the search ph, indexOf gives 2, and the span covers
            // characters 2 up to 4, with the end excluded.
            if (indexOf >= 0) string.setSpan(ForegroundColorSpan(Color.parseColor("#FF0000")), indexOf, indexOf + searchTxt.length, SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.tvName.text = string

    }

    override fun getItemCount(): Int = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ir_brand, parent, false))

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tv_name)
        val ivHot: ImageView = item.findViewById(R.id.ivHot)
    }
}
