package com.example.rcui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.welvetro.mindor.business.adapter.HomeTabAdapter

/**
 * Untitled pager over the remote pages; the tab strip is fed separately.
 */
class MyPagerAdapter(fm: FragmentManager, fragments: List<Fragment>) : HomeTabAdapter(fm, fragments, emptyList())
