/*
 * Shows the signed-in user's gateways, lets the user pick one, and lists that gateway's
 * sub-devices and scenes with per-device switching, all-on/all-off and deletion. The
 * pull-to-refresh started from onCreate runs getAllDevices, which fills devices and calls
 * changeView. changeView selects a gateway, posts it as a sticky EventBus event, loads its scenes
 * and rooms, then calls getGateData. getGateData syncs the server data into the view model on an
 * IO thread and splits the stored sub-devices into two lists, and freshView redraws the adapters
 * and sections. Commands leave as MqttBean events, and incoming GateSwitchStatus and GateFresh
 * events update the lists or restart loading.
 */
package com.welvetro.mindor.business.gatewaynew

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.SidePattern
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateDeviceAdapter
import com.welvetro.mindor.business.adapter.GateSuiDeviceAdapter
import com.welvetro.mindor.business.adapter.GateWayAdapterNew
import com.welvetro.mindor.business.gateway.AddGateDeviceActivity
import com.welvetro.mindor.business.gateway.GateViewModel
import com.welvetro.mindor.business.gatewaynew.adapter.GateSceneAdapter
import com.welvetro.mindor.business.gatewaynew.gatescene.bean.GateWaySceneWrapper
import com.welvetro.mindor.business.widget.MyCustomView
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateFresh
import com.welvetro.mindor.entity.GateHomeWrapper
import com.welvetro.mindor.entity.GateRoom
import com.welvetro.mindor.entity.GateSwitchStatus
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.share.PlugUpdateNewActivity
import com.mylhyl.circledialog.CircleDialog
import com.utils.JsonCallback
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity
import com.braderio.utils.HttpUtils
import com.braderio.utils.SpUtils

import kotlinx.android.synthetic.main.activity_gate_home.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GateWayHome : BaseActivity() {
    /**
     * Obtained in onCreate. getGateData calls its Sync methods and getAllGateWay from inside the
     * IO context, while the click handlers call it from the main thread.
     */
    internal lateinit var viewModel: GateViewModel
    private lateinit var gateWayAdapter: GateWayAdapterNew
    private lateinit var gateDeviceAdapter: GateDeviceAdapter
    private lateinit var gateSceneAdapter: GateSceneAdapter
    private lateinit var suiDeviceAdapter: GateSuiDeviceAdapter
    private var titleBar: CommonTitleBar? = null

    /**
     * Holds every sub-device of the selected gateway; gateSuiDevices and gateNormalDevices split
     * it by pid. All three are cleared and refilled together at the end of getGateData, and a
     * deletion removes the item from gateDevices and from one of the two splits.
     */
    internal val gateDevices: MutableList<GateWayDevice> = mutableListOf()
    internal val gateNormalDevices: MutableList<GateWayDevice> = mutableListOf()
    internal val gateSuiDevices: MutableList<GateWayDevice> = mutableListOf()
    private val scenes: MutableList<GateWaySceneWrapper.GateWayScene> = mutableListOf()
    /**
     * Holds the user's gateways shown by gateDeviceAdapter; currentIndex indexes into it.
     */
    internal val devices: MutableList<Device> = mutableListOf()
    /**
     * The selected gateway, null until the first changeView. Most MQTT topics here are built from
     * its productId and equipmentId.
     */
    internal var device: Device? = null
    private var currentIndex = 0
    /**
     * Comes from the launching intent and is used once by getAllDevices to preselect that gateway.
     * It is then set to null, so later refreshes keep the current selection.
     */
    private var equipmentId: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_home)
        // Registering before loading also delivers any sticky GateSwitchStatus that was already
        // posted to device().
        EventBus.getDefault().register(this)
        titleBar = findViewById(R.id.commonTitleBar)
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        equipmentId = intent.getStringExtra("equipmentId")
        // initRv must run first because the refresh path calls notifyDataSetChanged on the
        // lateinit adapters it creates.
        initRv()
        setListen()
        // autoRefresh fires the listener attached in setListen, which starts getAllDevices.
        smFresh.autoRefresh()
    }

    /**
     * Fetches the gateway list on IO and replaces devices on the main thread. Any exception in the
     * request or parsing yields null, which leaves devices empty and closes the activity with a
     * toast.
     */
    private fun getAllDevices() {
        GlobalScope.launch(Dispatchers.Main) {
            val list = withContext(Dispatchers.IO) {
                try {
                    val resStr = HttpUtils.doGet("https://api.smarthome.example/api/home/gw/getGatewayByUserId?userId=${UserZone.getUserId(this@GateWayHome)}")
                    println("resStr data $resStr")
                    val wrapper = Gson().fromJson(resStr, GateHomeWrapper::class.java)
                    // If the response has no data, this throws, and the catch turns it into an
                    // empty result.
                    wrapper.data.list
                } catch (e: Exception) {
                    null
                }
            }
            // Clearing and refilling happen on the main thread after the IO block returns, so the
            // adapter never sees a half-built list.
            devices.clear()
            list?.let { devices.addAll(it) }
            gateDeviceAdapter.notifyDataSetChanged()
            val size = devices.size
            if (size == 0) {
                ToastUtils.showLong("请先添加网关设备")
                finish()
                return@launch
            }

            // Example: for gateways with ids [A, B, C] and an extra of B, currentIndex becomes 1.
            // If nothing matches, currentIndex keeps its previous value; if ids repeat, the last
            // match wins.
            equipmentId?.let {
                devices.forEachIndexed { index, device ->
                    if (device.equipmentId == it) {
                        currentIndex = index
                    }
                }
                equipmentId = null
            }
            // changeView clamps the index, so an index left from a longer earlier list falls back
            // to 0.
            changeView(currentIndex)
        }
    }

    /**
     * Requires a non-empty devices list; getAllDevices finishes the activity instead of calling
     * here when it is empty. Example of the clamp: with size 3 and current 5, the index becomes 0.
     */
    private fun changeView(current: Int) {
        currentIndex = current
        val size = devices.size
        if (currentIndex >= size) {
            currentIndex = 0
        }

        // Reads the previous selection: the D1 message with an empty payload goes to the gateway
        // being left. On the first call device is null and nothing is posted.
        device?.let {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.equipmentId), "", true))
        }
        device = devices[currentIndex]
        // When share is 1 the title bar's right button is hidden. Otherwise it opens
        // PlugUpdateNewActivity for this gateway through showPopWindow.
        if (device!!.share == 1) {
            titleBar?.rightImageButton?.visibility = View.GONE
        } else {
            titleBar?.rightImageButton?.visibility = View.VISIBLE
            titleBar?.rightImageButton?.setOnClickListener {
                showPopWindow()
            }
        }
        // The sticky post lets subscribers that register later still receive the selected gateway.
        EventBus.getDefault().postSticky(device)
        loadScene()
        device?.equipmentId?.let {
            viewModel.loadRooms(it)
        }
        gateDeviceAdapter.setCurrentPos(currentIndex)
        // Runs after the new device is set, since getGateData builds its requests and topics from
        // it.
        getGateData()
    }

    private fun setListen() {
        smFresh.setOnRefreshListener {
            getAllDevices()
        }
        titleBar?.leftImageButton?.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }

        // State is reset on every item before the empty check. When the normal-device grid is
        // empty, nothing is sent; otherwise UserZone.gateWayAll and putAllSwitch record the
        // change.
        sAllOff.setOnClickListener {
            if (!checkOnline()) {
                ToastUtils.showShort("离线设备无法操作")
                return@setOnClickListener
            }
            gateDevices.forEach {
                it.state = 0
            }
            if (gateWayAdapter.isEmpty)
                return@setOnClickListener
            gateWayAdapter.notifyDataSetChanged()
            UserZone.gateWayAll(false, device?.productId, device?.equipmentId)
            putAllSwitch(false)
        }

        // Same steps as sAllOff, with state 1 and true.
        sAllOn.setOnClickListener {
            if (!checkOnline()) {
                ToastUtils.showShort("离线设备无法操作")
                return@setOnClickListener
            }
            gateDevices.forEach {
                it.state = 1
            }
            if (gateWayAdapter.isEmpty)
                return@setOnClickListener
            gateWayAdapter.notifyDataSetChanged()
            UserZone.gateWayAll(true, device?.productId, device?.equipmentId)
            putAllSwitch(true)
        }
        // The selected flag on llSceneEdit is what the scene tap handler in initRv reads to choose
        // between editing and running a scene.
        llSceneEdit.setOnClickListener {
            llSceneEdit.isSelected = !llSceneEdit.isSelected
            if (llSceneEdit.isSelected) {
                tvEdit.setBackgroundResource(R.drawable.scene_edit_checked)
            } else {
                tvEdit.setBackgroundResource(R.drawable.scene_edit)
            }
            gateSceneAdapter.setEdit(llSceneEdit.isSelected)
        }
        showFloat()
    }

    /**
     * Stores one GateRoom for all nodes of the current gateway, carrying the on/off flag, through
     * viewModel.insertRoom. Here myAddress is the gateway id followed by the unicast form, so
     * gateway G1 gives "G1FF FF". getGateData instead appends room.address.
     */
    private fun putAllSwitch(isChecked: Boolean) {
        GateRoom().apply {
            name = "全开"
            nodes = ""
            address = "FFFF"
            unicast = "FF FF"
            gateway = device?.equipmentId
            isOn = if (isChecked) 1 else 0
            myAddress = "${device?.equipmentId}FF FF"
            viewModel.insertRoom(this)
        }
    }

    /**
     * Each adapter holds the activity's own list object. The code therefore changes those lists in
     * place with clear, addAll and remove, and never reassigns them.
     */
    private fun initRv() {
        gateSceneAdapter = GateSceneAdapter(scenes)
        rvScene.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvScene.adapter = gateSceneAdapter
        // In edit mode the tapped scene is posted sticky and GateSceneActivity opens. Otherwise a
        // command carrying the scene code goes straight to the gateway's C1 topic.
        gateSceneAdapter.bindViewListener(R.id.ivEdit) { v, p ->
            if (!checkOnline()) {
                ToastUtils.showShort("离线设备无法操作")
                return@bindViewListener
            }
            val gateWayScene = scenes[p]
            if (llSceneEdit.isSelected) {
                EventBus.getDefault().postSticky(gateWayScene)
                openActivity(GateSceneActivity::class.java)
            } else {
                // The code is zero-padded to two decimal digits: 7 gives "07" and 12 gives "12".
                // Codes of three digits stay three digits.
                val codeStr = String.format("%02d", gateWayScene.code)
                val command = String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 ff ff 82 42 %s 00", codeStr)
                EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device?.productId, device?.equipmentId), command))
                // The toast shows right after the post; no reply from the gateway is awaited.
                ToastUtils.showShort("操作执行成功")
            }
        }

        gateDeviceAdapter = GateDeviceAdapter(devices)
        rvGateHome.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvGateHome.adapter = gateDeviceAdapter
        gateDeviceAdapter.setOnItemClickListener { adapter, position ->
            changeView(position)
        }

        //gatewaySui
        suiDeviceAdapter = GateSuiDeviceAdapter(gateSuiDevices)
        rvSui.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvSui.adapter = suiDeviceAdapter
        // The selected gateway and the tapped device are posted sticky before the online check, so
        // both are published even when the toast blocks navigation.
        suiDeviceAdapter.setOnItemClickListener { adapter, position ->
            EventBus.getDefault().postSticky(this.device)
            val gateWayDevice = gateSuiDevices[position]
            EventBus.getDefault().postSticky(gateWayDevice)
            if (!checkOnline()) {
                ToastUtils.showShort("离线设备无法操作")
                return@setOnItemClickListener
            }
            UserZone.startGateDevice(this, gateWayDevice)
        }
        // After confirmation, deletes the device through UserZone and the view model, then removes
        // it from gateDevices and the sui list before freshView redraws.
        suiDeviceAdapter.setOnItemLongClickListener { adapter, position ->
            val gateDevice = gateSuiDevices[position]
            CircleDialog.Builder()
                    .setTitle(getString(R.string.delete_device))
                    .setText(getString(R.string.delete_device))
                    .setTextColor(Color.BLACK)
                    .setPositive(getString(R.string.confirm)) {
                        UserZone.deleteGatewayDevice(gateDevice.pid, gateDevice.unicast, gateDevice.gateway)
                        viewModel.deleteGateWayDevice(gateDevice)
                        gateDevices.remove(gateDevice)
                        gateSuiDevices.remove(gateDevice)
                        freshView()
                    }
                    .setNegative(getString(R.string.label_cancel))
                    {

                    }.show(supportFragmentManager)
        }

        //普通设备
        gateWayAdapter = GateWayAdapterNew(gateNormalDevices)
        rvDevice.layoutManager = GridLayoutManager(this, 2)
        rvDevice.adapter = gateWayAdapter
        (rvDevice.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        gateWayAdapter.setOnItemClickListener { _, position ->
            EventBus.getDefault().postSticky(this.device)
            val gateWayDevice = gateNormalDevices[position]
            EventBus.getDefault().postSticky(gateWayDevice)
            if (!checkOnline()) {
                ToastUtils.showShort("离线设备无法操作")
                return@setOnItemClickListener
            }
            UserZone.startGateDevice(this, gateWayDevice)
        }
        // Flips state between 0 and 1, where any value other than 1 becomes 1. It then refreshes
        // the grid, sends the switch command addressed by the device's unicast, and records the
        // new state through UserZone and viewModel.insert.
        gateWayAdapter.setSwitch switch@{
            if (!checkOnline()) {
                ToastUtils.showShort("离线设备无法操作")
                return@switch
            }
            if (it.state == 1) {
                it.state = 0
            } else {
                it.state = 1
            }
            gateWayAdapter.notifyDataSetChanged()
            val switch = if (it.state == 1) "01" else "00"
            val command = String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 02 %s", it.unicast, switch)
            // The non-null assertion relies on checkOnline having passed, which needs a non-null
            // device.
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), command))
            UserZone.updateGateSwitch(it.state, it.uuid, it.gateway)
            UserZone.updateGateState(it.state, it.unicast, it.gateway)
            viewModel.insert(it)
        }
        gateWayAdapter.setOnItemLongClickListener { _, position ->
            val gateDevice = gateNormalDevices[position]
            CircleDialog.Builder()
                    .setTitle(getString(R.string.delete_device))
                    .setText(getString(R.string.delete_device))
                    .setTextColor(Color.BLACK)
                    .setPositive(getString(R.string.confirm)) {
                        UserZone.deleteGatewayDevice(gateDevice.pid, gateDevice.unicast, gateDevice.gateway)
                        viewModel.deleteGateWayDevice(gateDevice)
                        gateDevices.remove(gateDevice)
                        gateNormalDevices.remove(gateDevice)
                        freshView()
                    }
                    .setNegative(getString(R.string.label_cancel))
                    {

                    }.show(supportFragmentManager)
        }
    }

    /**
     * Fetches the selected gateway's full data, writes it into the view model, reads the
     * sub-devices back and splits them.
     */
    private fun getGateData() {
        // The lists are replaced on the main thread after the background load has built new ones,
        // just before freshView runs.
        device?.equipmentId?.let {
            viewModel.getAllSwitch(it)
        }
        GlobalScope.launch(Dispatchers.Main) {
            // These local lists are filled inside the IO block. If something throws partway,
            // whatever was added before the exception is still published below.
            val loaded = mutableListOf<GateWayDevice>()
            val sui = mutableListOf<GateWayDevice>()
            val normal = mutableListOf<GateWayDevice>()
            withContext(Dispatchers.IO) {
                try {
                    val resStr = HttpUtils.doGet("https://api.smarthome.example/api/home/gw/getAllGateway?gateway=" + device?.equipmentId)
                    val gate = Gson().fromJson(resStr, AllGate::class.java)
                    // deleteAllSync runs before insertAllSync and before getAllGateWay reads the
                    // devices back, so this order decides what the lists end up showing.
                    viewModel.deleteAllSync(device?.equipmentId)
                    gate?.data?.devices?.let {
                        viewModel.insertAllSync(it)
                    }
                    gate?.data?.let {
                        EventBus.getDefault().postSticky(it)
                    }
                    gate?.data?.groups?.let {
                        // groupes arrives as an escaped JSON string; unescapeJava turns it into a
                        // JSON array that Gson parses into GateRoom objects.
                        if (it.groupes.isNullOrEmpty())
                            return@let
                        val groupsJson = StringEscapeUtils.unescapeJava(it.groupes)
                        println("strTest data $groupsJson")
                        val list = Gson().fromJson<List<GateRoom>>(groupsJson, object : TypeToken<List<GateRoom>>() {}.type)
                        // Each room's myAddress is the gateway id plus the room address. For
                        // example, gateway G1 with address 0001 gives G10001.
                        list.forEach { room ->
                            room.myAddress = it.gateway + room.address
                            room.gateway = it.gateway
                        }
                        viewModel.insertRooms(list)
                    }
                    gate?.data?.unicasts?.let {
                        viewModel.insertAddress(it)
                    }
                    val allGateWay = viewModel.getAllGateWay(device!!.equipmentId)
                    loaded.addAll(allGateWay)
                    loaded.forEach {
                        // Devices with one of these six pid values go to the sui list; every other
                        // device goes to the normal list.
                        if (it.pid == "A7C131" || it.pid == "A7C132" || it.pid == "A7C130" || it.pid == "A6C131" || it.pid == "A6C132" || it.pid == "A6C133") {
                            sui.add(it)
                        } else {
                            normal.add(it)
                        }
                    }
                    // groupsCount sums, over note papers with non-empty powerItems and the same
                    // unicast, the number of comma-separated entries in each node's groups.
                    // Example: nodes with groups "1,2" and "3" give 3. A device with no matching
                    // paper gets 0.
                    sui.forEach {
                        var groupsCount = 0
                        gate?.data?.notePapers?.let { papers ->
                            papers.forEach { p ->
                                if (!TextUtils.isEmpty(p?.powerItems) && p.unicast == it.unicast) {
                                    val nodesStr = StringEscapeUtils.unescapeJava(p?.nodes)
                                    println("nodesStr data $nodesStr")
                                    val list = Gson().fromJson<List<GateElement>>(nodesStr, object : TypeToken<List<GateElement>>() {}.type)
                                    list?.forEach {
                                        if (!TextUtils.isEmpty(it.groups)) {
                                            val size = it.groups.split(",").size
                                            groupsCount += size
                                        }
                                    }
                                }
                            }
                        }
                        it.groupsCount = groupsCount
                    }

                    EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", device?.productId, device?.equipmentId), true))
                    //发送查询指令
                    val wyCommand = String.format("WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 82 01", "FF FF")
                    // Posted last in the IO block, after the storage sync and the sui/normal
                    // split.
                    EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), wyCommand))
                } catch (e: Exception) {
                    println("load gate error $e")
                }
            }
            gateDevices.clear()
            gateDevices.addAll(loaded)
            gateSuiDevices.clear()
            gateSuiDevices.addAll(sui)
            gateNormalDevices.clear()
            gateNormalDevices.addAll(normal)
            freshView()
        }
    }

    /**
     * Ends the refresh indicator. With no sub-devices, only rlNoDeviceAll is shown. Otherwise the
     * device and scene sections are shown, llSui is hidden when there are no sui devices, and
     * rlNoDevice appears when there are no normal devices.
     */
    private fun freshView() {
        smFresh?.finishRefresh()
        suiDeviceAdapter.notifyDataSetChanged()
        gateDeviceAdapter.notifyDataSetChanged()
        gateWayAdapter.notifyDataSetChanged()
        //全开全关什么的直接不展示
        if (gateDevices.size == 0) {
            rlNoDeviceAll.visibility = View.VISIBLE
            llSceneEdit.visibility = View.GONE
            rvScene.visibility = View.GONE
            llDevice.visibility = View.GONE
        } else {
            rlNoDeviceAll.visibility = View.GONE
            llDevice.visibility = View.VISIBLE
            llSceneEdit.visibility = View.VISIBLE
            rvScene.visibility = View.VISIBLE
            if (gateSuiDevices.size == 0) {
                llSui.visibility = View.GONE
            } else {
                llSui.visibility = View.VISIBLE
            }
            if (gateNormalDevices.size == 0) {
                rlNoDevice.visibility = View.VISIBLE
            } else {
                rlNoDevice.visibility = View.GONE
            }
        }
    }

    /**
     * Replaces scenes on success; a null body gives an empty list. On error, scenes and the
     * adapter stay as they were.
     */
    private fun loadScene() {
        OkGo.get<GateWaySceneWrapper>("https://api.smarthome.example/api/home/gw/voice/getModelCodeList")
                .params("gatewayId", device?.equipmentId)
                .execute(object : JsonCallback<GateWaySceneWrapper>() {
                    override fun onSuccess(response: Response<GateWaySceneWrapper>?) {
                        val data = response?.body()?.data
                        scenes.clear()
                        data?.let {
                            scenes.addAll(it)
                        }
                        gateSceneAdapter.notifyDataSetChanged()
                    }

                    override fun onError(response: Response<GateWaySceneWrapper>?) {
                        super.onError(response)
                    }
                })
    }

    /**
     * True only when a gateway is selected and its equipmentState is the string "2". device() sets
     * that value when a status for this gateway arrives.
     */
    private fun checkOnline(): Boolean {
        return device?.equipmentState == "2"
    }

    /**
     * Posts the gateway sticky and passes its ids as extras to PlugUpdateNewActivity.
     */
    private fun showPopWindow() {
        EventBus.getDefault().postSticky(this.device)
        device?.let {
            var intent = Intent(this, PlugUpdateNewActivity::class.java)
            intent.putExtra("equipmentId", it.equipmentId)
            intent.putExtra("productId", it.productId)
            startActivity(intent)
        }
    }

    /**
     * Unregisters, removes the floating button, and posts the same empty D1 message that
     * changeView sends for a gateway it leaves.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        disMissFloat()
        device?.let {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.equipmentId), "", true))
        }
    }

    /**
     * The floating window is tagged with this activity's toString, so each instance checks and
     * dismisses only its own window.
     */
    private fun disMissFloat() {
        if (!EasyFloat.isShow(this.toString())) {
            return
        }
        Log.d("devTest", "disMissFloat: $this")
        EasyFloat.dismiss(this.toString())
    }


    /**
     * Shown once per activity instance. Tapping it posts the current gateway sticky and opens
     * AddGateDeviceActivity.
     */
    private fun showFloat() {
        if (EasyFloat.isShow(this.toString())) {
            return
        }
        Log.d("devTest", "showFloat: $this")
        val myCustomView = MyCustomView(this)
        myCustomView.setOnClickListener {
            EventBus.getDefault().postSticky(this.device)
            startActivity(Intent(this, AddGateDeviceActivity::class.java))
        }
        // Starts at the last saved drag position. With none saved, x is 0 and y is half the
        // display height.
        val xStart = SpUtils.getInt(this, "LAST_FLOAT_X", 0)
        val yStart = SpUtils.getInt(
                this,
                "LAST_FLOAT_Y",
                (windowManager.defaultDisplay.height / 2)
        )

        EasyFloat.with(this)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setImmersionStatusBar(true)
                .setTag(this.toString())
                .setLocation(xStart, yStart)
                .setLayout(myCustomView)
                .registerCallback {
                    // After each drag, the screen position of the view's ok TextView is saved so
                    // that the next showFloat starts there.
                    dragEnd { view ->
                        val tv = view.findViewById<TextView>(R.id.ok)
                        val location = IntArray(2)
                        tv.getLocationOnScreen(location)
                        SpUtils.putInt(tv.context, "LAST_FLOAT_X", location[0])
                        SpUtils.putInt(tv.context, "LAST_FLOAT_Y", location[1])

                    }
                }
                .show()

    }

    /**
     * As a sticky subscriber on the posting thread, it also receives the last status when the
     * activity registers. For a status from the selected gateway, it sets equipmentState to "2"
     * and marks every normal device online. It applies isOn to devices whose unicast matches or
     * whose elements contain that unicast.
     */
    @Subscribe(sticky = true)
    fun device(status: GateSwitchStatus) {
        println("详情页收到 $status")
        if (status.gateWay == device?.equipmentId) {
            device?.equipmentState = "2"
            gateNormalDevices.forEach {
                it.isOnline = 1
                if (it.unicast == status.unicast || it.elements.contains(status.unicast)) {
                    it.state = status.isOn
                    viewModel.insert(it)
                }
            }
            gateWayAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Restarts loading from the gateway list on the main thread. The selection is kept because
     * currentIndex is not reset and equipmentId is already null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun freshHome(fresh: GateFresh) {
        getAllDevices()
    }
}
