/*
 * Shows a camera's motion, blind and loss detection settings and its NetWork.PMS push settings as
 * toggle views, a level spinner and a seek bar, and writes user edits back to the device. The
 * FunDevice comes from a sticky EventBus event delivered during registration in onCreate, so it is
 * set before tryGetAlarmConfig runs; without it nothing is loaded. Detection configs are requested
 * through FunSupport, cached on the FunDevice and copied into the views by refreshAlarmConfig from
 * the OnFunDeviceOptListener callbacks. PMS data goes through FunSDK under mUserId and comes back
 * in OnFunSDKResult. Saving compares each view's selected state with the cached config objects and
 * sends a detection config only when a field differs.
 */
package com.welvetro.mindor.business.camera

import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.basic.G
import com.example.common.DeviceConfigType
import com.lib.DevSDK
import com.lib.FunSDK
import com.lib.IFunSDKResult
import com.lib.MsgContent
import com.lib.funsdk.support.FunSupport
import com.lib.funsdk.support.OnFunDeviceOptListener
import com.lib.funsdk.support.config.DetectBlind
import com.lib.funsdk.support.config.DetectLoss
import com.lib.funsdk.support.config.DetectMotion
import com.lib.funsdk.support.models.FunDevice
import com.lib.sdk.bean.HandleConfigData
import com.lib.sdk.bean.NetworkPmsBean
import com.lib.sdk.struct.H264_DVR_FILE_DATA
import com.welvetro.mindor.R
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WarmSetActivity : TitleBarActivity(), SeekBar.OnSeekBarChangeListener, OnFunDeviceOptListener, IFunSDKResult,
        AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Set by the sticky event and replaced again in each onDeviceGetConfigSuccess; while null,
     * tryGetAlarmConfig does nothing.
     */
    private var mFunDevice: FunDevice? = null
    /**
     * FunSDK handle from GetId. 0 means none was taken, so onDestroy only unregisters when it is
     * non-zero.
     */
    private var mUserId: Int = 0
    private val TAG = "WenWarm"
    /**
     * Filled only in OnFunSDKResult from a NetUse.DigitalHumanAbility reply.
     */
    private var mDigitalHumanAbility: DigitalHumanAbility? = null
    //设备是否为IPC
    private var isIPC = false
    /**
     * Parsed PMS settings. While null, seek bar drags change nothing and saving sends no PMS
     * command.
     */
    private var mNetworkPms: NetworkPmsBean? = null
    /**
     * Names of set requests still awaiting a reply. Every access is wrapped in synchronized on the
     * list itself.
     */
    private val mSettingConfigs = ArrayList<String>()

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warm_set)
        // Registration comes before tryGetAlarmConfig so the sticky FunDevice is already assigned
        // when the requests are built.
        EventBus.getDefault().register(this)
        titleBar.rightTextView.text = getString(R.string.save)
        titleBar.rightTextView.setOnClickListener { trySaveAlarmConfig() }
        findViewById<SeekBar>(R.id.sb_warm).setOnSeekBarChangeListener(this)

        // The order of this array's entries is the spinner index that changeLevelToUI and
        // changeLevelToDetect convert to and from device levels.
        val array = resources.getStringArray(R.array.device_setup_alarm_level)
        val spinnerAdapter = ArrayAdapter(this, R.layout.right_spinner_item, array)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.mSpinnerDetectionLevel).adapter = spinnerAdapter
        findViewById<Spinner>(R.id.mSpinnerDetectionLevel).onItemSelectedListener = this

        findViewById<View>(R.id.mBtnSwitchMotion).setOnClickListener(this)
        findViewById<View>(R.id.mBtnSwitchMotionRecord).setOnClickListener(this)
        findViewById<View>(R.id.mBtnSwitchMotionCapture).setOnClickListener(this)
        findViewById<View>(R.id.mBtnSwitchMotionPushMsg).setOnClickListener(this)
        findViewById<View>(R.id.mBtnSwitchBlock).setOnClickListener(this)
        findViewById<View>(R.id.mBtnSwitchBlockRecord).setOnClickListener(this)
        findViewById<View>(R.id.mBtnSwitchBlockCapture).setOnClickListener(this)
        findViewById<View>(R.id.mBtnSwitchBlockPushMsg).setOnClickListener(this)
        findViewById<View>(R.id.mBtnSwitchLoss).setOnClickListener(this)
        findViewById<View>(R.id.mBtnSwitchIgnore).setOnClickListener(this)

        // The listener is registered before any request is made so that get-config replies cannot
        // arrive unheard.
        FunSupport.getInstance().registerOnFunDeviceOptListener(this)
        tryGetAlarmConfig()
    }

    override fun onDestroy() {
        FunSupport.getInstance().removeOnFunDeviceOptListener(this)
        EventBus.getDefault().unregister(this)
        if (mUserId != 0) {
            FunSDK.UnRegUser(mUserId)
        }
        super.onDestroy()
    }

    /**
     * Works on the config objects cached in mFunDevice, so they are changed in place before the
     * device confirms anything. A section is skipped when its config was never cached.
     */
    private fun trySaveAlarmConfig() {
        Log.d(TAG, "trySaveAlarmConfig: ")
        var isMotionNeed = false
        var isBlindNeed = false
        var isLossNeed = false

        var motionDete: DetectMotion? = null
        //DetectMotion
        if (mFunDevice?.getConfig("Detect.MotionDetect") != null) {
            motionDete = mFunDevice?.getConfig("Detect.MotionDetect") as DetectMotion
            if (findViewById<TextView>(R.id.mBtnSwitchMotion).isSelected != motionDete.Enable) {
                val isOpen = findViewById<TextView>(R.id.mBtnSwitchMotion).isSelected
                motionDete.Enable = isOpen
                isMotionNeed = true
            }
            if (findViewById<TextView>(R.id.mBtnSwitchMotionRecord).isSelected != motionDete.event.RecordEnable) {
                val isRecordOpen = findViewById<TextView>(R.id.mBtnSwitchMotionRecord).isSelected
                motionDete.event.RecordEnable = isRecordOpen
                // The mask is rebuilt from its old value, the current channel and the new flag so
                // that it changes together with RecordEnable.
                motionDete.event.RecordMask = DevSDK.SetSelectHex(
                        motionDete.event.RecordMask, mFunDevice?.CurrChannel!!, motionDete.event.RecordEnable
                )
                isMotionNeed = true
            }
            if (findViewById<TextView>(R.id.mBtnSwitchMotionCapture).isSelected != motionDete.event.SnapEnable) {
                val isSnapEnable = findViewById<TextView>(R.id.mBtnSwitchMotionCapture).isSelected
                motionDete.event.SnapEnable = isSnapEnable
                motionDete.event.SnapShotMask = DevSDK.SetSelectHex(
                        motionDete.event.SnapShotMask, mFunDevice?.CurrChannel!!, motionDete.event.SnapEnable
                )
                isMotionNeed = true
            }

            if (findViewById<TextView>(R.id.mBtnSwitchMotionPushMsg).isSelected != motionDete.event.MessageEnable) {
                val isMessageEnable = findViewById<TextView>(R.id.mBtnSwitchMotionPushMsg).isSelected
                motionDete.event.MessageEnable = isMessageEnable
                isMotionNeed = true
            }

            // Compared in spinner space. For example, device level 4 shows as index 1. If the user
            // picks index 2, Level becomes 6.
            if (findViewById<Spinner>(R.id.mSpinnerDetectionLevel).selectedItemPosition != changeLevelToUI(motionDete.Level)) {
                val level = findViewById<Spinner>(R.id.mSpinnerDetectionLevel).selectedItemPosition
                motionDete.Level = changeLevelToDetect(level)
                isMotionNeed = true
            }
            // Sent on every save once PMS has loaded, whether or not the ignore toggle changed.
            // Its enable is the inverse of that toggle. It also marks the motion config as needing
            // a send, and its reply is not tracked in mSettingConfigs.
            if (mNetworkPms != null) {
                mNetworkPms!!.enable = !findViewById<TextView>(R.id.mBtnSwitchIgnore).isSelected
                FunSDK.DevCmdGeneral(
                        mUserId, mFunDevice!!.devSn, 1040,
                        "NetWork.PMS", -1, 5000,
                        HandleConfigData.getSendData("NetWork.PMS", "0x08", mNetworkPms).toByteArray(),
                        -1, 0)
                isMotionNeed = true
            }
        }

        var detectBlind: DetectBlind? = null
        //DetectBlind
        if (mFunDevice?.getConfig("Detect.BlindDetect") != null) {
            detectBlind = mFunDevice?.getConfig("Detect.BlindDetect") as DetectBlind
            if (findViewById<TextView>(R.id.mBtnSwitchBlock).isSelected != detectBlind.Enable) {
                val isOpen = findViewById<TextView>(R.id.mBtnSwitchBlock).isSelected
                detectBlind.Enable = isOpen
                isBlindNeed = true
            }
            if (findViewById<TextView>(R.id.mBtnSwitchBlockRecord).isSelected != detectBlind.event.RecordEnable) {
                val isRecordOpen = findViewById<TextView>(R.id.mBtnSwitchBlockRecord).isSelected
                detectBlind.event.RecordEnable = isRecordOpen
                detectBlind.event.RecordMask = DevSDK.SetSelectHex(
                        detectBlind.event.RecordMask, mFunDevice?.CurrChannel!!, detectBlind.event.RecordEnable
                )
                isBlindNeed = true
            }
            if (findViewById<TextView>(R.id.mBtnSwitchBlockCapture).isSelected != detectBlind.event.SnapEnable) {
                val isSnapEnable = findViewById<TextView>(R.id.mBtnSwitchBlockCapture).isSelected
                detectBlind.event.SnapEnable = isSnapEnable
                detectBlind.event.SnapShotMask = DevSDK.SetSelectHex(
                        detectBlind.event.SnapShotMask, mFunDevice?.CurrChannel!!, detectBlind.event.SnapEnable
                )
                isBlindNeed = true
            }
            if (findViewById<TextView>(R.id.mBtnSwitchBlockPushMsg).isSelected != detectBlind.event.MessageEnable) {
                val isMessageEnable = findViewById<TextView>(R.id.mBtnSwitchBlockPushMsg).isSelected
                detectBlind.event.MessageEnable = isMessageEnable
                isBlindNeed = true
                if (findViewById<TextView>(R.id.mBtnSwitchBlock).isSelected != detectBlind.Enable) {
                    val isOpen = findViewById<TextView>(R.id.mBtnSwitchBlock).isSelected
                    detectBlind.Enable = isOpen

                }
            }
        }

        var detectLoss: DetectLoss? = null
        //DetectLoss
        if (mFunDevice?.getConfig("Detect.LossDetect.[0]") != null) {
            detectLoss = mFunDevice?.getConfig("Detect.LossDetect.[0]") as DetectLoss
            if (findViewById<TextView>(R.id.mBtnSwitchLoss).isSelected != detectLoss.Enable) {
                val isOpen = findViewById<TextView>(R.id.mBtnSwitchLoss).isSelected
                detectLoss.Enable = isOpen
                isLossNeed = true
            }
        }
        // Each changed config is queued in mSettingConfigs before its set request is made.
        // onDeviceSetConfigSuccess removes names as replies arrive and dismisses the dialog once
        // the list is empty. If a set fails, onDeviceSetConfigFailed removes its name and dismisses
        // the dialog.
        if (isBlindNeed || isMotionNeed || isLossNeed) {
            // Clearing drops names left over from an earlier save, so late replies for those names
            // are ignored.
            mSettingConfigs.clear()
            // The dialog is shown before any request so that even a fast reply can dismiss it.
            loadingWithDialog()
            if (isMotionNeed && motionDete != null) {
                // Each name is queued before its request so that a reply arriving straight away
                // still finds it in the list.
                synchronized(mSettingConfigs) { mSettingConfigs.add(motionDete.configName) }
                FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, motionDete)
            }
            if (isBlindNeed && detectBlind != null) {
                synchronized(mSettingConfigs) { mSettingConfigs.add(detectBlind.configName) }
                FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, detectBlind)
            }

            if (isLossNeed && detectLoss != null) {
                synchronized(mSettingConfigs) { mSettingConfigs.add(detectLoss.configName) }
                FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, detectLoss)
            }
        }
    }

    /**
     * Invalidates each page config and re-requests it, either device-wide or for the current
     * channel depending on which DeviceConfigType list holds it. A config in neither list is not
     * requested. PMS is then fetched under the FunSDK handle, and its reply arrives in
     * OnFunSDKResult.
     */
    private fun tryGetAlarmConfig() {
        if (mFunDevice != null) {
            // Registers this activity as the IFunSDKResult receiver for the PMS calls that follow.
            mUserId = FunSDK.GetId(mUserId, this)
            loadingWithDialog()
            for (config in DEV_CONFIGS_FOR_CAMERA) {
                // Invalidating first means that stale cached values cannot satisfy
                // isAllConfigGetted before fresh replies arrive.
                mFunDevice!!.invalidConfig(config)
                if (contains(DeviceConfigType.DeviceConfigCommon, config)) {
                    FunSupport.getInstance().requestDeviceConfig(mFunDevice, config)
                } else if (contains(DeviceConfigType.DeviceConfigByChannel, config)) {
                    FunSupport.getInstance().requestDeviceConfig(mFunDevice!!, config, mFunDevice!!.CurrChannel)
                }
            }


            FunSDK.DevGetConfigByJson(mUserId, mFunDevice!!.devSn, "NetWork.PMS", 1024,
                    -1, 5000, 2)
            FunSDK.DevCmdGeneral(
                    mUserId, mFunDevice!!.devSn, 1042,
                    "NetWork.PMS", -1, 5000, null, -1, 0)

        }

    }

    /**
     * The configs this page loads and waits for before the loading dialog closes.
     */
    private val DEV_CONFIGS_FOR_CAMERA = arrayOf("Detect.MotionDetect",
            "Detect.BlindDetect")

    /**
     * Because the subscription is sticky, the last posted FunDevice is delivered when register is
     * called in onCreate.
     */
    @Subscribe(sticky = true)
    fun getFunDevice(funDevice: FunDevice) {
        this.mFunDevice = funDevice
    }

    /**
     * Only drags by the user are handled, so setting progress from OnFunSDKResult does not write
     * back. Dragging to 30 sets PushInterval to 30 and shows "30" followed by the seconds string.
     * The value is sent on the next save.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (mNetworkPms != null) {
                mNetworkPms!!.PushInterval = progress
                findViewById<TextView>(R.id.tv_warm_time).text = mNetworkPms!!.PushInterval.toString() + getString(R.string.second)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onDeviceLoginSuccess(funDevice: FunDevice?) {

    }

    override fun onDeviceLoginFailed(funDevice: FunDevice?, errCode: Int?) {


    }

    /**
     * mFunDevice is replaced by the reporting device before the id check, so in practice only the
     * config name filters the call. The views refresh after each reply so partial data shows, but
     * the dialog closes only once both configs are cached.
     */
    override fun onDeviceGetConfigSuccess(funDevice: FunDevice, configName: String, nSeq: Int) {
        mFunDevice = funDevice
        if (funDevice.id == mFunDevice!!.id && isCurrentUsefulConfig(configName)) {
            if (isAllConfigGetted()) {
                dismissLoadingDialog()
            }
            refreshAlarmConfig()
        }
    }

    /**
     * Any single failure closes the dialog, even if other replies are still pending.
     */
    override fun onDeviceGetConfigFailed(funDevice: FunDevice?, errCode: Int?) {
        dismissLoadingDialog()
        Log.d(TAG, "onDeviceGetConfigFailed: $errCode")
    }

    override fun onDeviceSetConfigSuccess(funDevice: FunDevice?, configName: String?) {
        // The bang on funDevice throws if the SDK reports a null device while mFunDevice is set.
        if (mFunDevice != null && funDevice!!.id == mFunDevice!!.id) {
            synchronized(mSettingConfigs) {
                // Names that are not queued, such as those from a save whose list was cleared, are
                // ignored, and the dialog closes once the list is empty. The refresh re-reads the
                // cached objects that the save changed.
                if (mSettingConfigs.contains(configName)) {
                    mSettingConfigs.remove(configName)
                }

                if (mSettingConfigs.size == 0) {
                    dismissLoadingDialog()
                }
            }
            refreshAlarmConfig()
        }
    }

    /**
     * A failure removes its name and closes the dialog even if other sets are still outstanding.
     * The toast shows the config name and the error code.
     */
    override fun onDeviceSetConfigFailed(funDevice: FunDevice?, configName: String?, errCode: Int?) {
        if (mFunDevice != null && funDevice != null && funDevice.id == mFunDevice!!.id) {
            synchronized(mSettingConfigs) {
                mSettingConfigs.remove(configName)
            }
            dismissLoadingDialog()
            Toast.makeText(this, "$configName ($errCode)", Toast.LENGTH_LONG).show()
        }
    }

    override fun onDeviceOptionSuccess(funDevice: FunDevice?, option: String?) {

    }

    override fun onDeviceOptionFailed(funDevice: FunDevice?, option: String?, errCode: Int?) {

    }

    override fun onDeviceChangeInfoSuccess(funDevice: FunDevice?) {

    }

    override fun onDeviceChangeInfoFailed(funDevice: FunDevice?, errCode: Int?) {


    }

    override fun onDeviceFileListGetFailed(funDevice: FunDevice?) {

    }

    override fun onDeviceFileListChanged(funDevice: FunDevice?) {

    }

    override fun onDeviceFileListChanged(funDevice: FunDevice?, datas: Array<H264_DVR_FILE_DATA>?) {

    }

    /**
     * Returns true only when every page config is cached. A fresh load relies on tryGetAlarmConfig
     * having invalidated them first.
     */
    private fun isAllConfigGetted(): Boolean {
        for (key in DEV_CONFIGS_FOR_CAMERA) {
            if (mFunDevice!!.getConfig(key) == null) {
                return false
            }
        }
        return true
    }

    /**
     * Exact string match against the page config list, so other configs reported for the device
     * are ignored.
     */
    private fun isCurrentUsefulConfig(configName: String): Boolean {
        for (i in DEV_CONFIGS_FOR_CAMERA.indices) {
            if (DEV_CONFIGS_FOR_CAMERA[i] == configName) {
                return true
            }
        }
        return false
    }

    /**
     * Copies every cached section into its views and leaves the views of uncached sections
     * unchanged, then prints the whole config map. It assumes mFunDevice is set, because the loop
     * dereferences it with a bang.
     */
    private fun refreshAlarmConfig() {
        if (mFunDevice?.getConfig("Detect.MotionDetect") != null) {
            val motionDete = mFunDevice?.getConfig("Detect.MotionDetect") as DetectMotion
            findViewById<TextView>(R.id.mBtnSwitchMotion).isSelected = motionDete.Enable
            findViewById<TextView>(R.id.mBtnSwitchMotionRecord).isSelected = motionDete.event.RecordEnable
            findViewById<TextView>(R.id.mBtnSwitchMotionCapture).isSelected = motionDete.event.SnapEnable
            findViewById<TextView>(R.id.mBtnSwitchMotionPushMsg).isSelected = motionDete.event.MessageEnable

            findViewById<Spinner>(R.id.mSpinnerDetectionLevel).setSelection(changeLevelToUI(motionDete.Level))
        }
        if (mFunDevice?.getConfig("Detect.BlindDetect") != null) {
            val detectBlind = mFunDevice?.getConfig("Detect.BlindDetect") as DetectBlind
            findViewById<TextView>(R.id.mBtnSwitchBlock).isSelected = detectBlind.Enable
            findViewById<TextView>(R.id.mBtnSwitchBlockRecord).isSelected = detectBlind.event.RecordEnable
            findViewById<TextView>(R.id.mBtnSwitchBlockCapture).isSelected = detectBlind.event.SnapEnable
            findViewById<TextView>(R.id.mBtnSwitchBlockPushMsg).isSelected = detectBlind.event.MessageEnable
        }

        if (mFunDevice?.getConfig("Detect.LossDetect.[0]") != null) {
            val detectLoss = mFunDevice?.getConfig("Detect.LossDetect.[0]") as DetectLoss
            findViewById<TextView>(R.id.mBtnSwitchLoss).isSelected = detectLoss.Enable
        }


        for (key in mFunDevice!!.configMap.keys) {
            println("Camera config $key value" + mFunDevice!!.configMap[key].toString())
        }
    }

    /**
     * Maps a device level to a spinner index. Levels 0, 1 and 2 give 0, levels 3 and 4 give 1, and
     * level 6 gives 2. The max keeps negative inputs at 0.
     */
    private fun changeLevelToUI(level: Int): Int {
        val uiLevel = if (level == 0) 1 else level % 2 + level / 2
        return Math.max(0, uiLevel - 1)
    }

    /**
     * A reply with what 5131 for NetWork.PMS is parsed into a NetworkPmsBean and shown; empty data
     * shows a failure toast instead. A reply with what 5128 for the ability config only updates
     * mDigitalHumanAbility and isIPC. It always returns 0.
     */
    override fun OnFunSDKResult(msg: Message, msgContent: MsgContent): Int {
        if (msg.what == 5131) {
            if ("NetWork.PMS" == msgContent.str) {
                if (msgContent.pData != null) {
                    println("WenTest" + G.ToString(msgContent.pData))
                    val handleConfigData: HandleConfigData<Any> = HandleConfigData()
                    if (handleConfigData.getDataObj(G.ToString(msgContent.pData), NetworkPmsBean::class.java)) {
                        mNetworkPms = handleConfigData.obj as NetworkPmsBean
                        if (mNetworkPms != null) {
                            // The ignore toggle shows the inverse of enable. The bang throws if
                            // the parsed bean has a null enable.
                            findViewById<TextView>(R.id.mBtnSwitchIgnore).isSelected = !mNetworkPms?.enable!!
                            // Setting progress here calls onProgressChanged with fromUser false,
                            // so PushInterval is not rewritten.
                            findViewById<SeekBar>(R.id.sb_warm).progress = mNetworkPms!!.PushInterval
                            findViewById<TextView>(R.id.tv_warm_time).text = mNetworkPms?.PushInterval.toString() + getString(R.string.second)

                        }
                    }
                } else {
                    Toast.makeText(this, R.string.get_config_f, Toast.LENGTH_LONG).show()
                }
            }
        } else if (msg.what == 5128) {
            if ("NetUse.DigitalHumanAbility" == msgContent.str) {
                mDigitalHumanAbility = DigitalHumanAbility()
                val data = G.ToString(msgContent.pData)
                if (mDigitalHumanAbility!!.onParse(data, "NetUse.DigitalHumanAbility", mFunDevice!!.CurrChannel)) {
                    if (mDigitalHumanAbility!!.isHumanDection()) {
                        isIPC = false
                        if (!mDigitalHumanAbility!!.isSupportAlarmLinkLight()) {
                            mDigitalHumanAbility!!.isSupportAlarmVoiceTips()
                        }
                    }
                }
            }
        }
        return 0
    }

    /**
     * Selection is not acted on here; trySaveAlarmConfig reads the spinner position at save time.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Each switch only flips its selected state. That state is what trySaveAlarmConfig compares
     * against the cached configs, and nothing is sent until save.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.mBtnSwitchMotion -> v.isSelected = !v.isSelected
            R.id.mBtnSwitchMotionRecord -> v.isSelected = !v.isSelected
            R.id.mBtnSwitchMotionCapture -> v.isSelected = !v.isSelected
            R.id.mBtnSwitchMotionPushMsg -> v.isSelected = !v.isSelected
            R.id.mBtnSwitchBlock -> v.isSelected = !v.isSelected
            R.id.mBtnSwitchBlockRecord -> v.isSelected = !v.isSelected
            R.id.mBtnSwitchBlockCapture -> v.isSelected = !v.isSelected
            R.id.mBtnSwitchBlockPushMsg -> v.isSelected = !v.isSelected
            R.id.mBtnSwitchLoss -> v.isSelected = !v.isSelected
            R.id.mBtnSwitchIgnore -> v.isSelected = !v.isSelected
            else -> {
            }
        }
    }


    /**
     * The inverse of changeLevelToUI for indexes 0 and above: 0 gives 2, 1 gives 4 and 2 gives 6,
     * and each maps back to the same index.
     */
    private fun changeLevelToDetect(uiLevel: Int): Int {
        return (uiLevel + 1) * 2
    }
}
