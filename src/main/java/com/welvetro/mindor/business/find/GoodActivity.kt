/*
 * Shows a four-tab pager of product categories built from the sticky GoodHomeWrapper that EventBus
 * delivers on registration. Each tab is a GoodFragment created with an index from 0 to 3, and each
 * fragment reads the same sticky wrapper to pick its own list. If no wrapper was posted, the
 * screen keeps its title but shows no tabs.
 */
package com.welvetro.mindor.business.find

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HomeTabAdapter
import com.welvetro.mindor.entity.GoodHomeWrapper
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_good.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GoodActivity:TitleBarActivity() {
    private var good:GoodHomeWrapper? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering delivers the sticky GoodHomeWrapper before it is read below
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_good)
        title = "好物分类"

        // Fragment index and tab title must stay in the same order, because GoodFragment maps 0 to
        // iotDetails, 1 to zhsDetails, 2 to xidDetails and 3 to othDetails.
        good?.let {
            val fragments =  ArrayList<Fragment>()
            fragments.add(GoodFragment.newInstance(0))
            fragments.add(GoodFragment.newInstance(1))
            fragments.add(GoodFragment.newInstance(2))
            fragments.add(GoodFragment.newInstance(3))
            val titles = ArrayList<String>()
            titles.add(it.data.infoList.iotDetails.title)
            titles.add(it.data.infoList.zhsDetails.title)
            titles.add(it.data.infoList.xidDetails.title)
            titles.add(it.data.infoList.othDetails.title)
            val adapter = HomeTabAdapter(supportFragmentManager, fragments, titles)
            vp.adapter = adapter
            // A limit of 4 keeps all four pages alive, so switching tabs does not destroy and
            // rebuild their views.
            vp.setOffscreenPageLimit(4)
            vp.isNestedScrollingEnabled = false
            st_tab.setViewPager(vp)
            st_tab.currentTab = 0
            st_tab.setTabSpaceEqual(false)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true)
    fun getHomeData(good:GoodHomeWrapper){
        this.good = good
    }
}
