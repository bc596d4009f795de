package com.welvetro.mindor.business.camera

import android.os.Bundle
import androidx.fragment.app.FragmentPagerAdapter
import com.welvetro.mindor.R
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_thumb.*

/**
 * The camera's album: captured photos and recorded videos, one tab each.
 */
class ThumbActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thumb)
        title = getString(R.string.screens_album)
        val pages = listOf(CameraPicFragment.newInstance(), CameraVideoFragment.newInstance())
        val titles = resources.getStringArray(R.array.screens_album_tabs)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab is resumed, and the
        // other one stays started.
        vp.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) = pages[position]
            override fun getCount() = pages.size
            // Titles are indexed like pages, so screens_album_tabs needs at least as many entries
            // as there are pages.
            override fun getPageTitle(position: Int) = titles[position]
        }
        st_tab.setViewPager(vp)
    }
}
