/* Stand-in for SmartRefreshLayout v1's OnRefreshListener (com.scwang.smartrefresh.layout), not served by Maven Central: called when a pull-down (or autoRefresh) starts a refresh. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
