package com.welvetro.mindor.business.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welvetro.mindor.R
import com.braderio.base.components.BaseFragment

/**
 * One tab of MyShareActivity. ShareToWrapper and ReceiveWrapper expose no list, so the tab shows
 * only its empty state.
 */
class ShareToFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_share_to, container, false)
}
