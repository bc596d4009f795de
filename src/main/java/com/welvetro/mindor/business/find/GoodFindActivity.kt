/*
 * Lists the wrapper's introduce entries in a vertical RecyclerView and opens GoodWebActivity when
 * an entry is tapped. The GoodHomeWrapper arrives as a sticky EventBus event during register, so
 * registration must happen before good is read in onCreate.
 */
package com.welvetro.mindor.business.find

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GoodIntroduceDetailAdapter
import com.welvetro.mindor.entity.GoodHomeWrapper
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_good_find.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GoodFindActivity: TitleBarActivity() {
    private var good: GoodHomeWrapper? = null
    private lateinit var goodIntroduceDetailAdapter: GoodIntroduceDetailAdapter
    private val introduceList = mutableListOf<GoodHomeWrapper.DataBean.IntroduceListBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_good_find)
        title = "精彩发现"

        goodIntroduceDetailAdapter= GoodIntroduceDetailAdapter(introduceList)
        // Position indexes introduceList, the list the adapter was built with, and module, id and
        // pageUrl become the extras handed to GoodWebActivity.
        goodIntroduceDetailAdapter.setOnItemClickListener { _, position ->
            val bean = introduceList[position]
            startActivity(Intent(this, GoodWebActivity::class.java).apply {
                putExtra("module",bean.module)
                putExtra("id",bean.id)
                putExtra("url",bean.pageUrl)
            })
        }
        // The list is filled before the adapter is attached, and with no wrapper posted the
        // RecyclerView gets neither a layout manager nor an adapter and stays empty.
        good?.let {
            introduceList.clear()
            introduceList.addAll(it.data.introduceList)
            rvScene.layoutManager = LinearLayoutManager(this)
            rvScene.adapter = goodIntroduceDetailAdapter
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
