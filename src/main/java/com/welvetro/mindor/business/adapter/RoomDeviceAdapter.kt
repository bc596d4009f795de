/*
 * Shows rooms as cards, each with its name, device count, an all-on or all-off status image and
 * icons for up to two of its devices. The card's tint and text color come from a wall color saved
 * through SpUtils: the default dark value gives a translucent dark background with white text, any
 * other value a translucent white one with black text. setIcon picks a device image from its
 * gateway pid, then productId prefixes, then mapOn or mapOff by on state. onCreateViewHolder only
 * builds ItemViewHolder, and every bound holder is marked non-recyclable.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hjq.shape.view.ShapeTextView
import com.welvetro.mindor.R
import com.welvetro.mindor.common.mapOff
import com.welvetro.mindor.common.mapOn
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.share.RoomNumBean
import com.braderio.base.components.BaseAdapter
import com.braderio.utils.SpUtils

import java.util.Locale

import me.jessyan.autosize.AutoSizeCompat

class RoomDeviceAdapter(private var devices: List<RoomNumBean.DataBean>) :
    BaseAdapter<RecyclerView.ViewHolder>() {

    val runnable = { notifyDataSetChanged() }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Re-applies AutoSize density conversion for a 375-wide design to this item's resources
        // before the row is filled.
        AutoSizeCompat.autoConvertDensityBaseOnWidth(holder.itemView.context.resources, 375f)
        // Marks this holder so RecyclerView does not put it back into its pool for reuse.
        holder.setIsRecyclable(false)
        val item = devices[position]

        // Falls back to "#4A4A4A" when nothing is stored, which selects the dark style.
        val wallColor = SpUtils.getString(holder.itemView.context, "wall_bg_color", "#4A4A4A")
        val colorString: String
        val colorAlpha: Float
        // Exact string comparison, so a lowercase "#4a4a4a" takes the light branch.
        if (wallColor == "#4A4A4A") {
            colorString = "#994A4A4A"
            colorAlpha = 0.6f
        } else {
            colorString = "#B3FFFFFF"
            colorAlpha = 0.7f
        }


        holder.itemView.visibility = View.VISIBLE
        // Only ItemViewHolder is filled in; any other holder would keep just the visibility set
        // above.
        when (holder) {
            is ItemViewHolder -> {
                holder.ivBg.shapeDrawableBuilder.setSolidColor(Color.parseColor(colorString))
                    .intoBackground()
                holder.ivBg.alpha = colorAlpha

                // colorAlpha only ever holds one of the two literals above, so this float equality
                // reliably detects the light branch and picks black text.
                if (colorAlpha == 0.7f) {
                    holder.tvName.setTextColor(Color.BLACK)
                    holder.tvTip.setTextColor(Color.BLACK)
                } else {
                    holder.tvName.setTextColor(Color.WHITE)
                    holder.tvTip.setTextColor(Color.WHITE)
                }

                // Hidden by default and shown only when the room has two or more devices.
                holder.ivIcon2.visibility = View.GONE
                item.list?.let {
                    if (it.size >= 2) {
                        holder.ivIcon2.visibility = View.VISIBLE
                        // The device at index 1 goes to the second icon and index 0 to the first;
                        // an empty list leaves ivIcon unchanged.
                        val irDevice = item.list[1]
                        setIcon(irDevice, holder.ivIcon2)
                    }
                    if (it.size > 0) {
                        val irDevice = item.list[0]
                        setIcon(irDevice, holder.ivIcon)
                    }
                }

                holder.tvName.text = item.roomName
                // A null list counts as 0 devices.
                val deviceCount = "${item.list?.size ?: 0}个设备"
                holder.ivStatus.apply {
                    // roomState 0 shows the all-off image and clears selection; any other value
                    // shows all-on and selects it.
                    if (item.roomState == 0) {
                        holder.ivStatus.setImageResource(R.drawable.room_all_off)
                        this.isSelected = false
                    } else {
                        holder.ivStatus.setImageResource(R.drawable.room_all_on)
                        this.isSelected = true
                    }
                }

                holder.tvTip.text = deviceCount
            }
        }

    }

    /**
     * Sets nothing when no rule matches, so ivIcon keeps its current image; a null ivIcon is
     * ignored.
     */
    private fun setIcon(
        irDevice: Device,
        ivIcon: ImageView?
    ) {
        // Gateway devices need both gateway and pid non-empty; pid is then non-empty, so the !!
        // holds.
        if (!TextUtils.isEmpty(irDevice.gateway) && !TextUtils.isEmpty(irDevice.pid)) {
            ivIcon?.setImageResource(GateWayDevice.getOffIcon(irDevice.pid!!))
        } else if (irDevice.productId.toLowerCase(Locale.getDefault()).startsWith("bat")) {
            ivIcon?.setImageResource(R.drawable.mindor_dev_bat)
        } else if (irDevice.productId.toLowerCase(Locale.getDefault()).startsWith("hum")) {
            ivIcon?.setImageResource(R.drawable.mindor_dev_hum001)
        } else if (irDevice.productId.toLowerCase(Locale.getDefault()).startsWith("camera")) {
            ivIcon?.setImageResource(R.mipmap.mindor_camera)
        } else {
            // Only the string "1" counts as on; any other value, including null, looks up mapOff,
            // and a productId missing from the map leaves the image unchanged.
            if (irDevice.isOn == "1") {
                var id = mapOn[irDevice.productId]
                if (id != null) {
                    ivIcon?.setImageResource(id)
                }
            } else {
                var id = mapOff[irDevice.productId]
                if (id != null) {
                    ivIcon?.setImageResource(id)
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_room_device, parent, false)
        return ItemViewHolder(view)
    }

    class ItemViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivStatus = item.findViewById<ImageView>(R.id.iv_status)
        val tvName: TextView = item.findViewById(R.id.tv_name)
        val ivIcon: ImageView = item.findViewById(R.id.iv_icon)
        val ivIcon2: ImageView = item.findViewById(R.id.iv_icon2)
        val tvTip: TextView = item.findViewById(R.id.tvTip)
        val ivBg: ShapeTextView = item.findViewById(R.id.ivBg)
    }
}
