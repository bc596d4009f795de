package com.welvetro.mindor.business.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager over a fixed list of fragments, titled by the matching entry of titles.
 */
open class HomeTabAdapter(
    fm: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: List<String>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The same fragment instances are returned each time; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page is resumed.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * A page without a matching title gets an empty one instead of failing.
     */
    override fun getPageTitle(position: Int): CharSequence = titles.getOrElse(position) { "" }
}
