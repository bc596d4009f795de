/*
 * Lets the user name an infrared remote, pick or create its room and save it to the server; when
 * opened for editing, it also lets the user delete the remote or open the linked gateway screens.
 * onCreate reads the remote's identifiers from the Intent, fills the name field and room labels,
 * and wires the buttons, while onResume refreshes the gateway device list in mDataBeanList. The
 * save, delete and create-room requests each pass their response body to addDeviceHandler as a
 * Message whose what code (812, 813, 814) decides how it is parsed and acted on. rcRoom holds the
 * selected room and addRoom the last room created; both are read when those responses arrive.
 */
package com.example.rcui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.ToastUtils
import com.example.rcui.irnew.RcGetJoinActivity
import com.example.rcui.irnew.RcGetSuiActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gateway.AddGateDeviceActivity
import com.welvetro.mindor.business.widget.SuiConfirmDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.IrAddEnd
import com.welvetro.mindor.share.AboutDialogErrorFragment
import com.welvetro.mindor.share.IOSLoadingErrorDialog
import com.welvetro.mindor.share.LabelsView
import com.mylhyl.circledialog.CircleDialog
import com.telink.ble.mesh.activity.bean.SuiAllBean
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.SpUtils
import org.greenrobot.eventbus.EventBus

class AddBrandRcActivity : TitleBarActivity() {
    private var rooms: String = "" //房间名称
    private var brandId: String = ""
    private var productId: String = ""
    private var equipmentId: String = ""
    private var modeId: String = ""
    private var nick: String = ""
    private var rcRoom: String = ""
    /**
     * Defaults to 0 when the extra is absent; it is sent as the remote's id on delete and as
     * remoteControlId to the linked screens.
     */
    private var infraredBinId: Int = 0
    private var kfid: String = ""
    private var modeHead: String = ""
    private var rcOperateCode: String = ""
    private var deviceId: String = ""
    private var userId: String = ""
    /**
     * True when an existing remote is opened: the delete action and the extra card are shown, and
     * a successful save returns RESULT_OK instead of posting IrAddEnd.
     */
    private var isEditView: Boolean = false

    private lateinit var commonTitleBar: CommonTitleBar
    /**
     * postTiming posts to this one endpoint in both add and edit mode.
     */
    private var url = "https://api.vendor.example/api/irc/hac/createAndUpdateMode"
    private var urlDeleteRc = "https://api.vendor.example/api/irc/hac/deleteRc"
    private var urlCreateRc = "https://api.vendor.example/api/vendor/inter/createRoom"
    private var rcNickString = ""
    /**
     * Mirrors the labels on screen: the comma-split rooms extra plus any room added here.
     */
    private var roomList = mutableListOf<String>()
    /**
     * Last room name passed to postCreateTiming; the 814 branch stores this field, not anything
     * from the response, in the rc_room preference.
     */
    private var addRoom: String = ""
    /**
     * Gateway devices from getData; empty until the first response parses, and its size decides
     * what tapping rlAddSui does.
     */
    private val mDataBeanList = mutableListOf<SuiAllBean.DataBean>()
    private val updateUrl = "https://api.vendor.example/api/vendor/gw/getGatewayDevicePasts"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_brand_rc)
        commonTitleBar = findViewById<CommonTitleBar>(R.id.title_bar)
        intent.apply {
            // The caller must supply every string extra, since a missing one makes !! throw a
            // NullPointerException here.
            rooms = getStringExtra("rooms")!! //房间名称List
            brandId = getStringExtra("brandId")!!
            productId = getStringExtra("productId")!!
            equipmentId = getStringExtra("equipmentId")!!
            modeId = getStringExtra("modeId")!!
            nick = getStringExtra("nick")!!
            rcRoom = getStringExtra("rcRoom")!!
            infraredBinId = getIntExtra("infraredBinId", 0)
            kfid = getStringExtra("kfid")!!
            deviceId = getStringExtra("deviceId")!!
            modeHead = getStringExtra("modeHead")!!
            rcOperateCode = getStringExtra("rcOperateCode")!!
            userId = getStringExtra("userId")!!
            isEditView = getBooleanExtra("isEditView", false)

            Log.e(
                "TAG",
                "关闭连接$rooms,$brandId,$productId,$equipmentId,$modeId,$nick,$rcRoom,$infraredBinId,$kfid,$deviceId,$modeHead,$rcOperateCode,$userId,$isEditView"
            )
        }
        findViewById<EditText>(R.id.et_product_name_activity_add_brand).setText(nick)
        // Puts the cursor at the end of the prefilled name.
        findViewById<EditText>(R.id.et_product_name_activity_add_brand).setSelection(
            findViewById<EditText>(R.id.et_product_name_activity_add_brand).text.length
        )

        if (roomList.isNotEmpty()) {
            roomList.clear()
        }
        // For example, rooms "Living,Bed" gives two labels, while an empty extra gives one empty
        // label, because split always returns at least one element.
        roomList.addAll(rooms.split(","))
        findViewById<LabelsView>(R.id.list_activity_add_brand).setLabels(roomList) { _, _, data -> data }

        // Tapping a label makes it the room that postTiming sends.
        findViewById<LabelsView>(R.id.list_activity_add_brand)
            .setOnLabelClickListener { _, data, _ ->
                rcRoom = data.toString()
            }
        findViewById<LabelsView>(R.id.list_activity_add_brand)
            .setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY)  //单选,再次点击无效
        // Preselects the label equal to the incoming rcRoom; if none matches, nothing is selected
        // and rcRoom keeps the extra's value until a label is tapped.
        var size = roomList.size
        for (i in 0 until size) {
            if (roomList[i] == rcRoom) findViewById<LabelsView>(R.id.list_activity_add_brand).setSelects(
                i
            )
        }

        findViewById<ImageView>(R.id.iv_add_device).setOnClickListener {
            val dialog = AboutDialogErrorFragment()
            dialog.setDialogContent("房间命名最多为20个字符", R.layout.fragment_add_device)
            dialog.show(this.supportFragmentManager, "AboutDialogFragment")
            // Empty and duplicate names are rejected locally without a request; a new name appears
            // as a label right away and is then created on the server.
            dialog.onSetClickDialogListener { _, _, content ->
                if (TextUtils.isEmpty(content)) {
                    com.blankj.utilcode.util.ToastUtils.showShort("房间命名不能为空")
                    return@onSetClickDialogListener
                } else {
                    if (!roomList.contains(content)) {
                        roomList.add(content)
                        findViewById<LabelsView>(R.id.list_activity_add_brand).setLabels(
                            roomList
                        ) { _, _, data -> data }
                        // addRoom has to be set before the request, because the 814 branch reads
                        // it when the response comes back.
                        addRoom = content
                        postCreateTiming(addRoom)
                    } else {
                        com.blankj.utilcode.util.ToastUtils.showShort("该房间已存在")
                    }
                }
            }
        }


        findViewById<TextView>(R.id.tvComplete).setOnClickListener {
            // The name is sent as typed, with no emptiness check, together with the currently
            // selected room.
            rcNickString =
                findViewById<EditText>(R.id.et_product_name_activity_add_brand).text.toString()
            postTiming(rcNickString)
        }

        if (isEditView) {
            commonTitleBar.rightTextView.visibility = View.VISIBLE
            findViewById<CardView>(R.id.cardView_other).visibility = View.VISIBLE
        } else {
            findViewById<CardView>(R.id.cardView_other).visibility = View.GONE
            commonTitleBar.rightTextView.visibility = View.GONE
        }

        commonTitleBar.setListener { _, action, _ ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    finish()
                }

                // Nothing is sent until the user confirms; the positive button calls delete().
                CommonTitleBar.ACTION_RIGHT_TEXT, CommonTitleBar.ACTION_RIGHT_BUTTON -> {
                    Log.e("TAG", "遥控删除")
                    CircleDialog.Builder().setGravity(Gravity.CENTER).setTextColor(Color.BLACK).setTitle("提示")
                        .setText("确定移除该遥控器吗？").setWidth(0.75f)
                        .setNegative("取消", null)
                        .setPositive("确认") { delete() }
                        .show(supportFragmentManager)
                }
            }
        }

        findViewById<RelativeLayout>(R.id.rlAddSui).setOnClickListener {
            // An empty list, which includes the time before getData has answered, is treated as
            // having no gateway device: the dialog offers to add one and, if accepted, closes this
            // screen.
            if (mDataBeanList.size == 0) {
                val tipDialog = SuiConfirmDialog.newInstance().setListen {
                    if (it) {
                        openActivity(AddGateDeviceActivity::class.java)
                        finish()
                    }
                }
                tipDialog.show(supportFragmentManager, "")
            } else {
                val intent = Intent(this, RcGetSuiActivity::class.java)
                intent.putExtra("remoteControlId", infraredBinId)
                startActivity(intent)
            }
        }
        findViewById<RelativeLayout>(R.id.rlSuiRelate).setOnClickListener {
            val intent = Intent(this, RcGetJoinActivity::class.java)
            intent.putExtra("remoteControlId", infraredBinId)
            startActivity(intent)
        }

    }

    /**
     * Refetching here keeps mDataBeanList current after the user returns from the gateway or
     * linking screens.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    /**
     * Requests the gateway device list for the logged-in user and replaces mDataBeanList only when
     * the body parses.
     */
    private fun getData() {
        OkGo.get<String>(updateUrl)
            .params("userId", UserZone.getUserId(this))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    Log.e("TAG", "onSuccess:${response.body()}")
                    try {
                        val bean = com.google.gson.Gson().fromJson(
                            response.body(),
                            SuiAllBean::class.java
                        )
                        mDataBeanList.clear()
                        mDataBeanList.addAll(bean.data)
                    } catch (e: Exception) {
                        // an unparsable response leaves the list as it is
                    }
                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    Log.e("TAG", "onError:$response")
                }
            })
    }

    /**
     * Removes the remote identified by userId, modeId and infraredBinId and routes the body to
     * addDeviceHandler as what 813; errors only reach the default callback handling, so the screen
     * stays open.
     */
    private fun delete() {
        OkGo.delete<String>(urlDeleteRc)
            .params("userId", userId)
            .params("modeId", modeId)
            .params("id", infraredBinId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess:${response?.body()}")
                    val obtain = Message()
                    obtain.what = 813
                    obtain.obj = response?.body()
                    addDeviceHandler.sendMessage(obtain)
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                }
            })


    }

    /**
     * Single dispatcher for the three request results, keyed by msg.what: 812 is save, 813 is
     * delete and 814 is create room. Each branch parses msg.obj as a JSON string and treats code
     * 200 as success.
     */
    private var addDeviceHandler: Handler = Handler { msg ->
        if (msg.what == 812) {
            val gson = com.google.gson.Gson()
            val bean = gson.fromJson(
                msg.obj as String,
                RcSaveBean::class.java
            )
            // After a successful save, edit mode reports RESULT_OK to the caller, while add mode
            // posts IrAddEnd on EventBus and sets the rc_refresh flag; in both cases the screen
            // then closes.
            if (bean.code == 200) {
                if (isEditView) {
                    setResult(Activity.RESULT_OK)
                } else {
                    EventBus.getDefault().post(IrAddEnd())
                    SpUtils.putBoolean(this@AddBrandRcActivity, "rc_refresh", true)
                }
                finish()
            } else {
                val iosLoadingErrorDialog = IOSLoadingErrorDialog()
                iosLoadingErrorDialog.show(
                    supportFragmentManager,
                    "iosLoadingErrorDialog"
                )
            }

        } else if (msg.what == 813) {
            val gson = com.google.gson.Gson()
            val bean = gson.fromJson(
                msg.obj as String,
                DeleteRcBean::class.java
            )
            // Result code 1002 tells the caller that the remote was removed, and the rc_refresh
            // flag is set as well.
            if (bean.code == 200) {
                Log.e("TAG", "遥控删除成功")
                SpUtils.putBoolean(this@AddBrandRcActivity, "rc_refresh", true)
                setResult(1002)
                finish()
            } else {
                ToastUtils.showShort("删除失败")
            }
        } else if (msg.what == 814) {
            val gson = com.google.gson.Gson()
            val bean = gson.fromJson(
                msg.obj as String,
                AddRoomBean::class.java
            )
            // On success the new room is merged into the JSON map stored under rc_room and keyed
            // by room name; for example, adding Study to a map holding Bed gives Bed and Study,
            // with Study's flag set to true.
            if (bean.code == 200) {
                val rcRoom2 = SpUtils.getString(this@AddBrandRcActivity, "rc_room", "")
                val typeToken = object : TypeToken<HashMap<String?, RoomIcon?>?>() {}
                val type = typeToken.type
                // An empty stored string makes Gson return null, so an empty map is started
                // in that case.
                val collection = Gson().fromJson<HashMap<String, RoomIcon>>(rcRoom2, type) ?: HashMap()
                collection[addRoom] = RoomIcon(addRoom, true)
                SpUtils.putString(
                    this@AddBrandRcActivity,
                    "rc_room",
                    Gson().toJson(collection)
                )
            }
        }

        // Returning false lets the Handler go on to its own handleMessage, which this Handler does
        // not override.
        false
    }

    /**
     * Builds the full remote record from the intent values, the typed nick and the selected room,
     * then posts it as a single JSON data parameter; the response is routed as what 812.
     */
    private fun postTiming(rcNickString: String) {
        val remoteConfirmBean = RemoteConfirmBean()
        remoteConfirmBean.userId = userId
        remoteConfirmBean.productId = productId
        remoteConfirmBean.equipmentId = equipmentId
        remoteConfirmBean.modeId = modeId
        remoteConfirmBean.nick = rcNickString
        remoteConfirmBean.rcRoom = rcRoom
        remoteConfirmBean.infraredBinId = infraredBinId
        remoteConfirmBean.brandId = brandId
        remoteConfirmBean.kfId = kfid
        remoteConfirmBean.deviceId = deviceId
        remoteConfirmBean.modeHead = modeHead
        remoteConfirmBean.rcOperateCode = rcOperateCode


        OkGo.post<String>(url)
            .params("data", Gson().toJson(remoteConfirmBean))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess:${response!!.body()}")
                    val obtain = Message()
                    obtain.what = 812
                    obtain.obj = response.body()
                    addDeviceHandler.sendMessage(obtain)
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                }
            })
    }

    /**
     * Sends only userId and the room name; when the response has code 200, the handler records
     * addRoom locally.
     */
    private fun postCreateTiming(roomName: String) {
        val createRoomBean = CreateRoomBean()
        createRoomBean.userId = userId
        createRoomBean.room = roomName

        OkGo.post<String>(urlCreateRc)
            .params("data", Gson().toJson(createRoomBean))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess:${response!!.body()}")
                    val obtain = Message()
                    obtain.what = 814
                    obtain.obj = response.body()
                    addDeviceHandler.sendMessage(obtain)
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                }
            })
    }
}
