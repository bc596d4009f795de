/*
 * Shows the detail images of one good in a vertical list and reports the view to the server. The
 * GoodImgEntity that GoodFragment posts as sticky is delivered to device() during register, so it
 * is already set when the let block reads it. The module and id copied from it become the query
 * parameters of the PUT request sent by addLookCount.
 */
package com.welvetro.mindor.business.find

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GoodImgAdapter
import com.welvetro.mindor.entity.GoodImgEntity
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_good_img.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GoodImgActivity : TitleBarActivity() {
    private var goodImgEntity: GoodImgEntity? = null
    private lateinit var goodImgAdapter: GoodImgAdapter
    private val images: MutableList<String> = mutableListOf()
    private var module = ""
    /**
     * Both keep their defaults when no entity arrived, and in that case addLookCount is not
     * called.
     */
    private var id = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_good_img)
        EventBus.getDefault().register(this)
        title = ""
        goodImgAdapter = GoodImgAdapter(images)
        rvImg.adapter = goodImgAdapter
        rvImg.layoutManager = LinearLayoutManager(this)
        goodImgEntity?.let {
            module = it.module
            id = it.id
            images.clear()
            // A null images list leaves the adapter showing an empty list.
            if (it.images != null) {
                images.addAll(it.images)
            }
            goodImgAdapter.notifyDataSetChanged()
            // Runs once per creation of the activity, and only after module and id have been set
            // from the entity.
            addLookCount()
        }
    }


    // Reports a view of this item to the server; the response is ignored
    private fun addLookCount() {
        OkGo.put<String>("https://api.example/api/found/gd/addLookCount?id=$id&module=$module")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                }
            })
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true)
    fun device(good: GoodImgEntity) {
        this.goodImgEntity = good
    }
}
