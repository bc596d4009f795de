/*
 * Shows each voice device in the given list as a row of the item_gate_voice_home layout, with its
 * equipment name, a type and room line, and an off-state icon. The icon comes from
 * GateWayDevice.getOffIcon keyed by productPId for the two product ids checked in onBindHolder,
 * and from mapShareOff keyed by productId for every other device. The adapter reads the list it
 * was given on each bind, so changes to that list show after a notify call.
 */
package com.welvetro.mindor.business.plug.clk.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.clk.bean.VoiceDeviceWrapper
import com.welvetro.mindor.common.mapShareOff
import com.welvetro.mindor.entity.GateWayDevice
import com.braderio.base.components.BaseAdapter

class ClkVoiceDeviceAdapter(private var brands: List<VoiceDeviceWrapper.ClkVoiceDevice>) :
    BaseAdapter<ClkVoiceDeviceAdapter.ViewHolder>(){
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvTip: TextView = item.findViewById(R.id.tvTip)
        val ivPlug: ImageView = item.findViewById(R.id.ivPlug)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gate_voice_home, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val brand = brands[position]
        holder.tvName.text = brand.equipmentName
        // Type name, a full-width bar, then room: for example, a type "Light" in room "Bedroom"
        // shows "Light｜Bedroom". A null value prints as the text null in a string template.
        holder.tvTip.text = "${brand.typeName}｜${brand.room}"
        // TextUtils.equals returns false when only one side is null, so a null productId goes to
        // the else branch.
        if (TextUtils.equals("GWD001", brand.productId)
            || TextUtils.equals("BWD001", brand.productId)
        ){
            // For these two products the icon depends on productPId, and a null productPId sets no
            // image.
            brand.productPId?.let {
                holder.ivPlug.setImageResource(GateWayDevice.getOffIcon(it))
            }
        } else {
            // When mapShareOff has no entry for this productId, no image is set.
            mapShareOff[brand.productId]?.let { holder.ivPlug.setImageResource(it) }
        }
    }

    override fun getItemCount(): Int {
        return brands.size
    }
}
