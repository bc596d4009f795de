/*
 * Works like EspBleAdapter but uses the item_home_ble_device layout, putting the raw device name
 * in tvRoom and the Device name and icon, looked up by the prefix-stripped name, in tvName and iv.
 * It reads the list reference it was given, so the owner must notify it after any change.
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

class EspBleHomeAdapter(private var devices: List<BluetoothDevice>) :
    ApBaseAdapter<EspBleHomeAdapter.ViewHolder>() {
    private var searchTxt = ""

    fun setSearchText(searchTxt: String) {
        this.searchTxt = searchTxt
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        var name  = devices[position].name
        // A null name becomes a placeholder, which has no prefix, so the whole placeholder is used
        // as the lookup id.
        if(name==null){
            name = "未知"
        }
        holder.tvRoom.visibility = View.VISIBLE
        holder.tvRoom.text = name
        // Only the prefix is removed, and names without it are looked up unchanged.
        holder.tvName.text = Device.getNameById(name?.replace("BT-mindor-", "")!!)
        holder.img_icon.setImageResource(Device.getShareIconById(name?.replace("BT-mindor-", "")))
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_home_ble_device, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName = item.findViewById<TextView>(R.id.tvName)!!
        val tvRoom = item.findViewById<TextView>(R.id.tvRoom)!!
        val img_icon = item.findViewById<ImageView>(R.id.iv)
    }

}
