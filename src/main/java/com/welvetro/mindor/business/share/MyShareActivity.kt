/*
 * Shows a two-tab share management screen backed by a ViewPager and fetches the user's device
 * shares once when the activity is created. The response's owners list is posted as a sticky
 * ShareToWrapper and its gives list as a sticky ReceiveWrapper, so tab fragments subscribed to
 * EventBus receive them whether they register before or after the request completes.
 */
package com.welvetro.mindor.business.share

import android.os.Bundle
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HomeTabAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.business.share.bean.ReceiveWrapper
import com.welvetro.mindor.business.share.bean.ShareToWrapper
import com.welvetro.mindor.share.ShareReceiveBean
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_my_share.*
import org.greenrobot.eventbus.EventBus

class MyShareActivity : TitleBarActivity() {
    private val shareUrl:String="https://prod.example/api/vendor/shc/getDeviceShares"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_share)
        setTitle(getString(R.string.share_manager))
        // Each tap flips the selected state: selected shows the uncheck-all drawable and calls
        // checkAll(true), and the next tap reverses both.
        title_bar.rightCustomView.setOnClickListener {
            val tvRight=title_bar.rightCustomView.findViewById<TextView>(R.id.tvRight)
            tvRight.isSelected=!tvRight.isSelected
            if (tvRight.isSelected){
                tvRight.setBackgroundResource(R.drawable.ota_uncheck_all)
                checkAll(true)
            }else{
                tvRight.setBackgroundResource(R.drawable.ota_check_all)
                checkAll(false)
            }
        }

        val title = arrayListOf<String>()
        title.add(getString(R.string.share_to));
        title.add(getString(R.string.share_receive));
        val fragments = arrayListOf<ShareToFragment>()
        fragments.add(ShareToFragment());
        fragments.add(ShareToFragment());
        val tabPageAdapter = HomeTabAdapter(supportFragmentManager, fragments, title)
        vp.adapter = tabPageAdapter;
        // A limit equal to the tab count, here 2, keeps both pages alive while switching tabs.
        vp.offscreenPageLimit = title.size
        st_tab.setViewPager(vp);
        st_tab.setCurrentTab(0)
        st_tab.setTabSpaceEqual(true)

        loadShareData()
    }

    private fun checkAll(select: Boolean) {

    }

    private fun loadShareData() {
        // Sends a GET with the current user id as the userId parameter; JsonCallback parses the
        // body into ShareReceiveBean.
        OkGo.get<ShareReceiveBean>(shareUrl)
            .params("userId",UserZone.getUserId(this))
            .execute(object : JsonCallback<ShareReceiveBean>() {
                override fun onSuccess(response: Response<ShareReceiveBean>?) {
                    // A null anywhere in the body, data or owners chain is replaced by an empty
                    // list, so a wrapper is always posted on success.
                    if (response?.body()?.data?.owners!=null){
                        EventBus.getDefault().postSticky(ShareToWrapper(response?.body()?.data?.owners))
                    }else{
                        EventBus.getDefault().postSticky(ShareToWrapper(arrayListOf<ShareReceiveBean.DataBean.OwnersBean>()))
                    }

                    // Checked independently of owners, so one list can be empty while the other
                    // has entries.
                    if (response?.body()?.data?.gives!=null){
                        EventBus.getDefault().postSticky(ReceiveWrapper(response?.body()?.data?.gives))
                    }else{
                        EventBus.getDefault().postSticky(ReceiveWrapper(arrayListOf<ShareReceiveBean.DataBean.GivesBean>()))
                    }

                }

                // On failure nothing is posted, so subscribers get no wrapper from this request.
                override fun onError(response: Response<ShareReceiveBean>?) {
                    super.onError(response)
                }
            })
    }

}
