/*
 * Lists saved camera media files, deriving each row's time and kind from the file name and showing
 * a preview image. Names are expected to hold at least three underscore-separated parts: a type
 * tag first and the displayed time third.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter

import java.io.File

class CameraPicAdapter(private var devices: List<File>) : BaseAdapter<CameraPicAdapter.ViewHolder>() {

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvTime: TextView = item.findViewById(R.id.tv_time)
        val head: ImageView = item.findViewById(R.id.iv_head)
        val tvType:TextView = item.findViewById(R.id.tv_type)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_camera_pic, parent, false)
        return ViewHolder(view)
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val item = devices[position]
        // For example "typevideo_x_1230.mp4" splits into ["typevideo", "x", "1230.mp4"], so the
        // time cell shows the third part including its extension.
        val list:List<String> = item.name.split("_")
       // Names with fewer than three parts set no text or image on the holder.
       if(list.size > 2){
           holder.tvTime.text = list[2]
           // "typecapture" maps to the picture label and "typevideo" to the recording label; any
           // other tag is shown as a motion picture.
           holder.tvType.text = if("typecapture" == list[0]){
               holder.head.context.getString(R.string.pic)
           }else if("typevideo" == list[0]){
               holder.head.context.getString(R.string.camera_record)
           }else{
               holder.head.context.getString(R.string.move_pic)
           }
           // Videos are previewed through a jpg with the same path; replace changes every ".mp4"
           // occurrence in the path, not just the extension.
           ImageLoader.load(holder.head, item.absolutePath.replace(".mp4", ".jpg"))
       }
    }

    override fun getItemCount() = devices.size
}
