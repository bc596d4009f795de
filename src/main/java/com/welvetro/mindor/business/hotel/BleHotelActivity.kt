/*
 * Shows the Bluetooth mesh devices of one hotel room as switch cards. Staff can toggle, open,
 * delete and reconfigure them, and move the room's mesh and device configuration between local
 * files, a server and the mesh. The room arrives as a sticky EventBus event before any view is set
 * up; once Bluetooth and permissions are checked, the activity starts MeshService, marks all nodes
 * offline and auto-connects. Group data flows from MeshViewModel's allDevice LiveData into
 * allDevices, and freshView merges it with the node states held by App's MeshInfo to rebuild
 * gateNormalDevices, the list the adapter draws. Mesh events and the refresh gesture trigger
 * status queries and redraws, while imports replace the MeshInfo and reconfigure the network
 * before node states are reset.
 */
package com.welvetro.mindor.business.hotel

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateWayBleAdapterNew
import com.welvetro.mindor.business.hotel.bean.HotelDeviceWrapper
import com.welvetro.mindor.business.hotel.bean.HotelRoomWrapper
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.SceneConfigWrapper
import com.welvetro.mindor.share.UserMsgBean
import com.mylhyl.circledialog.CircleDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.telink.ble.mesh.activity.BleGateVoiceActivity
import com.telink.ble.mesh.activity.GateTDQPlugBleActivity
import com.telink.ble.mesh.activity.Huo1BleActivity
import com.telink.ble.mesh.activity.Huo2BleActivity
import com.telink.ble.mesh.activity.Huo3BleActivity
import com.telink.ble.mesh.activity.MeshViewModel
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.telink.ble.mesh.core.MeshUtils
import com.telink.ble.mesh.core.message.MeshSigModel
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage
import com.telink.ble.mesh.core.message.config.NodeResetMessage
import com.telink.ble.mesh.core.message.generic.GenericMessage
import com.telink.ble.mesh.core.message.generic.OnOffGetMessage
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage
import com.telink.ble.mesh.core.message.scene.SceneDeleteMessage
import com.telink.ble.mesh.core.message.scene.SceneRecallMessage
import com.telink.ble.mesh.core.message.scene.SceneRegisterStatusMessage
import com.telink.ble.mesh.core.message.scene.SceneStoreMessage
import com.telink.ble.mesh.core.message.time.TimeSetMessage
import com.telink.ble.mesh.foundation.Event
import com.telink.ble.mesh.foundation.EventListener
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters
import com.telink.ble.mesh.model.AppSettings
import com.telink.ble.mesh.model.MeshInfo
import com.telink.ble.mesh.model.NodeInfo
import com.telink.ble.mesh.model.Scene
import com.telink.ble.mesh.model.UnitConvert
import com.telink.ble.mesh.model.json.MeshStorageService
import com.telink.ble.mesh.ui.BaseActivity
import com.telink.ble.mesh.ui.DeviceProvisionActivity
import com.telink.ble.mesh.ui.file.FileSelectActivity
import com.telink.ble.mesh.util.FileSystem
import com.telink.ble.mesh.util.MeshLogger
import com.utils.JsonCallback
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import java.io.File
import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * Also acts as a mesh event listener, registered through App and called back in performed with
 * string-typed events.
 */
class BleHotelActivity : BaseActivity(), EventListener<String> {
    /**
     * Scene built for the entry most recently processed by configScene; each scene entry
     * overwrites it.
     */
    var myScene:Scene?=null
    /**
     * Config fetched by getRoomScene; btnConfigScene refuses to run until this is set.
     */
    private var sceneData: SceneConfigWrapper?=null
    lateinit var meshViewModel: MeshViewModel
    private lateinit var gateWayAdapter: GateWayBleAdapterNew
    private var titleBar: CommonTitleBar? = null
    /**
     * Cards shown by the grid, one type-2 group per parentAddress, rebuilt by freshView. The
     * adapter holds this same list instance, so it is cleared and refilled rather than replaced.
     */
    private var gateNormalDevices: MutableList<MeshGroupData> = mutableListOf() //普通分组的数据
    /**
     * Node list taken from App's MeshInfo in freshView and handed to detail screens under the
     * "list" extra.
     */
    private var mDevices: List<NodeInfo> = mutableListOf()

    /**
     * Runs the delayed listener registration and the time broadcast; its pending callbacks are
     * dropped in onDestroy.
     */
    private val mHandler = Handler()

    /**
     * Runs the delete timers started after a node reset; onKickOutFinish clears it before
     * deleting.
     */
    private val mCycleHandler: Handler = Handler()

    private val TAG = "BleHotelActivity"

    /**
     * Set only by the sticky getRoom subscriber, so it can be read only after EventBus
     * registration in onCreate.
     */
    private lateinit var hotelRoom:HotelRoomWrapper.HotelRoom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_hotel)
        // Registering first delivers the sticky HotelRoom to getRoom within this call, which sets
        // hotelRoom before the title reads it two lines below; reading it earlier would throw for
        // an uninitialised lateinit.
        EventBus.getDefault().register(this)
        titleBar = findViewById(R.id.titleBar);
        titleBar?.centerTextView?.text = hotelRoom.name
        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        // Without Bluetooth nothing else is set up; the activity closes before permissions are
        // requested.
        if (!BleManager.getInstance().isBlueEnable) {
            ToastUtils.showShort("蓝牙不可用")
            finish()
            return
        }
        XXPermissions.with(this)
            .permission(Permission.ACCESS_FINE_LOCATION, Permission.BLUETOOTH_SCAN, Permission.BLUETOOTH_CONNECT, Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    // A partial grant stops here, leaving the list, listeners and mesh service
                    // uninitialised.
                    if (!allGranted) {
                        ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                        return
                    }
                    initRv()
                    setListen()
                    meshViewModel.initRooms()
                    // The listeners are added one second later, after the service below has
                    // started; performed reacts to these four event types.
                    mHandler.postDelayed({
                        App.instance.addEventListener("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN", this@BleHotelActivity);
                        App.instance.addEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this@BleHotelActivity);
                        App.instance.addEventListener("com.telink.ble.mesh.MESH_EMPTY", this@BleHotelActivity);
                        App.instance.addEventListener("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", this@BleHotelActivity);
                    }, 1000)
                    // Order matters: the service gets the network from MeshInfo before
                    // auto-connect, and node states are cleared first so every card shows offline
                    // until status replies arrive. Any exception is swallowed.
                    try {
                        startMeshService()
                        resetNodeState()
                        autoConnect()
                    }catch (e:Exception){

                    }

                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    if (doNotAskAgain) {
                        ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予");
                    } else {
                        ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予");
                    }
                }
            })
    }

    /**
     * All groups loaded by the view model, replaced as a whole by the allDevice observer;
     * freshView filters it into gateNormalDevices, while configScene and the save button read it
     * directly.
     */
    var allDevices: MutableList<MeshGroupData> = mutableListOf() //所有分组的数据
    private fun setListen() {
        // Pull-to-refresh marks every node offline, broadcasts an on/off status query and reloads
        // the groups; freshView ends the refresh animation.
        findViewById<SmartRefreshLayout>(R.id.smFresh).setOnRefreshListener {
            resetNodeState()
            queryAll()
            meshViewModel.loadAllDevices();
        }
        titleBar?.rightImageButton?.visibility = View.VISIBLE
        titleBar?.rightImageButton?.setOnClickListener {
            startActivity(Intent(this, DeviceProvisionActivity::class.java))
        }
        titleBar?.leftImageButton?.setOnClickListener {
            println("leftTextView finish ")
            finish()
        }

        // Each emission replaces allDevices and redraws; a null list becomes empty.
        meshViewModel.allDevice.observe(this) {
            Log.d(TAG, "setListen: ${it.size}")
            allDevices.clear()
            allDevices.addAll(it ?: listOf())
            freshView()
        }
        // Fires after meshViewModel.delete from onKickOutFinish; it persists MeshInfo, closes the
        // delete dialog and redraws.
        meshViewModel.deleteResult.observe(this) {
            App.instance.getMeshInfo()!!.saveOrUpdate(this)
            dismissLoadingDialog()
            ToastUtils.showShort("删除成功")
            freshView()
        }
        // btnImport1 picks the device-list JSON (APP code), btnImport2 the mesh network JSON (BLE
        // code) and btnImport3 a scene config; onActivityResult dispatches on these codes.
        findViewById<Button>(R.id.btnImport1).setOnClickListener {
            startActivityForResult(Intent(this, FileSelectActivity::class.java).putExtra("com.telink.file.selector.suffix", ".json"), REQUEST_CODE_GET_FILE_APP)
        }
        findViewById<Button>(R.id.btnImport2).setOnClickListener {
            startActivityForResult(Intent(this, FileSelectActivity::class.java).putExtra("com.telink.file.selector.suffix", ".json"), REQUEST_CODE_GET_FILE_BLE)
        }
        findViewById<Button>(R.id.btnImport3).setOnClickListener {
            startActivityForResult(Intent(this, FileSelectActivity::class.java).putExtra("com.telink.file.selector.suffix", ".json"), REQUEST_CODE_GET_FILE_SCENE)
        }
        findViewById<Button>(R.id.btnLeave).setOnClickListener {
            // 0xFFFF is the Bluetooth Mesh all-nodes address, so every node recalls scene 2;
            // btnHome below does the same with scene 1.
            val address = 0xFFFF
            val mesh = App.instance.getMeshInfo()!!
            MeshService.getInstance().sendMeshMessage(SceneRecallMessage.getSimple(address, mesh.getDefaultAppKeyIndex(), 2, false, 0))
        }
        findViewById<Button>(R.id.btnHome).setOnClickListener {
            val address = 0xFFFF
            val mesh = App.instance.getMeshInfo()!!
            MeshService.getInstance().sendMeshMessage(SceneRecallMessage.getSimple(address, mesh.getDefaultAppKeyIndex(), 1, false, 0))
        }
        // Initial load; the result arrives through the allDevice observer above.
        meshViewModel.loadAllDevices()

        findViewById<Button>(R.id.btnDownload).setOnClickListener {
            getRoomScene()
        }
        findViewById<Button>(R.id.btnConfigScene).setOnClickListener {
            // Uses the config cached by the download button; without it, a toast asks the user to
            // download first.
            sceneData?.apply {
                 configScene(this)
            }?:run{
                ToastUtils.showShort("请先下载配置")
            }
        }

        findViewById<Button>(R.id.btnSave).setOnClickListener {
            // Writes two files named after the room code and uploads them one after the other; the
            // second upload starts only from the first request's success callback.
            loadingAniDialog()
            val bleConfigFile = MeshStorageService.getInstance().exportMeshToJson(FileSystem.getSettingPath(),"${hotelRoom.code}_bleConfig.json",
                App.instance.getMeshInfo())
            // Device list for the server keeps only type-2 groups and writes addresses as four hex
            // digits, e.g. parentAddress 10 becomes "000a"; the APP import parses them back with
            // toInt(16).
            var hotelDeviceWrapper = HotelDeviceWrapper().apply {
                tenantId = "100200"
                userId = UserZone.getHotelUserId(this@BleHotelActivity)
                room = this@BleHotelActivity.hotelRoom.code
                devices = mutableListOf()
                allDevices.forEach {
                    if (it.type==2){
                        devices.add(HotelDeviceWrapper.HotelDevice().apply {
                            devName = it.name
                            btnName = it.btnName
                            roomName = it.roomName
                            nodeAddress = String.format("%04x", it.parentAddress)
                            unicastAddress = String.format("%04x", it.groupAddress)
                            macAddress = it.macAddress
                            index = it.index
                        })
                    }
                }
            }
            // The dialog is dismissed once both files are written, before the uploads; the
            // callbacks call dismissAniDialog again.
            val appConfigFile = MeshStorageService.getInstance().exportJson(FileSystem.getSettingPath(),"${hotelRoom.code}_appConfig.json",Gson().toJson(hotelDeviceWrapper))
            dismissAniDialog()
            OkGo.post<UserMsgBean>("https://hotel.example:6661/api/hotel/gateway/upload-file")
                .params("tenantId","100200").headers("authCode", UserZone.getHotelAuthCode(this))
                .params("file", bleConfigFile).params("userId", UserZone.getHotelUserId(this))
                .execute(object :JsonCallback<UserMsgBean>(){
                    override fun onSuccess(response: com.lzy.okgo.model.Response<UserMsgBean>?) {
                        dismissAniDialog()
                        response?.body()?.apply {
                            ToastUtils.showShort(message)

                        }
                        // Second upload sends the device-list file.
                        OkGo.post<UserMsgBean>("https://hotel.example:6661/api/hotel/gateway/upload-file")
                            .params("tenantId","100200").headers("authCode", UserZone.getHotelAuthCode(this@BleHotelActivity))
                            .params("file", appConfigFile).params("userId", UserZone.getHotelUserId(this@BleHotelActivity))
                            .execute(object :JsonCallback<UserMsgBean>(){
                                override fun onSuccess(response: com.lzy.okgo.model.Response<UserMsgBean>?) {
                                    dismissAniDialog()
                                    response?.body()?.apply {
                                        ToastUtils.showShort(message)
                                    }
                                }
                            })
                    }
                })

        }

    }
    /**
     * Fetches the room's server config; on success it is cached as sceneData, and its meshAttachId
     * triggers the mesh config download and import.
     */
    private fun getRoomScene() {
        OkGo.get<SceneConfigWrapper>("https://hotel.example:6661/api/hotel/gateway/device/config")
            .params("tenantId", "100200")
            .params("roomCode", hotelRoom.code)
            .execute(object : JsonCallback<SceneConfigWrapper>() {
                override fun onSuccess(response: com.lzy.okgo.model.Response<SceneConfigWrapper>?) {
                    response?.body()?.run {
                        sceneData = this
                        this@BleHotelActivity.downloadBleConfig(meshAttachId)
                    }
                }
            })
    }

    private fun downloadBleConfig(meshAttachId: String?) {
        // An empty or null attachment id means no mesh config was saved on the server for this
        // room.
        if (TextUtils.isEmpty(meshAttachId)) {
            ToastUtils.showShort("您还未保存过配置信息")
            return
        }
        // The response body is taken as the mesh JSON text and imported the same way as a picked
        // file.
        OkGo.get<String>("https://hotel.example:6661/api/oss/endpoint/get-file").headers("authCode", UserZone.getHotelAuthCode(this))
            .params("attachId", meshAttachId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: com.lzy.okgo.model.Response<String>?) {
                    response?.body()?.apply {
                        importBleConfig(this)
                    }
                }
            })
    }

    /**
     * Broadcasts an on/off status query to all nodes, with the response maximum equal to the card
     * count; e.g. three cards give 3. Failures, such as a null MeshInfo, are swallowed.
     */
    private fun queryAll(){
        try {
            val responseMax = gateNormalDevices.size
            val mesh = App.instance.getMeshInfo()!!
            MeshService.getInstance().sendMeshMessage(OnOffGetMessage.getSimple(0xFFFF, mesh.getDefaultAppKeyIndex(), responseMax))
        }catch (e:Exception){

        }
    }

    /**
     * The adapter shares gateNormalDevices, so freshView's refills appear after
     * notifyDataSetChanged. Change animations are disabled, so a redrawn card is not cross-faded.
     */
    private fun initRv() {
        gateWayAdapter = GateWayBleAdapterNew(gateNormalDevices)
        findViewById<RecyclerView>(R.id.rvDevice).layoutManager = GridLayoutManager(this@BleHotelActivity, 2)
        findViewById<RecyclerView>(R.id.rvDevice).adapter = gateWayAdapter
        (findViewById<RecyclerView>(R.id.rvDevice).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        gateWayAdapter.setOnItemClickListener { v, pos ->
            var bean = gateNormalDevices[pos]
            // onOff -1 is the offline mark set by resetNodeState; freshView copies each node's
            // value onto its group.
            if (bean.onOff == -1) {
                ToastUtils.showShort("当前设备不在线")
                return@setOnItemClickListener
            }
            // Each known productId opens its own detail activity with the card and the full node
            // list; any other productId does nothing.
            if (TextUtils.equals(bean.productId, "A4C138")) {
                var intent = Intent(this@BleHotelActivity, GateTDQPlugBleActivity::class.java)
                intent.putExtra("list", mDevices as Serializable)
                intent.putExtra("bledevice", gateNormalDevices[pos])
                startActivity(intent)
            } else if (TextUtils.equals(bean.productId, "A5C131")) {
                var intent = Intent(this@BleHotelActivity, Huo1BleActivity::class.java)
                intent.putExtra("bledevice", gateNormalDevices[pos])
                intent.putExtra("list", mDevices as Serializable)
                startActivity(intent)
            } else if (TextUtils.equals(bean.productId, "A5C132")) {
                var intent = Intent(this@BleHotelActivity, Huo2BleActivity::class.java)
                intent.putExtra("bledevice", gateNormalDevices[pos])
                intent.putExtra("list", mDevices as Serializable)
                startActivity(intent)
            } else if (TextUtils.equals(bean.productId, "A5C133")) {
                var intent = Intent(this@BleHotelActivity, Huo3BleActivity::class.java)
                intent.putExtra("bledevice", gateNormalDevices[pos])
                intent.putExtra("list", mDevices as Serializable)
                startActivity(intent)
            } else if (TextUtils.equals(bean.productId, "ADC131")) {
                var intent = Intent(this@BleHotelActivity, BleGateVoiceActivity::class.java)
                intent.putExtra("bledevice", gateNormalDevices[pos])
                intent.putExtra("list", mDevices as Serializable)
                startActivity(intent)

            }
        }
        // The card is toggled locally first: isCheck flips, onOff follows as 1 or 0, and the node
        // in MeshInfo is updated so the next freshView keeps the new state. The set command goes
        // to the node's parentAddress with acknowledgement and one expected response, and the
        // group is persisted through insert.
        gateWayAdapter.setSwitch {
            if (it.onOff==-1){
                ToastUtils.showShort("当前设备不在线")
            }else{
                it.isCheck = !it.isCheck
                val onOff = if (it.isCheck) 1 else 0
                it.onOff = onOff;
                App.instance.getMeshInfo()!!.getDeviceByMeshAddress(it.parentAddress).onOff = onOff
                val address = it.parentAddress
                val mesh = App.instance.getMeshInfo()!!
                val defaultAppKeyIndex = mesh.defaultAppKeyIndex
                MeshService.getInstance().sendMeshMessage(OnOffSetMessage.getSimple(address, defaultAppKeyIndex, onOff, true, 1))
                Log.d(TAG, ": 设备 ${it.groupAddress} 发送开关 appKeyIndex${defaultAppKeyIndex}  ${it.onOff} 成功")
                meshViewModel.insert(it)
                gateWayAdapter.notifyDataSetChanged()
            }


        }
        // A long press opens the delete confirmation.
        gateWayAdapter.setOnItemLongClickListener { v, pos ->
            var deviceInfo = gateNormalDevices[pos]
            deleteDevice(deviceInfo)
        }
    }

    /**
     * Sends a node reset, then waits before removing the group locally: 3 s for a remote node, 10
     * s when the node is the one the phone is directly connected to. The deletion itself happens
     * in onKickOutFinish and is reported through deleteResult.
     */
    private fun deleteDevice(deviceInfo: MeshGroupData) {
        CircleDialog.Builder()
            .setTitle(getString(R.string.delete_device))
            .setText(getString(R.string.delete_device))
            .setTextColor(Color.BLACK)
            .setPositive(
                getString(R.string.confirm)
            ) {
                MeshService.getInstance().sendMeshMessage(NodeResetMessage(deviceInfo.parentAddress))

                val local = deviceInfo.parentAddress == MeshService.getInstance().directConnectedNodeAddress
                loadingWithDialog("正在删除，请稍后...")
                if (!local) {
                    mCycleHandler.postDelayed({
                        onKickOutFinish(deviceInfo)

                    }, 3000)
                } else {
                    mCycleHandler.postDelayed({
                        onKickOutFinish(deviceInfo)

                    }, 10000)
                }


            }
            .setNegative(
                getString(R.string.label_cancel)
            ) { }
            .show(supportFragmentManager)
    }

    private var deleteMac = "";
    /**
     * Clearing mCycleHandler first cancels every other pending delete timer, so when several
     * deletions are queued, only the first to fire goes ahead.
     */
    private fun onKickOutFinish(deviceInfo: MeshGroupData) {
        mCycleHandler.removeCallbacksAndMessages(null)
        deleteMac = deviceInfo.macAddress
        meshViewModel.delete(deviceInfo)
    }

    /**
     * Initialises the singleton service with the App, loads the network configuration converted
     * from the current MeshInfo and checks the Bluetooth state; autoConnect relies on this.
     */
    private fun startMeshService() {
        MeshService.getInstance().init(this, App.instance)
        MeshService.getInstance().setupMeshNetwork(App.instance.getMeshInfo()!!.convertToConfiguration())
        MeshService.getInstance().checkBluetoothState()
    }

    /**
     * Marks every node offline with zero lum and temp, then redraws so all cards show offline; a
     * null node list skips the reset but still redraws.
     */
    private fun resetNodeState() {
        App.instance.getMeshInfo()!!.nodes?.run {
            forEach {
                it.onOff = -1
                it.lum = 0
                it.temp = 0
            }
        }
        freshView()
    }

    /**
     * Reconnects each time the screen returns; autoConnect swallows any exception.
     */
    override fun onResume() {
        super.onResume()
        autoConnect()
    }

    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Rebuilds the cards in two passes. First it copies each node's onOff onto groups whose
     * groupAddress equals the node's meshAddress, setting isCheck when the value is 1. Then it
     * keeps the first type-2 group per parentAddress, e.g. groups with parentAddress 2, 2 and 3
     * give two cards. With no cards, the empty view replaces the list.
     */
    private fun freshView() {
        mDevices = App.instance.getMeshInfo()!!.nodes
        gateNormalDevices.clear()
        mDevices.forEach {
            allDevices.forEach { group ->
                if (group.groupAddress == it.meshAddress) {
                    group.onOff = it.onOff
                    group.isCheck = it.onOff == 1
                }
            }
        }
        allDevices.forEach {
            if (it.type == 2) {
                var flag = false
                gateNormalDevices.forEach { group ->
                    if (it.parentAddress == group.parentAddress) {
                        flag = true
                    }
                }
                if (!flag) {
                    gateNormalDevices.add(it)
                }
            }
        }

        // Ends a pull-to-refresh if one is running.
        findViewById<SmartRefreshLayout>(R.id.smFresh).finishRefresh();
        gateNormalDevices.forEach {
            MeshLogger.d("设备开关${it.isCheck}")
        }
        if (gateNormalDevices.size == 0) {
            findViewById<RelativeLayout>(R.id.rlNoDeviceAll).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llDevice).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rlNoDeviceAll).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llDevice).visibility = View.VISIBLE
            gateWayAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Starts the service's auto-connect with default parameters and redraws with the current node
     * states; exceptions are swallowed.
     */
    private fun autoConnect() {
        try {
            MeshLogger.log("main auto connect")
            val parameters: AutoConnectParameters = AutoConnectParameters()
            MeshService.getInstance().autoConnect(parameters)
            freshView()
        }catch (e:Exception){

        }
    }

    /**
     * On login, copies the service's online-status setting into AppSettings, then queries all
     * on/off states and syncs the time. Disconnect, mesh reset and node status changes redraw the
     * list, and a scene register status is only logged.
     */
    override fun performed(event: Event<String?>) {
        Log.d("wenTest", "performed: ${event.type}")
        if (event.type == "com.telink.ble.mesh.MESH_EMPTY") {
            MeshLogger.log("#EVENT_TYPE_MESH_EMPTY")
        } else if (event.type == "com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN") {
            AppSettings.ONLINE_STATUS_ENABLE = MeshService.getInstance().onlineStatus
            MeshLogger.d("ONLINE_STATUS_ENABLE: ${AppSettings.ONLINE_STATUS_ENABLE}")
            queryAll()
            sendTimeStatus()
        } else if (event.type == SceneRegisterStatusMessage::class.java.name) {
            var stastus =
                 event as StatusNotificationEvent;
            var e = stastus.notificationMessage
            val message =
                 e.statusMessage as SceneRegisterStatusMessage;
            Log.d(TAG, "performed: 添加场景成功 ${e.src}")
        } else if ((event.type == "com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED")
            || (event.type == "com.telink.sig.mesh.EVENT_TYPE_MESH_RESET")
            || (event.type == "com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED")
        ) {
            freshView()
        }

    }

    /**
     * 1.5 s after the call, broadcasts the current TAI time and zone offset to all nodes without
     * acknowledgement.
     */
    private fun sendTimeStatus() {
        mHandler.postDelayed({
            val taiTime = MeshUtils.getTaiTime()
            val zoneOffset = UnitConvert.getZoneOffset()
            val mesh = App.instance.getMeshInfo()!!
            val message =
                TimeSetMessage.getSimple(0xFFFF, mesh.defaultAppKeyIndex, taiTime, zoneOffset, 1)
            message.setAck(false)
            MeshService.getInstance().sendMeshMessage(message)
        }, 1500)

    }

    /**
     * Request codes for the file picker, matched in onActivityResult.
     */
    private val REQUEST_CODE_GET_FILE_BLE = 0x01
    private val REQUEST_CODE_GET_FILE_APP = 0x02
    private val REQUEST_CODE_GET_FILE_SCENE = 0x03

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CODE_GET_FILE_SCENE) {
            // The picker returns the chosen path in the "Result" extra.
            data?.getStringExtra("Result")?.apply {
                try {
                    MeshLogger.log("select: $this")
                    val file = File(this)
                    if (!file.exists()) {
                        toastMsg("file not exist")
                        return
                    }
                    var data = FileSystem.readString(file)
                    // Parses the file as a scene config and applies it at once; parse errors are
                    // swallowed without a message.
                    var wrapper: SceneConfigWrapper = Gson().fromJson(data,SceneConfigWrapper::class.java)
                    configScene(wrapper)
                } catch (e: Exception) {
                }
            }
        }else if (requestCode == REQUEST_CODE_GET_FILE_APP) {
            data?.getStringExtra("Result")?.apply {
                try {
                    val file = File(this)
                    if (!file.exists()) {
                        toastMsg("file not exist")
                        return
                    }
                    var data = FileSystem.readString(file)
                    var wrapper = Gson().fromJson(data, HotelDeviceWrapper::class.java)
                    // The file's room must equal the current room code; otherwise nothing is
                    // imported.
                    if (!TextUtils.equals(wrapper.room, hotelRoom.code)) {
                        ToastUtils.showShort("请导入当前房间的设备列表${hotelRoom.code}")
                        return
                    }
                    // Groups are built and saved on the IO dispatcher while the loading dialog
                    // shows on Main. The sleeps space the insert apart from the reload that
                    // follows, whose result reaches allDevices through the observer.
                    GlobalScope.launch(Dispatchers.Main) {
                        loadingAniDialog()
                        withContext(Dispatchers.IO){
                            var listTemp = java.util.ArrayList<MeshGroupData>();
                            wrapper.devices.forEach {
                                // Addresses are parsed as hex, e.g. unicastAddress "000a" gives
                                // group address 10, the inverse of the save button's %04x.
                                listTemp.add(MeshGroupData(it.macAddress, it.unicastAddress.toInt(16), 2).apply {
                                    name = it.devName
                                    groupAddress = it.unicastAddress.toInt(16)
                                    parentAddress = it.nodeAddress.toInt(16)
                                    index = it.index
                                    btnName = it.btnName
                                    macAddress = it.macAddress
                                })
                            }
                            Log.d(TAG, "导入设备: ${wrapper.devices.size}  ${listTemp.size}")
                            Thread.sleep(1000)
                            meshViewModel.insertAll(listTemp)
                            Thread.sleep(500)
                            meshViewModel.loadAllDevices()
                        }
                        dismissAniDialog()

                    }
                } catch (e: Exception) {
                    dismissAniDialog()
                    ToastUtils.showShort("导入设备列表失败${e}")
                }

            }
        } else if (requestCode == REQUEST_CODE_GET_FILE_BLE) {
            data?.getStringExtra("Result")?.apply {
                try {
                    val file = File(this)
                    if (!file.exists()) {
                        toastMsg("文件不存在")
                        return
                    }
                    var data = FileSystem.readString(file)
                    try {
                        // The room check compares the JSON's ivIndex field, which defaults to "0",
                        // with the room code. If the text is not a JSON object, the check is
                        // skipped and the import goes ahead.
                        var ivIndex =  JSONObject(data).optString("ivIndex", "0")
                        if (!TextUtils.equals(ivIndex, hotelRoom.code)) {
                            ToastUtils.showShort("请导入当前房间的配置${hotelRoom.code}")
                            return
                        }
                    }catch (e:Exception){}
                    importBleConfig(data)
                } catch (e: Exception) {
                    dismissAniDialog()
                    ToastUtils.showShort("导入网络配置失败${e}")
                }
            }
        }
    }

    /**
     * Merges the JSON into the current MeshInfo through importExternal; a null result or a thrown
     * exception ends in a failure toast. On success, the new MeshInfo is saved, the service is
     * idled, App switches to it and the network is reconfigured. Two seconds later, node states
     * are reset and the dialog closes.
     */
    private fun importBleConfig(jsonData: String) {
        try {

            loadingAniDialog()
            val mesh = App.instance.getMeshInfo()
            var info: MeshInfo? = null
            try {
                info = MeshStorageService.getInstance().importExternal(jsonData, mesh)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            if (null == info) {
                dismissAniDialog()
                ToastUtils.showShort("导入网络配置失败")
                return
            }
            info.saveOrUpdate(this@BleHotelActivity)
            MeshService.getInstance().idle(true)
            App.instance.setupMesh(info)
            MeshService.getInstance().setupMeshNetwork(info.convertToConfiguration())
            // The button serves only as a handler for the 2 s delay.
            findViewById<Button>(R.id.btnImport1).postDelayed({
                resetNodeState()
                dismissAniDialog()
            }, 2000)
        }catch (e:Exception){

        }
    }

    /**
     * Runs on the IO dispatcher, with fixed sleeps between messages. For each local group that
     * matches a config group on both unicast and node address, it sets subscriptions of the
     * generic on/off server model. Then, for each scene, it sets each listed group to its status
     * and stores or deletes the scene on it. MeshInfo is saved at the end.
     */
    private fun configScene(config: SceneConfigWrapper) {
        GlobalScope.launch(Dispatchers.Main) {
            loadingAniDialog()
            withContext(Dispatchers.IO){
                var appKeyIndex = 0
                var transitionStep = 1
                allDevices.forEach { group ->
                    config.groups?.forEach {
                        if (group.groupAddress == ConvertUtils.hexString2Int(it.unicastAddress) && group.parentAddress == ConvertUtils.hexString2Int(it.nodeAddress)) {
                            Log.d(TAG, "onActivityResult: 找到设备开始分组 ${group.groupAddress}")
                            // Each matching group first gets a mode-1 subscription message for
                            // 0xFFFF, then one mode-0 message per address in subscribe, each
                            // followed by a 1 s pause.
                            val bindAllDevice: Boolean = MeshService.getInstance().sendMeshMessage(ModelSubscriptionSetMessage.getSimple(group.parentAddress, 1, group.groupAddress, 0xFFFF, MeshSigModel.SIG_MD_G_ONOFF_S.modelId, true))
                            if (bindAllDevice) Log.d(TAG, ": 绑定所有分组成功")
                            else Log.d(TAG, ": 绑定所有分组失败")
                            Thread.sleep(1000)
                            it.subscribe.forEach { subscribeAddress ->
                                val b: Boolean = MeshService.getInstance().sendMeshMessage(ModelSubscriptionSetMessage.getSimple(group.parentAddress, 0, group.groupAddress, ConvertUtils.hexString2Int(subscribeAddress), MeshSigModel.SIG_MD_G_ONOFF_S.modelId, true))
                                Thread.sleep(1000)
                                if (b) Log.d(TAG, "设备 ${group.groupAddress} 绑定分组 ${subscribeAddress}成功")
                                else {
                                    Log.d(TAG, "设备 ${group.groupAddress} 绑定分组 ${subscribeAddress}失败")
                                    ToastUtils.showShort("${group.btnName} 绑定分组${subscribeAddress}失败")
                                }
                            }
                        }
                    }
                }
                config.scenes?.forEach {
                    // Scene numbers are hex, e.g. "0a" is scene 10.
                    var sceneId = ConvertUtils.hexString2Int(it.number)
                    myScene = Scene().apply {
                        id = sceneId
                    }
                    it.content.forEach { detail ->
                        allDevices.forEach { group ->
                            if (group.groupAddress == ConvertUtils.hexString2Int(detail.unicastAddress)) {
                                // Sets the group to detail.status before the scene message, so a
                                // stored scene holds that state. If this send fails, the scene
                                // step is skipped for that group.
                                val state: Boolean = MeshService.getInstance().sendMeshMessage(OnOffSetMessage.getSimple(group.groupAddress, 0, detail.status, true, 1))
                                Thread.sleep(500)
                                if (state) {
                                    Log.d(TAG, ": 设备 ${group.groupAddress} 发送开关 appKeyIndex${appKeyIndex}  ${detail.status} ${it.name}成功")
                                    // action 1 stores the scene on the group; any other value
                                    // deletes it.
                                    val generic = if (detail.action == 1) {
                                        SceneStoreMessage.getSimple(group.groupAddress, appKeyIndex, sceneId, true, transitionStep) as GenericMessage
                                    } else {
                                        SceneDeleteMessage.getSimple(group.groupAddress, appKeyIndex, sceneId, true, transitionStep) as GenericMessage
                                    }
                                    val prepareStatus: Boolean = MeshService.getInstance().sendMeshMessage(generic)
                                    Thread.sleep(500)
                                    if (prepareStatus) Log.d(TAG, ": 设备 ${group.groupAddress} 操作场景  ${detail.action} ${it.name}成功")
                                    else {
                                        Log.d(TAG, ": 设备 ${group.groupAddress} 操作场景  ${detail.action} ${it.name}失败")
                                        ToastUtils.showShort("${group.btnName} 操作场景${detail.action} ${it.name}失败")
                                    }
                                } else {
                                    Log.d(TAG, ": 设备 ${group.groupAddress} 发送开关  appKeyIndex${appKeyIndex} ${detail.status} ${it.name}失败")
                                    ToastUtils.showShort("${group.btnName} 发送开关${detail.status}失败")
                                }
                            }
                        }
                    }
                }
                // After a final pause, the updated MeshInfo is persisted.
                Thread.sleep(1000)
                App.instance.getMeshInfo()!!.saveOrUpdate(this@BleHotelActivity)
            }
            dismissAniDialog()
        }
    }

    /**
     * Because the subscription is sticky, a room posted before this activity registered is still
     * delivered; it sets hotelRoom.
     */
    @Subscribe(sticky = true)
    public fun getRoom(room:HotelRoomWrapper.HotelRoom){
        hotelRoom = room
    }
}
