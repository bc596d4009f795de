/*
 * Serves as the app's home screen. It hosts five tab fragments, binds a WebSocket service for push
 * messages plus MQTT and location services, and runs a BLE scan that offers to set up a device
 * whose name starts with BLE_PRE. It also checks for app updates and applies a wallpaper fetched
 * from the server. The order of calls matters: onCreate registers with EventBus, fills fragments
 * and builds the tabs, then initPer runs the update check and sendData, which binds the WebSocket
 * and starts a scan 500 ms later. onResume reloads the wallpaper and binds MQTT and location
 * unless they are already bound. onPause stops scanning and closes the BLE dialog, and onDestroy
 * unbinds everything. Flags such as isConnected, mqttStart, locationStart, scanning, showBleDialog
 * and isResume keep repeated lifecycle calls from binding twice or stacking dialogs.
 */
package com.welvetro.mindor.business.home

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlarmManager
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.PowerManager
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.bigkoo.svprogresshud.SVProgressHUD
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.clj.fastble.scan.BleScanRuleConfig
import com.example.rcui.RoomIcon
import com.example.rcui.VoiceSetActivity
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.XXPermissions
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.SidePattern
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.maning.updatelibrary.InstallUtils
import com.maning.updatelibrary.utils.MNUtils
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.welvetro.mindor.business.find.FindFragment
import com.welvetro.mindor.business.irnew.IrNewFragment
import com.welvetro.mindor.business.irold.IrOldFragment
import com.welvetro.mindor.business.main.DeviceViewModel
import com.welvetro.mindor.business.main.MainFragment
import com.welvetro.mindor.business.mine.UserCenterFragment
import com.welvetro.mindor.business.mode.ModeNewFragment
import com.welvetro.mindor.business.services.LocationService
import com.welvetro.mindor.business.services.MQTTService
import com.welvetro.mindor.business.widget.MyVoiceCustomView
import com.welvetro.mindor.business.widget.PermissionDialog
import com.welvetro.mindor.business.widget.UpdateDialog
import com.welvetro.mindor.business.wificonfig.AddBleDeviceDialog
import com.welvetro.mindor.business.wificonfig.BleWifiConfigActivity
import com.welvetro.mindor.common.AppInfo
import com.welvetro.mindor.common.AppInstall
import com.welvetro.mindor.common.FastBlurUtil
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.common.WALL_BIG
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.ChangeWall
import com.welvetro.mindor.entity.HomeFresh
import com.welvetro.mindor.entity.HomeTab
import com.welvetro.mindor.entity.LocationBean
import com.welvetro.mindor.entity.MinVersion
import com.welvetro.mindor.entity.MqttMsg
import com.welvetro.mindor.entity.WallRes
import com.welvetro.mindor.share.DeleteShareBean
import com.welvetro.mindor.share.DeviceUpdateDialogFragment
import com.welvetro.mindor.share.NotificationHelper
import com.welvetro.mindor.share.PlugUpdateNewActivity
import com.welvetro.mindor.share.PushConnectResultBean
import com.welvetro.mindor.share.PushDialogFragment
import com.welvetro.mindor.share.ScanCodeDeviceBean
import com.welvetro.mindor.share.ShareOtherBean
import com.welvetro.mindor.share.ShareUserInfoBean
import com.welvetro.mindor.share.websocket.request.SendMsgBean
import com.welvetro.mindor.share.websocket.socket.WebSocketService
import com.welvetro.mindor.share.websocket.socket.WsStatusListener
import com.welvetro.mindor.share.websocket.utils.AppPushUtils
import com.tencent.bugly.Bugly
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.braderio.base.components.BaseActivity
import com.braderio.utils.SpUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_main.*

import okhttp3.WebSocket

import okio.ByteString

import org.apache.commons.lang3.StringUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : BaseActivity() {
    /**
     * Read from the "rc_check" preference in onCreate; when true the third tab uses IrNewFragment,
     * otherwise IrOldFragment.
     */
    private var isNew = false
    private lateinit var deviceViewModel: DeviceViewModel
    private val TAG = "HomeTest"
    /**
     * Holds the modeColor of the last wallpaper setBg applied; it stays white until a server entry
     * is applied.
     */
    private var bgColor = "#FFFFFF"
    /**
     * The index order must match the five entries built by getTabs, because the tab layout
     * switches fragments by position.
     */
    var fragments: ArrayList<Fragment> = ArrayList()
    /**
     * -1 means no wallpaper has been applied yet; setBg compares an entry's mainId against it and
     * then stores that entry's id.
     */
    private var lastBgId = -1
    /**
     * Used only to build the default room map saved under "rc_room" on first launch.
     */
    private val testHashMap = HashMap<String, RoomIcon>()

    lateinit var mSVProgressHUD: SVProgressHUD
    /**
     * Time of the last back press that showed the toast; exit() compares against it for the
     * two-second double-press window.
     */
    private var mExitTime: Long = 0
    /**
     * Latest version info from the server, kept so the update dialog's download callback can read
     * the download address later.
     */
    var appInfo: MinVersion? = null

    /**
     * Guards startScan so only one scan is requested at a time; onScanFinished clears it, and the
     * HomeFresh subscriber resets it to force a new scan.
     */
    var scanning = false

    /**
     * Holds at most one device, the one handed to AddBleDeviceDialog; it is cleared when a scan
     * starts and again before each dialog.
     */
    var bleDevices: LinkedHashSet<BluetoothDevice> = LinkedHashSet()

    private val REQUEST_PERMISSION = 1

    /**
     * A scanned device's name must start with this prefix before the add-device dialog is offered.
     */
    val BLE_PRE = "BT-mindor-"

    /**
     * True while an add-device dialog is open; the dialog's dismiss callback resets it, so scan
     * results never stack a second dialog.
     */
    var showBleDialog = false

    /**
     * Set in onResume and cleared in onPause, so scan results only open a dialog while the
     * activity is in the foreground.
     */
    var isResume = false
    /**
     * Kept so onPause can dismiss the dialog when the activity leaves the foreground.
     */
    var dialog: AddBleDeviceDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The default single-room map is written only when "rc_room" is empty, so rooms the user
        // already saved are never overwritten.
        if (TextUtils.isEmpty(SpUtils.getString(this, "rc_room", ""))) {
            testHashMap["客厅"] = RoomIcon("客厅", true)
            val toJson = Gson().toJson(testHashMap)
            SpUtils.putString(this, "rc_room", toJson)
        }

        // The view model is scoped to this activity; getUpdate uses it for the version request.
        deviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        mSVProgressHUD = SVProgressHUD(this)

        isNew = SpUtils.getBoolean(this, "rc_check", false)

        // Registration has to come before any sticky delivery to this activity's subscribers; the
        // sticky MqttMsg stays in EventBus, so subscribers that register later still receive it.
        EventBus.getDefault().register(this)
        EventBus.getDefault().postSticky(MqttMsg(true))
        // The list is cleared before filling, so a re-created activity does not end up with ten
        // fragments.
        fragments.clear()

        if (isNew) {
            fragments.add(MainFragment.newInstance())
            fragments.add(ModeNewFragment.newInstance())
            fragments.add(IrNewFragment())
            fragments.add(FindFragment.newInstance())
            fragments.add(UserCenterFragment.newInstance())
        } else {
            fragments.add(MainFragment.newInstance())
            fragments.add(ModeNewFragment.newInstance())
            fragments.add(IrOldFragment.newInstance())
            fragments.add(FindFragment.newInstance())
            fragments.add(UserCenterFragment.newInstance())
        }
        // initTabs hands fragments to the tab layout, so the list must be filled before this call.
        initTabs()


        SoundPoolUtil.getInstance(this)

        // The text in et serves as the WebSocket endpoint for both sendData and the connect
        // button, so it must be set before initPer runs.
        et.text = Editable.Factory.getInstance().newEditable("ws://203.0.113.12:1024/channel")
        et_data.text = Editable.Factory.getInstance().newEditable("result")
        btn_connect.setOnClickListener {
            if (!TextUtils.isEmpty(et.text.toString())) {
                // isConnected first takes bindService's return value; onOpen, onFailure and
                // onClosed of the status listener later overwrite it with the socket's real state.
                if (!isConnected) {
                    isConnected = bindService(
                        WebSocketService.createIntent(this, et.text.toString()),
                        wsConnection,
                        Context.BIND_AUTO_CREATE
                    )
                }
            }

        }
        btn_dis_connect.setOnClickListener {
            // The socket is asked to shut down; clearing isConnected blocks btn_send and lets the
            // connect button bind again.
            mWebSocketService!!.prepareShutDown()
            isConnected = false
            if (!TextUtils.isEmpty(et.text.toString())) {
                Log.e("TAG", "关闭连接" + et.text)
            } else {
                Log.e("TAG", "关闭连接")
            }
        }
        btn_send.setOnClickListener {
            // A request is sent only when an endpoint is entered and isConnected is true.
            if (!TextUtils.isEmpty(et.text.toString()) && isConnected) {
                if (!TextUtils.isEmpty(tv_info.text))
                    Log.e("TAG", tv_info.text.toString() + ",客户端发送数据," + et.text)
                else {
                    Log.e("TAG", "客户端发送数据, ${et.text.toString()}")
                }

                // The uid comes from AppPushUtils for this app's own package and is placed in the
                // request.
                val packageName =
                    AppPushUtils.getPackageName(App.getInstance())
                val uid =
                    AppPushUtils.getUid(App.getInstance(), packageName)

                val sw = "demoUser001"
                val rew = "demoUser002"

                // Builds an "accountShare" request; the service serializes and sends it over the
                // open socket.
                val sendMsgBean = SendMsgBean().apply {
                    token = ""
                    model = "accountShare"
                    userId = "$sw"
                    shareId = "$rew"
                    this.uid = "$uid"
                }

                mWebSocketService.sendRequest(sendMsgBean)
            }
        }
        // initPer runs last, after the endpoint fields and tabs exist, because sendData reads et
        // and posts through btn_send.
        initPer()
    }


    @SuppressLint("CheckResult")
    private fun startScan() {
        // The scan runs only below Android 12 or when BLUETOOTH_SCAN is granted; otherwise the
        // method does nothing and scanning stays unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || XXPermissions.isGranted(
                this,
                "android.permission.BLUETOOTH_SCAN"
            )
        ) {
            // A second request while scanning is true returns at once; the flag is cleared only by
            // onScanFinished or by the HomeFresh subscriber.
            if (scanning) {
                return
            }
            scanning = true
            try {
                // A scan already running in the BLE manager is cancelled first, so the scan
                // started below replaces it.
                if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
                    BleManager.getInstance().cancelScan()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // btn_send's handler runs the scan one second later on the main thread, after the
            // cancel above.
            btn_send.postDelayed({
                try {

                    val scanRuleConfig = BleScanRuleConfig.Builder()
                        .setAutoConnect(false)
                        .setScanTimeOut(1000 * 60 * 2).build()
                    BleManager.getInstance().initScanRule(scanRuleConfig)
                    BleManager.getInstance().scan(object : BleScanCallback() {
                        override fun onScanFinished(scanResultList: List<BleDevice>?) {
                            scanning = false
                        }

                        override fun onScanStarted(success: Boolean) {
                            // Each new scan starts with an empty device set.
                            bleDevices.clear()
                        }

                        override fun onScanning(bleDevice: BleDevice?) {
                            bleDevice?.device?.let {
                                try {
                                    // All four conditions must hold: a non-empty name, the prefix,
                                    // no dialog open and the activity resumed. For example,
                                    // "BT-mindor-01" while resumed opens the dialog, while
                                    // "mindor-01" or any hit during an open dialog is ignored.
                                    if (!TextUtils.isEmpty(it.name) && it.name.startsWith(
                                            BLE_PRE
                                        ) && !showBleDialog && isResume
                                    ) {
                                        showBleDialog = true
                                        bleDevices.clear()
                                        bleDevices.add(it)
                                        // The dialog receives a one-device set; picking the device
                                        // opens BleWifiConfigActivity with the BluetoothDevice
                                        // under "key_ble_device".
                                        dialog = AddBleDeviceDialog.newInstance()
                                            .setDevices(bleDevices)
                                            .setListen { bluetoothDevice ->
                                                startActivity(
                                                    Intent(
                                                        this@HomeActivity,
                                                        BleWifiConfigActivity::class.java
                                                    ).apply {
                                                        this.putExtra(
                                                            "key_ble_device",
                                                            bluetoothDevice
                                                        )
                                                    })
                                            }
                                            .setDismiss {
                                                // Clearing the flag on dismiss lets the next
                                                // matching scan result open a new dialog.
                                                showBleDialog = false
                                            }
                                        dialog?.show(supportFragmentManager, "")
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                    })
                } catch (e: Exception) {

                }
            }, 1000)
        }
    }

    /**
     * 显式忽略电池优化
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun ignoreBatteryOptimization(activity: Activity) {
        // On API 23 and above, an app that is not exempt from battery optimization gets a toast
        // and the system request screen, but only if some activity can handle it; MQTT is not
        // started on that path. An exempt app, or any device below 23, goes straight to startMqtt.
        if (Build.VERSION.SDK_INT >= 23) {
            val powerManager =
                getSystemService(Context.POWER_SERVICE) as PowerManager
            val hasIgnored: Boolean = powerManager.isIgnoringBatteryOptimizations(activity.packageName)
            //判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
            if (!hasIgnored) {
                ToastUtils.showShort("请设置忽略电池优化")
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:" + activity.packageName)
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }

            } else {
                startMqtt()
                Log.d("ignoreBattery", "hasIgnored")
            }
        } else {
            startMqtt()
        }
    }

    /**
     * True between onServiceConnected and onServiceDisconnected; onResume checks it to avoid
     * binding again, and onDestroy checks it before unbinding.
     */
    private var mqttStart = false
    /**
     * The binder is not used; the connection only tracks whether the MQTT service is bound.
     */
    private val mqttConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.d(TAG, "onServiceConnected: ${name}")
            mqttStart = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(TAG, "onServiceDisconnected: ${name}")
            mqttStart = false
        }
    }
    /**
     * Works like mqttConnection but sets locationStart, which the LocationBean subscriber and
     * onDestroy check before unbinding.
     */
    private val locationConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.d(TAG, "onServiceConnected: ${name}")
            locationStart = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(TAG, "onServiceDisconnected: ${name}")
            locationStart = false
        }
    }

    private fun startMqtt() {
        // Each bind has its own try, so an exception while binding MQTT still lets the location
        // service bind.
        try {
            val bind = bindService(
                android.content.Intent(this, MQTTService::class.java), mqttConnection,
                Context.BIND_AUTO_CREATE
            )
            // The logged value is bindService's result, which is true when the bind request was
            // accepted.
            Log.d(TAG, "startMQTT SERVICE: $bind")
        } catch (e: Exception) {
            Log.d(TAG, "onCreate: $e")
        }

        try {
            val bind = bindService(
                android.content.Intent(this, LocationService::class.java), locationConnection,
                Context.BIND_AUTO_CREATE
            )
            Log.d(TAG, "start Location SERVICE: $bind")
        } catch (e: Exception) {
            Log.d(TAG, "onCreate: $e")
        }

    }

    private fun initPer() {
        // Marks "first_start" false, initializes the SDK, then runs the update check and the
        // WebSocket bind in that order. An exception at any step skips the remaining steps without
        // a message.
        try {
            LogUtils.d("首次初始化请求权限")
            SpUtils.putBoolean(this, "first_start", false)
            App.getInstance().initSdk()
            getUpdate()
            sendData()
        } catch (e: Exception) {
        }
    }

    /**
     * The version request is tied to the activity's lifecycle through autoDispose, and its error
     * callback is empty, so a failed check shows nothing.
     */
    @SuppressLint("CheckResult")
    private fun getUpdate() {
        deviceViewModel.getAndroidVersion().autoDispose(this).sub({ appInfo ->
            this.appInfo = appInfo
            // Literal backslash-n pairs from the server become real line breaks before the text
            // reaches the dialog.
            this.appInfo?.appVersionIntro = this.appInfo?.appVersionIntro?.replace("\\n", "\n")
            // The dialog appears only when the server's versionCode is strictly greater than the
            // local one. For example, server 12 and local 11 shows it, while equal codes only log.
            if (this.appInfo != null && appInfo.versionCode > AppInfo.versionCode) {
                (UpdateDialog.newInstance()
                    .setContent(this.appInfo!!.appVersionIntro))
                    .setListen {
                        // The listener receives true when the user confirms the update; any other
                        // value does nothing.
                        if (it) {
                            // An old update.apk in the cache directory is deleted before
                            // downloading, so the install never picks up a previous file.
                            val file = File(MNUtils.getCachePath(this) + "/update.apk")
                            if (file.exists()) {
                                file.delete()
                            }
                            InstallUtils.with(this)
                                .setApkUrl(this.appInfo?.dowAddress)
                                .setCallBack(
                                    object : InstallUtils.DownloadCallBack {
                                        override fun onComplete(path: String) {
                                            mSVProgressHUD.dismissImmediately()
                                            // When the download completes, the progress HUD closes
                                            // and the installer is started with the downloaded
                                            // path.
                                            AppInstall.install(this@HomeActivity, path)
                                        }

                                        override fun onFail(throwable: Exception) {
                                            ToastUtils.showShort(getString(R.string.download_failed))
                                            mSVProgressHUD.dismissImmediately()
                                        }

                                        // Percent is current * 100 / total in integer math. For
                                        // example, 3000000 of 12000000 bytes gives 25, shown as
                                        // "25 %".
                                        override fun onLoading(total: Long, current: Long) {
                                            mSVProgressHUD.progressBar.progress =
                                                (current * 100 / total).toInt()
                                            mSVProgressHUD.setText(
                                                "${(current * 100 / total)} %"
                                            )
                                        }

                                        override fun onStart() {
                                            mSVProgressHUD.showWithProgress(
                                                "0%",
                                                SVProgressHUD.SVProgressHUDMaskType.Black
                                            )
                                        }

                                        override fun cancle() {
                                            mSVProgressHUD.dismissImmediately()
                                        }
                                    })
                                .startDownload()
                        }
                    }
                    .show(supportFragmentManager, "")
            } else {
                Log.d(TAG, "getUpdate: 版本最新")
            }
        }, {})
        try {
            // The crash reporter's user id is the phone number when one is stored, otherwise the
            // user id; both values are also attached as user data.
            if (TextUtils.isEmpty(UserZone.getPhone(this))) Bugly.setUserId(
                this,
                UserZone.getUserId(this)
            )
            else
                Bugly.setUserId(this, UserZone.getPhone(this))
            Bugly.putUserData(this, "userPhone", UserZone.getPhone(this))
            Bugly.putUserData(this, "userId", UserZone.getUserId(this))
        } catch (e: Exception) {
        }
    }

    private fun setBg() {
        System.out.print("onResumesetBg")
        // Requests the list of topic backgrounds for the current user; the callback runs only on
        // success, so a failed request leaves the current wallpaper unchanged.
        OkGo.get<String>("https://api.smarthome.example/api/app/img/getTopicBgs").params(
            "userId",
            UserZone.getUserId(this)
        ).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String?>) {
                // A null or empty body makes Gson return null, which the safe calls below treat as
                // no entries.
                val wall = Gson().fromJson(response.body(), WallRes::class.java)
                wall?.data?.let { it ->
                    for (w in it) {
                        // An entry is applied only when its mainId is non-zero and differs from
                        // lastBgId. Every qualifying entry is applied in order, so the last one in
                        // the list wins.
                        if (w.mainId != 0 && lastBgId != w.mainId) {
                            SpUtils.putInt(this@HomeActivity, "wall_bg", w.id)
                            SpUtils.putString(this@HomeActivity, "wall_bg_color", w.modeColor)
                            // The bitmap is null when WALL_BIG has no resource for this id;
                            // FastBlurUtil then receives null as its source.
                            val source: Bitmap? = WALL_BIG[w.id]?.let { BitmapFactory.decodeResource(resources, it) }
                            FastBlurUtil.sourceImg = source
                            // Stores the decoded image and a copy blurred with radius 10 in
                            // FastBlurUtil's shared fields for other screens to read.
                            FastBlurUtil.BlurImg = FastBlurUtil.toBlur(source, 10)
                            Log.d(TAG, "设置壁纸: modeColor ${w.modeColor} ${w.id}")
                            // The sticky WallRes stays available to subscribers that register
                            // later, while ChangeWall is delivered only to current subscribers.
                            EventBus.getDefault().postSticky(wall)
                            EventBus.getDefault().post(ChangeWall(w.modeColor, w.id))
                            // Retints the tab bar with the new mode color right away, without
                            // waiting for a tab switch.
                            tab_activity_main.setTabData(getTabs(w.modeColor))
                            bgColor = w.modeColor
                            lastBgId = w.id
                        }
                    }
                }
            }
        })

    }

    override fun onResume() {
        // isResume is set before anything else, so scan results arriving from now on may open the
        // add-device dialog.
        super.onResume()
        isResume = true
        // The wallpaper is fetched again on every resume, so changes made on other screens appear
        // when the user returns.
        setBg()
        // Nothing is bound while mqttStart is true. On API 31 and above without exact-alarm
        // permission, a dialog offers the settings page instead; returning from settings triggers
        // onResume again, and the check repeats.
        if (!mqttStart) {
            if (Build.VERSION.SDK_INT >= 31 && !hasAlarmPer()) {
                PermissionDialog.newInstance()
                    .setTitle("本应用需要闹钟与提醒权限保证智能设备与手机间通信可靠，关闭此权限应用将无法正常运行，是否前往设置？")
                    .setNeedOpen(false)
                    .setListen {
                        startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM))
                    }.show(supportFragmentManager, "")
            } else {
                startMqtt()
            }
        }
    }

    private fun hasAlarmPer(): Boolean {
        // canScheduleExactAlarms exists only from API 31; the single caller checks the SDK level
        // first.
        val alarm = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return alarm.canScheduleExactAlarms()
    }

    /**
     * The starting tab colors come from the saved "wall_bg_color", defaulting to "#4A4A4A".
     * Passing fragments and the container id makes the tab layout switch fragments on selection.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun initTabs() {
        val bgcolor = SpUtils.getString(this, "wall_bg_color", "#4A4A4A")
        tab_activity_main.setTabData(getTabs(bgcolor), this, R.id.fg_activity_main, fragments)
        tab_activity_main.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // The status bar mode changes 100 ms after selection: light icons for the home
                // tab, dark for the others.
                tab_activity_main.postDelayed({
                    if (position == 0) {
                        StatusBarUtils.setLightMode(window)
                    } else {
                        StatusBarUtils.setDarkMode(window)
                    }
                }, 100)
                // Tabs other than home get white tab data, and home gets the color read when
                // initTabs ran.
                if (position != 0) tab_activity_main.setTabData(getTabs("#ffffff"))
                else tab_activity_main.setTabData(getTabs(bgcolor))
            }

            override fun onTabReselect(position: Int) {

            }
        })
        // The first tab shown on launch is home, so the light status bar mode is applied once
        // after layout.
        tab_activity_main.postDelayed({ StatusBarUtils.setLightMode(window) }, 100)

    }

    private fun disMissFloat() {
        // The float is tagged with this activity's toString(), so each activity instance owns its
        // own float; the call does nothing when no float is showing.
        if (!EasyFloat.isShow(this.toString())) return
        Log.d("wenTest", "disMissFloat: $this")
        EasyFloat.dismiss(this.toString())
    }

    private fun showFloat() {
        // Showing twice is skipped, so only one voice float exists per tag.
        if (EasyFloat.isShow(this.toString())) return
        Log.d("wenTest", "showFloat: $this")
        val voiceView = MyVoiceCustomView(this)
        voiceView.setOnClickListener { openActivity(VoiceSetActivity::class.java) }
        // The position is restored from preferences, defaulting to x 0 and half the screen height
        // for y. For example, a 2400-pixel-high display starts at y 1200. Tapping the float opens
        // VoiceSetActivity.
        EasyFloat.with(this)
            .setSidePattern(SidePattern.RESULT_HORIZONTAL)
            .setImmersionStatusBar(true)
            // 设置简易浮窗的标签
            .setTag(this.toString())
            .setLocation(
                SpUtils.getInt(this, "LAST_FLOAT_VOICE_X", 0),
                SpUtils.getInt(
                    this,
                    "LAST_FLOAT_VOICE_Y",
                    windowManager.defaultDisplay.height / 2
                )
            )
            .setLayout(voiceView, null)
            .registerCallback {
                dragEnd {
                    // When a drag ends, the tv view's on-screen coordinates are saved, so the next
                    // showFloat restores the float where it was dropped.
                    val location = IntArray(2)
                    it.findViewById<TextView>(R.id.tv).getLocationOnScreen(location)
                    SpUtils.putInt(it.findViewById<TextView>(R.id.tv).context, "LAST_FLOAT_VOICE_X", location[0])
                    SpUtils.putInt(it.findViewById<TextView>(R.id.tv).context, "LAST_FLOAT_VOICE_Y", location[1])
                }
            }
            .show()
    }

    private fun getTabs(bgColor: String): ArrayList<CustomTabEntity> {
        // The returned entries, text colors and white background are the same for every bgColor.
        val tabAlpha = if (bgColor == "#4A4A4A") 0.6f else 0.7f
        if (bgColor == "#4A4A4A") {
            tab_activity_main.alpha = tabAlpha
        } else {
            tab_activity_main.alpha = 1f
        }
        tab_activity_main.alpha = 1f
        tvTabBg.setBackgroundColor(Color.parseColor("#FFFFFF"))

        val mTabEntities = ArrayList<CustomTabEntity>()
        tab_activity_main.setTextSelectColor(Color.parseColor("#0091FF"))
        tab_activity_main.setTextUnselectColor(Color.parseColor("#979797"))
        // The entry order is home, mode, IR devices, find and mine, and it must match the order of
        // fragments.
        mTabEntities.add(
            HomeTab(
                ContextCompat.getDrawable(
                    this,
                    R.mipmap.ic_home_selected_dark
                ), ContextCompat.getDrawable(this, R.mipmap.ic_home_n_dark),
                getString(
                    R.string.lable_home
                )
            )
        )
        mTabEntities.add(
            HomeTab(
                ContextCompat.getDrawable(
                    this,
                    R.mipmap.ic_model_selected_dark
                ), ContextCompat.getDrawable(this, R.mipmap.ic_model_n_dark),
                getString(
                    R.string.lable_mode
                )
            )
        )
        mTabEntities.add(
            HomeTab(
                ContextCompat.getDrawable(
                    this,
                    R.mipmap.ic_rc_selected_dark
                ), ContextCompat.getDrawable(this, R.mipmap.ic_rc_n_dark),
                getString(
                    R.string.ir_device
                )
            )
        )
        mTabEntities.add(
            HomeTab(
                ContextCompat.getDrawable(
                    this,
                    R.mipmap.ic_shop_selected_dark
                ), ContextCompat.getDrawable(this, R.mipmap.ic_shop_n_dark),
                getString(
                    R.string.good_find
                )
            )
        )
        mTabEntities.add(
            HomeTab(
                ContextCompat.getDrawable(
                    this,
                    R.mipmap.ic_me_selected_dark
                ), ContextCompat.getDrawable(this, R.mipmap.ic_me_n_dark),
                getString(
                    R.string.lable_mine
                )
            )
        )
        return mTabEntities
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getBle(showMsg: HomeFresh) {
        // scanning is reset first so startScan does not return early; startScan still cancels any
        // scan the BLE manager is running.
        scanning = false
        startScan()
    }

    //接收广播
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun getBle(showMsg: LocationBean) {
        // Unbinds the location service when it is bound. A LocationBean already sticky at
        // registration time arrives during onCreate, before any bind, while locationStart is still
        // false, so it does nothing then.
        try {
            if (locationStart)
                unbindService(locationConnection)
        } catch (e: Exception) {

        }
    }

    @SuppressLint("CheckResult")
    override fun onDestroy() {
        // Each cleanup step sits in its own try, so a failed unbind still lets the socket shutdown
        // and EventBus unregister run.
        try {
            if (mqttStart)
                unbindService(mqttConnection)
            if (locationStart)
                unbindService(locationConnection)
        } catch (e: Exception) {
        }
        try {
            unRegisterSocketAndBroadcast()
        } catch (e: Exception) {
        }
        // Unregistering before super.onDestroy stops events from reaching this activity after
        // destruction.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Set from bindService's result, then updated by the socket status listener; it gates binding
     * and sending.
     */
    private var isConnected = false
    /**
     * Assigned only in wsConnection.onServiceConnected, so reading it before the service connects
     * throws.
     */
    private lateinit var mWebSocketService: WebSocketService

    /**
     * Tracks the location binding the same way mqttStart tracks MQTT.
     */
    private var locationStart = false
    private fun sendData() {
        // Binds only when an endpoint is entered and no connection is marked. The BLE scan is
        // scheduled 500 ms later and runs only when Bluetooth is enabled and location services are
        // on.
        if (!TextUtils.isEmpty(et.text.toString())) {
            if (!isConnected) {
                isConnected = bindService(
                    WebSocketService.createIntent(this, et.text.toString()),
                    wsConnection,
                    Context.BIND_AUTO_CREATE
                )
                btn_send.postDelayed({
                    if (BleManager.getInstance().isBlueEnable && UserZone.isLocServiceEnable(
                            this@HomeActivity
                        )
                    ) {
                        this.startScan()
                    }
                }, 500)
            }
        }
    }

    private val wsConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.e(TAG, "Service connected.")
            // The binder is assumed to be WebSocketService.ServiceBinder; any other binder type
            // throws a ClassCastException here.
            mWebSocketService = (service as WebSocketService.ServiceBinder).service
            // Messages on the "string_message" channel are only logged, prefixed by tv_info's text
            // when it has any.
            mWebSocketService.registerListener("string_message") {
                if (!TextUtils.isEmpty(tv_info.text.toString()))
                    Log.e("TAG", tv_info.text.toString() + ",接收服务器数据," + it)
                else {
                    Log.e("TAG", "接受服务器数据," + it)
                }
            }
            mWebSocketService.setWebSocketStatusListener(object : WsStatusListener {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    // token messages are logged without their content
                    Log.e("TAG", "web接受服务器数据," + if (text.contains("token")) "token" else text)
                    // Any text containing "token" is treated as a connection result, and its token
                    // is saved under "first_token" only when it differs from the stored one. All
                    // other text is parsed as a share or firmware push.
                    try {
                        if (text.contains("token")) {
                            val connectResult: PushConnectResultBean = Gson().fromJson(
                                text,
                                PushConnectResultBean::class.java
                            )
                            if (connectResult.token == SpUtils.getString(
                                    this@HomeActivity, "first_token", ""
                                )
                            ) {
                                Log.e("TAG", "web接受服务器数据,token一致")
                            } else {
                                SpUtils.putString(
                                    this@HomeActivity,
                                    "first_token",
                                    connectResult.token
                                )
                            }
                        } else {
                            val pushOtherBean = Gson().fromJson(
                                text,
                                ShareOtherBean::class.java
                            )
                            val title = pushOtherBean.alert.title

                            val body = pushOtherBean.alert.body

                            // userinfo is itself a JSON string, so it is parsed a second time into
                            // ShareUserInfoBean, whose equipments field is a JSON array string.
                            val userInfoStr =
                                text.let { Gson().fromJson(it, ShareOtherBean::class.java).userinfo }
                            val userInfoBean = userInfoStr.let {
                                Gson().fromJson(
                                    userInfoStr,
                                    ShareUserInfoBean::class.java
                                )
                            }
                            val listBean: List<ScanCodeDeviceBean> = Gson().fromJson(
                                userInfoBean.equipments,
                                object :
                                    TypeToken<List<ScanCodeDeviceBean>?>() {}.getType()
                            )
                            val model = userInfoBean.model


                            // A system notification is posted for every non-token message before
                            // the model is checked, using the alert title, the user-info msg and
                            // the badge.
                            val notificationHelper = NotificationHelper(this@HomeActivity);
                            notificationHelper.sendNotification(
                                notificationHelper.manager,
                                title,
                                userInfoBean.msg,
                                pushOtherBean.badge
                            );

                            // For "accountShare", a dialog shows the message; its click listener
                            // sends status 1 for the share id, and the success body reaches
                            // pushHandler as message 306.
                            if (model.equals("accountShare")) {
                                val shareDialog = PushDialogFragment()
                                val bundle = Bundle()
                                bundle.putString("Data01", userInfoBean.msg)
                                shareDialog.setArguments(bundle)
                                shareDialog.show(supportFragmentManager, "")
                                shareDialog.onSetClickDialogListener {
                                    OkGo.put<String?>("https://api.smarthome.example/api/app/shc/updateShareStatus")
                                        .params("id", userInfoBean.id.toInt())
                                        .params("status", 1)
                                        .execute(object : StringCallback() {
                                            override fun onSuccess(response: Response<String?>) {
                                                Log.e(
                                                    "TAG",
                                                    "update_push_onSuccess" + response.body()
                                                )
                                                val message = Message()
                                                message.what = 306
                                                message.obj = response.body()
                                                pushHandler.sendMessage(message)


                                            }
                                        })
                                }

                            } else if (model.equals("fvHint")) {
                                // For "fvHint", the dialog's confirm action opens
                                // PlugUpdateNewActivity with equipmentId and productId; cancel
                                // does nothing.
                                val updateDialog = DeviceUpdateDialogFragment()
                                val bundle = Bundle()
                                bundle.putString("Data01", userInfoBean.msg)
                                updateDialog.setArguments(bundle)
                                updateDialog.show(supportFragmentManager, "")
                                updateDialog.onSetClickDialogListener(object :
                                    DeviceUpdateDialogFragment.SetOnClickDialogListener {
                                    override fun onClickDialogListener() {
                                        val intent =
                                            Intent(
                                                this@HomeActivity,
                                                PlugUpdateNewActivity::class.java
                                            )
                                        intent.putExtra("equipmentId", userInfoBean.equipmentId);
                                        intent.putExtra("productId", userInfoBean.productId);
                                        startActivity(intent)
                                    }

                                    override fun onCancel() {
                                    }
                                })
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }

                override fun onMessage(webSocket: WebSocket, bytes: ByteString) {}
                override fun onOpen(
                    webSocket: WebSocket,
                    response: okhttp3.Response
                ) {
                    // The socket's open callback marks the connection as live, which enables
                    // btn_send.
                    isConnected = true
                }

                override fun onFailure(
                    webSocket: WebSocket,
                    t: Throwable,
                    response: okhttp3.Response
                ) {
                    // Failure and close both clear isConnected, so the next sendData or connect
                    // click binds again.
                    isConnected = false
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {}
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    isConnected = false
                }
            })
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.e(TAG, "Service disconnected.")
        }
    }

    /**
     * 断开连接
     */
    private fun unRegisterSocketAndBroadcast() {
        // The socket is shut down first; unbinding happens only while isConnected is true, and
        // then the flag is cleared.
        mWebSocketService!!.prepareShutDown()
        if (isConnected) {
            unbindService(wsConnection)
            isConnected = false

        }
    }

    fun listToString5(list: List<String>, separator: Char): String {
        // Joins the strings with the separator. For example, ["a", "b"] with ',' gives "a,b".
        return StringUtils.join(list.toTypedArray(), separator)
    }

    override fun onBackPressed() {
        // Back never finishes this activity; exit() either warns or sends the task to the home
        // screen.
        exit()
    }

    private fun exit() {
        // A second press within 2000 ms of the warning goes to the launcher. For example, presses
        // at 0 and 1500 ms leave, while presses at 0 and 2500 ms only show the toast again and
        // restart the window.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(this, "再点一次，返回桌面", Toast.LENGTH_SHORT).show()
            mExitTime = System.currentTimeMillis()
        } else {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * Created with no explicit Looper, the handler uses the looper of the thread that builds the
     * activity. Returning false lets the message continue to the handler's default handling.
     */
    private val pushHandler =
        Handler(Handler.Callback { msg ->
            if (msg.what == 306) {
                val deleteShareBean: DeleteShareBean = Gson().fromJson(
                    msg.obj as String,
                    DeleteShareBean::class.java
                )
            }
            false
        })


    override fun onPause() {
        super.onPause()
        try {
            // isResume is cleared first, so scan results arriving during pause cannot open a
            // dialog.
            isResume = false
            // dismissAllowingStateLoss avoids an exception if the activity's state has already
            // been saved.
            dialog?.dismissAllowingStateLoss()
            // A scan still running is cancelled while the activity is not in the foreground.
            if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
                BleManager.getInstance().cancelScan()
            }
        } catch (e: Exception) {

        }
    }
}
