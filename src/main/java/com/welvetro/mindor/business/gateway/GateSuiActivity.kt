/*
 * Shows the parts of one gateway device as tabs, each tab built from data fetched for that
 * device's gateway. The device arrives as a sticky EventBus event, and getAllGate uses it to
 * request the gateway's full data. initTab then picks the note paper whose unicast matches the
 * device and parses its power items into elements. It works out each element's group members and
 * posts them as sticky SuiQuery events before it builds one GateSuiFragment page per element.
 * Registration must happen before the request so the device is known when the URL is built.
 */
package com.welvetro.mindor.business.gateway

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HomeTabAdapter
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.NotePaper
import com.welvetro.mindor.entity.SuiQuery1
import com.welvetro.mindor.entity.SuiQuery2
import com.welvetro.mindor.entity.SuiQuery3
import com.braderio.base.components.TitleBarActivity

import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateSuiActivity : TitleBarActivity() {
    private lateinit var viewModel: GateViewModel
    /**
     * Pages given to the pager; cleared and refilled on each tab rebuild, in the same order as the
     * tab titles.
     */
    private val fragments = arrayListOf<Fragment>()

    /**
     * Set only by device(); every lookup in initTab compares against its unicast and gateway.
     */
    private var gateWayDevice: GateWayDevice? = null
    private var allGate: AllGate.AllGateData? = null
    /**
     * Elements parsed from matching power items, in parse order; their positions decide which
     * SuiQuery event and which tab each one feeds.
     */
    private val elements = mutableListOf<GateElement>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wall)

        viewModel = ViewModelProviders.of(this@GateSuiActivity)
            .get(GateViewModel::class.java)
        // Registering delivers any pending sticky GateWayDevice to device(), so this must come
        // before getAllGate reads gateWayDevice.
        EventBus.getDefault().register(this)
        setTitle("设备查询")
        getAllGate()
    }

    private fun getAllGate() {
        OkGo.get<String>("https://api.example/api/gw/getAllGateway?gateway=" + gateWayDevice?.gateway)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val allGate =
                            Gson().fromJson<AllGate>(response?.body(), AllGate::class.java)
                        this@GateSuiActivity.allGate = allGate.data
                        // initTab runs inside this try, so any exception it throws also ends in
                        // the error toast rather than a crash.
                        initTab()
                    } catch (e: Exception) {
                        ToastUtils.showShort("数据异常")
                    }
                }
            })
    }

    private fun initTab() {
        elements.clear()
        // The body runs once for each note paper that has power items and matches the device's
        // unicast, and it rebuilds events and tabs from all elements gathered so far.
        allGate?.notePapers?.forEach {
            if (!TextUtils.isEmpty(it?.powerItems)) {
                if (it?.unicast == gateWayDevice?.unicast) {
                    // The power item text holds Java-style escapes, which must be undone before
                    // Gson can read it as a JSON array.
                    val powerStr = StringEscapeUtils.unescapeJava(it?.powerItems)
                    println("powerItems data $powerStr")
                    val powerList = Gson().fromJson<List<GateElement>>(
                        powerStr,
                        object : TypeToken<List<GateElement>>() {
                        }.type
                    )
                    // Each parsed element is stamped with the device's unicast and gateway before
                    // it joins elements.
                    powerList.forEach {
                        it.nodeUnicast = gateWayDevice?.unicast
                        it.gateway = gateWayDevice?.gateway
                        elements.add(it)
                    }

                    val nodesStr = StringEscapeUtils.unescapeJava(it?.nodes)
                    println("nodesStr data $nodesStr")
                    val deviceList =
                        Gson().fromJson<List<GateElement>>(nodesStr, object : TypeToken<List<GateElement>>() {
                        }.type)
                    // Copies groups from the node list onto elements with the same unicast; if
                    // several nodes match, the last one wins.
                    elements.forEach {
                        val element = it
                        deviceList?.forEach {
                            if (element.unicast == it.unicast) {
                                element.groups = it.groups
                            }
                        }
                    }
                    elements.forEachIndexed { index, e ->
                        if (!TextUtils.isEmpty(e.groups)) {
                            val groups = arrayListOf<GateElement>()
                            // Look each group member up among the elements first, then among the devices
                            e.groups?.split(",")?.forEach { unicast ->
                                var isExist = false
                                allGate?.elements?.forEach {
                                    if (TextUtils.equals(it.unicast, unicast)) {
                                        groups.add(it)
                                        isExist = true
                                    }
                                }
                                if (!isExist) {
                                    allGate?.devices?.forEach {
                                        if (TextUtils.equals(it.unicast, unicast)) {
                                            val gateElement = GateElement()
                                            // An empty isOn is set to "0" on the device itself, so
                                            // parseInt gets a number; any other non-numeric value
                                            // throws.
                                            if (TextUtils.isEmpty(it.isOn)) {
                                                it.isOn = "0"
                                            }
                                            gateElement.name = it.name
                                            gateElement.isOn = Integer.parseInt(it.isOn)
                                            groups.add(gateElement)
                                        }
                                    }
                                }
                            }
                            // Only the first three elements post events; the event type's number
                            // is the index plus one, matching the number passed to
                            // GateSuiFragment.newInstance. The events are sticky, so fragments
                            // created later still receive them.
                            when (index) {
                                0 -> EventBus.getDefault().postSticky(SuiQuery1(groups, e))
                                1 -> EventBus.getDefault().postSticky(SuiQuery2(groups, e))
                                2 -> EventBus.getDefault().postSticky(SuiQuery3(groups, e))
                            }
                        }
                    }

                    val tabArr = mutableListOf<String>()
                    fragments.clear()
                    // The element count picks how many tabs to build; any count other than 1 to 3
                    // leaves both lists empty. If fewer elements were parsed than the count,
                    // indexing elements throws.
                    when (gateWayDevice?.getElementCount()) {
                        1 -> {
                            // With a single element the tab strip is hidden and only the page
                            // shows.
                            findViewById<SlidingTabLayout>(R.id.st_tab).visibility = View.GONE
                            tabArr.add(elements[0].name)
                            fragments.add(GateSuiFragment.newInstance(1))
                        }
                        2 -> {
                            tabArr.add(elements[0].name)
                            tabArr.add(elements[1].name)
                            fragments.add(GateSuiFragment.newInstance(1))
                            fragments.add(GateSuiFragment.newInstance(2))
                        }
                        3 -> {
                            tabArr.add(elements[0].name)
                            tabArr.add(elements[1].name)
                            tabArr.add(elements[2].name)
                            fragments.add(GateSuiFragment.newInstance(1))
                            fragments.add(GateSuiFragment.newInstance(2))
                            fragments.add(GateSuiFragment.newInstance(3))
                        }
                    }

                    val adapter = HomeTabAdapter(supportFragmentManager, fragments, tabArr)
                    findViewById<ViewPager>(R.id.vp).adapter = adapter
                    findViewById<SlidingTabLayout>(R.id.st_tab).setViewPager(findViewById<ViewPager>(R.id.vp))
                    // A limit of 4 is above the three possible pages, so the pager keeps every
                    // page alive.
                    findViewById<ViewPager>(R.id.vp).offscreenPageLimit = 4
                    findViewById<SlidingTabLayout>(R.id.st_tab).currentTab = 0
                    findViewById<SlidingTabLayout>(R.id.st_tab).setTabSpaceEqual(false)
                }
            }
        }
    }

    /**
     * Sticky, so a device posted before this activity registered is still delivered.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        gateWayDevice = device
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops further device events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
