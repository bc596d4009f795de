/*
 * Runs a product search screen. onCreate builds the two-column result grid, fetches hot search
 * words into a label flow, and wires up the back button, the search button and the keyboard
 * action. Every search, typed or tapped on a hot word, goes through search. It fetches matches,
 * refills the shared goodList with three result groups and calls freshView to show either the grid
 * or the no-result panel. Tapping a result opens the image, video or web detail screen, chosen by
 * the item's runtime type. initRv must run before any search reply arrives, because freshView uses
 * the lateinit goodAdapter.
 */
package com.welvetro.mindor.business.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GoodSearchAdapter
import com.welvetro.mindor.business.widget.FlowLayout
import com.welvetro.mindor.entity.GoodHomeWrapper
import com.welvetro.mindor.entity.GoodHotTip
import com.welvetro.mindor.entity.GoodImgEntity
import com.welvetro.mindor.entity.GoodSearch
import com.welvetro.mindor.entity.SearchWrapper
import com.braderio.base.components.BaseActivity

import kotlinx.android.synthetic.main.activity_good_search.*

import org.greenrobot.eventbus.EventBus

import java.net.URLEncoder

class GoodSearchActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_good_search)
        initRv()
        getHotTip()
        ivBack.setOnClickListener {
            finish()
        }
        tvSearch.setOnClickListener {
            val key = etSearch.text.toString()
            // Blank input is ignored, so no request is sent and no loading dialog appears.
            if (!TextUtils.isEmpty(key)) {
                search(key)
            }
        }
        // Returns true (consumed) only for the enter key or the search action with a non-null key
        // event, even when the box is empty. Other actions fall back to default handling.
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) && event != null) {
                val key = etSearch.text.toString()
                if (!TextUtils.isEmpty(key)) {
                    search(key)
                }
                true
            } else {
                false
            }
        }
    }

    /**
     * Holds the latest search results in reply order: infoList, then sceneList, then
     * introduceList. It is cleared and refilled in place and never reassigned.
     */
    private val goodList = mutableListOf<GoodSearch>()
    lateinit var goodAdapter: GoodSearchAdapter
    private fun initRv() {
        goodAdapter = GoodSearchAdapter(goodList)
        rvSearch.layoutManager = GridLayoutManager(this, 2)
        rvSearch.adapter = goodAdapter
        // Opens a detail screen chosen by the clicked item's runtime type. Any other GoodSearch
        // type only shows a short toast.
        goodAdapter.setOnItemClickListener { view, position ->
            val good = goodList[position]
            when(good) {
                is GoodHomeWrapper.Good -> {
                    val entity = GoodImgEntity()
                    entity.images = mutableListOf()
                    entity.id = good.id
                    entity.module = good.module
                    val imgString = good.detailImgUrlList
                    if (imgString != null) {
                        // "prefix|name1,name2,..."
                        val images = imgString.split("|")
                        // Only a value with exactly one "|" is expanded: "p/|a.jpg,b.jpg" gives
                        // "p/a.jpg" and "p/b.jpg". With no "|" or with several, the image list
                        // stays empty, but the image screen still opens.
                        if (images.size == 2) {
                            val imageList = images[1].split(",")
                            val pre = images[0]
                            imageList.forEach {
                                entity.images.add(pre + it)
                            }
                        }
                    }

                    // The event is posted sticky, so it stays on the bus for a subscriber that
                    // registers after this post. It is sent before the image screen is opened.
                    EventBus.getDefault().postSticky(entity)
                    openActivity(GoodImgActivity::class.java)
                }
                is GoodHomeWrapper.DataBean.SceneListBean -> {
                    val intent = Intent(this, GoodVideoActivity::class.java)
                    intent.putExtra("module", good.module)
                    intent.putExtra("id", good.id)
                    intent.putExtra("url", good.videoUrl)
                    startActivity(intent)
                }
                is GoodHomeWrapper.DataBean.IntroduceListBean -> {
                    val intent = Intent(this, GoodWebActivity::class.java)
                    intent.putExtra("module", good.module)
                    intent.putExtra("id", good.id)
                    intent.putExtra("url", good.pageUrl)
                    startActivity(intent)
                }
                else -> {
                    ToastUtils.showShort("暂不支持的类型")
                }
            }
        }
    }

    private fun getHotTip() {
        // The reply is parsed into GoodHotTip, and its data strings become labels shown as-is in
        // #333333. Tapping a label runs search with that label's text. If parsing fails, the
        // hot-word flow stays empty.
        OkGo.get<String>("https://shop-api.example/api/found/gd/getSearchHotWordList").execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                try {
                    val data = Gson().fromJson<GoodHotTip>(response?.body(), GoodHotTip::class.java)
                    flowHot.setLabels(data.data, object : FlowLayout.LabelTextProvider<String> {
                        override fun getLabelText(
                            label: TextView,
                            position: Int,
                            data: String
                        ): CharSequence {
                            return data
                        }

                        override fun getLabelColor(
                            label: TextView,
                            position: Int,
                            data: String
                        ): String {
                            return "#333333"
                        }
                    })
                    flowHot.setOnLabelClickListener { label, data, position ->
                        search(label?.text.toString())
                    }
                } catch (e: Exception) {
                }
            }
        })

    }

    private fun search(title: String) {
        // Writing the title into the box makes a tapped hot word appear as the query, with the
        // cursor placed at its end.
        loadingAniDialog()
        etSearch.setText(title)
        etSearch.setSelection(title.length)
        // The title is URL-encoded as UTF-8, so "red cup" is sent as "red+cup".
        OkGo.get<String>("https://shop-api.example/api/found/gd/search?title=" + URLEncoder.encode(title, "UTF-8")).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                dismissAniDialog()
                try {
                    // The list is cleared before parsing, so if parsing throws partway through,
                    // only the groups already added remain in it.
                    goodList.clear()
                    val search =
                        Gson().fromJson<SearchWrapper>(response?.body(), SearchWrapper::class.java)
                    goodList.addAll(search.data.infoList)
                    goodList.addAll(search.data.sceneList)
                    goodList.addAll(search.data.introduceList)
                    freshView()
                } catch (e: Exception) {
                    // Parsing threw after clear(): the view shows what the list now holds.
                    freshView()
                }
            }

            // On a failed request only the dialog closes; the previous results and panels stay as
            // they were.
            override fun onError(response: Response<String>?) {
                super.onError(response)
                dismissAniDialog()
            }
        })
    }

    private fun freshView() {
        goodAdapter.notifyDataSetChanged()
        // llHot is hidden in both branches, so once a search reply reaches freshView, the hot-word
        // panel is not shown again on this screen.
        if (goodList.size == 0) {
            llHot.visibility = View.GONE
            llNoSearch.visibility = View.VISIBLE
            rvSearch.visibility = View.GONE
        } else {
            llHot.visibility = View.GONE
            llNoSearch.visibility = View.GONE
            rvSearch.visibility = View.VISIBLE
        }
    }
}
