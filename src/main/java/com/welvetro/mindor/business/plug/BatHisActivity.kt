/*
 * Shows the history screen as three tabs, today, recent 7 days and recent 30 days, each a separate
 * fragment in a view pager. The sliding tab bar is bound to the pager so tab and page stay in
 * step, and the back button in the title bar closes the activity.
 */
package com.welvetro.mindor.business.plug

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.flyco.tablayout.SlidingTabLayout
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HomeTabAdapter
import com.welvetro.mindor.business.widget.MyViewPager
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity

class BatHisActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bat_his)
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.setOnClickListener {
            finish()
        }

        val titles: MutableList<String> = arrayListOf()
        titles.add("今日")
        titles.add(getString(R.string.recent_7))
        titles.add(getString(R.string.recent_30))

        val fragments: MutableList<Fragment> = ArrayList()
        // Each index argument equals the tab position, and index 0 gives the day fragment its hour
        // labels.
        fragments.add(BatDayFragment.newInstance("day", 0))
        fragments.add(BatSevenDayFragment.newInstance("week", 1))
        fragments.add(BatMothDayFragment.newInstance("month", 2))

        val adapter = HomeTabAdapter(supportFragmentManager, fragments, titles)
        findViewById<MyViewPager>(R.id.vpBatter).adapter = adapter
        // A limit of 4 covers all three pages, so every fragment keeps its view and data after its
        // first load.
        findViewById<MyViewPager>(R.id.vpBatter).offscreenPageLimit = 4
        findViewById<SlidingTabLayout>(R.id.st_tab).setViewPager(findViewById<MyViewPager>(R.id.vpBatter))
        findViewById<SlidingTabLayout>(R.id.st_tab).currentTab = 0
        findViewById<SlidingTabLayout>(R.id.st_tab).setTabSpaceEqual(true)
    }


}
