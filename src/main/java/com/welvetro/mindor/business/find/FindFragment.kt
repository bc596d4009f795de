/*
 * Shows a search entry and three horizontal lists, all filled from one home-list request sent each
 * time the view is created. The callback builds all three adapters at once, and every row of a
 * list opens the same screen for that list's section.
 */
package com.welvetro.mindor.business.find

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.utils.JsonCallback
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GoodAdapter
import com.welvetro.mindor.business.adapter.GoodIntroduceAdapter
import com.welvetro.mindor.business.adapter.GoodSceneAdapter
import com.welvetro.mindor.entity.GoodHomeWrapper
import com.braderio.base.components.BaseFragment
import kotlinx.android.synthetic.main.fragment_find.*
import org.greenrobot.eventbus.EventBus

/**
 * Find tab: goods, scenes and introductions from the back end. The data is posted sticky for the
 * goods screens each section opens.
 */
class FindFragment : BaseFragment() {

    companion object {
        fun newInstance() = FindFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_find, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvSearch.setOnClickListener { openActivity(GoodSearchActivity::class.java) }
        // Each list gets its own LinearLayoutManager, because a layout manager can serve only one
        // RecyclerView.
        for (rv in listOf(rvGood, rvScene, rvFind)) {
            rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        OkGo.get<GoodHomeWrapper>("https://shop-api.example/api/found/gd/getHomeList")
            .execute(object : JsonCallback<GoodHomeWrapper>() {
                override fun onSuccess(response: Response<GoodHomeWrapper>?) {
                    val home = response?.body() ?: return
                    // The reply can arrive after the view is destroyed, when the synthetic list
                    // lookups would find nothing; the whole result, sticky post included, is then
                    // dropped.
                    if (this@FindFragment.view == null) return
                    EventBus.getDefault().postSticky(home)
                    val info = home.data.infoList
                    // Concatenates the four detail groups in this order into one row list; for
                    // example, groups of 2, 3, 0 and 1 items give 6 rows, with the first group's
                    // items first.
                    val goods = listOf(info.iotDetails, info.zhsDetails, info.xidDetails, info.othDetails).flatMap { it.list }
                    rvGood.adapter = GoodAdapter(goods).apply {
                        // Position and view are ignored, so every row opens the same screen, with
                        // no extras.
                        setOnItemClickListener { _, _ -> openActivity(GoodActivity::class.java) }
                    }
                    rvScene.adapter = GoodSceneAdapter(home.data.sceneList).apply {
                        setOnItemClickListener { _, _ -> openActivity(GoodSceneActivity::class.java) }
                    }
                    rvFind.adapter = GoodIntroduceAdapter(home.data.introduceList).apply {
                        setOnItemClickListener { _, _ -> openActivity(GoodFindActivity::class.java) }
                    }
                }
            })
    }
}
