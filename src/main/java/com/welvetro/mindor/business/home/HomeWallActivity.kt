/*
 * Wallpaper management screen with two tabs, each a fragment in a ViewPager tied to the tab strip.
 * Each time it resumes, getBg fetches the user's wallpaper list. It posts the parsed WallRes as a
 * sticky EventBus event instead of handing it to the fragments directly.
 */
package com.welvetro.mindor.business.home

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HomeTabAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.WallRes
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_wall.*
import org.greenrobot.eventbus.EventBus

class HomeWallActivity : TitleBarActivity() {
    private val fragments = ArrayList<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wall)
        setTitle("壁纸管理")

        initTab()
    }

    private fun initTab(){
        val titles = ArrayList<String>()
        titles.add("全部")
        titles.add("我的")

        // Cleared first so a repeated call cannot add duplicate fragments; the order of the titles
        // list must match the fragment order.
        fragments.clear()
        fragments.add(WallPaper1Fragment.newInstance())
        fragments.add(WallPaper2Fragment.newInstance())
        val viewPagerAdapter = HomeTabAdapter(supportFragmentManager,
                fragments,
                titles)

        vp.adapter = viewPagerAdapter
       st_tab.setViewPager(vp)
        // Tab 0 is the first title added above.
        st_tab.currentTab = 0
        st_tab.setTabSpaceEqual(false)

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list is fetched again whenever the screen returns to the
        // foreground.
        getBg()
    }

    private fun getBg(){
        OkGo.get<String>("https://api.example/api/app/img/getTopicBgs")
                .params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback(){
                    override fun onSuccess(response: Response<String>?) {
                        Log.d("debugTest", "onSuccess: ${response?.body()}")
                        val gson = Gson()
                        val res = gson.fromJson(response?.body(), WallRes::class.java)
                        // Posted sticky so a subscriber that registers after the response arrives
                        // still receives it; each new post replaces the previously held sticky
                        // WallRes.
                        EventBus.getDefault().postSticky(res)
                    }

                })
    }


}
