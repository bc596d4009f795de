/*
 * Shows plug log history as three swipeable tabs for today, the last 7 days and the last 30 days,
 * each page a PlugLogHisFragment built with that day count.
 */
package com.welvetro.mindor.business.plug

import android.os.Bundle
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HomeTabAdapter
import com.braderio.base.components.BaseActivity
import kotlinx.android.synthetic.main.activity_plug_log_his.*

class LogHisActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_log_his)
        title_bar.leftImageButton.setOnClickListener {
            finish()
        }
        val list = mutableListOf<String>()
        list.add("今日")
        list.add(getString(R.string.recent_7))
        list.add(getString(R.string.recent_30))

        val fragments = mutableListOf<PlugLogHisFragment>()
        fragments.add(PlugLogHisFragment.newInstance(1))
        fragments.add(PlugLogHisFragment.newInstance(7))
        fragments.add(PlugLogHisFragment.newInstance(30))
        // Titles and fragments are paired by index, so both lists must keep the same length and
        // order.
        val adapter = HomeTabAdapter(supportFragmentManager, fragments, list)
        vpBatter.adapter = adapter

        // With three pages a page has at most two others beside it, so a limit of 4 keeps every
        // page loaded.
        vpBatter.offscreenPageLimit = 4
        st_tab.setViewPager(vpBatter)
        st_tab.currentTab = 0
        st_tab.setTabSpaceEqual(true)

    }


}
