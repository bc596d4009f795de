/*
 * Shows and controls the Bluetooth mesh devices kept by the phone as a gateway, once location and
 * Bluetooth permissions are granted. initBle starts MeshService from the stored MeshInfo, builds
 * two RecyclerViews and hooks the view model, whose allDevice LiveData fills allDevices. freshView
 * splits that list into a horizontal row of type 1 entries and a two-column grid of type 2
 * entries, copying on-off state from the mesh nodes. Taps send OnOff, reset or time messages
 * through MeshService and open per-product detail activities. Resume, pull-to-refresh, delete
 * results and mesh events received in performed all lead back to freshView.
 */
package com.welvetro.mindor.business.blegate

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.SidePattern
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateBleSuiDeviceAdapter
import com.welvetro.mindor.business.adapter.GateWayBleAdapterNew
import com.welvetro.mindor.business.widget.MyCustomView
import com.welvetro.mindor.common.UserZone
import com.mylhyl.circledialog.CircleDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.telink.ble.mesh.activity.BPQ001BleActivity
import com.telink.ble.mesh.activity.BleGateVoiceActivity
import com.telink.ble.mesh.activity.BleSuiOneActivity
import com.telink.ble.mesh.activity.BleSuiThreeActivity
import com.telink.ble.mesh.activity.BleSuiTwoActivity
import com.telink.ble.mesh.activity.GateCardPowerBleActivity
import com.telink.ble.mesh.activity.GateCurtainBleActivity
import com.telink.ble.mesh.activity.GateTDQPlugBleActivity
import com.telink.ble.mesh.activity.Huo1BleActivity
import com.telink.ble.mesh.activity.Huo2BleActivity
import com.telink.ble.mesh.activity.Huo3BleActivity
import com.telink.ble.mesh.activity.MeshViewModel
import com.telink.ble.mesh.activity.SWT1BleActivity
import com.telink.ble.mesh.activity.SWT2BleActivity
import com.telink.ble.mesh.activity.SWT3BleActivity
import com.telink.ble.mesh.activity.SWT4BleActivity
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.telink.ble.mesh.core.MeshUtils
import com.telink.ble.mesh.core.message.config.NodeResetMessage
import com.telink.ble.mesh.core.message.generic.OnOffGetMessage
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage
import com.telink.ble.mesh.core.message.time.TimeSetMessage
import com.telink.ble.mesh.foundation.Event
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters
import com.telink.ble.mesh.model.AppSettings
import com.telink.ble.mesh.model.MeshInfo
import com.telink.ble.mesh.model.NodeInfo
import com.telink.ble.mesh.model.UnitConvert
import com.telink.ble.mesh.ui.BaseActivity
import com.telink.ble.mesh.ui.DeviceProvisionActivity
import com.telink.ble.mesh.util.MeshLogger
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.utils.SpUtils
import java.io.Serializable

/**
 * Passed to App.addEventListener as the listener, so the mesh events registered in initBle arrive
 * in performed.
 */
class BleGateWayHome : BaseActivity() {

    private var titleBar: CommonTitleBar? = null
    /**
     * Created in initRv. freshView notifies it, so freshView cannot succeed until initRv has run.
     */
    private lateinit var suiDeviceAdapter: GateBleSuiDeviceAdapter
    private lateinit var gateWayAdapter: GateWayBleAdapterNew
    /**
     * Everything the view model's allDevice LiveData last delivered, type 0 entries included.
     * freshView reads the groupAddress of type 0 entries as a room address and builds the two
     * display lists from the rest.
     */
    private val allDevices: MutableList<MeshGroupData> = mutableListOf()
    /**
     * GateWayBleAdapterNew is given this same list object, so it is cleared and refilled in place
     * and never reassigned. The adapter sees the new contents after notifyDataSetChanged.
     */
    private val gateNormalDevices: MutableList<MeshGroupData> = mutableListOf()
    /**
     * Backs GateBleSuiDeviceAdapter the same way. Click positions in initRv index into this list.
     */
    private val gateSuiDevices: MutableList<MeshGroupData> = mutableListOf()
    /**
     * NodeInfo list from the current MeshInfo, reloaded in initRv and freshView. The all-on and
     * all-off buttons walk it, and detail activities receive it as the "list" extra.
     */
    private var mDevices: List<NodeInfo> = mutableListOf()
    private lateinit var meshViewModel: MeshViewModel
    /**
     * Runs the delayed event registration in initBle and the delayed time message in
     * sendTimeStatus.
     */
    private val mHandler = Handler()
    /**
     * Used only for the wait after a node reset. onKickOutFinish clears every callback on it, so
     * it is kept apart from mHandler.
     */
    private val mCycleHandler = Handler()
    /**
     * Holds the MAC address of the device removed most recently.
     */
    private var deleteMac = ""

    /**
     * Everything past the layout, title bar and view model waits for the permission result. If
     * initBle never runs, the adapters stay uninitialized.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_gate_home)
        titleBar = findViewById(R.id.titleBarGate)
        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        XXPermissions.with(this)
            .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
            .request(object : OnPermissionCallback {
                // This can be called with allGranted false. On Android 12 and later, the scan
                // permission alone decides, and without it the screen closes. On older versions,
                // any grant proceeds to initBle.
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && !XXPermissions.isGranted(this@BleGateWayHome, Manifest.permission.BLUETOOTH_SCAN)
                    ) {
                        ToastUtils.showLong("缺少附近设备权限无法正常扫描蓝牙设备")
                        finish()
                    } else {
                        initBle()
                    }
                }

                // Only shows a toast. The activity stays open with no mesh setup.
                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    if (doNotAskAgain) {
                        ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                    } else {
                        ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                    }
                }
            })
    }

    private fun initBle() {
        // Failures in service start or node reset are swallowed, so the lists, listeners and loads
        // below are still set up.
        try {
            startMeshService()
            resetNodeState()
        } catch (ignore: Exception) {
        }

        // initRv must come before setListen. setListen starts loadAllDevices, whose observer calls
        // freshView, and freshView needs both adapters.
        initRv()

        setListen()
        meshViewModel.initRooms()

        // The four listeners are added 1000 ms later on mHandler. Mesh events raised before then
        // are not delivered to performed.
        mHandler.postDelayed({
            App.instance
                .addEventListener(
                    "com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN",
                    this
                )
            App.instance
                .addEventListener(
                    "com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED",
                    this
                )
            App.instance
                .addEventListener(
                    "com.telink.ble.mesh.MESH_EMPTY",
                    this
                )
            App.instance
                .addEventListener(
                    App.EVENT_NODE_STATUS_CHANGED,
                    this
                )
        }, 1000)
    }

    /**
     * 启动mesh服务
     */
    private fun startMeshService() {
        // Binds the service to this activity and App, then configures the network from the stored
        // MeshInfo. A null MeshInfo makes the !! throw, and initBle swallows that.
        MeshService.getInstance().init(this, App.instance)
        val meshInfo = App.instance.getMeshInfo()!!
        val meshConfiguration = meshInfo.convertToConfiguration()
        MeshService.getInstance().setupMeshNetwork(meshConfiguration)

        MeshService.getInstance().checkBluetoothState()
    }

    /**
     * 重置节点的状态
     */
    private fun resetNodeState() {
        // Resets every stored node to onOff -1, lum 0 and temp 0. The all-on and all-off loops
        // skip nodes at -1. freshView copies -1 into matching entries, so they show isCheck false
        // until a status arrives.
        val meshInfo = App.instance.getMeshInfo()!!
        if (meshInfo.nodes != null) {
            for (nodeInfo in meshInfo.nodes) {
                nodeInfo.onOff = -1
                nodeInfo.lum = 0
                nodeInfo.temp = 0
            }
        }
    }

    /**
     * Runs each time the screen returns, for example after a detail activity closes, so it
     * reconnects and redraws. Before permissions are granted, the adapters are not yet set, so
     * freshView throws and this catch absorbs it.
     */
    override fun onResume() {
        super.onResume()
        try {
            autoConnect()
            freshView()
        } catch (e: Exception) {
        }
    }

    private fun autoConnect() {
        try {
            MeshLogger.log("main auto connect")
            // Uses default AutoConnectParameters. A failure here shows a toast and does not reach
            // the catch in onResume.
            MeshService.getInstance().autoConnect(AutoConnectParameters())
        } catch (e: Exception) {
            ToastUtils.showShort("蓝牙服务异常$e")
        }
    }

    /**
     * Rebuilds both display lists from allDevices and the node states, sets the empty-state views
     * and saves MeshInfo. It is called from onResume, both view model observers, the all-off
     * button and the disconnect, reset and status events.
     */
    private fun freshView() {
        MeshLogger.d("freshView")

        // Ends the pull-to-refresh spinner. The refresh listener never finishes it itself.
        findViewById<SmartRefreshLayout>(R.id.smFresh)?.finishRefresh()

        val nodes = App.instance.getMeshInfo()!!.nodes
        mDevices = nodes
        //更新设备状态
        for (index in nodes.indices) {
            // Copies state from each node to every entry whose groupAddress equals that node's
            // meshAddress. For example, a node at 5 with onOff 1 sets onOff 1 and isCheck true on
            // every entry at 5. onOff 0 or -1 leaves isCheck false. Entries that match no node
            // keep their previous state.
            allDevices.forEach { meshGroupData ->
                if (meshGroupData.groupAddress == nodes[index].meshAddress) {
                    meshGroupData.onOff = nodes[index].onOff
                    meshGroupData.isCheck = nodes[index].onOff == 1
                }
            }
        }
        // Cleared in place because both adapters hold these list objects.
        gateSuiDevices.clear()
        gateNormalDevices.clear()
        // Type 1 entries go to the row and type 2 entries to the grid, one per parentAddress. The
        // first entry in allDevices order wins, and other types are left out. For A (type 2,
        // parent 10), B (type 2, parent 10) and C (type 2, parent 11), the grid gets A and C.
        for (group in allDevices) {
            if (group.type == 1) {
                var isContainRepeat = false
                gateSuiDevices.forEach {
                    if (group.parentAddress == it.parentAddress) {
                        isContainRepeat = true
                    }
                }
                if (!isContainRepeat){
                    gateSuiDevices.add(group)
                }
            } else if (group.type == 2) {
                var isContainRepeat = false
                gateNormalDevices.forEach {
                    if (group.parentAddress == it.parentAddress) {
                        isContainRepeat = true
                    }
                }
                if (!isContainRepeat){
                    gateNormalDevices.add(group)
                }
            }
        }

        //统计随意贴设备的子项数量
        for (group in gateSuiDevices) {
            // childCount is the sum of itemCount over every allDevices entry with the same
            // parentAddress, whatever its type. Two entries at parent 7 with itemCount 1 and 2
            // give 3.
            var sumCount = 0
            allDevices.forEach {
                if (group.parentAddress == it.parentAddress) {
                    sumCount += it.itemCount
                }
            }
            group.childCount = sumCount
        }
        //查找设备所在的房间
        for (meshGroupData in gateNormalDevices) {
            // roomAddress becomes the groupAddress of the last type 0 entry whose isContainItem
            // accepts this device's groupAddress, or 0 when no room matches.
            var roomAddrees = 0
            for (allDevice in allDevices) {
                if (allDevice.type == 0 && allDevice.isContainItem(
                        meshGroupData.groupAddress
                    )
                ) {
                    roomAddrees = allDevice.groupAddress
                }
            }
            meshGroupData.roomAddress = roomAddrees
        }


        for (meshGroupData in gateNormalDevices) {
            MeshLogger.d("设备开关${meshGroupData.isCheck}")
        }
        suiDeviceAdapter.notifyDataSetChanged()
        gateWayAdapter.notifyDataSetChanged()

        // When both lists are empty, only rlNoDeviceAll shows and the method returns early, so
        // MeshInfo is not saved on this path.
        if (gateSuiDevices.size == 0 && gateNormalDevices.size == 0) {//当前暂无设备
            findViewById<RelativeLayout>(R.id.rlNoDeviceAll).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llDevice).visibility = View.GONE
            return
        } else {
            findViewById<RelativeLayout>(R.id.rlNoDeviceAll).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llDevice).visibility = View.VISIBLE

            // An empty row hides its whole section. An empty grid instead keeps llDevice visible
            // and shows rlNoDevice inside it.
            if (gateSuiDevices.size == 0) {
                findViewById<LinearLayout>(R.id.llSui).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llSui).visibility = View.VISIBLE
            }

            if (gateNormalDevices.size == 0) {
                findViewById<RelativeLayout>(R.id.rlNoDevice).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.rlNoDevice).visibility = View.GONE
            }
        }

        MeshLogger.d("在线设备数量" + App.instance.getMeshInfo()!!.onlineCountInAll)

        // Saves the node states, including onOff values the buttons changed before this call.
        App.instance.getMeshInfo()!!.saveOrUpdate(this)
    }

    /**
     * Sets up the title bar, refresh, all-on and all-off buttons and the view model observers. It
     * then starts the loads whose results reach freshView, and shows the floating button.
     */
    private fun setListen() {
        titleBar?.rightImageButton?.visibility = View.GONE
        titleBar?.centerTextView?.text = "手机网关"

        // A pull sends a status query to the mesh and reloads entries from the view model. The
        // spinner stops in freshView once allDevice emits.
        findViewById<SmartRefreshLayout>(R.id.smFresh).setOnRefreshListener {
            queryAll()
            meshViewModel.loadAllDevices()
        }

        titleBar?.rightImageButton?.visibility = View.VISIBLE
        titleBar?.rightImageButton?.setOnClickListener {
            // 删除手机网关
            CircleDialog.Builder()
                .setGravity(Gravity.CENTER)
                .setTitle("是否删除手机网关?")
                .setText("该操作会清空手机网关的所有设备")
                .setTextColor(Color.BLACK)
                .setWidth(0.75f)
                .setNegative("取消", null)
                .setPositive("确认") {
                    // On confirm, the steps run in this order: clear the stored ble_token, idle
                    // the service, give App a newly created MeshInfo, push its configuration to
                    // the service, delete stored mesh data and the view model's entries, then
                    // close the screen.
                    SpUtils.putString(this, "ble_token", "")

                    //停止服务
                    MeshService.getInstance().idle(true)
                    //生成新的 mesh 数据，
                    val meshInfo = MeshInfo.createNewMesh(this)
                    //更新数据
                    App.instance.setupMesh(meshInfo)
                    val meshConfiguration = meshInfo.convertToConfiguration()
                    //重新设置服务的 mesh 参数
                    MeshService.getInstance().setupMeshNetwork(meshConfiguration)

                    //清除数据库数据
                    App.instance.getMeshInfo()?.deleteAll(this)
                    meshViewModel.deleteAll()
                    finish()
                }.show(supportFragmentManager)
        }
        titleBar?.leftImageButton?.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }

        // Records false through UserZone and sends one OnOffSet with value 0x00 to 0xFFFF, with
        // the grid size as its last argument. It then marks nodes locally and redraws through
        // freshView.
        findViewById<TextView>(R.id.sAllOff).setOnClickListener {
            val isOnLine = checkOnline()
            if (!isOnLine) {
                ToastUtils.showShort("当前网关不在线")
                return@setOnClickListener
            }
            UserZone.saveBleOnOff(this, false)

            val rpOpCode = OnOffSetMessage.getSimple(
                0xFFFF,
                App.instance.getMeshInfo()!!.defaultAppKeyIndex, 0x00, false, gateNormalDevices.size
            )
            MeshService.getInstance().sendMeshMessage(rpOpCode)
            // Only nodes that are not Sui devices and have a known state are set to 0. Nodes still
            // at -1 stay unknown instead of reading as off.
            for (nodeInfo in mDevices) {
                if (!nodeInfo.isSuiDevice && nodeInfo.onOff != -1) {
                    nodeInfo.onOff = 0
                }
            }
            meshViewModel.checkAll(false)
            freshView()
        }
        // Mirrors all off with value 0x01 and true. It ends after checkAll without calling
        // freshView.
        findViewById<TextView>(R.id.sAllOn).setOnClickListener {
            val isOnLine = checkOnline()
            if (!isOnLine) {
                ToastUtils.showShort("当前网关不在线")
                return@setOnClickListener
            }
            UserZone.saveBleOnOff(this, true)
            val rpOpCode = OnOffSetMessage.getSimple(
                0xFFFF,
                App.instance.getMeshInfo()!!.defaultAppKeyIndex, 0x01, false, gateNormalDevices.size
            )
            MeshService.getInstance().sendMeshMessage(rpOpCode)
            for (nodeInfo in mDevices) {
                if (!nodeInfo.isSuiDevice && nodeInfo!!.onOff != -1) {
                    nodeInfo.onOff = 1
                }
            }
            meshViewModel.checkAll(true)
        }

        meshViewModel.apply {
            // Each emission replaces allDevices completely. A null list leaves it empty before the
            // redraw.
            allDevice.observe(this@BleGateWayHome, Observer {
                Log.d(TAG, "setListen: ${it.size}")
                allDevices.clear()
                it?.let { list ->
                    allDevices.addAll(list)
                }
                freshView()
            })
            // Fires after meshViewModel.delete in onKickOutFinish. It saves MeshInfo, closes the
            // loading dialog opened in deleteDevice and redraws.
            deleteResult.observe(this@BleGateWayHome) {
                App.instance.getMeshInfo()!!.saveOrUpdate(this@BleGateWayHome)
                dismissLoadingDialog()
                ToastUtils.showShort("删除成功")
                freshView()
            }
        }
        // These loads start after both observers are attached.
        meshViewModel.loadSuiList()
        meshViewModel.loadMeshRoom()
        meshViewModel.loadAllDevices()

        // Shown only after permissions are granted, because setListen runs from initBle.
        showFloat()
    }

    //查询所有设备状态
    private fun queryAll() {
        // Sends one OnOffGet to 0xFFFF, with the grid size as its last argument. It runs after
        // auto-connect login and on pull-to-refresh, and any exception is ignored.
        try {
            val rpOpCode = OnOffGetMessage.getSimple(
                0xFFFF,
                App.instance.getMeshInfo()!!.defaultAppKeyIndex, gateNormalDevices.size
            )
            MeshService.getInstance().sendMeshMessage(rpOpCode)
        } catch (ignore: Exception) {
        }
    }


    /**
     * Creates both adapters over the shared display lists. Clicks choose a detail screen by
     * productId, and long presses on either list go to deleteDevice.
     */
    private fun initRv() {
        mDevices = App.instance.getMeshInfo()!!.nodes
        suiDeviceAdapter = GateBleSuiDeviceAdapter(gateSuiDevices)
        val manager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvSui).setLayoutManager(manager)
        findViewById<RecyclerView>(R.id.rvSui).setAdapter(suiDeviceAdapter)
        // A row tap opens one of three Sui activities by productId, passing the entry as the
        // "bledevice" extra. Any other productId opens nothing.
        suiDeviceAdapter.setOnItemClickListener { view, position ->
            val isOnLine = checkOnline()
            if (!isOnLine) {
                ToastUtils.showShort("当前网关不在线")
            } else {
                if (TextUtils.equals(gateSuiDevices[position].productId, "A7C132")) {
                    //二路
                    val intent = Intent(this, BleSuiTwoActivity::class.java)
                    intent.putExtra(
                        "bledevice",
                        gateSuiDevices[position]
                    )
                    startActivity(intent)
                } else if (TextUtils.equals(gateSuiDevices[position].productId, "A7C130")) {
                    //三路
                    val intent = Intent(this, BleSuiThreeActivity::class.java)
                    intent.putExtra(
                        "bledevice",
                        gateSuiDevices[position]
                    )
                    startActivity(intent)
                } else if (TextUtils.equals(gateSuiDevices[position].productId, "A7C131")) {
                    //一路
                    val intent = Intent(this, BleSuiOneActivity::class.java)
                    intent.putExtra(
                        "bledevice",
                        gateSuiDevices[position]
                    )
                    startActivity(intent)
                }
            }
        }
        suiDeviceAdapter.setOnItemLongClickListener { view, position ->
            deleteDevice(gateSuiDevices[position])
        }
        gateWayAdapter = GateWayBleAdapterNew(gateNormalDevices)
        val manager1 = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rvDevice).setLayoutManager(manager1)
        findViewById<RecyclerView>(R.id.rvDevice).setAdapter(gateWayAdapter)
        (findViewById<RecyclerView>(R.id.rvDevice).getItemAnimator() as SimpleItemAnimator).supportsChangeAnimations =
            false
        // Every branch passes the tapped entry as "bledevice" and mDevices as "list". An unmatched
        // productId opens nothing. GateCurtainBleActivity and SWT1 to SWT4 each serve more than
        // one productId.
        gateWayAdapter.setOnItemClickListener { view, position ->
            if (TextUtils.equals(gateNormalDevices[position].productId, "A4C138")) {
                //tdq插座
                val intent = Intent(this, GateTDQPlugBleActivity::class.java)
                // The cast requires the NodeInfo list taken from MeshInfo to be Serializable, and
                // throws otherwise.
                intent.putExtra("list", mDevices as Serializable)
                intent.putExtra(
                    "bledevice",
                    gateNormalDevices[position]
                )
                startActivity(intent)
            } else if (TextUtils.equals(gateNormalDevices[position].productId, "A5C131")) {
                //一路
                val intent = Intent(this, Huo1BleActivity::class.java)
                intent.putExtra(
                    "bledevice",
                    gateNormalDevices[position]
                )
                intent.putExtra("list", mDevices as Serializable)
                startActivity(intent)
            } else if (TextUtils.equals(gateNormalDevices[position].productId, "A5C132")) {
                //二路
                val intent = Intent(this, Huo2BleActivity::class.java)
                intent.putExtra(
                    "bledevice",
                    gateNormalDevices[position]
                )
                intent.putExtra("list", mDevices as Serializable)
                startActivity(intent)
            } else if (TextUtils.equals(gateNormalDevices[position].productId, "A5C133")) {
                //三路
                val intent = Intent(this, Huo3BleActivity::class.java)
                intent.putExtra(
                    "bledevice",
                    gateNormalDevices[position]
                )
                intent.putExtra("list", mDevices as Serializable)
                startActivity(intent)
            } else if (TextUtils.equals(gateNormalDevices[position].productId, "ADC131")) {
                //麦克风
                val intent = Intent(this, BleGateVoiceActivity::class.java)
                intent.putExtra(
                    "bledevice",
                    gateNormalDevices[position]
                )
                intent.putExtra("list", mDevices as Serializable)
                startActivity(intent)
            } else if (TextUtils.equals(gateNormalDevices[position].productId, "AEC131")
                || TextUtils.equals(gateNormalDevices[position].productId, "AEC132")
            ) {
                //窗帘
                val intent = Intent(this, GateCurtainBleActivity::class.java)
                intent.putExtra("list", mDevices as Serializable)
                intent.putExtra(
                    "bledevice",
                    gateNormalDevices[position]
                )
                startActivity(intent)
            } else if (TextUtils.equals(gateNormalDevices[position].productId, "AFC131")) {
                //插卡电源
                val intent = Intent(this, GateCardPowerBleActivity::class.java)
                intent.putExtra("list", mDevices as Serializable)
                intent.putExtra(
                    "bledevice",
                    gateNormalDevices[position]
                )
                startActivity(intent)
            } else if (TextUtils.equals(gateNormalDevices[position].productId, "ACC131")
                || TextUtils.equals(gateNormalDevices[position].productId, "B1C131")
            ) { //开关1路
                val intent = Intent(this, SWT1BleActivity::class.java)
                intent.putExtra("list", mDevices as Serializable)
                intent.putExtra(
                    "bledevice",
                    gateNormalDevices[position]
                )
                startActivity(intent)
            } else if (TextUtils.equals(gateNormalDevices[position].productId, "ACC132")
                || TextUtils.equals(gateNormalDevices[position].productId, "B1C132")
            ) { //开关2路
                val intent = Intent(this, SWT2BleActivity::class.java)
                intent.putExtra("list", mDevices as Serializable)
                intent.putExtra(
                    "bledevice",
                    gateNormalDevices[position]
                )
                startActivity(intent)
            } else if (TextUtils.equals(gateNormalDevices[position].productId, "ACC133")
                || TextUtils.equals(gateNormalDevices[position].productId, "B1C133")
            ) { //开关3路
                val intent = Intent(this, SWT3BleActivity::class.java)
                intent.putExtra("list", mDevices as Serializable)
                intent.putExtra(
                    "bledevice",
                    gateNormalDevices[position]
                )
                startActivity(intent)
            } else if (TextUtils.equals(gateNormalDevices[position].productId, "ACC134")
                || TextUtils.equals(gateNormalDevices[position].productId, "B1C134")
                || TextUtils.equals(gateNormalDevices[position].productId, "B1C135")
            ) { //开关4路
                val intent = Intent(this, SWT4BleActivity::class.java)
                intent.putExtra("list", mDevices as Serializable)
                intent.putExtra(
                    "bledevice",
                    gateNormalDevices[position]
                )
                startActivity(intent)
            } else if (TextUtils.equals(gateNormalDevices[position].productId, "B2C131")) {
                val intent = Intent(this, BPQ001BleActivity::class.java)
                intent.putExtra("list", mDevices as Serializable)
                intent.putExtra(
                    "bledevice",
                    gateNormalDevices[position]
                )
                startActivity(intent)
            }
        }
        // An offline entry is refused with a toast. Otherwise isCheck flips, and the resulting 1
        // or 0 is written to the entry and to the NodeInfo at its parentAddress. That value is
        // sent as OnOffSet to the address with true and count 1, then saved through
        // meshViewModel.insert. For example, isCheck true becomes false and sends 0.
        gateWayAdapter.setSwitch {
            if (it.isOffline) {
                ToastUtils.showShort("当前设备不在线")
                return@setSwitch
            }
            it.isCheck = !it.isCheck
            val onOff = if (it.isCheck) 1 else 0
            it.onOff = onOff
            val deviceByMeshAddress =
                App.instance.getMeshInfo()!!.getDeviceByMeshAddress(it.parentAddress)
            deviceByMeshAddress.onOff = onOff
            val rpOpCode = OnOffSetMessage.getSimple(
                it.parentAddress,
                App.instance.getMeshInfo()!!.defaultAppKeyIndex, onOff, true, 1
            )
            MeshService.getInstance().sendMeshMessage(rpOpCode)
            meshViewModel.insert(it)
            gateWayAdapter.notifyDataSetChanged()
        }
        gateWayAdapter.setOnItemLongClickListener { view, position ->
            deleteDevice(gateNormalDevices[position])
        }
    }


    /**
     * Confirming sends NodeResetMessage to the device's parentAddress and then waits before
     * removing the local record. The longer wait applies when that address is the node the service
     * is directly connected to. Cancel does nothing.
     */
    private fun deleteDevice(deviceInfo: MeshGroupData) {
        CircleDialog.Builder().setTitle(getString(R.string.delete_device))
            .setText(getString(R.string.delete_device))
            .setTextColor(Color.BLACK)
            .setPositive(getString(R.string.confirm)) {
                MeshService.getInstance().sendMeshMessage(NodeResetMessage(deviceInfo.parentAddress))
                val isDirect =
                    deviceInfo.parentAddress == MeshService.getInstance().directConnectedNodeAddress
                // The dialog stays open until deleteResult fires after onKickOutFinish.
                loadingWithDialog("正在删除，请稍后...")
                //非直连节点等待3s, 直连节点等待10s
                if (!isDirect) {
                    mCycleHandler.postDelayed({
                        onKickOutFinish(deviceInfo)
                    }, 3000)
                } else {
                    mCycleHandler.postDelayed({
                        onKickOutFinish(deviceInfo)
                    }, 10 * 1000)
                }
            }
            .setNegative(getString(R.string.label_cancel)) {
            }
            .show(supportFragmentManager)
    }

    private fun onKickOutFinish(deviceInfo: MeshGroupData) {
        // Drops every pending callback on mCycleHandler. If two deletes are confirmed within one
        // wait, only the first timeout to fire removes its entry, and the other is cancelled.
        mCycleHandler.removeCallbacksAndMessages(null)

        deleteMac = deviceInfo.macAddress
        // The view model removes the entry. Its deleteResult observer in setListen then finishes
        // the flow.
        meshViewModel.delete(deviceInfo)
    }

    /**
     * Unregisters this activity from App events, clears MeshService and removes the floating view
     * tagged for this instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        App.instance.removeEventListener(this)
        MeshService.getInstance().clear()
        disMissFloat()
    }


    /**
     * The float tag is this activity's toString, so only the window added by this instance is
     * found and dismissed.
     */
    private fun disMissFloat() {
        if (!EasyFloat.isShow(toString())) {
            return
        }
        Log.d("wenTest", "disMissFloat: $this")
        EasyFloat.dismiss(toString())
    }

    /**
     * Adds a draggable button that opens DeviceProvisionActivity, at most once per instance. It
     * starts at the last saved screen point, defaulting to x 0 and half the display height. On a
     * display 1920 pixels high, the first show is at y 960.
     */
    private fun showFloat() {
        if (EasyFloat.isShow(toString())) {
            return
        }
        Log.d("wenTest", "showFloat: $this")

        val mCustomView = MyCustomView(this)
        mCustomView.setOnClickListener {
            val intent = Intent(
                this,
                DeviceProvisionActivity::class.java
            )
            startActivity(intent)
        }
        val lastX = SpUtils.getInt(
            this, "LAST_FLOAT_X", 0
        )
        val lastY = SpUtils.getInt(
            this, "LAST_FLOAT_Y", windowManager.defaultDisplay.height / 2
        )
        EasyFloat.with(this)
            .setSidePattern(SidePattern.RESULT_HORIZONTAL)
            .setImmersionStatusBar(true)
            .setTag(toString())
            .setLocation(lastX, lastY)
            .setLayout(mCustomView, null)
            .registerCallback {
                // Saves the screen position of the textTv view inside the float as the next start
                // point.
                dragEnd {
                    // 拖动结束后记录悬浮窗位置
                    val textView = it.findViewById<TextView>(R.id.textTv)
                    val location = IntArray(2)
                    textView.getLocationOnScreen(location)
                    SpUtils.putInt(
                        textView.context,
                        "LAST_FLOAT_X",
                        location[0]
                    )
                    SpUtils.putInt(
                        textView.context,
                        "LAST_FLOAT_Y",
                        location[1]
                    )
                }
            }
            .show()
    }

    /**
     * After auto-connect login, copies the service's online status flag into AppSettings, queries
     * all states and schedules the time message. Disconnect, the sig mesh reset type and node
     * status changes redraw. The empty-mesh event is only logged.
     */
    override fun performed(event: Event<String?>?) {
        super.performed(event)
        Log.d("wenTest", "performed: ${event!!.type}")
        if (event.type == "com.telink.ble.mesh.MESH_EMPTY") {
            MeshLogger.log("#EVENT_TYPE_MESH_EMPTY")
        } else if (event.type == "com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN") {
            AppSettings.ONLINE_STATUS_ENABLE = MeshService.getInstance().onlineStatus
            MeshLogger.d("ONLINE_STATUS_ENABLE: " + AppSettings.ONLINE_STATUS_ENABLE)
            queryAll()
            sendTimeStatus()
        } else if (event.type == "com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED" || event.type == "com.telink.sig.mesh.EVENT_TYPE_MESH_RESET" || event.type == App.EVENT_NODE_STATUS_CHANGED) {
            freshView()
        }
    }

    /**
     * 设置时间
     */
    private fun sendTimeStatus() {
        // Sent 1500 ms after login, unacknowledged, to 0xFFFF. It carries the current TAI time and
        // the local zone offset.
        mHandler.postDelayed({
            val taiTime = MeshUtils.getTaiTime()
            val zone = UnitConvert.getZoneOffset()
            val timeSetMessage = TimeSetMessage.getSimple(
                0xFFFF,
                App.instance.getMeshInfo()!!.defaultAppKeyIndex,
                taiTime,
                zone,
                1
            )
            timeSetMessage.ack = false
            MeshService.getInstance().sendMeshMessage(timeSetMessage)
        }, 1500)
    }

    private fun checkOnline(): Boolean {
        return true
    }
}
