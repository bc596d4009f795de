/*
 * Hosts two swipeable tabs, the temperature-test page and the capture page, and restyles the
 * header when the user changes tab. Bluetooth is enabled on entry so the BLE page can reach a
 * device. The fragment list, the title list and the positions in onPageSelected all follow the
 * same order.
 */
package com.welvetro.mindor.business.temp

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.clj.fastble.BleManager
import com.flyco.tablayout.SlidingTabLayout
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HomeTabAdapter
import com.braderio.base.components.BaseActivity

class TempActivity:BaseActivity() {
    /**
     * Order sets tab positions: index 0 is TestTempFragment and index 1 is PicFragment.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_temp)

        BleManager.getInstance().enableBluetooth()

        initViewPager()

        findViewById<ImageView>(R.id.iv_back_activity_temp).setOnClickListener {
            finish()
        }
    }

    private fun initViewPager() {
        fragments.add(TestTempFragment.newInstance())
        fragments.add(PicFragment.newInstance())

        // Titles pair with fragments by index, so both lists must keep the same length and order.
        val adapter = HomeTabAdapter(
            supportFragmentManager, fragments, listOf(
                getString(R.string.test_temp),
                getString(R.string.capture))

        )
        findViewById<ViewPager>(R.id.vp_activity_temp).adapter = adapter

        // The tab strip is bound after the adapter is set so it can read the page count and
        // titles.
        findViewById<SlidingTabLayout>(R.id.slLayout).setViewPager(findViewById<ViewPager>(R.id.vp_activity_temp))

        findViewById<ViewPager>(R.id.vp_activity_temp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Positions follow the fragment order; any other position leaves the styling
                // unchanged.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> {
                            findViewById<RelativeLayout>(R.id.rl_bg).setBackgroundResource(R.mipmap.bg_equipments_03)
                            findViewById<RelativeLayout>(R.id.rl_title).setBackgroundColor(Color.TRANSPARENT)
                        }

                        1 -> {
                            // Resource id 0 clears the background image; the title bar becomes
                            // black at alpha 125 out of 255, roughly half opaque.
                            findViewById<RelativeLayout>(R.id.rl_bg).setBackgroundResource(0)
                            findViewById<RelativeLayout>(R.id.rl_title).setBackgroundColor(Color.argb(125, 0, 0, 0))
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            })

    }
}
