/*
 * Shows a list of brands, one name per row, and colors red the first place where the current
 * search text appears in each name. setSearchText only stores the text; rows pick it up the next
 * time they are bound.
 */
package com.welvetro.mindor.business.plug.xps004

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.braderio.base.components.BaseAdapter

class XPSIrBrandAdapter(private val devices: List<XPSBrandWrapper.XPSBrand>) :
    BaseAdapter<XPSIrBrandAdapter.ViewHolder>() {
    private var searchTxt: String = ""
    fun setSearchText(searchTxt: String) {
        this.searchTxt = searchTxt
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val device = devices[position]
        holder.tvName.text = device.brandName

        val spannableString = SpannableString(device.brandName)
        if (!TextUtils.isEmpty(searchTxt)) {
            // indexOf is case-sensitive and finds only the first match; for brand "Alpha Air" and
            // search "Air", pos is 6 and the red span covers characters 6 through 8.
            val pos = device.brandName.indexOf(searchTxt)
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF0000")),
                pos,
                pos + searchTxt.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

        }
        // The spannable replaces the plain text set above, so the highlighted version is what
        // shows.
        holder.tvName.setText(spannableString)

    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ir_brand, parent, false);
        return ViewHolder(view)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tv_name)
    }
}
