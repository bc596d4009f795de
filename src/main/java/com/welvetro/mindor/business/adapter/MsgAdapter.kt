/*
 * Shows message beans in item_my_msg rows and marks unread ones with a dot. Delete, read and tap
 * events go to callbacks that the owner sets. A tap on a card sets isRead to 1 on the bean itself,
 * so the list object passed in is changed in place, and a full refresh then redraws the dot.
 * Callbacks left unset make the matching tap do nothing.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.common.MSG_TYPE
import com.welvetro.mindor.share.PushSocketAllBean
import com.braderio.base.components.BaseAdapter

class MsgAdapter(private var msgs: List<PushSocketAllBean.DataBean.ListBean>) : BaseAdapter<MsgAdapter.ViewHolder>() {

    private var isShowDelete: Boolean = false
    private var deleteListen: ((PushSocketAllBean.DataBean.ListBean) -> Unit)? = null
    /**
     * The Boolean passed to btnClick is always true from the card tap.
     */
    private var btnClick: ((PushSocketAllBean.DataBean.ListBean, Boolean) -> Unit)? = null
    private var readListen: ((PushSocketAllBean.DataBean.ListBean) -> Unit)? = null
    private var checkListen: ((PushSocketAllBean.DataBean.ListBean) -> Unit)? = null


    fun setBtnClick(btnClick: ((PushSocketAllBean.DataBean.ListBean, Boolean) -> Unit)) {
        this.btnClick = btnClick
    }

    fun setReadListen(readListen: ((PushSocketAllBean.DataBean.ListBean) -> Unit)) {
        this.readListen = readListen
    }

    fun setDeleteListen(deleteListen: ((PushSocketAllBean.DataBean.ListBean) -> Unit)) {
        this.deleteListen = deleteListen
    }

    fun setCheckListen(checkListen: ((PushSocketAllBean.DataBean.ListBean) -> Unit)) {
        this.checkListen = checkListen
    }

    fun setIsDelete(isShowDelete: Boolean) {
        this.isShowDelete = isShowDelete
        notifyDataSetChanged()
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val msgBean = msgs[position]
        // The default title is written first, so a type with no entry in MSG_TYPE, or a recycled
        // row, never keeps an old title; a mapped type then replaces it.
        holder.tvTitle.text = "系统消息"
        MSG_TYPE[msgBean.type]?.let { holder.tvTitle.text = it }
        holder.tvContent.text = msgBean.content
        holder.tvTime.text = msgBean.createTime
        // isRead 0 means unread and shows the dot; any other value hides it.
        holder.ivDot.visibility = if (msgBean.isRead == 0) View.VISIBLE else View.GONE
        holder.ivDelete.setOnClickListener {
            deleteListen?.invoke(msgBean)
        }
        // readListen fires only on the first tap of an unread message, because isRead becomes 1
        // right after; later taps skip it.
        holder.cvItem.setOnClickListener {
            if (msgBean.isRead == 0) {
                readListen?.invoke(msgBean)
            }
            msgBean.isRead = 1
            // btnClick fires on every tap, read or not, after the bean is already marked read.
            btnClick?.invoke(msgBean, true)
            // The full refresh rebinds the tapped row, so its dot disappears at once.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return msgs.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val laod = LayoutInflater.from(parent.context).inflate(R.layout.item_my_msg, parent, false)
        return ViewHolder(laod)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivDot: ImageView = item.findViewById(R.id.iv_dot)
        val tvTime: TextView = item.findViewById(R.id.tv_msg_time)
        val tvTitle: TextView = item.findViewById(R.id.tv_msg_title)
        val tvContent: TextView = item.findViewById(R.id.tv_content)
        val ivDelete: ImageView = item.findViewById(R.id.ivDelete)
        val cvItem: CardView = item.findViewById(R.id.cvItem)
    }
}
