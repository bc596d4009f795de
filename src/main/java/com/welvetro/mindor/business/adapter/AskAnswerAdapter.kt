/*
 * Lists answers to a question, each row showing the answer text, its creation time and an avatar.
 * Rows are static: the adapter holds no listeners and only reads the list it was given.
 */
package com.welvetro.mindor.business.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.AskAnswerWrapper
import com.braderio.base.ImageLoader
import com.braderio.base.components.BaseAdapter

/**
 * Shows one row per answer entry.
 */
class AskAnswerAdapter(private val answers: List<AskAnswerWrapper.AskAnswer>) : BaseAdapter<AskAnswerAdapter.ViewHolder>() {

    /**
     * The size is read from the list on every call, so it follows the list passed in.
     */
    override fun getItemCount(): Int {
        return answers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ask_answer, parent, false)
        return ViewHolder(view)
    }

    override fun onBindHolder(holder: ViewHolder, position: Int) {
        val answer = answers[position]
        holder.tvTitle.text = answer.answer
        holder.tvTime.text = answer.createTime
        // The avatar ignores the answer's data and always loads the bundled logo resource, passed
        // both as the image and as the second resource argument.
        ImageLoader.loadCircle(holder.ivHead, R.mipmap.ic_mindor_logo, R.mipmap.ic_mindor_logo)
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val ivHead = item.findViewById<ImageView>(R.id.iv_head_item_ask_answer)
        val tvTime = item.findViewById<TextView>(R.id.tv_time_item_ask_answer)
        val tvTitle = item.findViewById<TextView>(R.id.tv_title_item_ask_answer)
    }
}
