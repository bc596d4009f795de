/*
 * Shows the devices of one room in two two-column grids, multi-button devices in one and all
 * others in the other, and lets the user open, delete or switch a device or turn the whole room on
 * or off. The room arrives as a sticky EventBus event, which must be delivered when onCreate
 * registers, before the device lists are split from it. A switch tap from either grid marks one
 * device as pending and starts a 3-second timeout. A later status push over EventBus updates the
 * device fields and ends the wait; if the timeout expires first, the server is asked for the
 * device's network status instead. The adapters are built on the device lists, and every handler
 * changes Device fields in those lists and then refreshes both adapters.
 */
package com.welvetro.mindor.business.main

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HomeRoomDevice2Adapter
import com.welvetro.mindor.business.adapter.HomeRoomDeviceAdapter
import com.welvetro.mindor.common.FastBlurUtil
import com.welvetro.mindor.common.UpBaiduUtils
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.CLKSwitch
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DeviceOnline
import com.welvetro.mindor.entity.DeviceStatusWrapper
import com.welvetro.mindor.entity.GateSwitchStatus
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.PlugInfo
import com.welvetro.mindor.entity.PlugInfoNew
import com.welvetro.mindor.entity.Switch1Info
import com.welvetro.mindor.entity.Switch2Info
import com.welvetro.mindor.entity.Switch3Info
import com.welvetro.mindor.entity.Switch4Info
import com.welvetro.mindor.entity.SwtPlugStatus
import com.welvetro.mindor.entity.UserInfo
import com.welvetro.mindor.share.RoomNumBean
import com.mylhyl.circledialog.CircleDialog
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.braderio.base.components.TitleBarActivity

import kotlinx.android.synthetic.main.activity_room.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RoomActivity : TitleBarActivity() {
    /**
     * Devices that are not multi-button; the list the main grid's adapter is built on. It is
     * filled only in onCreate and shrunk only by delete.
     */
    internal val normalDevices=ArrayList<Device>()
    /**
     * Multi-button devices (isMultiBtn), each button being its own Device told apart by bit; the
     * list behind the second grid.
     */
    internal val btnDevices=ArrayList<Device>()
    /**
     * Every device of the room in list order. It is used in onCreate for the initial D1 posts and
     * shrunk only on a server-side delete, not on a gateway delete.
     */
    internal val devicesAll=ArrayList<Device>()
    /**
     * Device whose switch tap is waiting for confirmation, or null when nothing is pending. The
     * adapters' switch callbacks set it, the timeout reads it, and the push handlers clear it.
     */
    private var currentClickDevice:Device?=null
    /**
     * Assigned by the sticky getRoom subscriber during EventBus registration in onCreate; because
     * it is lateinit, reading it before that throws.
     */
    private lateinit var room: RoomNumBean.DataBean
    private var roomStateData=0
    internal var mainAdapter: HomeRoomDeviceAdapter? = null
    internal var btnAdapter: HomeRoomDevice2Adapter? = null
    private lateinit var viewModel:HomeViewModel
    /**
     * Allows one pending switch at a time across both grids. It is true from a switch tap until a
     * push handler or the timeout resets it.
     */
    private var isClick=false
    private var beforeIsOn="0"

    /**
     * Asks the server whether the pending device is connected. A false data flag marks it offline
     * ("1") and true marks it online ("2"). With operate set, its isOn flag is also reset to "0"
     * and an "operation failed" toast is shown. The updated device is reposted as a sticky event.
     * Any exception while parsing or updating is swallowed, with no toast and no refresh.
     */
    private fun getDeviceStatus(operate:Boolean) {
        // Captured before the request, so the callback updates this device even if
        // currentClickDevice changes meanwhile.
        val device=currentClickDevice ?: return
        OkGo.get<String>("https://prod.vendor.example/api/vendor/rg/getDeviceNetStatus")
                .params("equipmentId", device.equipmentId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "onSuccess: ${response?.body()}")
                        try {

                            val result = Gson().fromJson(response?.body(), DeviceStatusWrapper::class.java)
                            if (result.code == 200) {
                                if (result!=null){
                                    if (result.data!=null){
                                        if (!result.data!!) {
                                            device.equipmentState = "1"
                                            ToastUtils.showShort("设备已离线")
                                        } else {
                                            device.equipmentState = "2"
                                        }
                                        if (operate){
                                            device.isOn="0"
                                            ToastUtils.showShort("操作失败，请稍后重试")
                                        }
                                        EventBus.getDefault().postSticky(device)
                                    }
                                }
                                // Both grids are refreshed on any 200 reply, even when data is
                                // null.
                                btnAdapter?.notifyDataSetChanged()
                                mainAdapter?.notifyDataSetChanged()
                            } else {
                                ToastUtils.showShort("操作失败，请稍后重试")
                            }
                        }catch (e:Exception){

                        }
                    }
                })
    }
    private val TAG="testRoom"
    /**
     * Created while the activity is constructed, so it runs on the main thread. Message 10087 is
     * the switch timeout scheduled by startTimeOut. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private val handler:Handler= Handler(Handler.Callback {
        try {
            if (it.what==10087){
                // The only caller of getDeviceStatus, and it always passes operate = true. So an
                // expired wait resets the device's isOn and shows a failure toast once the status
                // reply arrives. currentClickDevice is read by that call and is not cleared here.
                getDeviceStatus(true)
                cancelTimeOut()
                isClick=false
                btnAdapter?.notifyDataSetChanged()
                mainAdapter?.notifyDataSetChanged()
            }
        }catch (e:Exception){}

        false
    })
    /**
     * Hides the loading dialog and drops any scheduled timeout, so a push that arrives in time
     * stops the status request from firing.
     */
    private fun cancelTimeOut(){
        dismissAniDialog()
        Log.d(TAG, "cancelTimeOut: ")
        handler.removeMessages(10087)
    }
    /**
     * Shows the loading dialog and schedules the 3000 ms timeout. Any earlier message is removed
     * first, so only one timeout is ever queued.
     */
    private fun startTimeOut(){
        loadingAniDialog()
        Log.d(TAG, "startTimeOut: ")
        handler.removeMessages(10087)
        handler.sendEmptyMessageDelayed(10087,3*1000)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room)
        viewModel= ViewModelProviders.of(this).get(HomeViewModel::class.java)
        // Registration delivers every retained sticky event, including the RoomNumBean.DataBean
        // that initialises room, so it must come before the first use of room below. Switch and
        // gateway stickies replayed here find the device lists still empty and change nothing.
        EventBus.getDefault().register(this)
        rvList.layoutManager = GridLayoutManager(this, 2)
        rvList.setHasFixedSize(true)
        rvList.isNestedScrollingEnabled = false
        rvBtnList.layoutManager = GridLayoutManager(this, 2)
        rvBtnList.setHasFixedSize(true)
        rvBtnList.isNestedScrollingEnabled = false
        // With a null list, no adapter is created and the grids stay empty; every later refresh
        // then does nothing through the null adapters.
        room.list?.let { list ->
            title = room.roomName
            btnDevices.clear()
            normalDevices.clear()
            devicesAll.clear()
            // Splits by isMultiBtn while keeping every device in devicesAll. For five devices with
            // two multi-button entries, btnDevices gets 2, normalDevices 3 and devicesAll 5.
            list.forEach {
                if(it.isMultiBtn){
                    btnDevices.add(it)
                }else{
                    normalDevices.add(it)
                }
                devicesAll.add(it)
            }
            devicesAll.forEach {
                // Devices with neither pid nor unicast get an MqttBean for their D1 topic;
                // productId "P" and gateway "G" give "/P/G/D1/".
                if (TextUtils.isEmpty(it.pid)&&TextUtils.isEmpty(it.unicast)){
                    EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.gateway), "",true))
                }
            }
            // Both adapters get the same three handlers: a tap opens the device, a long press asks
            // to delete it, and a switch starts the guarded wait.
            mainAdapter = HomeRoomDeviceAdapter(normalDevices).apply {
                setOnItemClickListener { view, position ->
                    val device = mainAdapter!!.data[position]
                    calIntent(device)
                }
                setOnItemLongClickListener { view, position ->
                    val device=mainAdapter!!.data[position]
                    delete(device)
                }
                // Only records the pending device and starts the timeout. A second tap from either
                // grid while isClick is set is refused with a "please wait for the previous
                // operation to finish" toast.
                setSwitchListen { device, isOn ->
                    if (isClick){
                        ToastUtils.showShort("请等待上一次操作完成")
                        return@setSwitchListen
                    }
                    currentClickDevice=device
                    beforeIsOn=isOn
                    startTimeOut()
                    Log.d(TAG, "setClickSwith before $isOn target"+device.isOn)
                    isClick=true
                }
            }
            rvList.adapter = mainAdapter
            btnAdapter = HomeRoomDevice2Adapter(btnDevices).apply {
                setOnItemClickListener { view, position ->
                    calIntent(btnAdapter!!.getData()[position])
                }
                setOnItemLongClickListener { view, position ->
                    val device=btnAdapter!!.getData()[position]
                    delete(device)
                }
                setSwitchListen { device, isOn ->
                    if (isClick){
                        ToastUtils.showShort("请等待上一次操作完成")
                        return@setSwitchListen
                    }
                    currentClickDevice=device
                    beforeIsOn=isOn
                    startTimeOut()
                    Log.d(TAG, "setClickSwith before $isOn target"+device.isOn)
                    isClick=true
                }
            }
            rvBtnList.adapter = btnAdapter
        }
        tvOpen.setOnClickListener {
            roomStateData=1
            controlRoom(1)
        }
        tvClose.setOnClickListener {
            roomStateData=0
            controlRoom(0)
        }
        ivBg.setImageBitmap(FastBlurUtil.BlurImg)
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window)
        }, 100)
        // The initial selection follows the stored room state; a value other than 0 or 1 leaves
        // both buttons unselected.
        tvClose.isSelected=room.roomState==0
        tvOpen.isSelected=room.roomState==1
    }

    /**
     * The buttons and room.roomState change at once, before any reply. A non-200 reply only shows
     * the server's message.
     */
    private fun controlRoom(state:Int) {
        tvClose.isSelected=state==0
        tvOpen.isSelected=state==1
        room.roomState=state
        val user = UserZone.getUser(this)
        val roomName=room.roomName
        // Sends the room by its name, not by an id, together with the new 0 or 1 state.
        controlRoomSwitch(roomName, room.roomState, user?.userId)
    }

    /**
     * Issues the PUT and hands the raw body to controllerHandler as message 201, so the reply is
     * handled on the main thread.
     */
    private fun controlRoomSwitch(room:String, state:Int, userId:String?){
        OkGo.put<String>("https://prod.vendor.example/api/room/switch")
                .params("userId", userId)
                .params("roomName", room)
                .params("roomState", state)
                .execute(object :StringCallback(){
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "controlRoomSwitch_onSuccess${response?.body()}")
                        val message=Message()
                        message.what=201
                        message.obj=response?.body()
                        controllerHandler.sendMessage(message)
                    }
                })
    }

    /**
     * Handles only message 201. A non-200 reply shows the server's message, and both grids are
     * refreshed in every case.
     */
    private val controllerHandler=Handler(Handler.Callback {
        if (it.what==201){
            val gson= Gson()
            // A body that is null or not JSON yields no wrapper, and only the grids are refreshed.
            val wrapper=try { gson.fromJson(it.obj as? String,BaseWrapper::class.java) } catch (e:Exception){ null }
            if (wrapper!=null&&wrapper.code!=200){
                ToastUtils.showShort(wrapper.message)
            }
            mainAdapter?.notifyDataSetChanged()
            btnAdapter?.notifyDataSetChanged()
        }
        false
    })

    /**
     * Asks for confirmation, with a warning text for multi-button devices. It then deletes along
     * one of two paths, chosen by whether the device has both a pid and a nodeUnicast.
     */
    private fun delete(device:Device){
        val text = if (device.isMultiBtn) "设备为多开设备，是否确认删除" else "是否删除该设备？"
        CircleDialog.Builder()
                .setTitle("删除设备")
                .setText(text)
                .setTextColor(Color.BLACK)
                .setPositive(getString(R.string.confirm)) {
                    // Mesh gateway path: UserZone removes the node, and no request is made here.
                    // Every entry sharing the nodeUnicast leaves both grids, so all buttons of one
                    // node go together; devicesAll keeps them.
                    if (!TextUtils.isEmpty(device.pid) && !TextUtils.isEmpty(device.nodeUnicast)) {
                        UserZone.deleteGatewayDevice(device.pid, device.nodeUnicast, device.gateway)
                        val resultList=normalDevices.filter { !TextUtils.equals(it.nodeUnicast,device.nodeUnicast) }
                        normalDevices.clear()
                        normalDevices.addAll(resultList)
                        val resultList2=btnDevices.filter { !TextUtils.equals(it.nodeUnicast,device.nodeUnicast) }
                        btnDevices.clear()
                        btnDevices.addAll(resultList2)
                        btnAdapter?.notifyDataSetChanged()
                        mainAdapter?.notifyDataSetChanged()
                    } else {
                        // Server path: the loading dialog stays up until the reply or an error.
                        loadingAniDialog()
                        OkGo.delete<String>("https://prod.vendor.example/api/vendor/dc/deleteDevices")
                                .params("equipmentId", device.equipmentId)
                                .params("share",device.share)
                                .params("userId", UserZone.getUserId(this))
                                .execute(object : StringCallback() {
                                    override fun onSuccess(response: Response<String>?) {
                                        Log.e("TAG", "${response?.body()}")
                                        val wrapper=try { Gson().fromJson(response?.body(), BaseWrapper::class.java) } catch (e:Exception){ null }
                                        // Only a parsed non-200 reply stops the removal; an
                                        // unparsable body is treated as success.
                                        if (wrapper!=null&&wrapper.code!=200){
                                            dismissAniDialog()
                                            ToastUtils.showShort(wrapper.message)
                                            return
                                        }
                                        // Removes this Device object from all three lists;
                                        // onCreate put it in only one of the first two.
                                        normalDevices.remove(device)
                                        btnDevices.remove(device)
                                        devicesAll.remove(device)
                                        btnAdapter?.notifyDataSetChanged()
                                        mainAdapter?.notifyDataSetChanged()
                                        dismissAniDialog()
                                        // Then posts a blank UserInfo and an MqttBean that carries
                                        // a command string on the device's
                                        // "/productId/equipmentId/C1/" topic.
                                        EventBus.getDefault().post(UserInfo())
                                        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device.productId, device.equipmentId), "WY+blufi=start"))
                                    }

                                    override fun onError(response: Response<String>?) {
                                        super.onError(response)
                                        dismissAniDialog()
                                        ToastUtils.showShort("网络错误")
                                    }
                                })
                    }
                }
                .setNegative(getString(R.string.label_cancel)) {
                }
                .show(supportFragmentManager)
    }

    /**
     * Devices with both a gateway and a unicast are opened through the gateway list fetched from
     * the server; all others go straight to UserZone.startDeviceDetail.
     */
    private fun calIntent(device: Device) {
        if (!TextUtils.isEmpty(device.gateway) && !TextUtils.isEmpty(device.unicast)) {
            // Posted sticky before the request, so it stays retained even when the fetch fails or
            // the node is not found.
            EventBus.getDefault().postSticky(Device(device.productId, device.gateway))
            //执行读取网关数据
            OkGo.get<String>("https://prod.vendor.example/api/vendor/gw/getAllGateway?gateway=" + device.gateway)
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            try {
                                // The whole gateway data is posted sticky before the lookup, so it
                                // is retained even when the node turns out to be missing.
                                val gate = Gson().fromJson(response?.body(), AllGate::class.java)
                                gate?.data?.let {
                                    EventBus.getDefault().postSticky(it)
                                }
                                var gateWayDevice: GateWayDevice? = null
                                // Matches on the clicked device's nodeUnicast and pid, and with
                                // several matches the last one wins. Every gateway entry, matched
                                // or not, gets isOnline copied from the clicked device (1 or 0).
                                gate?.data?.devices?.forEach {
                                    if (it.unicast == device.nodeUnicast && it.pid == device.pid) {
                                        gateWayDevice = it
                                    }
                                    it.isOnline=if (device.isOnline) 1 else 0
                                }
                                if (gateWayDevice==null){
                                    // The toast reads "device does not exist".
                                    ToastUtils.showShort("设备不存在")
                                }else{
                                    // In order: the matched entry is retained, the D1 MqttBean and
                                    // the fixed command on the C1 topic are posted, and only then
                                    // is the gateway device screen started.
                                    EventBus.getDefault().postSticky(gateWayDevice)
                                    EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", device.productId, device.gateway), true))
                                    EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device.productId, device.gateway), "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ff ff 82 01"))
                                    UserZone.startGateDevice(this@RoomActivity, gateWayDevice!!)
                                }

                            }catch (e:Exception){
                                // Any exception while parsing or posting ends in this "network
                                // error" toast.
                                ToastUtils.showShort("网络错误")
                            }
                        }

                        override fun onError(response: Response<String>?) {
                            super.onError(response)
                            ToastUtils.showShort("网络错误")
                        }
                    })
        } else {
            UserZone.startDeviceDetail(this, device)
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sticky, so the last posted room is delivered on register. Only that first delivery feeds the
     * device lists; a later one replaces room, which controlRoom then uses, without rebuilding the
     * grids.
     */
    @Subscribe(sticky = true)
    fun getRoom(roomWrapper: RoomNumBean.DataBean) {
        room = roomWrapper
    }

    /**
     * Marks every entry with the same equipmentId and productId online ("2") in both lists. A
     * pending switch wait is left running.
     */
    @Subscribe
    fun getDeviceOnline(online: DeviceOnline) {
        try {
            Log.d(TAG, "收到在线状态"+online)
            normalDevices.forEach {
                if (it.equipmentId == online.equipmentId&&online.productId==it.productId) {
                    it.equipmentState="2"
                }
            }
            btnDevices.forEach {
                if (it.equipmentId == online.equipmentId&&online.productId==it.productId) {
                    it.equipmentState="2"
                }
            }
            btnAdapter?.notifyDataSetChanged()
            mainAdapter?.notifyDataSetChanged()
        }catch (e:Exception){}
    }
    /**
     * Updates devices by equipmentId through swapDevice. It then ends any pending switch wait,
     * whichever device the report is for, without a UpBaiduUtils report.
     */
    @Subscribe
    fun getSwtStatus(plugInfo: SwtPlugStatus) {
        try {
            normalDevices.forEach {
                swapDevice(plugInfo, it)
            }
            btnDevices.forEach {
                swapDevice(plugInfo, it)
            }
            if (currentClickDevice!=null){
                currentClickDevice=null
                isClick=false
                cancelTimeOut()
                mainAdapter?.notifyDataSetChanged()
                btnAdapter?.notifyDataSetChanged()
                return
            }
            btnAdapter?.notifyDataSetChanged()
            mainAdapter?.notifyDataSetChanged()
        }catch (e:Exception){}
    }
    /**
     * Picks the reported channel by the device's bit. An entry with bit 3 takes switch3, while a
     * bit outside 1 to 4 is only marked online. It matches on equipmentId alone; productId is not
     * compared.
     */
    private fun swapDevice(plugInfo: SwtPlugStatus, device: Device) {
        if (plugInfo.equipmentId == device.equipmentId) {
            device.equipmentState = "2"
            val bit=device.bit
            when(bit){
                1->device.state=plugInfo.switch1
                2->device.state=plugInfo.switch2
                3->device.state=plugInfo.switch3
                4->device.state=plugInfo.switch4
            }
        }
    }
    /**
     * Skips BLE air partner products. For the rest, an entry with matching equipmentId and
     * productId takes SWITCH as its state and is marked online. Any pending wait is ended and
     * reported, with SWITCH == 1 meaning on, using the report's equipmentId rather than the
     * pending device's.
     */
    @Subscribe
    fun getPushMsg(plugInfo: PlugInfoNew) {
        try {
            normalDevices.forEach {
                if (!Device.isBleAirPartner(it.productId)) {
                    if (it.equipmentId == plugInfo.equipmentId&&plugInfo.productId==it.productId) {
                        it.state=plugInfo.SWITCH
                        it.equipmentState="2"
                    }
                }
            }
            btnDevices.forEach {
                if (!Device.isBleAirPartner(it.productId)) {
                    if (it.equipmentId == plugInfo.equipmentId&&plugInfo.productId==it.productId) {
                        it.state=plugInfo.SWITCH
                        it.equipmentState="2"
                    }
                }
            }
            if (currentClickDevice!=null){
                UpBaiduUtils.postSwitch(plugInfo.equipmentId,plugInfo.SWITCH==1)
                currentClickDevice=null
                isClick=false
                cancelTimeOut()
                mainAdapter?.notifyDataSetChanged()
                btnAdapter?.notifyDataSetChanged()
                return
            }
            btnAdapter?.notifyDataSetChanged()
            mainAdapter?.notifyDataSetChanged()
        }catch (e:Exception){}
    }
    /**
     * Works like the PlugInfoNew handler but without the BLE air partner filter.
     */
    @Subscribe
    fun getPushMsg(plugInfo: CLKSwitch) {
        try {
            normalDevices.forEach {
                if (it.equipmentId == plugInfo.equipmentId&&plugInfo.productId==it.productId) {
                    it.state=plugInfo.SWITCH
                    it.equipmentState="2"
                }
            }
            btnDevices.forEach {
                if (it.equipmentId == plugInfo.equipmentId&&plugInfo.productId==it.productId) {
                    it.state=plugInfo.SWITCH
                    it.equipmentState="2"
                }
            }
            if (currentClickDevice!=null){
                UpBaiduUtils.postSwitch(plugInfo.equipmentId,plugInfo.SWITCH==1)
                currentClickDevice=null
                isClick=false
                cancelTimeOut()
                mainAdapter?.notifyDataSetChanged()
                btnAdapter?.notifyDataSetChanged()
                return
            }
            btnAdapter?.notifyDataSetChanged()
            mainAdapter?.notifyDataSetChanged()
        }catch (e:Exception){}
    }
    /**
     * Reports whose TypeID is "data_report" are ignored. Unlike the handlers above, this one sets
     * gateOnline to "1" instead of equipmentState. It ends the wait only when both ids match the
     * pending device.
     */
    @Subscribe
    fun getPushMsg(plugInfo:PlugInfo){
        try {
            if (plugInfo.TypeID=="data_report")return
            var relay_state=plugInfo.relay_state
            Log.d(TAG, "首页收到插座状态: $relay_state")
            normalDevices.forEach {
                if (!Device.isBleAirPartner(it.productId)) {
                    if (it.equipmentId == plugInfo.equipmentId&&plugInfo.productId==it.productId) {
                        it.state=relay_state
                        it.gateOnline="1"
                    }
                }
            }
            btnDevices.forEach{
                if (!Device.isBleAirPartner(it.productId)) {
                    if (it.equipmentId == plugInfo.equipmentId&&plugInfo.productId==it.productId) {
                        it.state=relay_state
                        it.gateOnline="1"
                    }
                }
            }
            // With no pending device, both sides compare against null. A report whose two ids are
            // null therefore enters here and returns without a refresh; the inner null check keeps
            // that case from reporting.
            if (plugInfo.equipmentId==currentClickDevice?.equipmentId&&plugInfo.productId==currentClickDevice?.productId){
                if (currentClickDevice!=null){
                    UpBaiduUtils.postSwitch(plugInfo.equipmentId,plugInfo.relay_state==1)
                    currentClickDevice=null
                    isClick=false
                    cancelTimeOut()
                    mainAdapter?.notifyDataSetChanged()
                    btnAdapter?.notifyDataSetChanged()
                }
                return
            }
            mainAdapter?.notifyDataSetChanged()
            btnAdapter?.notifyDataSetChanged()
        }catch (e:Exception){}
    }

    /**
     * Sticky reports for button 1; the Switch2Info to Switch4Info handlers below pass 2 to 4.
     * Being sticky, the last of each is replayed on register, while the lists are still empty.
     */
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch1Info) {
        val state=plugInfo.status
        delSwtStatus(plugInfo.productId, plugInfo.equipmentId, state, 1)
    }
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch2Info) {
        val state=plugInfo.status
        delSwtStatus(plugInfo.productId, plugInfo.equipmentId, state, 2)
    }
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch3Info) {
        val state=plugInfo.status
        delSwtStatus(plugInfo.productId, plugInfo.equipmentId, state, 3)
    }
    @Subscribe(sticky = true)
    fun getPushMsg(plugInfo: Switch4Info) {
        val state=plugInfo.status
        delSwtStatus(plugInfo.productId, plugInfo.equipmentId, state, 4)
    }

    /**
     * Updates only the entry whose bit equals index, so a Switch2Info for equipment E changes E's
     * second button and leaves its others alone. count comes from the product's button count and
     * is used only for the log and the report.
     */
    private fun delSwtStatus(productId:String, equipmentId:String, state:Int, index:Int) {
        val count=Device.getSwtBtnCount(productId)
        Log.d(TAG, "收到三位开关count $count state$state index$index")
        normalDevices.forEach {
            if (it.equipmentId==equipmentId&&productId==it.productId&&it.bit==index){
                it.state=state
                it.gateOnline="1"
                Log.d(TAG, "收到三位开关 equipmentId${it.equipmentId} bit ${it.bit} state ${it.state}")
            }
        }
        btnDevices.forEach {
            if (it.equipmentId==equipmentId&&productId==it.productId&&it.bit==index){
                it.state=state
                it.gateOnline="1"
                Log.d(TAG, "收到三位开关 equipmentId${it.equipmentId} bit ${it.bit} state ${it.state}")
            }
        }
        // Ends the wait when the pending device has the same equipmentId and productId, whichever
        // of its buttons was tapped. It reports through postThreeSwitch with this button's index
        // and with state == 1 meaning on.
        if (equipmentId==currentClickDevice?.equipmentId&&productId==currentClickDevice?.productId){
            if (currentClickDevice!=null){
                currentClickDevice=null
                isClick=false
                cancelTimeOut()
                UpBaiduUtils.postThreeSwitch(equipmentId,state==1,false,count,index)
                btnAdapter?.notifyDataSetChanged()
                mainAdapter?.notifyDataSetChanged()
            }
            return
        }else{
            mainAdapter?.notifyDataSetChanged()
            btnAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * Mesh gateway reports match on gateway and unicast instead of equipmentId, set state from
     * isOn and set gateOnline to "1". They never end a pending switch wait.
     */
    @Subscribe(sticky = true)
    fun device(status: GateSwitchStatus) {
        println("房间收到$status")
        normalDevices.forEach {
            if (status.gateWay == it.gateway && status.unicast == it.unicast) {
                it.state = status.isOn
                it.gateOnline = "1"
            }
        }
        btnDevices.forEach {
            if (status.gateWay == it.gateway && status.unicast == it.unicast) {
                it.state = status.isOn
                it.gateOnline = "1"
            }
        }
        mainAdapter?.notifyDataSetChanged()
        btnAdapter?.notifyDataSetChanged()
    }
}
