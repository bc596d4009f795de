/*
 * Shows the user's questions in two tabs, each a MyAskFragment built with index 0 or 1.
 * HomeTabAdapter pairs the fragments with the titles by position and feeds them to the ViewPager,
 * and the SlidingTabLayout is bound to that pager only after the adapter is set.
 */
package com.welvetro.mindor.business.mine.help

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HomeTabAdapter
import com.braderio.base.components.TitleBarActivity

class MyAskActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_ask)

        setTitle("我的问题")

        // The order of this list must match mTitles, so index 0 sits under the first title.
        val mFragments = ArrayList<Fragment>()
        // 处理中
        mFragments.add(MyAskFragment.newInstance(0))
        // 已处理
        mFragments.add(MyAskFragment.newInstance(1))

        val mTitles = ArrayList<String>()
        mTitles.add("处理中")
        mTitles.add("已处理")

        val mActivityAdapter = HomeTabAdapter(supportFragmentManager, mFragments, mTitles)
        findViewById<ViewPager>(R.id.vp).adapter = mActivityAdapter
        // With only two pages, this keeps both fragments loaded while switching tabs.
        findViewById<ViewPager>(R.id.vp).offscreenPageLimit = 2
        findViewById<ViewPager>(R.id.vp).isNestedScrollingEnabled = false

        findViewById<SlidingTabLayout>(R.id.st_tab).setViewPager(findViewById<ViewPager>(R.id.vp))
        // Opens on the first tab, index 0.
        findViewById<SlidingTabLayout>(R.id.st_tab).currentTab = 0
        findViewById<SlidingTabLayout>(R.id.st_tab).setTabSpaceEqual(false)
    }
}
