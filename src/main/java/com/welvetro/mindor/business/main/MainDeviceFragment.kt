/*
 * Shows the home device cards in a two-column staggered grid, filled from sticky ListDevice events
 * on EventBus with gateway products left out. Pushed status events for plugs and single- or
 * multi-gang switches update the matching Device objects in mainDevices in place, then refresh the
 * adapter. Toggling a card starts one pending operation: currentClickDevice and isClick are set
 * and a 3-second handler timeout is armed. A matching status push clears that state and cancels
 * the timeout; if the timeout fires first, it queries the device's network status over HTTP
 * instead. A long press deletes a device over HTTP after a confirmation dialog.
 */
package com.welvetro.mindor.business.main

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gateway.GateViewModel
import com.welvetro.mindor.business.wificonfig.BleWifiActivity
import com.welvetro.mindor.common.UpBaiduUtils
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.ChangeWall
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DeviceStatusWrapper
import com.welvetro.mindor.entity.ListDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.SwtPlugStatus
import com.welvetro.mindor.entity.UserInfo
import com.mylhyl.circledialog.CircleDialog
import com.telink.ble.mesh.activity.MeshViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * <pre>
 *     desc   : 首页家庭界面
 * </pre>
 */
class MainDeviceFragment constructor() : com.braderio.base.components.BaseFragment() {
    /**
     * Last ListDevice received by getListDevice, kept alongside mainDevices, which holds only the
     * entries that are not gateways.
     */
    private var listDevices = ListDevice(java.util.LinkedList())
    /**
     * Read from the "type" argument in onViewCreated and defaults to 0; newInstance is what puts
     * it there.
     */
    private var type = 0
    /**
     * The adapter is given this same list object, so the list is refreshed by clearing or changing
     * it and then calling notifyDataSetChanged, never by replacing it.
     */
    val mainDevices: MutableList<Device> = java.util.ArrayList()
    /**
     * Created in initRv, so it is null until the view exists, and callers reach it through ?.
     */
    var mainAdapter: com.welvetro.mindor.business.adapter.HomeDeviceAdapter? = null
    private lateinit var viewModel: HomeViewModel
    lateinit var gateViewModel: GateViewModel
    private lateinit var meshViewModel: MeshViewModel

    private val TAG = "testMain"

    /**
     * Asks the server whether currentClickDevice is online, and does nothing if no device is
     * pending. Its only caller is the timeout handler, which passes operate = true, so on a 200
     * reply the card is also reset to off. The response reads currentClickDevice when it arrives,
     * not when the request was sent.
     */
    private fun getDeviceStatus(operate: Boolean) {
        if (currentClickDevice != null) {
            OkGo.get<String>("https://prod.mindor.cn/api/mindor/rg/getDeviceNetStatus")
                .params("equipmentId", currentClickDevice!!.equipmentId)
                .execute(object : StringCallback() {
                    override fun onSuccess(t: Response<String>?) {
                        Log.e("TAG", "onSuccess: " + t?.body())
                        try {
                            // A null or unparsable body throws here and lands in the empty catch,
                            // so the card stays unchanged.
                            val mDevice = Gson().fromJson(t?.body(), DeviceStatusWrapper::class.java)
                            // A code other than 200 only shows the failure toast and changes no
                            // state.
                            if (mDevice.code == 200) {
                                // When data is null the state update and sticky post are skipped,
                                // but the adapter is still refreshed.
                                mDevice?.data?.let { online ->
                                    if (online) {
                                        currentClickDevice?.equipmentState = "2"
                                    } else {
                                        currentClickDevice?.equipmentState = "1"
                                        ToastUtils.showShort("设备已离线")
                                    }
                                    // With operate true, isOn is forced to "0" whether the device
                                    // is online or offline, so a toggle that timed out shows as
                                    // off.
                                    if (operate) {//如果设备是开启操作的
                                        currentClickDevice?.isOn = "0"
                                        ToastUtils.showShort("操作失败，请稍后重试")
                                    }
                                    // Posted as a sticky event, so any subscriber that registers
                                    // later still receives this Device object with its updated
                                    // state.
                                    EventBus.getDefault().postSticky(currentClickDevice)
                                }
                                mainAdapter?.notifyDataSetChanged()
                            } else {
                                ToastUtils.showShort("操作失败，请稍后重试")
                            }
                        } catch (e: Exception) {
                        }
                    }

                })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered with the view and unregistered in onDestroyView, so handlers that touch
        // requireView() run only while a view exists.
        EventBus.getDefault().register(this);
        // requireArguments throws if the fragment was created without arguments, so it should be
        // built through newInstance.
        type = requireArguments().getInt("type", 0)
        // HomeViewModel, GateViewModel and MeshViewModel are all scoped to this fragment, so each
        // lives as long as the fragment does.
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        gateViewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        meshViewModel =
            ViewModelProviders.of(this).get(com.telink.ble.mesh.activity.MeshViewModel::class.java)
        // The empty-state layout doubles as the entry point for adding a device through
        // BleWifiActivity.
        requireView().findViewById<RelativeLayout>(R.id.rlNoDevice).setOnClickListener {
            openActivity(BleWifiActivity::class.java)

        }
        // This runs after register(), so a sticky ListDevice delivered during registration fills
        // mainDevices before the adapter exists, and the adapter then starts from that list.
        initRv()
    }

    private var currentClickDevice: Device? = null

    private fun initRv() {
        // Two vertical columns; with GAP_HANDLING_NONE the layout manager does not move items
        // between spans to fill gaps.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE

        view?.findViewById<RecyclerView>(R.id.rv_home_device)?.layoutManager = staggeredGridLayoutManager
        mainAdapter =
            com.welvetro.mindor.business.adapter.HomeDeviceAdapter(
                mainDevices,
            )
        // The clicked item is looked up in the adapter's data by position, and calIntent opens its
        // detail screen.
        mainAdapter?.setOnItemClickListener { _, position -> calIntent(mainAdapter!!.getData()[position]) }
        mainAdapter?.setOnItemLongClickListener { _, position ->
            delete(
                mainAdapter!!.getData()[position]
            )
        }
        // Only one toggle may be pending at a time. While isClick is true, further toggles are
        // refused with a toast. Otherwise the device becomes currentClickDevice and the timeout
        // starts. The log prints device.isOn as the target state next to the earlier value,
        // before.
        mainAdapter?.setSwitchListen { device, before ->
            if (isClick) {
                ToastUtils.showShort("请等待上一次操作完成")
                return@setSwitchListen
            }
            currentClickDevice = device
            beforeIsOn = before
            startTimeOut()
            Log.d(TAG, "setClickSwith before $before target${device.isOn}")
            isClick = true
        }
        view?.findViewById<RecyclerView>(R.id.rv_home_device)?.adapter = mainAdapter
    }

    /**
     * Dismisses the loading dialog and drops any queued timeout message. If none is queued, the
     * removal does nothing.
     */
    private fun cancelTimeOut() {
        dismissAniDialog()
        Log.d(TAG, "cancelTimeOut: ")
        handler.removeMessages(10087)
    }

    /**
     * The old message is removed before a new one is queued, so at most one timeout is pending and
     * each new toggle restarts the 3000 ms window.
     */
    private fun startTimeOut() {
        loadingAniDialog()
        Log.d(TAG, "startTimeOut: ")
        handler.removeMessages(10087)
        handler.sendEmptyMessageDelayed(10087, 3000)


    }

    /**
     * Asks for confirmation, using a different prompt for shared devices (share == 1), then sends
     * equipmentId, share and userId in a DELETE request.
     */
    private fun delete(device: Device) {
        val message = if (device.share == 1) {
            "是否删除该共享设备？"
        } else {
            "是否删除该设备？"
        }
        // If no user is stored, userId is sent as null.
        val user = UserZone.getUser(context)
        CircleDialog.Builder()
            .setTitle(message).setText(message).setTextColor(Color.BLACK)
            .setPositive(getString(R.string.confirm)) {
                // The loading dialog stays open until onSuccess or onError dismisses it.
                loadingAniDialog()
                OkGo.delete<String>("https://prod.mindor.cn/api/mindor/dc/deleteDevices")
                    .params("equipmentId", device.equipmentId)
                    .params("share", device.share)
                    .params("userId", user?.userId)
                    .execute(object : StringCallback() {
                        // A body with a code other than 200 only shows its message. Otherwise the
                        // card is removed locally, the gateway records for this equipmentId are
                        // cleared, a UserInfo event is posted, and "WY+blufi=start" is published
                        // on topic "/productId/equipmentId/C1/".
                        override fun onSuccess(t: Response<String>?) {
                            Log.e("TAG", "" + t?.body())
                            // An unparsable body gives null here, and the code below then treats
                            // it the same as a success.
                            val wrapper=try { Gson().fromJson(t?.body(), BaseWrapper::class.java) } catch (e:Exception){ null }
                            if (wrapper!=null&&wrapper.code!=200){
                                dismissAniDialog()
                                ToastUtils.showShort(wrapper.message)
                                return
                            }
                            // Removing the item from mainDevices is enough to take the card off
                            // the grid, because the adapter shares this list.
                            mainDevices.remove(device)
                            mainAdapter?.notifyDataSetChanged()
                            gateViewModel.deleteAll(device.equipmentId)

                            EventBus.getDefault().post(UserInfo())
                            EventBus.getDefault()
                                .post(MqttBean(java.lang.String.format("/%s/%s/C1/", device.productId, device.equipmentId), "WY+blufi=start"))
                            dismissAniDialog()
                        }

                        // On a network error the list and the stored records stay as they were;
                        // the user only sees a toast.
                        override fun onError(response: Response<String>?) {
                            super.onError(response)
                            dismissAniDialog()
                            ToastUtils.showShort("网络错误")
                        }
                    })
            }
            .setNegative(getString(R.string.label_cancel)) {}
            .show(childFragmentManager)
    }

    /**
     * Opens the device detail screen for the tapped card through UserZone.
     */
    private fun calIntent(device: Device) {
        UserZone.startDeviceDetail(requireContext(), device)
    }

    companion object {
        /**
         * The type value must not be null, because type!! throws on null. Leaving the argument out
         * stores 0.
         */
        fun newInstance(type: Int? = 0): MainDeviceFragment {
            val bundle = Bundle()
            bundle.putInt("type", type!!)
            val fragment = MainDeviceFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Unregistering here matches the registration in onViewCreated, so no EventBus handler runs
     * after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky and delivered on the main thread, so the most recent ListDevice arrives as soon as
     * the fragment registers. mainDevices is rebuilt from scratch each time, and cards for the
     * three gateway product ids are skipped.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getListDevice(listDevices: ListDevice) {

        this.listDevices = listDevices
        mainDevices.clear()

        for (device in listDevices.devices) {
            //不展示网关
            if (device.productId == "GWD001" || device.productId == "BLEGWD" || device.productId == "BWD001") {
                continue
            }
            mainDevices.add(device)
        }
        // An empty filtered list shows the add-device layout. A list that holds only gateways also
        // counts as empty here.
        if (mainDevices.size == 0) {
            requireView().findViewById<RelativeLayout>(R.id.rlNoDevice).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlNoDevice).visibility = View.GONE
        }
        Log.d(TAG, "getListDevice: ${mainDevices.size}")
        mainAdapter?.notifyDataSetChanged()
    }

    //EventBus 接受消息的方法
    @Subscribe
    fun getWall(wall: ChangeWall) {
        //刷新下
        mainAdapter?.notifyDataSetChanged()
    }

    /**
     * Rebuilds isOn from the switch fields according to the product's gang count. For example, a
     * 2-gang product with switch1 = 1 and switch2 = 0 gets "1,0". Gang counts other than 1 to 4
     * leave isOn and equipmentState as they were. Matching needs both equipmentId and productId to
     * be equal.
     */
    @Subscribe
    fun getSwtStatus(plugInfo: SwtPlugStatus) {
        try {
            for (bean in mainDevices) {
                if (bean.equipmentId == plugInfo.equipmentId) {
                    if (plugInfo.productId == bean.productId) {
                        if (Device.getSwtBtnCount(plugInfo.productId) == 1) {
                            bean.isOn = plugInfo.switch1.toString()
                            bean.equipmentState = "2"
                        } else if (Device.getSwtBtnCount(plugInfo.productId) == 2) {
                            bean.isOn = plugInfo.switch1.toString() + "," + plugInfo.switch2.toString()
                            bean.equipmentState = "2"
                        } else if (Device.getSwtBtnCount(plugInfo.productId) == 3) {
                            bean.isOn = plugInfo.switch1.toString() + "," + plugInfo.switch2.toString() + "," + plugInfo.switch3.toString()
                            bean.equipmentState = "2"
                        } else if (Device.getSwtBtnCount(plugInfo.productId) == 4) {
                            bean.isOn = plugInfo.switch1.toString() + "," + plugInfo.switch2.toString() + "," + plugInfo.switch3.toString() + "," + plugInfo.switch4.toString()
                            bean.equipmentState = "2"
                        }
                    }
                }
            }
            // Any pending toggle is ended here, whichever device this event was for, and the
            // timeout is cancelled.
            if (currentClickDevice != null) {
                currentClickDevice = null
                isClick = false
                cancelTimeOut()
                mainAdapter?.notifyDataSetChanged()
            }
            mainAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * Applies the SWITCH value to matching devices except BLE air-partner products, whose cards
     * are updated by the PlugInfo handler instead.
     */
    @Subscribe
    fun getPushMsg(plugInfo: com.welvetro.mindor.entity.PlugInfoNew) {
        try {
            for (bean in mainDevices) {
                if (!Device.isBleAirPartner(bean.productId) && bean.equipmentId == plugInfo.equipmentId) {
                    if (plugInfo.productId == bean.productId) {
                        bean.isOn = plugInfo.SWITCH.toString()
                        bean.equipmentState = "2"
                    }
                }
            }
            // As in getSwtStatus, any event clears the pending toggle, even one for a different
            // device.
            if (currentClickDevice != null) {
                currentClickDevice = null
                isClick = false
                cancelTimeOut()
                mainAdapter?.notifyDataSetChanged()
            }
            mainAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {

        }
    }

    /**
     * Same update as the PlugInfoNew handler, but without the air-partner exclusion.
     */
    @Subscribe
    fun getPushMsg(plugInfo: com.welvetro.mindor.entity.CLKSwitch) {
        try {
            for (bean in mainDevices) {
                if (bean.equipmentId == plugInfo.equipmentId) {
                    if (plugInfo.productId == bean.productId) {
                        bean.isOn = plugInfo.SWITCH.toString()
                        bean.equipmentState = "2"
                    }
                }
            }
            if (currentClickDevice != null) {
                currentClickDevice = null
                isClick = false
                cancelTimeOut()
                mainAdapter?.notifyDataSetChanged()
            }
            mainAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {

        }
    }

    /**
     * Events with TypeID "data_report" are handled only when eventType is "BPS004"; events with
     * any other TypeID pass through. Air-partner devices take irOn from power instead of
     * relay_state. For example, power 8 gives irOn 1, and power 5 gives 0.
     */
    @Subscribe
    fun getPushMsg(plugInfo: com.welvetro.mindor.entity.PlugInfo) {
        try {
            if (plugInfo.TypeID == "data_report") {
                if (!TextUtils.equals(plugInfo.eventType, "BPS004")) {
                    return
                }
            }
            val status = plugInfo.relay_state
            Log.d(TAG, "首页收到插座状态: $status")
            for (bean in mainDevices) {
                if (bean.equipmentId == plugInfo.equipmentId) {
                    if (plugInfo.productId == bean.productId) {
                        if (Device.isBleAirPartner(bean.productId)) {
                            // A null workStatus compares as false, so irOn is updated only while
                            // workStatus equals 1.
                            if (bean.workStatus?.equals(1) == true) {
                                bean.irOn = if (plugInfo.power > 5) {
                                    1
                                } else {
                                    0
                                }
                            }
                        } else {
                            // For plugs other than air partners, relay_state is stored as isOn and
                            // the card is marked online.
                            bean.isOn = status.toString()
                            bean.equipmentState = "2"
                        }
                    }
                }
            }
            // Unlike the handlers above, this one ends the pending toggle only when both
            // equipmentId and productId match the clicked device, and it then reports the relay
            // state through UpBaiduUtils.postSwitch.
            if (plugInfo.equipmentId == currentClickDevice?.equipmentId && plugInfo.productId == currentClickDevice?.productId) {
                if (currentClickDevice != null) {
                    UpBaiduUtils.postSwitch(plugInfo.equipmentId, plugInfo.relay_state == 1)
                    currentClickDevice = null
                    isClick = false
                    cancelTimeOut()
                    mainAdapter?.notifyDataSetChanged()
                }
            } else {
                mainAdapter?.notifyDataSetChanged()
            }
        } catch (e: Exception) {

        }
    }


    /**
     * Switch1Info to Switch4Info are sticky, so the last event of each type is replayed on
     * registration. Each handler forwards its gang index, 1 to 4, to delSwtStatus.
     */
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: com.welvetro.mindor.entity.Switch1Info) {
        val status = plugInfo.status
        delSwtStatus(plugInfo.productId, plugInfo.equipmentId, status, 1)
    }

    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: com.welvetro.mindor.entity.Switch2Info) {
        val status = plugInfo.status
        delSwtStatus(plugInfo.productId, plugInfo.equipmentId, status, 2)
    }

    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: com.welvetro.mindor.entity.Switch3Info) {
        val status = plugInfo.status
        delSwtStatus(plugInfo.productId, plugInfo.equipmentId, status, 3)
    }

    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: com.welvetro.mindor.entity.Switch4Info) {
        val status = plugInfo.status
        delSwtStatus(plugInfo.productId, plugInfo.equipmentId, status, 4)
    }

    /**
     * Merges one gang's status into the device's comma-separated isOn string without disturbing
     * the other gangs. For example, a 3-gang switch holding "1,0,1" that receives status 1 for
     * index 2 becomes "1,1,1". If the stored string does not have as many fields as the product
     * has gangs, it is reset to all zeros first, so the split indexing below cannot go out of
     * range. Counts other than 1 to 4 leave isOn unchanged but still mark the device online.
     */
    private fun delSwtStatus(productId: String, equipmentId: String, status: Int, index: Int) {
        // The gang count chooses which branch below rebuilds isOn, and it is also passed to
        // postThreeSwitch.
        val count = Device.getSwtBtnCount(productId)
        Log.d(TAG, "收到三位开关count $count state$status index$index")
        for (bean in mainDevices) {
            if (bean.equipmentId == equipmentId) {
                if (productId == bean.productId) {
                    if (count == 1) {
                        bean.isOn = status.toString()
                    } else if (count == 2) {
                        // For example, "1,0".split(",") gives ["1", "0"]. A malformed value such
                        // as "1" has size 1 and is reset to "0,0".
                        var split = bean.isOn.split(",")
                        if (split.size != 2) {
                            bean.isOn = "0,0"
                            split = bean.isOn.split(",")
                        }
                        var one = split[0]
                        var two = split[1]
                        // Any index other than 1 writes the second field.
                        if (index == 1) {
                            one = status.toString()
                        } else {
                            two = status.toString()
                        }
                        bean.isOn = "$one,$two"
                    } else if (count == 3) {
                        var split = bean.isOn.split(",")
                        if (split.size != 3) {
                            bean.isOn = "0,0,0"
                            split = bean.isOn.split(",")
                        }
                        var one = split[0]
                        var two = split[1]
                        var three = split[2]
                        // Any index other than 1 or 2 writes the third field.
                        if (index == 1) {
                            one = status.toString()
                        } else if (index == 2) {
                            two = status.toString()
                        } else {
                            three = status.toString()
                        }
                        bean.isOn = "$one,$two,$three"
                    } else if (count == 4) {
                        var split = bean.isOn.split(",")
                        if (split.size != 4) {
                            bean.isOn = "0,0,0,0"
                            split = bean.isOn.split(",")
                        }
                        var one = split[0]
                        var two = split[1]
                        var three = split[2]
                        var four = split[3]
                        // Any index other than 1, 2 or 3 writes the fourth field.
                        if (index == 1) {
                            one = status.toString()
                        } else if (index == 2) {
                            two = status.toString()
                        } else if (index == 3) {
                            three = status.toString()
                        } else {
                            four = status.toString()
                        }
                        bean.isOn = "$one,$two,$three,$four"
                    }
                    // Set for every matching device, even when the gang count matched no branch.
                    bean.equipmentState = "2"
                    Log.d(TAG, "收到三位开关 " + bean.isOn)
                }
            }
        }
        // Ends the pending toggle only if this event is for the clicked device, and then reports
        // the gang state through postThreeSwitch.
        if (equipmentId == currentClickDevice?.equipmentId && productId == currentClickDevice?.productId && currentClickDevice != null) {
            currentClickDevice = null
            isClick = false
            cancelTimeOut()
            UpBaiduUtils.postThreeSwitch(equipmentId, status == 1, false, count, index)
            mainAdapter?.notifyDataSetChanged()
        } else {
            mainAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * True from the moment a toggle is accepted until a matching push arrives or the timeout
     * fires; while it is true, new toggles are refused.
     */
    private var isClick = false
    /**
     * Holds the isOn value the switch listener reports for the device before the toggle.
     */
    private var beforeIsOn = "0"

    /**
     * Runs on the looper of the thread that created the fragment. Returning false lets the message
     * also reach Handler.handleMessage.
     */
    private val handler = Handler { msg ->
        try {
            // 10087 is the message that startTimeOut queues and cancelTimeOut removes. On timeout,
            // the status query starts and the dialog and isClick are cleared, but
            // currentClickDevice stays set so the query's response can still update that card.
            if (msg.what == 10087) {
                //超时后查询设备状态并还原开关状态
                getDeviceStatus(true)
                cancelTimeOut()
                isClick = false
                mainAdapter?.notifyDataSetChanged()

            }
        } catch (e: Exception) {
        }
        false
    }
}
