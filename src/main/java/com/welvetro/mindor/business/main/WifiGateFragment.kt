/*
 * Shows two gateway cards on a home tab: a Wi-Fi gateway card filled from an HTTP lookup by user
 * id, and a Bluetooth mesh card driven by a JSON Device saved under "ble_token" in SpUtils.
 * onViewCreated wires the clicks, creates the MeshViewModel and observes its device list. onResume
 * and every HomeFresh event rerun loadAllGate, so both cards refresh whenever the screen returns
 * or the event is posted. Each card is a pair of RelativeLayouts where one is VISIBLE and the
 * other GONE. loadAllGate reads meshViewModel, so it relies on onViewCreated having run first.
 */
package com.welvetro.mindor.business.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.welvetro.mindor.business.blegate.BleGateWayHome
import com.welvetro.mindor.business.gatewaynew.GateWayHome
import com.welvetro.mindor.business.wificonfig.BleWifiActivity
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateHomeWrapper
import com.welvetro.mindor.entity.HomeFresh
import com.telink.ble.mesh.activity.MeshViewModel
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.braderio.base.components.BaseFragment
import com.braderio.utils.SpUtils
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WifiGateFragment : BaseFragment( ) {

    companion object {
        fun newInstance() = WifiGateFragment()
    }

    /**
     * Set in onViewCreated, which runs before onResume, and read by loadAllGate and the
     * device-list observer.
     */
    private lateinit var meshViewModel: MeshViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wifi_gate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered here and released in onDestroy; a second onViewCreated on the same
        // instance finds it already registered and skips registering again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Scoped to this fragment, so the same instance comes back for the fragment's lifetime.
        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)

        view.findViewById<RelativeLayout>(R.id.rlNoDevice).setOnClickListener {
            openActivity(BleWifiActivity::class.java)
        }
        view.findViewById<RelativeLayout>(R.id.rlDevice).setOnClickListener {
            openActivity(GateWayHome::class.java)
        }

        view.findViewById<RelativeLayout>(R.id.rlNoBleDevice).setOnClickListener {

            // Builds a fixed gateway record instead of scanning; the values are taken as they
            // stand.
            val device = Device()
            device.specificEquipmentLabel = "Mesh蓝牙"
            device.productId = "BLEGWD"
            device.equipmentId = "24a1602be528"
            device.equipmentNote = "蓝牙网关"
            device.equipmentRoom = "客厅"
            device.equipmentState = "2"
            device.role ="1"
            // A sticky post stays in EventBus, so subscribers that register later still receive
            // this device.
            EventBus.getDefault().postSticky(device)
            // Saving the JSON makes the token non-empty, so the loadAllGate call below swaps in
            // rlBleDevice.
            SpUtils.putString(context, "ble_token", Gson().toJson(device))

            loadAllGate()
        }

        view.findViewById<RelativeLayout>(R.id.rlBleDevice).setOnClickListener {

            openActivity(BleGateWayHome::class.java)
        }

        // Recounts on every emission of allDevice. For example, entries with nonzero type and
        // parentAddress A, A, B give a count of 2, and entries with type 0 are skipped.
        meshViewModel.allDevice.observe(this, Observer { t ->

            var bleDeviceCount = 0

            val onlineGate: MutableList<MeshGroupData> = ArrayList()

            t?.forEach {

                // 按 parentAddress 去重计数
                if (it.type != 0) {

                    var exits = false
                    onlineGate.forEach { g ->
                        if (g.parentAddress == it.parentAddress) {
                            exits = true
                        }
                    }
                    if (!exits) {
                        bleDeviceCount++
                        onlineGate.add(it)
                    }
                }
            }

            // The control count comes from the deduplicated list, but the online figure comes from
            // App.instance.meshInfo, not from this list.
            val countTip = "控制设备：" + bleDeviceCount + "个\n在线设备：" + App.instance.meshInfo!!.onlineCountInAll + "个"
            requireView().findViewById<TextView>(R.id.tvBleCountTip).text = countTip
        })
    }

    override fun onResume() {
        super.onResume()

        // The gateway cards update first, then the mesh device list is reloaded, which fires the
        // observer above.
        loadAllGate()

        meshViewModel.loadAllDevices()
    }

    /**
     * Runs two steps in turn: a synchronous preference check for the mesh card, then an
     * asynchronous request whose callbacks later set the Wi-Fi card.
     */
    private fun loadAllGate() {

        // token 非空 加载 Mesh Token
        val token = SpUtils.getString(context, "ble_token", "")

        // The default "" means no gateway was ever saved, which selects the empty mesh card.
        if (token.isNotEmpty()) {
            val gate = Gson().fromJson<Device>(token, Device::class.java)

            meshViewModel.loadBleDevices()

            requireView().findViewById<RelativeLayout>(R.id.rlBleDevice).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlNoBleDevice).visibility = View.GONE
        } else {

            requireView().findViewById<RelativeLayout>(R.id.rlBleDevice).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlNoBleDevice).visibility = View.VISIBLE
        }

        // 加载 wifi 网关
        OkGo.get<String>("https://api.smarthome.example/api/home/gw/getGatewayByUserId?userId=${UserZone.getUserId(requireContext())}")
            .execute(object : StringCallback() {

                override fun onSuccess(response: Response<String>?) {
                    // The response can arrive after the view is gone; returning here avoids
                    // calling requireView on a missing view.
                    if (view?.findViewById<RelativeLayout>(R.id.rlDevice) == null) return
                    try {
                        val g = Gson().fromJson(response?.body(), GateHomeWrapper::class.java)

                        // Only an explicit count of 0 picks the empty card. A missing wrapper or
                        // data makes this comparison false and takes the count branch.
                        val error: Boolean = g?.data?.gatewayCount == 0

                        if (error) {
                            requireView().findViewById<RelativeLayout>(R.id.rlDevice).visibility = View.GONE
                            requireView().findViewById<RelativeLayout>(R.id.rlNoDevice).visibility = View.VISIBLE
                        } else {

                            // For example, counts 2, 10 and 7 fill the three %s slots in that
                            // order.
                            val countTip = String.format("网关数量：%s个\n设备总数：%s个  在线设备：%s个", g?.data?.gatewayCount, g?.data?.deviceCount, g?.data?.onlineCount)
                            requireView().findViewById<TextView>(R.id.tvCountTip).text = countTip
                            requireView().findViewById<RelativeLayout>(R.id.rlDevice).visibility = View.VISIBLE
                            requireView().findViewById<RelativeLayout>(R.id.rlNoDevice).visibility = View.GONE
                        }

                    } catch (e: Exception) {
                        // Any parse or view failure falls back to the empty Wi-Fi card.
                        requireView().findViewById<RelativeLayout>(R.id.rlDevice).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.rlNoDevice).visibility = View.VISIBLE
                    }
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)

                    // Same view-gone guard as onSuccess, applied after the base error handling.
                    if (view?.findViewById<RelativeLayout>(R.id.rlDevice) == null) return

                    requireView().findViewById<RelativeLayout>(R.id.rlDevice).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rlNoDevice).visibility = View.VISIBLE
                }
            })
    }

    /**
     * Subscriber for HomeFresh posts; skipped when no view exists, because loadAllGate needs
     * requireView.
     */
    @Subscribe
    fun fresh(fresh: HomeFresh) {
        if (view == null) return
        loadAllGate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onViewCreated, so events stop reaching this instance once
        // it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
