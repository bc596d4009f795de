/*
 * Runs a three-page onboarding pager whose bottom button either moves to the next page or, on the
 * last page, finishes the guide. onPageSelected tracks the page in nowPos and swaps the button
 * label. The click handler picks its action by comparing that label text, so the label strings act
 * as the state. Finishing writes the first-run flags to SpUtils, including the first_guid flag
 * that SplashActivity reads, and opens the login screen.
 */
package com.welvetro.mindor.business.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.welvetro.mindor.R
import com.welvetro.mindor.business.mine.LoginHomeActivity
import com.welvetro.mindor.share.websocket.token.DeviceIdentifier
import com.braderio.base.components.BaseActivity
import com.braderio.utils.SpUtils
import kotlinx.android.synthetic.main.activity_guid.*

class GuidActivity : BaseActivity() {
    private var nowPos = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guid)

        val list = ArrayList<View>()
        val view = LayoutInflater.from(this).inflate(R.layout.view_guid1, null)
        val view2 = LayoutInflater.from(this).inflate(R.layout.view_guid2, null)
        val view3 = LayoutInflater.from(this).inflate(R.layout.view_guid3, null)
        list.add(view)
        list.add(view2)
        list.add(view3)
        banner.setData(list)
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int,
                                        positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                nowPos = position
                // Index 2 is the last of the three pages, so its label is the one that selects the
                // finishing branch of the click handler.
                if (position == 2){
                    tvNext.text = "立即体验"
                }else{
                    tvNext.text = "下一步"
                }
            }
        })
        banner.setCurrentItem(0)
        tvNext.setOnClickListener {
            when(tvNext.text){
                "下一步" -> {
                    // nowPos is clamped to 2, the last page. Example: from page 1 a tap sets
                    // nowPos to 2, setCurrentItem triggers onPageSelected, the label changes, and
                    // the next tap takes the else branch.
                    nowPos++
                    if (nowPos > 2){
                        nowPos = 2
                    }
                    banner.setCurrentItem(nowPos)
                }

                else -> {
                    // Setting first_guid to false stops SplashActivity.skipHome from opening this
                    // guide again.
                    SpUtils.putBoolean(this, "first_guid", false)
                    // Stores the value from DeviceIdentifier.getWidevineID under the key
                    // first_token.
                    SpUtils.putString(this, "first_token", DeviceIdentifier.getWidevineID())
                    SpUtils.putBoolean(this,"rc_check",false)
                    SpUtils.putBoolean(this,"rc_refresh",false)

                    startActivity(Intent(this, LoginHomeActivity::class.java))
                    finish()
                }
            }

        }
    }
}
