/*
 * Lists the wrapper's scene entries in a two-column grid and opens GoodVideoActivity for a tapped
 * scene, passing its module, id and videoUrl as extras. The GoodHomeWrapper comes as a sticky
 * EventBus event delivered during register, so registration has to come before good is read.
 */
package com.welvetro.mindor.business.find

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GoodSceneDetailAdapter
import com.welvetro.mindor.entity.GoodHomeWrapper
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_good_scene.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GoodSceneActivity: TitleBarActivity() {
    private var good: GoodHomeWrapper? = null
    private lateinit var goodSceneDetailAdapter: GoodSceneDetailAdapter
    private val sceneList = mutableListOf<GoodHomeWrapper.DataBean.SceneListBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_good_scene)
        title = "智能场景"
        goodSceneDetailAdapter= GoodSceneDetailAdapter(sceneList)
        goodSceneDetailAdapter.setOnItemClickListener { _, position ->
            val bean = sceneList[position]
            startActivity(Intent(this, GoodVideoActivity::class.java).apply {
                putExtra("module",bean.module)
                putExtra("id",bean.id)
                putExtra("url",bean.videoUrl)
            })
        }
        // sceneList is filled before the adapter is attached, and without a posted wrapper the
        // grid gets no adapter and stays empty.
        good?.let {
            sceneList.clear()
            sceneList.addAll(it.data.sceneList)
            rvScene.layoutManager = GridLayoutManager(this, 2)
            rvScene.adapter = goodSceneDetailAdapter
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only stores the wrapper for onCreate to use, so a wrapper posted after creation changes
     * nothing on screen.
     */
    @Subscribe(sticky = true)
    fun getHomeData(good:GoodHomeWrapper){
        this.good = good
    }
}
