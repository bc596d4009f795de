/*
 * Shows wallpapers from a sticky WallRes in a three-column grid, keeping only those whose
 * useRecord is not "N". initAdapter binds HomeWallAdapter to the list field before EventBus
 * registration, and getWall refills that list in place. A click posts a sticky WallClassBean with
 * the chosen wall's id and the shown list, then opens ApplyWallActivity.
 */
package com.welvetro.mindor.business.home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HomeWallAdapter
import com.welvetro.mindor.entity.WallClassBean
import com.welvetro.mindor.entity.WallRes
import com.braderio.base.components.BaseFragment
import kotlinx.android.synthetic.main.fragment_wall2.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WallPaper2Fragment : BaseFragment() {

    companion object {

        @JvmStatic
        fun newInstance() = WallPaper2Fragment()

    }

    private val TAG = "TestWall1"

    private lateinit var wallAdapter: HomeWallAdapter
    private val list = mutableListOf<WallRes.Wall>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wall2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()
        // Registered after the view exists, since the sticky getWall needs wallAdapter, which
        // initAdapter creates above.
        EventBus.getDefault().register(this)
    }

    private fun initAdapter() {
        val manager = GridLayoutManager(context, 3)
        rvWall2.layoutManager = manager
        wallAdapter = HomeWallAdapter(list)
        // position indexes list directly, which holds because the adapter was built on this same
        // list. The bean receives the filtered list shown here, not the full data.
        wallAdapter.setOnItemClickListener { _, position ->
            val wallClassBean = WallClassBean(list[position].id, list)
            EventBus.getDefault().postSticky(wallClassBean)
            openActivity(ApplyWallActivity::class.java)
            Log.d(TAG, "initAdapter: ${list[position]}")
        }
        rvWall2.adapter = wallAdapter
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun getWall(wallRes: WallRes) {
        list.clear()
        // Any useRecord other than "N" is kept. For example, five walls with two marked "N" leave
        // three, one full grid row. Null data leaves the list empty.
        val list1 = wallRes.data?.filter { it.useRecord != "N" }
        list.addAll(list1 ?: listOf())
        Log.d(TAG, "onSuccess: ${list.size}")
        wallAdapter.notifyDataSetChanged()
        dismissLoadingDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
