/*
 * Shows wallpapers grouped into up to four category rows in a vertical list, filled from a sticky
 * WallRes event. onViewCreated builds the adapter over the list field and then registers with
 * EventBus. getWall rebuilds list and walls in place and refreshes the adapter. A click posts a
 * sticky WallClassBean with the clicked id and the full walls list, then opens ApplyWallActivity.
 */
package com.welvetro.mindor.business.home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.WallOutAdapter
import com.welvetro.mindor.entity.WallClassBean
import com.welvetro.mindor.entity.WallRes
import com.braderio.base.components.BaseFragment
import kotlinx.android.synthetic.main.fragment_wall1.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WallPaper1Fragment : BaseFragment() {

    companion object {

        @JvmStatic
        fun newInstance() = WallPaper1Fragment()

    }

    private val TAG = "TestWall1"

    private lateinit var wallAdapter: WallOutAdapter
    /**
     * Category rows given to WallOutAdapter. They are cleared and refilled in place, so the
     * adapter keeps this same instance.
     */
    private val list = mutableListOf<WallClassBean>()
    /**
     * Every wall from the last WallRes, ungrouped. A click passes this whole list, not only the
     * clicked category.
     */
    private val walls = mutableListOf<WallRes.Wall>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wall1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()
        // Registered after initAdapter rather than in onCreate, so a sticky WallRes delivered at
        // once finds the view and adapter ready; unregistered in onDestroyView.
        EventBus.getDefault().register(this)
    }

    private fun initAdapter() {
        val manager = LinearLayoutManager(context)
        rvWall.layoutManager = manager
        wallAdapter = WallOutAdapter(list)
        // The bean is posted sticky before openActivity, so EventBus keeps it and a subscriber
        // that registers later still receives it.
        wallAdapter.setClick {
            val wallClassBean = WallClassBean(it.id, walls)
            EventBus.getDefault().postSticky(wallClassBean)
            openActivity(ApplyWallActivity::class.java)
            Log.d(TAG, "initAdapter: ${it.id}")
        }
        rvWall.adapter = wallAdapter
    }


    /**
     * Runs on the main thread, which notifyDataSetChanged needs. Being sticky, it also runs at
     * registration if a WallRes was posted earlier. Only the four labels below become rows, in
     * this fixed order, and a label with no walls adds no row. For example, data with 3 walls of
     * the second label and 2 of an unlisted type gives one row of 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun getWall(wallRes: WallRes) {
        list.clear()
        val tempMap = wallRes.data?.groupBy { it.type }
        walls.clear()
        // Leaves walls empty if data is null, as tempMap tolerates null one line earlier.
        wallRes.data?.let { walls.addAll(it) }
        tempMap?.get("温馨家园")?.let { it ->
            val wallClassBean = WallClassBean("温馨家园", it)
            list.add(wallClassBean)
        }

        tempMap?.get("极简风景")?.let { it ->
            val wallClassBean = WallClassBean("极简风景", it)
            list.add(wallClassBean)
        }

        tempMap?.get("纯色背景")?.let { it ->
            val wallClassBean = WallClassBean("纯色背景", it)
            list.add(wallClassBean)
        }

        tempMap?.get("自然光影")?.let { it ->
            val wallClassBean = WallClassBean("自然光影", it)
            list.add(wallClassBean)
        }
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
