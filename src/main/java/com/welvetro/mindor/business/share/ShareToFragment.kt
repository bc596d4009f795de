/*
 * Both subscribers are sticky. Wrappers posted before the view existed are delivered as soon as
 * onViewCreated registers, and each new post arrives while the view lives. Each handler first asks
 * isReceiveTab which page this instance is. That way the two instances can listen to the same
 * events and each shows only its own list.
 */
package com.welvetro.mindor.business.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.viewpager.widget.ViewPager
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HomeTabAdapter
import com.welvetro.mindor.business.share.bean.ReceiveWrapper
import com.welvetro.mindor.business.share.bean.ShareToWrapper
import com.welvetro.mindor.share.ShareReceiveBean
import com.braderio.base.components.BaseFragment
import kotlinx.android.synthetic.main.fragment_share_to.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * One tab of MyShareActivity, which gives both tabs this class: the first page lists the shares
 * given (the sticky ShareToWrapper), the second those received (the sticky ReceiveWrapper), one row
 * per share with the other account and its devices.
 */
class ShareToFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_share_to, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lvShare.emptyView = tvEmpty
        // Registration waits until the view exists, because the handlers write to lvShare;
        // onDestroyView unregisters to match.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * True exactly when the pager's adapter returns this very instance for position 1. Any other
     * instance is treated as the shares-given tab.
     */
    private fun isReceiveTab() =
        (requireActivity().findViewById<ViewPager>(R.id.vp).adapter as HomeTabAdapter).getItem(1) === this

    @Subscribe(sticky = true)
    fun onShareTo(wrapper: ShareToWrapper) {
        if (!isReceiveTab()) show(wrapper.owners)
    }

    @Subscribe(sticky = true)
    fun onReceive(wrapper: ReceiveWrapper) {
        if (isReceiveTab()) show(wrapper.givesBeanList)
    }

    private fun show(shares: List<ShareReceiveBean.DataBean.ShareBean>) {
        // Each share becomes one text row: the nick name, a full-width colon, then its devices'
        // notes joined by "、". A null device list gives an empty tail. For example, notes Lamp and
        // Fan read "Name：Lamp、Fan".
        lvShare.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, shares.map { share ->
            "${share.nickName}：${share.equipments.orEmpty().joinToString("、") { it.equipmentNote }}"
        })
    }
}
