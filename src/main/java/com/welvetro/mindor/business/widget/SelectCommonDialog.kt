/*
 * Shows the caller's CommonCheck list and keeps choices in each item's isCheck. report() collects
 * the checked indexes.
 */
package com.welvetro.mindor.business.widget

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.CommonCheckAdapter
import com.welvetro.mindor.entity.CommonCheck

/**
 * Pick list over the caller's items. The listener gets the checked indexes in ascending order:
 * in single mode the tapped one, at once; in multi mode taps toggle and the done button reports.
 */
class SelectCommonDialog : WidgetDialog(R.layout.dialog_select_common) {
    private var title = ""
    private var needBtn = false
    private var multiMode = false
    /**
     * This is the caller's own list, so isCheck changes land on the caller's objects.
     */
    private var items: List<CommonCheck> = emptyList()
    private var listen: ((MutableList<Int>) -> Unit)? = null

    companion object {
        fun newInstance() = SelectCommonDialog()
    }

    fun setTitle(title: String) = apply { this.title = title }

    /**
     * The done button shows only when this is true, so multi mode needs it in order to report at
     * all.
     */
    fun setNeedBnt(needBtn: Boolean) = apply { this.needBtn = needBtn }

    fun setMultiMode(multiMode: Boolean) = apply { this.multiMode = multiMode }

    fun setSourceData(list: List<CommonCheck>) = apply { items = list }

    fun setListen(listen: (MutableList<Int>) -> Unit) = apply { this.listen = listen }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setText(R.id.tvTitle, title)
        view.requireViewById<View>(R.id.llBtn).visibility = if (needBtn) View.VISIBLE else View.GONE
        val adapter = CommonCheckAdapter(!multiMode, items)
        val rv = view.requireViewById<RecyclerView>(R.id.rvList)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        adapter.setOnItemClickListener { _, position ->
            if (multiMode) {
                // Only toggles; nothing is reported until done. Taps on 1 and then 3, then done,
                // report [1, 3].
                items[position].isCheck = !items[position].isCheck
                adapter.notifyDataSetChanged()
            } else {
                // Clears any earlier check so only the tapped index is reported.
                items.forEachIndexed { i, item -> item.isCheck = i == position }
                report()
                dismissAllowingStateLoss()
            }
        }
        onClick(R.id.tvDone) { report() }
        // Cancel and the backdrop report nothing, but multi-mode toggles already made stay in the
        // items.
        onClick(R.id.tvCancel) {}
        onClick(R.id.rlOut) {}
    }

    private fun report() {
        listen?.invoke(items.indices.filter { items[it].isCheck }.toMutableList())
    }
}
