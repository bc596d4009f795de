/*
 * Lets the user edit a Wi-Fi device that arrives as a sticky Device event: its name, room, button
 * names and, for curtain products, opening type and motor direction. On create it loads the device
 * record and the user's room list in parallel; the device record goes through addDeviceHandler as
 * message 801, which fills the form. Tapping complete sends the room update and the full edit to
 * the server, and that reply comes back through the same handler as message 802, which navigates
 * on. Rooms can be created in place, and device-side commands are published as MqttBean events on
 * the topic "/productId/equipmentId/C1/".
 */
package com.welvetro.mindor.business.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.example.rcui.CreateRoomBean
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gateway.GateViewModel
import com.welvetro.mindor.business.home.HomeActivity
import com.welvetro.mindor.business.plug.xps004.XPSWorkModeActivity
import com.welvetro.mindor.business.widget.SelectOldCommonDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AddBrandInfo
import com.welvetro.mindor.entity.AddProductBean
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.RoomListWrapper
import com.welvetro.mindor.entity.SendDeviceBean
import com.welvetro.mindor.share.AboutDialogErrorFragment
import com.welvetro.mindor.share.AddDeviceResultBean
import com.welvetro.mindor.share.IOSLoadingErrorDialog
import com.welvetro.mindor.share.LabelsView
import com.utils.JsonCallback
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.TitleBarActivity

import org.apache.commons.lang3.StringUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Every method that touches brand needs a sticky Device to have been posted before this screen
 * starts; otherwise the lateinit property throws on first use.
 */
class AddBrandActivity : TitleBarActivity() {
    private lateinit var viewModel: HomeViewModel
    private lateinit var gateViewModel: GateViewModel
    private var fromAdd = false
    private var isFromPush = false
    private var isFromNormal = false
    /**
     * Room sent on save unless preselection, creating a room or clicking a label replaces it.
     */
    private var roomName = "客厅"
    /**
     * Kept as is on save when butNameList has no entries or more than three.
     */
    private var butName = "按键一"
    /**
     * One of "left", "right" or "side"; setCurtainType maps each to one selected layout.
     */
    private var curtainType = "left"
    var curtainChange = 0 // 0 正转  1 反转
    private lateinit var brand: Device
    private lateinit var addBrandInfo: AddBrandInfo
    /**
     * Same order as the labels in the LabelsView, so an index here is passed straight to
     * setSelects.
     */
    private val roomList: MutableList<String> = ArrayList()
    /**
     * Filled only by message 801 from the comma-separated butNames the server returns.
     */
    private val butNameList: MutableList<String> = ArrayList()
    private val getRooms = "https://app-server.example/api/room/list"
    private val postRoom = "https://app-server.example/api/room/add"
    /**
     * Brand is already set here because the sticky event is delivered during register in onCreate,
     * which runs before onResume. After 500 ms this publishes WY+EEPROM=GET_DATA, e.g. on
     * "/WCT001/abc/C1/" for productId WCT001 and equipmentId abc.
     */
    override fun onResume() {
        super.onResume()
        titleBar.postDelayed({
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/C1/", brand.productId, brand.equipmentId),
                    "WY+EEPROM=GET_DATA"
                )
            )
        }, 500)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_brand)
        // Must come before loadDeviceInfo, because registering delivers the sticky Device into
        // brand, and loadDeviceInfo reads brand.equipmentId and brand.productId.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        gateViewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        fromAdd = intent.getBooleanExtra("fromAdd", false)
        isFromPush = intent.getBooleanExtra("isFromPush", false)
        isFromNormal = intent.getBooleanExtra("isFromNormal", false)
        findViewById<CommonTitleBar>(R.id.title_bar).centerTextView.text = "编辑设备"
        findViewById<CommonTitleBar>(R.id.title_bar).rightTextView.text = ""
        loadDeviceInfo()
        findViewById<ImageView>(R.id.iv_add_device).setOnClickListener { v: View? ->
            val fragment = AboutDialogErrorFragment()
            fragment.setDialogContent("房间命名最多为20个字符", R.layout.fragment_add_device)
            fragment.show(supportFragmentManager, "AboutDialogFragment")
            // Rejects an empty name or one already in roomList before any request is made, so the
            // server is never asked to create a duplicate of a listed room.
            fragment.onSetClickDialogListener { tag, checked, content ->
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("房间命名不能为空")
                } else if (roomList.contains(content)) {
                    ToastUtils.showShort("房间已存在")
                } else {
                    creteRoom(content)
                }
            }
        }
        // Builds the button-name string from how many names the server sent. With one name, the
        // editors are hidden and that name is sent unchanged. With two or three names, the editors
        // are joined by commas, e.g. "Lamp" and "Fan" become "Lamp,Fan". Any other count leaves
        // butName as it was.
        findViewById<TextView>(R.id.tvComplete).setOnClickListener { v: View? ->
            if (butNameList.size == 0) {
            } else if (butNameList.size == 1) {
                butName = butNameList[0]
            } else if (butNameList.size == 2) {
                butName = findViewById<EditText>(R.id.et_btn_name_one).text.toString() + "," +
                        findViewById<EditText>(R.id.et_btn_name_two).text.toString()
            } else if (butNameList.size == 3) {
                butName = findViewById<EditText>(R.id.et_btn_name_one).text.toString() + "," +
                        findViewById<EditText>(R.id.et_btn_name_two).text.toString() + "," +
                        findViewById<EditText>(R.id.et_btn_name_three).text.toString()
            }

            // The !! operators below throw if no user is stored, before anything is sent.
            val user = UserZone.getUser(this)
            // All known room names, not just the selected one, e.g. ["A","B"] becomes "A,B".
            var equipmentLabel = listToString5(roomList, ',')
            var equipment_note =
                    findViewById<EditText>(R.id.et_product_name_activity_add_brand).text.toString()
                            .trim()
            Log.e(
                    "TAG", "" + brand.equipmentId + "\t" +
                    user?.userId!! + "\t" +
                    brand.productId + "\t" +
                    equipment_note + "\t" +
                    roomName + "\t" +
                    equipmentLabel
            )

            var sendDeviceBean = SendDeviceBean()
            sendDeviceBean.equipmentId = brand.equipmentId
            sendDeviceBean.userId = user!!.userId
            sendDeviceBean.productId = brand.productId
            // 设备名称
            sendDeviceBean.equipmentNote = equipment_note
            // 房间信息
            sendDeviceBean.equipmentRoom = roomName
            sendDeviceBean.equipmentLabel = equipmentLabel
            sendDeviceBean.butNames = butName
            sendDeviceBean.equipmentType = "WIFI"

            // Only the two curtain products carry type and direction. The device is also told the
            // direction directly, as WY+CHANGE=0 for forward or WY+CHANGE=1 for reverse.
            if (brand.productId == "WCT001" || brand.productId == "WCT002") {
                sendDeviceBean.curtainType = curtainType
                sendDeviceBean.curtainDiretion = if (curtainChange == 0) "foreward" else "reverse"
                EventBus.getDefault().post(
                        MqttBean(
                                String.format("/%s/%s/C1/", brand.productId, brand.equipmentId),
                                String.format("WY+CHANGE=%s", curtainChange)
                        )
                )
            }
            // Fire-and-forget update of the device's room with bit 1; its reply is ignored, and it
            // runs in parallel with the main save below.
            saveRoom(1, roomName)
            var json = Gson().toJson(sendDeviceBean)
            // The loading dialog is dismissed only when message 802 is handled, so it stays up
            // until this request succeeds.
            loadingAniDialog()
            OkGo.post<String>("https://app-server.example/api/app/dc/operateDevices")
                    .upJson(json).execute(
                            object : StringCallback() {
                                // Only success is forwarded; the raw body goes to the handler as
                                // message 802.
                                override fun onSuccess(response: Response<String>?) {
                                    var message = Message()
                                    message.what = 802
                                    message.obj = response?.body()
                                    addDeviceHandler.sendMessage(message)
                                }
                            })
        }

        findViewById<LinearLayout>(R.id.llCurtainLeft).setOnClickListener {
            curtainType = "left"
            setCurtainType()
        }

        findViewById<LinearLayout>(R.id.llCurtainRight).setOnClickListener {
            curtainType = "right"
            setCurtainType()
        }

        findViewById<LinearLayout>(R.id.llCurtainTwo).setOnClickListener {
            curtainType = "side"
            setCurtainType()
        }

        // Offers two options whose value fields are 0 and 1, matching curtainChange. The listener
        // takes the first selected index and looks up its value, then refreshes the curtain views.
        findViewById<RelativeLayout>(R.id.rlCurtainDir).setOnClickListener {
            val dataList: MutableList<CommonCheck> = java.util.ArrayList<CommonCheck>()
            val check = CommonCheck()
            check.name = "窗帘电机正转"
            check.check = curtainChange == 0
            check.value = 0
            val check1 = CommonCheck()
            check1.name = "窗帘电机反转"
            check1.check = curtainChange == 1
            check1.value = 1
            dataList.add(check)
            dataList.add(check1)
            SelectOldCommonDialog.newInstance().setTitle("旋转方向").setNeedBnt(false)
                    .setMultiMode(false)
                    .setSourceData(dataList)
                    .setListen { selected ->
                        curtainChange = dataList[selected[0]].value as Int
                        setCurtainType()
                    }.show(supportFragmentManager, "")

        }
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper and can
     * touch views. Message 801 carries the loadProduct body and 802 the operateDevices body, both
     * as raw JSON strings. Returning false leaves the message to Handler's own handling
     * afterwards.
     */
    val addDeviceHandler = Handler(Handler.Callback {
        try {
            if (it.what == 801) {
                var gson = Gson()
                var addProductBean = gson.fromJson(it.obj as String, AddProductBean::class.java)
                // On a non-200 code the dialog is closed here, because the early return skips the
                // dismiss at the end.
                if (addProductBean.code != 200) {
                    ToastUtils.showShort(addProductBean.message)
                    dismissAniDialog()
                    return@Callback false
                }
                // Copies the server values into brand, so the object posted again on a successful
                // save carries them.
                brand.butNames = addProductBean.data.butNames
                brand.equipmentNote = addProductBean.data.equipmentNote
                brand.equipmentRoom = addProductBean.data.equipmentRoom
                brand.equipmentLabel = addProductBean.data.equipmentLabel

                findViewById<EditText>(R.id.et_product_name_activity_add_brand)
                        .setText(addProductBean.data.equipmentNote)
                // Places the cursor after the loaded name.
                findViewById<EditText>(R.id.et_product_name_activity_add_brand)
                        .setSelection(
                                findViewById<EditText>(R.id.et_product_name_activity_add_brand)
                                        .text.length
                        )


                var buttonnames = addProductBean.data.butNames
                // split always yields at least one element, so an empty butNames gives [""] (size
                // 1) and hides the button card. addAll appends, so a second 801 would double the
                // list.
                butNameList.addAll(buttonnames.split(",").toList())

                // Both curtain products get the same treatment. Any curtainDiretion other than
                // "reverse", including null, maps to 0 (forward).
                if (brand.productId == "WCT001") {
                    findViewById<CardView>(R.id.cardView_curtain).visibility = View.VISIBLE
                    curtainType = addProductBean.data.curtainType
                    curtainChange = if (TextUtils.equals(
                                    addProductBean.data.curtainDiretion,
                                    "reverse"
                            )
                    ) 1 else 0
                    setCurtainType()
                } else if (brand.productId == "WCT002") {
                    findViewById<CardView>(R.id.cardView_curtain).visibility = View.VISIBLE
                    curtainType = addProductBean.data.curtainType
                    curtainChange = if (TextUtils.equals(
                                    addProductBean.data.curtainDiretion,
                                    "reverse"
                            )
                    ) 1 else 0
                    setCurtainType()
                } else {
                    findViewById<CardView>(R.id.cardView_curtain).visibility = View.GONE
                }


                // Selects the server's room among the labels already loaded. If the room list has
                // not arrived yet this selects nothing, and the room-list callback does its own
                // preselection from brand.room.
                for (i in 0 until roomList.size) {
                    if (TextUtils.equals(roomList[i], addProductBean.data.equipmentRoom)) {
                        roomName = roomList[i]
                        findViewById<LabelsView>(R.id.list_activity_add_brand).setSelects(i)
                    }
                }

                // Button names are editable only for two or three buttons; the number of editor
                // rows shown matches the count.
                if (butNameList.size == 0 || butNameList.isEmpty()) {
                    findViewById<CardView>(R.id.cv_all).visibility = View.GONE
                } else if (butNameList.size == 1) {
                    findViewById<CardView>(R.id.cv_all).visibility = View.GONE
                } else if (butNameList.size == 2) {
                    findViewById<CardView>(R.id.cv_all).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_btn_name_one).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_btn_name_two).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_btn_name_three).visibility = View.GONE
                    findViewById<EditText>(R.id.et_btn_name_one).setText(butNameList[0])
                    findViewById<EditText>(R.id.et_btn_name_two).setText(butNameList[1])
                } else if (butNameList.size == 3) {
                    findViewById<CardView>(R.id.cv_all).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_btn_name_one).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_btn_name_two).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_btn_name_three).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.et_btn_name_one).setText(butNameList[0])
                    findViewById<EditText>(R.id.et_btn_name_two).setText(butNameList[1])
                    findViewById<EditText>(R.id.et_btn_name_three).setText(butNameList[2])
                }

            } else if (it.what == 802) {
                var gson = Gson()
                var decode = gson.fromJson(it.obj as String,
                        AddDeviceResultBean::class.java)
                // After 500 ms the updated brand is reposted as sticky for the next screen. That
                // same post also reaches getDevice here while this activity is registered.
                // Air-partner products then open the work-mode screen with fromAdd set. All others
                // restart HomeActivity in a cleared task, so this activity is finish()ed in both
                // cases.
                if (decode.code == 200) {
                    titleBar.postDelayed({
                        EventBus.getDefault().postSticky(brand)

                        setResult(Activity.RESULT_OK)
                        System.out.println("isFromNormal $isFromNormal")
                        if (Device.isAirPartner(brand.productId)) {
                            var intent = Intent(this, XPSWorkModeActivity::class.java)
                            intent.putExtra("fromAdd", true)
                            startActivity(intent)
                        } else {
                            var intent = Intent(this, HomeActivity::class.java)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            startActivity(intent)
                        }

                        finish()
                    }, 500)

                } else {
                    val iosLoadingErrorDialog = IOSLoadingErrorDialog()
                    iosLoadingErrorDialog.show(supportFragmentManager, "iosLoadingErrorDialog")
                }
            }
            // Reached for a successful 801 and for every 802.
            dismissAniDialog()
        } catch (exception: Exception) {
        }
        false
    })

    /**
     * Shows the loading dialog until the reply. On code 200 the new room is appended, becomes
     * roomName and brand.room, and is selected as the last label.
     */
    private fun creteRoom(content: String) {
        loadingAniDialog()
        val bean = CreateRoomBean()
        bean.userId = UserZone.getUserId(this)
        bean.room = content
        // the room name is quoted by Gson so that it stays a single JSON string value
        val json = """{
    "userId": "${UserZone.getUserId(this)}",
    "roomName": ${Gson().toJson(content)}
}"""
        OkGo.post<BaseWrapper>(postRoom).upJson(
                json
        ).execute(object : JsonCallback<BaseWrapper?>() {
            override fun onSuccess(response: Response<BaseWrapper?>?) {
                dismissAniDialog()
                response?.body()?.let {
                    if (it.code == 200) {
                        roomName = content
                        roomList.add(content)
                        brand.room = content
                        findViewById<LabelsView>(R.id.list_activity_add_brand)
                                .setLabels(roomList) { label, position, data ->
                                    data
                                }
                        // The new room is always the last entry, so size minus one is its label
                        // index.
                        findViewById<LabelsView>(R.id.list_activity_add_brand).setSelects((roomList.size - 1))
                    } else {
                        ToastUtils.showShort(it.message)
                    }
                }
            }
        })
    }

    /**
     * The room name is escaped through Gson as in creteRoom, e.g. "Room" becomes "\"Room\"" in the
     * body. bit is sent as a bare number.
     */
    private fun saveRoom(bit: Int, name: String) {
        OkGo.put<String>("https://app-server.example/api/room/updateDeviceRoom").upJson("""{
    "equipmentId":"${brand.equipmentId}",
    "equipmentRoom":${Gson().toJson(name)},
    "bit":${bit}
}""").execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
            }
        })
    }


    /**
     * Starts two independent GETs whose replies may arrive in either order. The loading dialog
     * shown here is closed when message 801 is handled.
     */
    private fun loadDeviceInfo() {
        loadingAniDialog()
        val user = UserZone.getUser(this)

        // The reply is passed on unparsed; all parsing and form filling happen in addDeviceHandler
        // under 801.
        OkGo.get<String>("https://app-server.example/api/app/dc/loadProduct")
                .params("userId", user?.userId!!)
                .params("equipmentId", brand.equipmentId)
                .params("productId", brand.productId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "onSuccess: " + response?.body())
                        var message = Message()
                        message.what = 801
                        message.obj = response?.body()
                        addDeviceHandler.sendMessage(message)
                    }
                })


        OkGo.get<String>(getRooms)
                .params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            // Replaces the whole list, so labels and roomList indices stay
                            // aligned.
                            val wrapper = Gson().fromJson(response?.body(), RoomListWrapper::class.java)
                            roomList.clear()
                            for (room in wrapper.data) {
                                roomList.add(room.roomName)
                            }
                            findViewById<LabelsView>(R.id.list_activity_add_brand)
                                    .setLabels(roomList)

                            // Preselects the room stored on brand. With no loop break, the last
                            // match wins.
                            for (i in roomList.indices) {
                                if (TextUtils.equals(brand.room, roomList[i])) {
                                    roomName = roomList[i]
                                    findViewById<LabelsView>(R.id.list_activity_add_brand).setSelects(i)
                                }
                            }
                        } catch (exception: java.lang.Exception) {

                        }
                    }
                })
        // Besides preselection and creating a room, clicking a label changes roomName from its
        // default "客厅".
        findViewById<LabelsView>(R.id.list_activity_add_brand)
                .setOnLabelClickListener(LabelsView.OnLabelClickListener { label, data, position ->
                    roomName = data.toString()
                })
        findViewById<LabelsView>(R.id.list_activity_add_brand)
                .setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY)
    }

    /**
     * On register, EventBus immediately hands over the latest sticky Device. Any later Device post
     * while registered overwrites brand as well.
     */
    @Subscribe(sticky = true)
    fun getDevice(brand: Device) {
        this.brand = brand
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate so the destroyed activity stops receiving Device and
        // other events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Joins with commons-lang StringUtils. An empty list gives "", and one entry gives that entry
     * without a separator.
     */
    fun listToString5(list: List<String>, separator: Char): String {
        return StringUtils.join(list.toTypedArray(), separator)
    }

    /**
     * Marks exactly one of the three curtain layouts as selected. An unrecognised curtainType,
     * such as null from the server, leaves the current selection untouched. The direction label
     * always follows curtainChange: 0 shows "正转" and any other value "反转".
     */
    fun setCurtainType() {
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
}
