/*
 * Hosts a two-page screen for one device, with an air-conditioner tab and a socket tab, fed by a
 * Device that arrives as a sticky EventBus event. onCreate registers first, so a Device already
 * posted is delivered during registration and can fill the title bar. It then builds the tabbed
 * pager and posts MqttBean messages for the device's topics. onResume refreshes the shown name
 * from the server, and onDestroy unregisters and posts closing messages, with StopService(false)
 * and StopService(true) bracketing the screen's lifetime.
 */
package com.welvetro.mindor.business.plug.xps004

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HomeTabAdapter
import com.welvetro.mindor.business.widget.MyViewPager
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AddProductBean
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * @description :  XPS004插座
 */
class XPS004PlugActivity : BaseActivity() {
    private var titleBar: CommonTitleBar? = null
    /**
     * Set only by the sticky device subscriber; while null, the title setup, MQTT posts and server
     * refresh are all skipped.
     */
    private var device: Device? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ir_plug)
        // Must come before the device checks below: EventBus hands a pending sticky Device to
        // device() inside this call, which is how this field is set before the title is filled.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        titleBar = findViewById(R.id.title_bar);
        device?.let {
            titleBar!!.apply {
                // Shared devices (share == 1) show the name but hide the right button, so only
                // unshared devices can open the Wi-Fi popup.
                if (it.share == 1) {
                    centerTextView.text = it.equipmentNote
                    rightImageButton.visibility = View.GONE
                } else {
                    centerTextView.text = it.equipmentNote
                    rightImageButton.setOnClickListener { showPopWindow() }
                }
            }

        }
        setListen()
        this.titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window)
        }, 100)
        // Only the tab strip and its divider are hidden for BLE air partner products; the pager is
        // built either way.
        if (Device.isBleAirPartner(device?.productId)) {
            findViewById<SlidingTabLayout>(R.id.st_tab).visibility = View.GONE
            findViewById<TextView>(R.id.tvLine).visibility = View.GONE
        } else {
            findViewById<SlidingTabLayout>(R.id.st_tab).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvLine).visibility = View.VISIBLE
        }
        val listTitle = arrayListOf<String>("空调", "插座")
        // Cleared first so the list holds exactly two pages, index 0 the IR fragment and index 1
        // the socket fragment, matching listTitle.
        fragments.clear()
        val irFragment = XPS004IrFragment.newInstance()
        val plugFragment = XPS004PlugFragment.newInstance()
        fragments.add(irFragment)
        fragments.add(plugFragment)
        val homeAdapter = HomeTabAdapter(
            supportFragmentManager, fragments, listTitle
        )
        findViewById<MyViewPager>(R.id.vpXps).adapter = homeAdapter
        findViewById<MyViewPager>(R.id.vpXps).offscreenPageLimit = 2
        findViewById<MyViewPager>(R.id.vpXps).setNestedScrollingEnabled(false)

        findViewById<SlidingTabLayout>(R.id.st_tab).setViewPager(findViewById<MyViewPager>(R.id.vpXps))
        findViewById<SlidingTabLayout>(R.id.st_tab).currentTab = 0
        findViewById<SlidingTabLayout>(R.id.st_tab).setTabSpaceEqual(false)
        findViewById<SlidingTabLayout>(R.id.st_tab).setOnTabSelectListener(object :
            OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Only switching to the socket tab posts messages; returning to tab 0 does
                // nothing.
                if (position == 1){
                    //切换到插座
                    device?.let {
                        if (it.equipmentId != null) {
                            // Topics are built as /productId/equipmentId/suffix, so productId P1
                            // and equipmentId E9 give /P1/E9/D1/ here and /P1/E9/C1/ for the
                            // command below.
                            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/",it.productId,it.equipmentId), true))
                            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/",it.productId,it.equipmentId), "WY+SWITCH=Station"))
                        }
                    }
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })
        // Posted once at startup for the initial page, using the same D1 topic format as the tab
        // listener.
        device?.run {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", productId, equipmentId), true))
        }

    }

    private fun showPopWindow() {
        titleBar?.let { UserZone.showWifiPopNew(it, device!!, this@XPS004PlugActivity) }
    }

    override fun onResume() {
        super.onResume()
        // Without a device there are no ids to query, so the server refresh is skipped.
        if (device == null) return
        loadDeviceInfo()

    }

    /**
     * Property initializers run at construction, so this list exists before onCreate uses it
     * despite being declared lower down.
     */
    private val fragments = arrayListOf<Fragment>()

    private fun loadDeviceInfo() {
        val userId = UserZone.getUserId(this)
        val get = OkGo.get<String>("https://api.vendor.example/api/vendor/dc/loadProduct")
            .params("userId", userId).params("equipmentId", device?.equipmentId)
            .params("productId", device?.productId)
        get.execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {

                Log.e("TAG", "onSuccess: " + response?.body())
                // Any parse failure, or a response whose data is missing, is caught and ignored,
                // leaving the current title unchanged.
                try {
                    val addproductbean =
                        Gson().fromJson(response?.body(), AddProductBean::class.java)
                    titleBar?.centerTextView?.let {
                        it.text = addproductbean.data.equipmentNote
                    }
                } catch (e: Exception) {
                }
            }
        })
    }

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }
    }

    /**
     * Sticky, so a Device posted before this screen opened is still delivered on registration;
     * later posts replace both the field and the title.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        titleBar?.centerTextView?.text = device.equipmentNote
        println("plugdevice" + device)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Pairs with the StopService(false) posted in onCreate.
        EventBus.getDefault().post(StopService(true))
        device?.let {
            // Uses the same D1 topic as the posts in onCreate, here with an empty string and a
            // true flag.
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/",it.productId,it.equipmentId),"",true))
        }
    }

}
