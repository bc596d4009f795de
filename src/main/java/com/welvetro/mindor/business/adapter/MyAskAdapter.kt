/*
 * Binds a list of submitted questions into item_my_ask rows, showing the problem text and the
 * submit time. The status text and its colour come only from the adapter-wide type, not from each
 * item. So one adapter shows every row either as in progress or as handled.
 */
package com.welvetro.mindor.business.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.AskListWrapper
import com.braderio.base.components.BaseAdapter

class MyAskAdapter(private var goods: List<AskListWrapper.MyAsk>, var type: Int) : BaseAdapter<MyAskAdapter.ViewHolder>() {

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val item = goods[position]
        holder.tvName.text = item.problem
        holder.tvTime.text = "提交时间：${item.createTime}"
        // A type of 0 gives green 处理中 (in progress); any other value gives blue 已处理 (handled). The
        // colour is set inside the if-expression, before its string result is assigned to the
        // text.
        holder.tvState.text = if (type == 0) {
            holder.tvState.setTextColor(Color.parseColor("#36C10F"))
            "处理中"
        } else {
            holder.tvState.setTextColor(Color.parseColor("#0091FF"))
            "已处理"
        }
    }

    override fun getItemCount(): Int {
        return goods.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val laod = LayoutInflater.from(parent.context).inflate(R.layout.item_my_ask, parent, false)
        return ViewHolder(laod)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvName: TextView = item.findViewById(R.id.tvName)
        val tvTime: TextView = item.findViewById(R.id.tvTime)
        val tvState: TextView = item.findViewById(R.id.tvState)
    }
}
