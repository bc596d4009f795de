/*
 * Binds a list of BluetoothDevice to item_net_device rows, showing the raw name and, from the name
 * with the BLE_PRE literal removed, a display name and an icon from Device. The adapter keeps the
 * list reference it is given, so the owner's changes show up after a notify call.
 */
package com.welvetro.mindor.business.wificonfig

import android.bluetooth.BluetoothDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.share.ap.ApBaseAdapter

class EspBleAdapter(private var devices: List<BluetoothDevice>) :
    ApBaseAdapter<EspBleAdapter.ViewHolder>() {
    private var searchTxt = ""

    fun setSearchText(searchTxt: String) {
        this.searchTxt = searchTxt
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        var name  = devices[position].name
        // A null name becomes a placeholder, and because it has no prefix, the whole placeholder
        // is used as the id.
        if(name==null){
            name = "未知"
        }
        holder.tv_name_detail.visibility = View.VISIBLE
        holder.tv_name_detail.text = name
        // Only the prefix is removed, and a name without it is passed on unchanged as the id.
        holder.tvName.text = Device.getNameById(name?.replace("BT-mindor-", "")!!)
        holder.img_icon.setImageResource(Device.getShareIconById(name?.replace("BT-mindor-", "")))
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_net_device, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tv_name)!!
        val tv_name_detail = item.findViewById<TextView>(R.id.tv_name_detail)!!
        val img_icon = item.findViewById<ImageView>(R.id.img_icon)!!
    }

}
