/*
 * Lists the elements found for one mesh address as tabbed pages. The address comes from the
 * intent, and zero closes the screen with a toast. Each onResume asks the view model to load
 * records for the address. The suiDetail observer copies the result into elements and calls
 * initTab, which builds one BleSuiDeviceFragment per element behind a ViewPager and a sliding tab
 * strip. Once the tabs are built, isLoad stops later emissions from rebuilding them.
 */
package com.telink.ble.mesh.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.SlidingTabLayout
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HomeTabAdapter
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.braderio.base.components.TitleBarActivity

class BleSuiDeviceActivity : TitleBarActivity() {
    private val TAG = "SuiTest"

    private lateinit var viewModel: MeshViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wall)
        address = intent.getIntExtra("address", 0)
        Log.d(TAG, "onCreate: " + address)
        viewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        setTitle("设备查询")
        // Zero is the intent default, so a missing extra also lands here; returning skips the
        // observer setup, and onResume checks the same value.
        if (address == 0) {
            ToastUtils.showShort("请检查蓝牙是否正常，或重新配网")
            finish()
            return
        }
        viewModel.suiDetail.observe(this, Observer {
            // Once the tabs exist, later emissions are ignored, such as those from the reload in
            // each onResume.
            if (isLoad) {
                return@Observer
            }
            elements.clear()
            it?.also { elements.addAll(it) }
            initTab()
        })
    }

    override fun onResume() {
        super.onResume()
        if (address == 0) {
            return
        }
        viewModel.loadSuiByAddressList(address)
    }

    private fun initTab() {
        // An empty list leaves isLoad false, so the next emission can still build the tabs.
        if (elements.size == 0) return
        isLoad = true
        val tabTitle: MutableList<String> = ArrayList()
        fragments.clear()

        // Only sizes 1 to 3 add pages. With a single element the tab strip is hidden and the lone
        // page is shown alone.
        when (elements.size) {
            1 -> {
                findViewById<SlidingTabLayout>(R.id.st_tab).visibility = View.GONE
                tabTitle.add("按钮1")
                fragments.add(BleSuiDeviceFragment.newInstance(elements[0]))
            }
            2 -> {
                tabTitle.add("按钮1")
                tabTitle.add("按钮2")
                fragments.add(BleSuiDeviceFragment.newInstance(elements[0]))
                fragments.add(BleSuiDeviceFragment.newInstance(elements[1]))
            }
            3 -> {
                tabTitle.add("按钮1")
                tabTitle.add("按钮2")
                tabTitle.add("按钮3")
                fragments.add(BleSuiDeviceFragment.newInstance(elements[0]))
                fragments.add(BleSuiDeviceFragment.newInstance(elements[1]))
                fragments.add(BleSuiDeviceFragment.newInstance(elements[2]))
            }
        }
        val adapter = HomeTabAdapter(supportFragmentManager, fragments, tabTitle)
        findViewById<ViewPager>(R.id.vp).adapter = adapter
        findViewById<SlidingTabLayout>(R.id.st_tab).setViewPager(findViewById<ViewPager>(R.id.vp))
        // A limit of 4 keeps every page alive while swiping, since there are at most three.
        findViewById<ViewPager>(R.id.vp).offscreenPageLimit = 4
        findViewById<SlidingTabLayout>(R.id.st_tab).currentTab = 0
        findViewById<SlidingTabLayout>(R.id.st_tab).setTabSpaceEqual(false)
    }

    /**
     * Zero means no address was passed.
     */
    private var address = 0
    private var isLoad = false
    private var elements: MutableList<MeshGroupData> = ArrayList()
    private val fragments: MutableList<Fragment> = ArrayList()
}
