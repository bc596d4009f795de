/*
 * Binds a mutable list of shared-account users into item_share_device rows, each showing an
 * avatar, a labelled user id and a cancel button. The owner registers a callback through
 * setDeleteListen, and tapping cancel hands that row's bean back to it. Removing the entry from
 * the list and refreshing the rows is left to the caller, since nothing here changes the list.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.UserPer
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter

class AddShareAdapter(private val users: MutableList<UserPer.UserListBean>) : BaseAdapter<AddShareAdapter.ViewHolder>() {

    /**
     * Stays null until setDeleteListen is called, so a cancel tap before then does nothing.
     */
    private var deleteListen: ((UserPer.UserListBean) -> Unit)? = null

    fun setDeleteListen(deleteListen: (UserPer.UserListBean) -> Unit) {
        this.deleteListen = deleteListen
    }

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_share_device, parent, false)
        return ViewHolder(view)
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val bean = users[position]
        // The click handler captures this row's bean and is replaced each time the recycled holder
        // is bound again, so a tap always reports the row currently shown.
        holder.tvCancel.setOnClickListener {
            deleteListen?.invoke(bean)
        }
        holder.tvName.text = "${holder.ivHead.context.getString(R.string.account_per)}\uff1a${bean.userId}"
        ImageLoader.loadCircle(holder.ivHead, bean.userHead, R.mipmap.img_logo)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivHead: ImageView = item.findViewById(R.id.iv_head_item_share_device)
        val tvName: TextView = item.findViewById(R.id.tv_name_share_device)
        val tvCancel: TextView = item.findViewById(R.id.tv_cancel_share_device)
    }
}
