package com.welvetro.mindor.business.plug

import androidx.recyclerview.widget.RecyclerView

/**
 * Reports the scroll direction of a list: onLoadMore while the content moves up, onRefresh while
 * it moves down.
 */
class RecyclerViewOnScrollListener(private val listener: UpPullOnScrollListener) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Called for every scroll step, not once per gesture. A dy of zero, as sent after layout
        // changes, reports nothing.
        if (dy > 0) listener.onLoadMore() else if (dy < 0) listener.onRefresh()
    }

    abstract class UpPullOnScrollListener {
        abstract fun onLoadMore()
        abstract fun onRefresh()
    }
}
