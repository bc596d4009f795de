/*
 * Shows and edits the settings of one device: name, room, button names, curtain layout and
 * direction, indicator light and, for air-partner products, the paired air conditioner. The device
 * object arrives as a sticky EventBus event while onCreate registers the activity. loadDeviceInfo
 * then fetches the stored settings, and its reply passes through addDeviceHandler as message 801
 * to fill the views, roomList and butNameList. Most edits write into a view and then call
 * saveData, which reads the views back, posts a SendDeviceBean and returns the reply as message
 * 802; isSaveBtn decides whether that reply closes the screen or only shows a toast.
 * Air-conditioner matching runs through startConfig, sendControl, a 6-second handler timeout and
 * the XPSIrEnd subscriber, which on success calls postData and then reloads through loadXpsData.
 */
package com.welvetro.mindor.business.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gateway.GateViewModel
import com.welvetro.mindor.business.plug.LogHisActivity
import com.welvetro.mindor.business.plug.xps004.XPSIrBrandFourActivity
import com.welvetro.mindor.business.plug.xps004.XPSIrEnd
import com.welvetro.mindor.business.plug.xps004.XPSWorkModeActivity
import com.welvetro.mindor.business.widget.SelectOldCommonDialog
import com.welvetro.mindor.business.widget.SelectRoomDialog
import com.welvetro.mindor.business.widget.TipBtnDialog
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AddBrandInfo
import com.welvetro.mindor.entity.AddProductBean
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DeviceStatusWrapper
import com.welvetro.mindor.entity.FNWrapper
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.SendDeviceBean
import com.welvetro.mindor.entity.UpdatePlugName
import com.welvetro.mindor.entity.XPS004AcDataWrapper
import com.welvetro.mindor.share.AddDeviceResultBean
import com.welvetro.mindor.share.IOSLoadingErrorDialog
import com.welvetro.mindor.share.PlugUpdateNewActivity
import com.mylhyl.circledialog.CircleDialog
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.TitleBarActivity

import org.apache.commons.lang3.StringUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The activity only receives its Device, AddBrandInfo and XPSIrEnd events while it is registered
 * on EventBus, which lasts from onCreate until onDestroy.
 */
class EditBrandActivity : TitleBarActivity() {

    /**
     * Set only by the sticky subscriber getDevice, and read by almost every method, so any access
     * before registration in onCreate throws for an uninitialized lateinit property.
     */
    private lateinit var brand: Device
    /**
     * Filled by getAddInfo, which uses it only to copy three values into brand.
     */
    private var addBrandInfo: AddBrandInfo? = null

    /**
     * saveData sends this value as the text "foreward" or "reverse" and as the digit in the
     * WY+CHANGE command; reply 801 sets it back from curtainDiretion.
     */
    var curtainChange = 0// 0正转 1反转


    private lateinit var viewModel: HomeViewModel
    private lateinit var gateViewModel: GateViewModel

    /**
     * Holds the matching prompt opened by startConfig, so that only one prompt is open at a time;
     * its dismiss listener clears it.
     */
    private var fragment: DialogFragment? = null


    /**
     * Holds the sheet that offers the choice between a brand list and one-key matching for the air
     * conditioner.
     */
    private var dialog: DialogFragment? = null


    //空调伴侣数据
    private var xpsEntity: XPS004AcDataWrapper.DataDTO.EntityDTO? = null


    /**
     * Every caller sets this before calling saveData, which reads it to decide on the loading
     * animation; the 802 branch reads it again to decide between finish and a toast.
     */
    var isSaveBtn = false// false正常保存  true点击保存

    //=========================房间=============================
    private var roomName = "客厅"
    /**
     * saveData rebuilds this from the views according to butNameList.size, and it keeps its
     * current value when the list is empty.
     */
    private var butName = "按键一"

    /**
     * Expected values are "left", "right" and "side", the three cases setCurtainType matches;
     * reply 801 overwrites it for curtain products.
     */
    private var curtainType = "left"
    /**
     * Filled by splitting equipmentLabel on commas in reply 801 and joined again by listToString5
     * in saveData, so "a,b" becomes ["a","b"] and then "a,b" again.
     */
    private val roomList: MutableList<String> = ArrayList()
    /**
     * Its size, from 0 to 3, chooses which button-name rows are shown and how saveData builds
     * butName.
     */
    private val butNameList: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_brand)
        // Registration must come before loadDeviceInfo, because EventBus delivers the stored
        // sticky Device to getDevice during register, and that is what sets brand.
        EventBus.getDefault().register(this)

        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        gateViewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        findViewById<CommonTitleBar>(R.id.title_bar).centerTextView.text = "编辑设备"
        // Starts an asynchronous fetch and shows the loading animation; the views are only filled
        // when message 801 is handled.
        loadDeviceInfo()

        //显示操作日志
        if (brand.hasOperateLog()) {
            findViewById<LinearLayout>(R.id.llLog).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvLog).visibility = View.VISIBLE
            // The light-status row and its divider are hidden whichever branch runs.
            findViewById<LinearLayout>(R.id.llLightStatus).visibility = View.GONE
            findViewById<TextView>(R.id.tvLightLine).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llLog).visibility = View.GONE
            findViewById<TextView>(R.id.tvLog).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llLightStatus).visibility = View.GONE
            findViewById<TextView>(R.id.tvLightLine).visibility = View.GONE
        }

        // The explicit save: isSaveBtn set to true makes a successful 802 reply close the
        // activity.
        findViewById<CommonTitleBar>(R.id.title_bar).rightTextView.setOnClickListener {
            isSaveBtn = true
            saveData()
        }

        // Each curtain-layout row updates the selection highlight and saves at once with isSaveBtn
        // false, so the screen stays open and a toast confirms the change.
        findViewById<LinearLayout>(R.id.llCurtainLeft).setOnClickListener {
            curtainType = "left"
            setCurtainType()
            isSaveBtn = false
            saveData()
        }
        findViewById<LinearLayout>(R.id.llCurtainRight).setOnClickListener {
            curtainType = "right"
            setCurtainType()
            isSaveBtn = false
            saveData()
        }
        findViewById<LinearLayout>(R.id.llCurtainTwo).setOnClickListener {
            curtainType = "side"
            setCurtainType()
            isSaveBtn = false
            saveData()
        }

        //窗帘方向
        findViewById<RelativeLayout>(R.id.rlCurtainDir).setOnClickListener {
            // The dialog entries carry value 0 or 1, which maps directly onto curtainChange; the
            // entry that matches the current direction starts checked.
            val modeList: MutableList<CommonCheck> = ArrayList()

            val fzBean = CommonCheck()
            fzBean.name = "窗帘电机正转"
            fzBean.isCheck = curtainChange == 0
            fzBean.value = 0

            val fzBean1 = CommonCheck()
            fzBean1.name = "窗帘电机反转"
            fzBean1.isCheck = curtainChange == 1
            fzBean1.value = 1
            modeList.add(fzBean)
            modeList.add(fzBean1)

            // The dialog runs in single-select mode without a confirm button, so the listener's
            // first index is the chosen entry in modeList.
            SelectOldCommonDialog.newInstance()
                .setTitle("旋转方向")
                .setNeedBnt(false)
                .setMultiMode(false)
                .setSourceData(modeList)
                .setListen { data ->
                    curtainChange = if (modeList[data!![0]].value == 0) {
                        0
                    } else {
                        1
                    }
                    // saveData runs before setCurtainType, but both already read the new
                    // curtainChange, so the saved value and the WY+CHANGE command carry the chosen
                    // direction.
                    isSaveBtn = false
                    saveData()
                    setCurtainType()
                }
                .show(supportFragmentManager, "")
        }


        // 设备名称
        findViewById<LinearLayout>(R.id.llEquipmentNote).setOnClickListener {
            // After editing, saveData reads tvEquipmentNote back; when the device has one button,
            // saveData also uses this name as butName.
            TipEditDialog.newInstance()
                .setTitle(getString(R.string.edit_name))
                .setHint("请输入设备名称")
                .setContentText(findViewById<TextView>(R.id.tvEquipmentNote).text.toString())
                .setHint("请输入设备名称")
                .setListen { text ->
                    //按键为一时，名称与设备名称相同
                    if (butNameList.size == 1) {
                        findViewById<TextView>(R.id.tvEquipmentNote).text = text
                    } else {
                        findViewById<TextView>(R.id.tvEquipmentNote).text = text
                    }
                    isSaveBtn = false
                    saveData()
                }
                .show(supportFragmentManager, "")
        }

        // The button-name dialogs write straight into the TextViews, because saveData builds the
        // comma-joined butName from these views and not from butNameList.
        findViewById<LinearLayout>(R.id.llBtnName1).setOnClickListener {
            TipEditDialog.newInstance()
                .setTitle(getString(R.string.edit_name))
                .setHint("请输入按键一名称")
                .setContentText(findViewById<TextView>(R.id.tvBtn1Name).text.toString())
                .setHint("请输入按键一名称")
                .setListen { text ->
                    findViewById<TextView>(R.id.tvBtn1Name).text = text
                    isSaveBtn = false
                    saveData()

                }
                .show(supportFragmentManager, "")
        }

        findViewById<LinearLayout>(R.id.llBtnName2).setOnClickListener {
            TipEditDialog.newInstance()
                .setTitle(getString(R.string.edit_name))
                .setHint("请输入按键二名称")
                .setContentText(findViewById<TextView>(R.id.tvBtn2Name).text.toString())
                .setHint("请输入按键二名称")
                .setListen { text ->
                    findViewById<TextView>(R.id.tvBtn2Name).text = text
                    isSaveBtn = false
                    saveData()
                }
                .show(supportFragmentManager, "")
        }

        findViewById<LinearLayout>(R.id.llBtnName3).setOnClickListener {
            TipEditDialog.newInstance()
                .setTitle(getString(R.string.edit_name))
                .setHint("请输入按键三名称")
                .setContentText(findViewById<TextView>(R.id.tvBtn3Name).text.toString())
                .setHint("请输入按键三名称")
                .setListen { text ->

                    findViewById<TextView>(R.id.tvBtn3Name).text = text
                    isSaveBtn = false
                    saveData()
                }
                .show(supportFragmentManager, "")
        }

        //固件信息
        findViewById<LinearLayout>(R.id.llDeviceInfo).setOnClickListener {
            // Opens the firmware screen, keyed by the device's equipmentId and productId.
            val intent = Intent(this@EditBrandActivity, PlugUpdateNewActivity::class.java)
            intent.putExtra("equipmentId", brand.equipmentId)
            intent.putExtra("productId", brand.productId)
            startActivity(intent)
        }

        //空调名称
        findViewById<LinearLayout>(R.id.llAirName).setOnClickListener {
            // loadXpsData replaces a missing entity with a blank one whose id is 0, so this check
            // only stops taps made before its reply is parsed, or on products that are not air
            // partners.
            if (xpsEntity == null) {
                // The device is posted as a sticky event before the toast and the early return.
                EventBus.getDefault().postSticky(brand)
                ToastUtils.showShort("请先匹配空调")
                return@setOnClickListener
            }
            TipEditDialog.newInstance()
                .setTitle(getString(R.string.edit_name))
                .setHint("请输入空调名称")
                .setContentText(findViewById<TextView>(R.id.tvAirName).text.toString())
                .setHint("请输入空调名称")
                .setListen { text ->
                    findViewById<TextView>(R.id.tvAirName).text = text
                    updateAirName()
                }
                .show(supportFragmentManager, "")
        }

        findViewById<LinearLayout>(R.id.llAirBrandName).setOnClickListener {
            if (xpsEntity == null) {
                EventBus.getDefault().postSticky(brand)
                ToastUtils.showShort("请先匹配空调")
            }
            // The entity, when present, is posted as a sticky event before the sheet opens, so it
            // is already stored when either choice starts a screen or a match.
            xpsEntity?.let { EventBus.getDefault().postSticky(it) }
            // Choosing the brand list opens XPSIrBrandFourActivity, and one-key matching calls
            // startConfig; either choice then dismisses the sheet.
            dialog = CircleDialog.Builder().setBodyView(R.layout.view_ir_old_add_way) { view: View ->
                view.findViewById<TextView>(R.id.tvBrand).setOnClickListener {
                    openActivity(XPSIrBrandFourActivity::class.java)
                    dialog?.dismissAllowingStateLoss()
                }
                view.findViewById<TextView>(R.id.tvOneKey)
                    .setOnClickListener {
                        startConfig()
                        dialog?.dismissAllowingStateLoss()
                    }
            }.create()
            dialog?.show(supportFragmentManager, "")
        }


        // The row's selected state is the toggle itself: it is flipped, then mapped to ligthStatus
        // 1 or 0 before updateLight sends it.
        findViewById<LinearLayout>(R.id.llLightStatus).setOnClickListener {
            findViewById<LinearLayout>(R.id.llLightStatus).isSelected =
                !findViewById<LinearLayout>(R.id.llLightStatus).isSelected
            brand.ligthStatus = if (findViewById<LinearLayout>(R.id.llLightStatus).isSelected) {
                1
            } else {
                0
            }
            updateLight(findViewById<LinearLayout>(R.id.llLightStatus).isSelected)
        }


        // Flips the cold-air row and sends the new state; if there is no xpsEntity, only the
        // button image changes.
        findViewById<LinearLayout>(R.id.llAirCold).setOnClickListener {
            findViewById<LinearLayout>(R.id.llAirCold).isSelected =
                !findViewById<LinearLayout>(R.id.llAirCold).isSelected
            updateColdState(findViewById<LinearLayout>(R.id.llAirCold).isSelected)
        }

        findViewById<LinearLayout>(R.id.llLog).setOnClickListener {
            openActivity(LogHisActivity::class.java)
        }
        // The chosen room goes into tvRoomName first, because saveData reads the room from that
        // view.
        findViewById<LinearLayout>(R.id.llRoom).setOnClickListener {
            SelectRoomDialog.newInstance()
                .setListen { roomName1 ->
                    roomName = roomName1.name
                    findViewById<TextView>(R.id.tvRoomName).text = roomName
                    isSaveBtn = false
                    saveData()
                }
                .show(supportFragmentManager, "")
        }

        // Does nothing until loadXpsData has stored an entity, which it posts as a sticky event
        // before opening the work-mode screen.
        findViewById<LinearLayout>(R.id.llXpsMode).setOnClickListener {
            xpsEntity?.apply {
                EventBus.getDefault().postSticky(this)
                openActivity(XPSWorkModeActivity::class.java)
            }
        }


        // The light switch starts from the ligthStatus carried by the sticky Device, before any
        // server reply arrives.
        val isOn = brand.ligthStatus == 1
        findViewById<LinearLayout>(R.id.llLightStatus).isSelected = isOn
        findViewById<TextView>(R.id.tvLightStatus)
            .setBackgroundResource(if (isOn) R.mipmap.btn_on else R.mipmap.btn_off)


        findViewById<LinearLayout>(R.id.llAddView).visibility = View.VISIBLE
    }


    //************************选择房间******************************
    fun saveRoom(bit: Int, name: String) {
        // Sends the room change together with the bit value; a successful reply then runs a full
        // saveData with isSaveBtn false.
        val body = JsonObject()
        body.addProperty("equipmentId", brand.equipmentId)
        body.addProperty("equipmentRoom", name)
        body.addProperty("bit", bit)
        OkGo.put<String>("https://prod.smarthome.example/api/room/updateDeviceRoom")
            .upJson(body.toString())
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    isSaveBtn = false
                    saveData()
                }
            })
    }


    /**
     * The endpoint that postData uses to create the air-partner record after a successful match.
     */
    private val createAir = "https://prod.smarthome.example/api/irc/device/createIrAirPartner"

    /**
     * Closes any open prompt, shows a new one at the bottom, arms the timeout and then sends the
     * command bytes 0x05, 0x00, 0x00; when the prompt is dismissed for any reason, it sends 0x05,
     * 0x00, 0x01.
     */
    fun startConfig() {
        if (fragment != null) {
            fragment!!.dismissAllowingStateLoss()
            fragment = null
        }

        fragment = CircleDialog.Builder()
            .setGravity(Gravity.BOTTOM)
            .setWidth(1f)
            .setBodyView(R.layout.view_ir_old_learn) { view: View ->
                val view1 = view.findViewById<TextView>(R.id.tvPattern)
                val string = "请拿出空调的遥控器，对准“空调伴侣”按下“开关键”"
                val spannable: Spannable = SpannableString(string)

                // The highlight runs from the first occurrence of the key label to the end of the
                // text, so the closing quote mark is coloured as well.
                spannable.setSpan(
                    ForegroundColorSpan(Color.parseColor("#0091FF")),
                    string.indexOf("开关键"),
                    string.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                view1.text = spannable
            }
            .setOnDismissListener {
                // fragment is cleared before the closing command goes out, so a later startConfig
                // does not try to dismiss a prompt that is already gone.
                fragment = null
                sendControl(0x05, 0x00, 0x01)
            }
            .show(supportFragmentManager)
        // The timeout is armed before the start command is sent, so a reply that arrives at once
        // can still cancel it through cancelTimeOut.
        sendTimeOut()
        sendControl(0x05, 0x00, 0x00)
    }

    //=========================开始学习=================
    private fun sendTimeOut() {
        // Removing any pending message before queuing a new one keeps at most one timeout, due 6 *
        // 1000 = 6000 ms later.
        handler.removeMessages(10086)
        handler.sendEmptyMessageDelayed(10086, 6 * 1000L)
    }

    /**
     * Created during construction on the main thread, so its messages run on the main looper; only
     * message 10086 acts, by showing the failure dialog whose button calls startConfig again.
     */
    private val handler: Handler = Handler { msg ->
        if (msg.what == 10086) {
            TipBtnDialog.newInstance()
                .setListen { startConfig() }
                .setIcon(R.drawable.ir_config_failed)
                .setTitle("匹配失败！").setBtn("重新匹配")
                .show(supportFragmentManager, "")
        }
        false
    }

    private fun cancelTimeOut() {
        // Called on a match result and in onDestroy, so the failure dialog cannot appear after
        // either of them.
        handler.removeMessages(10086)
    }

    /**
     * 发送串口学习命令
     */
    private fun sendControl(cmd_type: Int, cmd: Int, data: Int) {
        // Each Int is cut to its low byte by toByte, so 0x05 becomes the byte 5, and any value
        // above 0xFF loses its high bits.
        val bytes = byteArrayOf(
            cmd_type.toByte(),
            cmd.toByte(),
            data.toByte()
        )
        val bean = FNWrapper(true, bytes)
        Log.d("devTest", "sendAirCode: " + bean.cmd)
        // The command is posted as an MqttBean on the topic "/<productId>/<equipmentId>/C1/", with
        // the FNWrapper's cmd text after the "WY+CI1302=FN:" prefix.
        EventBus.getDefault().post(
            MqttBean(
                String.format("/%s/%s/C1/", brand.productId, brand.equipmentId),
                String.format("WY+CI1302=FN:%s", bean.cmd)
            )
        )
    }

    @Subscribe
    fun addIrListen(xpsIrEnd: XPSIrEnd) {
        // Results for other devices are dropped, so only the device being edited drives this flow.
        if (xpsIrEnd.equipmentId != brand.equipmentId) {
            return
        }
        // Any result text that contains "pattern" is ignored. Otherwise "succeeded" is checked
        // first, so a text that contains both words takes the success path, and a text that
        // contains neither changes nothing.
        if (!xpsIrEnd.matchString.contains("pattern")) {
            if (xpsIrEnd.matchString.contains("succeeded")) {
                ToastUtils.showShort("匹配成功")
                cancelTimeOut()
                // On success the timeout is already cancelled, so postData's network delay cannot
                // set off the failure dialog.
                postData()
            } else if (xpsIrEnd.matchString.contains("failed")) {
                ToastUtils.showShort("匹配失败")
                cancelTimeOut()
                TipBtnDialog.newInstance()
                    .setListen { startConfig() }
                    .setIcon(R.drawable.ir_config_failed)
                    .setTitle("匹配失败！").setBtn("重新匹配")
                    .show(supportFragmentManager, "")
            }
        }
    }

    /**
     * Makes sure an entity exists, using the same blank defaults as loadXpsData, then stores fixed
     * names and a fixed match code on it and posts it as JSON.
     */
    private fun postData() {
        loadingWithDialog("正在提交数据")
        if (xpsEntity == null) {
            xpsEntity = XPS004AcDataWrapper.DataDTO.EntityDTO()
            xpsEntity!!.id = 0
            xpsEntity!!.userId = UserZone.getUserId(this)
            xpsEntity!!.productId = brand.productId
            xpsEntity!!.equipmentId = brand.equipmentId
        }
        // These assignments overwrite any air-conditioner name or match name the entity already
        // had.
        xpsEntity!!.airName = "空调"
        xpsEntity!!.matchName = "空调"
        xpsEntity!!.matchCode = "99"
        OkGo.post<String>(createAir)
            .upJson(Gson().toJson(xpsEntity))
            .execute(object : StringCallback() {

                override fun onError(response: Response<String?>?) {
                    super.onError(response)
                    dismissLoadingDialog()
                }

                override fun onSuccess(response: Response<String?>?) {
                    try {
                        dismissLoadingDialog()
                        val body = Gson().fromJson(response?.body(), BaseWrapper::class.java)
                        if (body.code == 200) {
                            // Dismissing the prompt here fires its dismiss listener, which sends
                            // the closing serial command.
                            fragment?.dismissAllowingStateLoss()
                            loadXpsData()
                        } else {
                            ToastUtils.showShort(body.message)
                        }
                    } catch (e: java.lang.Exception) {
                        dismissLoadingDialog()
                        LogUtils.d("启动异常" + e)
                    }
                }
            })
    }


    override fun onResume() {
        // Reloading on every resume refreshes the air-partner card after returning from the brand,
        // work-mode or firmware screens.
        super.onResume()
        //查询空调伴侣配对信息
        loadXpsData()
    }

    /**
     * Builds butName from the visible name views, checks the device name and room, posts
     * UpdatePlugName locally, sends the curtain command when it applies, then uploads the bean;
     * the reply is handled as message 802.
     */
    internal fun saveData() {
        //按键名称拼接
        if (butNameList.size == 0 || butNameList.isEmpty()) {
            //没有按键
        } else if (butNameList.size == 1) {
            //按键为一时，名称与设备名称相同
            butName = findViewById<TextView>(R.id.tvEquipmentNote).text.toString()
        } else if (butNameList.size == 2) {
            butName = findViewById<TextView>(R.id.tvBtn1Name).text.toString() + ("," +
                    findViewById<TextView>(R.id.tvBtn2Name).text.toString())
        } else if (butNameList.size == 3) {
            butName = findViewById<TextView>(R.id.tvBtn1Name).text.toString() + ("," +
                    findViewById<TextView>(R.id.tvBtn2Name).text
                        .toString() +
                    "," + findViewById<TextView>(R.id.tvBtn3Name).text.toString())
        }
        // A missing user or userId throws on the next line, before any validation runs.
        val user = UserZone.getUser(this)
        val equipmentLabel = listToString5(roomList, ',')
        val equipmentNote = findViewById<TextView>(R.id.tvEquipmentNote).text.toString().trim()
        Log.e("TAG", "" + brand.equipmentId + '\t' + user?.userId!! + '\t' + brand.productId + '\t' + equipmentNote + '\t' + roomName + '\t' + equipmentLabel)
        val sendDeviceBean = SendDeviceBean()


        //房间、标签
        val equipmentNote1 = findViewById<TextView>(R.id.tvEquipmentNote).text.toString()
        val equipmentRoom1 = findViewById<TextView>(R.id.tvRoomName).text.toString()


        // A blank name or room stops the save with a toast, and nothing is posted or sent.
        if (TextUtils.isEmpty(equipmentNote1)) {
            ToastUtils.showShort("请输入设备名字")
            return
        }
        if (TextUtils.isEmpty(equipmentRoom1)) {
            ToastUtils.showShort("请选择房间")
            return
        }


        // The local UpdatePlugName event goes out before the request, so subscribers see the new
        // names even if the upload fails later.
        val updatePlugName = UpdatePlugName(equipmentNote1, butName, equipmentRoom1)
        EventBus.getDefault().post(updatePlugName)


        sendDeviceBean.equipmentId = brand.equipmentId
        sendDeviceBean.userId = user!!.userId
        sendDeviceBean.productId = brand.productId
        sendDeviceBean.equipmentNote = equipmentNote1
        sendDeviceBean.equipmentRoom = equipmentRoom1
        sendDeviceBean.equipmentLabel = equipmentLabel
        sendDeviceBean.butNames = butName
        sendDeviceBean.equipmentType = "WIFI"
        sendDeviceBean.ligthStatus = brand.ligthStatus
        //窗帘电机

        if (brand.productId == "WCT001" || brand.productId == "WCT002") {
            sendDeviceBean.setCurtainType(curtainType)
            sendDeviceBean.setCurtainDiretion(if (curtainChange == 0) "foreward" else "reverse")

            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", brand.productId, brand.equipmentId),
                    String.format("WY+CHANGE=%s", curtainChange)
                )
            )
        }

        val json = Gson().toJson(sendDeviceBean)
        // Only the explicit save shows the loading animation; automatic saves after single edits
        // run without it.
        if (isSaveBtn) {
            loadingAniDialog()
        }

        OkGo.post<String>("https://prod.smarthome.example/api/home/dc/operateDevices")
            .upJson(json).execute(object : StringCallback() {
                // The body is handed to addDeviceHandler as message 802, so the reply is handled
                // through the same path as the load reply.
                override fun onSuccess(response: Response<String?>?) {
                    val msg = Message()
                    msg.what = 802
                    msg.obj = response?.body()
                    addDeviceHandler.sendMessage(msg)
                }
            })
    }


    /**
     * Message 801 is the loadProduct reply and 802 is the operateDevices reply. Any exception in
     * either branch closes the loading animation and shows an error message.
     */
    private val addDeviceHandler = Handler(Handler.Callback { msg: Message ->
        try {
            if (msg.what == 801) {
                val gson = Gson()
                val wrapper =
                    gson.fromJson(msg.obj as String, AddProductBean::class.java)
                // A non-200 code only shows a toast and then goes on reading data; if data is
                // null, the exception is caught below and the error toast appears.
                if (wrapper.code != 200) {
                    ToastUtils.showShort(wrapper.message)
                }
                brand.butNames = wrapper.data.butNames
                brand.equipmentNote = wrapper.data.equipmentNote
                brand.equipmentRoom = wrapper.data.equipmentRoom
                brand.equipmentLabel = wrapper.data.equipmentLabel
                findViewById<TextView>(R.id.tvEquipmentNote).text = wrapper.data.equipmentNote
                // Clearing first keeps roomList equal to the latest label text.
                roomList.clear()
                // Splitting "a,b" gives two entries; an empty label gives one empty entry.
                roomList.addAll(
                    listOf(
                        *wrapper.data.equipmentLabel.split(",").toTypedArray()
                    )
                )
                butNameList.addAll(
                    listOf(
                        *wrapper.data.butNames.split(",").toTypedArray()
                    )
                )
                findViewById<TextView>(R.id.tvRoomName).text = wrapper.data.equipmentRoom

                // 窗帘
                if (brand.productId == "WCT001" || brand.productId == "WCT002") {
                    findViewById<CardView>(R.id.cardView_curtain).visibility = View.VISIBLE
                    curtainType = wrapper.data.curtainType
                    // Any direction other than "reverse", null included, maps to forward (0).
                    curtainChange =
                        if (TextUtils.equals(wrapper.data.curtainDiretion, "reverse")) 1 else 0
                    setCurtainType()
                } else {
                    findViewById<CardView>(R.id.cardView_curtain).visibility = View.GONE
                }

                // Two or three names show that many rows, filled in order; zero or one hides the
                // card, and more than three leaves it unchanged. An empty butNames text splits
                // into one empty entry, so it counts as one button.
                if (butNameList.size == 0 || butNameList.isEmpty()) {
                    //没有按键
                    findViewById<CardView>(R.id.cvBtn).visibility = View.GONE
                } else if (butNameList.size == 1) {
                    // 1个按键，不显示
                    findViewById<CardView>(R.id.cvBtn).visibility = View.GONE
                } else if (butNameList.size == 2) {
                    findViewById<CardView>(R.id.cvBtn).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llBtnName1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llBtnName2).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llBtnName3).visibility = View.GONE
                    findViewById<TextView>(R.id.tvBtn1Name).text = butNameList[0]
                    findViewById<TextView>(R.id.tvBtn2Name).text = butNameList[1]
                } else if (butNameList.size == 3) {
                    findViewById<CardView>(R.id.cvBtn).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llBtnName1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llBtnName2).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llBtnName3).visibility = View.VISIBLE


                    findViewById<TextView>(R.id.tvBtn1Name).text = butNameList[0]
                    findViewById<TextView>(R.id.tvBtn2Name).text = butNameList[1]
                    findViewById<TextView>(R.id.tvBtn3Name).text = butNameList[2]
                }
                dismissAniDialog()
            } else if (msg.what == 802) {
                val gson = Gson()
                val wrapper =
                    gson.fromJson(msg.obj as String, AddDeviceResultBean::class.java)
                //提交成功
                if (wrapper.code == 200) {
                    // After 500 ms the handler posts the updated device as a sticky event, sets
                    // RESULT_OK and closes both loaders; it finishes the activity only for the
                    // explicit save.
                    titleBar.postDelayed({
                        EventBus.getDefault().postSticky(brand)
                        setResult(RESULT_OK)
                        dismissAniDialog()
                        dismissLoadingDialog()
                        if (isSaveBtn) {
                            finish()
                        } else {
                            ToastUtils.showShort("修改成功")
                        }
                    }, 500)

                } else {
                    // On a non-200 code the animation closes and the error dialog appears, and
                    // isSaveBtn plays no part.
                    dismissAniDialog()
                    IOSLoadingErrorDialog().show(supportFragmentManager, "iosLoadingErrorDialog")
                }
            }
        } catch (e: Exception) {
            dismissAniDialog()
            ToastUtils.showShort("数据异常")
        }
        false
    })


    //修改名称
    fun updateAirName() {
        // Sends the air conditioner name together with the device name and room read from their
        // views; the blank entity carries id 0, and a null id throws.
        if (xpsEntity != null) {
            OkGo.put<String>("https://prod.smarthome.example/api/irc/device/updateName")
                .params("airPartnerId", xpsEntity!!.id!!)
                .params("equipmentName", findViewById<TextView>(R.id.tvEquipmentNote).text.toString())
                .params("equipmentRoom", findViewById<TextView>(R.id.tvRoomName).text.toString())
                .params("airName", findViewById<TextView>(R.id.tvAirName).text.toString())
                .params("equipmentId", brand.equipmentId)
                .execute(AirNameUpdateCallback())
        }
    }

    /**
     * Updates the switch image and posts the device as a sticky event before the request, so both
     * happen even if the request fails.
     */
    private fun updateLight(isLight: Boolean) {
        findViewById<TextView>(R.id.tvLightStatus)
            .setBackgroundResource(if (isLight) R.mipmap.btn_on else R.mipmap.btn_off)
        EventBus.getDefault().postSticky(brand)
        OkGo.put<String>("https://prod.smarthome.example/api/device/updateLightStatus")
            .params("equipmentId", brand.equipmentId)
            .params("status", brand.ligthStatus!!)
            .execute(LightUpdateCallback())
    }


    /**
     * The switch image always follows the new state, but the request is sent only when an entity
     * exists.
     */
    private fun updateColdState(isCold: Boolean) {
        findViewById<TextView>(R.id.tvAirCold)
            .setBackgroundResource(if (isCold) R.mipmap.btn_on else R.mipmap.btn_off)
        if (xpsEntity != null) {
            OkGo.put<String>("https://prod.smarthome.example/api/irc/device/updateAirPartnerFunction")
                .params("airPartnerId", xpsEntity!!.id!!)
                .params("status", if (isCold) 1 else 0)
                .execute(
                    object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            try {
                                val gson = Gson()
                                val wrapper =
                                    gson.fromJson(response?.body(), DeviceStatusWrapper::class.java)
                                // A failed code or a false result only shows a toast; the fixed
                                // command is still sent and the data reloaded, which resets the
                                // switch to the server's coldStatus.
                                if (wrapper.code != 200 || !wrapper.data) {
                                    ToastUtils.showShort(wrapper.message)
                                }
                                EventBus.getDefault().post(
                                    MqttBean(
                                        String.format(
                                            "/%s/%s/C1/",
                                            brand.productId, brand.equipmentId
                                        ), "WY+CI1302=FN:A5,9A,02,05,00,00,05,02,4D,"
                                    )
                                )
                                loadXpsData()
                            } catch (e: java.lang.Exception) {
                            }
                        }
                    })
        }
    }


    /**
     * Fetches the stored settings for this user, equipment and product; a missing user throws at
     * the userId parameter, and the reply goes to addDeviceHandler as message 801.
     */
    private fun loadDeviceInfo() {
        loadingAniDialog()
        val userId = UserZone.getUser(this)?.userId
        OkGo.get<String>("https://prod.smarthome.example/api/home/dc/loadProduct")
            .params("userId", userId!!)
            .params("equipmentId", brand.equipmentId)
            .params("productId", brand.productId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String?>?) {
                    Log.e("TAG", "onSuccess: " + response?.body())
                    val msg = Message()
                    msg.what = 801
                    msg.obj = response?.body()
                    addDeviceHandler.sendMessage(msg)
                }
            })
    }


    /**
     * Joins the items with the separator, so ["a","b"] with ',' gives "a,b".
     */
    fun listToString5(list: List<String>, separator: Char): String {
        return StringUtils.join(list.toTypedArray(), separator)
    }


    //空调伴侣的信息和开启状态
    private fun loadXpsData() {
        // A device without a productId leaves the air-partner views as the layout declares them.
        val productId = brand.productId ?: return
        // Only air-partner products show the work-mode row and the air card and query the paired
        // air conditioner; other products hide the card.
        if (Device.isAirPartner(productId)) {
            findViewById<LinearLayout>(R.id.llXpsMode).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvWorkModeLine).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cardXps).visibility = View.VISIBLE
            OkGo.get<String>("https://prod.smarthome.example/api/irc/device/getAirConditionerInfo")
                .params("equipmentId", brand.equipmentId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            val gson = Gson()
                            val wrapper =
                                gson.fromJson(response?.body(), XPS004AcDataWrapper::class.java)
                            xpsEntity = wrapper?.data?.entity
                            // When nothing is paired yet, both labels show the unmatched text and
                            // a blank entity with id 0 is stored, so postData and updateAirName
                            // have the user, product and equipment ids to hand.
                            if (xpsEntity == null) {
                                findViewById<TextView>(R.id.tvAirName).setText("暂未匹配")
                                findViewById<TextView>(R.id.tvAirBrandName).setText("暂未匹配")
                                xpsEntity = XPS004AcDataWrapper.DataDTO.EntityDTO()
                                xpsEntity!!.id = 0
                                xpsEntity!!.userId = UserZone.getUserId(this@EditBrandActivity)
                                xpsEntity!!.productId = brand.productId
                                xpsEntity!!.equipmentId = brand.equipmentId
                            } else {

                                findViewById<TextView>(R.id.tvAirName).setText(xpsEntity!!.airName)
                                findViewById<TextView>(R.id.tvAirBrandName).setText(xpsEntity!!.matchName)
                                //冷气


                                findViewById<LinearLayout>(R.id.llAirCold).isSelected = xpsEntity!!.coldStatus == 1
                                findViewById<TextView>(R.id.tvAirCold)
                                    .setBackgroundResource(if (xpsEntity!!.coldStatus == 1) R.mipmap.btn_on else R.mipmap.btn_off)
                                // The work-mode text follows the reply's isWorking flag, and it is
                                // only updated when an entity is present.
                                if (wrapper.data.isWorking) {
                                    findViewById<TextView>(R.id.tvXpsMode).text = "插头正常插在空调伴侣上"
                                } else {
                                    findViewById<TextView>(R.id.tvXpsMode).text = "插头无法插在空调伴侣上"
                                }
                            }

                        } catch (e: java.lang.Exception) {
                            // A parse or view error leaves xpsEntity as it was set before the
                            // failure and shows a generic error toast.
                            ToastUtils.showShort("数据异常")
                            Log.d("loadXpsData", "error: " + e + ":")
                        }
                    }

                })


        } else {
            findViewById<CardView>(R.id.cardXps).visibility = View.GONE
        }
    }


    internal fun setCurtainType() {
        // Exactly one layout row is selected for each known value; an unknown value leaves the
        // previous selection as it is.
        when (curtainType) {
            "left" -> {
                findViewById<LinearLayout>(R.id.llCurtainLeft).isSelected = true
                findViewById<LinearLayout>(R.id.llCurtainRight).isSelected = false
                findViewById<LinearLayout>(R.id.llCurtainTwo).isSelected = false
            }
            "right" -> {
                findViewById<LinearLayout>(R.id.llCurtainLeft).isSelected = false
                findViewById<LinearLayout>(R.id.llCurtainRight).isSelected = true
                findViewById<LinearLayout>(R.id.llCurtainTwo).isSelected = false
            }
            "side" -> {
                findViewById<LinearLayout>(R.id.llCurtainLeft).isSelected = false
                findViewById<LinearLayout>(R.id.llCurtainRight).isSelected = false
                findViewById<LinearLayout>(R.id.llCurtainTwo).isSelected = true
            }
        }

        if (curtainChange == 0) {
            findViewById<TextView>(R.id.tvCurtainDir).text = "正转"
        } else {
            findViewById<TextView>(R.id.tvCurtainDir).text = "反转"
        }
    }

    private fun showAddTag() {
        TipEditDialog.newInstance()
            .setTitle(getString(R.string.add_tag))
            .setHint(getString(R.string.add_tag))
            .setListen { }
            .show(supportFragmentManager, "")
    }


    @Subscribe(sticky = true)
    fun getDevice(brand: Device) {
        // This activity posts brand as a sticky event itself while registered, so each such post
        // comes back here and assigns the same object again.
        this.brand = brand
    }

    //更新电器数据
    @Subscribe(sticky = true)
    fun getAddInfo(addInfo: AddBrandInfo) {
        // The three numeric values are stored on brand as strings; this reads brand, so a Device
        // must already have been delivered.
        addBrandInfo = addInfo
        brand.warnValue = addBrandInfo!!.co_data.toString()
        brand.blackout = addBrandInfo!!.ptime.toString()
        brand.powerValue = addBrandInfo!!.power_refer.toString()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops further event delivery, and cancelling the timeout keeps the failure
        // dialog from being shown after destroy.
        EventBus.getDefault().unregister(this)
        cancelTimeOut()
    }

    /**
     * A nested class, not an inner one, so it holds no reference to the activity; a non-200 code
     * or a parse failure only shows a toast.
     */
    internal class AirNameUpdateCallback : StringCallback() {
        override fun onSuccess(response: Response<String>?) {
            try {
                val gson = Gson()
                val wrapper = gson.fromJson(response?.body(), BaseWrapper::class.java)
                if (wrapper.code != 200) {
                    ToastUtils.showShort(wrapper.message)
                }
            } catch (e: java.lang.Exception) {
                ToastUtils.showShort("数据异常")
            }
        }
    }

    internal class LightUpdateCallback : StringCallback() {
        override fun onSuccess(response: Response<String>?) {
            // Any non-null response shows the success toast without the body being read.
            if (response != null) {
                ToastUtils.showShort("设置成功,下一次开开自动生效")
            }
        }
    }
}
