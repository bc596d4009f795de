/*
 * Lets the user rename a gateway device and move it to another room. The device arrives as a
 * sticky GateWayDevice event. onCreate loads the user's rooms into a LabelsView and preselects the
 * device's current room. Clicking a label, or creating a room through the dialog, changes
 * roomName. The complete button writes the new name through UserZone, then saveRoom sends the
 * chosen room and, on success, reposts the updated device as a sticky event and closes the screen.
 */
package com.welvetro.mindor.business.gateway

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.example.rcui.CreateRoomBean
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.RoomListWrapper
import com.welvetro.mindor.share.AboutDialogErrorFragment
import com.welvetro.mindor.share.LabelsView
import com.utils.JsonCallback
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class GateDeviceAddActivity : TitleBarActivity() {
    /**
     * Fallback used only when the delivered device has no room; otherwise it is overwritten near
     * the end of onCreate.
     */
    private var roomName = "客厅"
    /**
     * Assigned only by getDevice, so a sticky GateWayDevice must be posted before this screen
     * starts; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var brand: GateWayDevice
    /**
     * Room names in the order they are shown as labels, so a label index maps to an entry here;
     * also used to reject duplicate names.
     */
    private val roomList = mutableListOf<String>()

    private val getRooms = "https://prod.smarthome.example/api/room/list"
    private val postRoom = "https://prod.smarthome.example/api/room/add"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_room_edit)
        // Registering for sticky events before anything else reads brand matters: the sticky
        // GateWayDevice is delivered during register, so brand is assigned before the complete
        // button and the room list below touch it.
        EventBus.getDefault().register(this)
        findViewById<CommonTitleBar>(R.id.title_bar).centerTextView.text = "编辑设备"
        findViewById<ImageView>(R.id.iv_add_device).setOnClickListener {
            val aboutDialogFragment = AboutDialogErrorFragment()
            aboutDialogFragment.setDialogContent("房间命名最多为20个字符", R.layout.fragment_add_device)
            aboutDialogFragment.show(supportFragmentManager, "AboutDialogFragment")
            // Only a non-empty name that is not already in roomList reaches creteRoom; otherwise a
            // toast is shown and no request is made.
            aboutDialogFragment.onSetClickDialogListener { _, _, content ->
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("房间命名不能为空")
                    return@onSetClickDialogListener
                }
                if (roomList.contains(content)) {
                    ToastUtils.showShort("房间已存在")
                    return@onSetClickDialogListener
                }
                creteRoom(content)
            }
        }
        findViewById<TextView>(R.id.tvComplete).setOnClickListener {
            val name = findViewById<EditText>(R.id.etName).text.toString()
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showShort("设备名不能为空")
                return@setOnClickListener
            }
            // The name is written before the room request and whatever its result; only saveRoom's
            // result decides whether the screen closes.
            UserZone.updateGateName(name, brand.uuid, brand.gateway)
            saveRoom()
        }
        loadingAniDialog()
        OkGo.get<String>(getRooms).params("userId", UserZone.getUserId(this)).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                try {
                    // Called before parsing so the loading dialog closes even when the body fails
                    // to parse and the catch below swallows the error.
                    dismissAniDialog()
                    val wrapper = Gson().fromJson(response?.body(), RoomListWrapper::class.java)
                    roomList.clear()
                    wrapper.data.forEach {
                        roomList.add(it.roomName)
                    }
                    findViewById<LabelsView>(R.id.list_activity_add_brand).setLabels(roomList)
                    // Preselect the room the device is currently assigned to
                    roomList.forEachIndexed { i, s ->
                        if (TextUtils.equals(brand.room, s)) {
                            findViewById<LabelsView>(R.id.list_activity_add_brand).setSelects(i)
                        }
                    }
                } catch (e: Exception) {
                }
            }
        })
        // Any label click replaces roomName with that label's text, which is the room saveRoom
        // will send.
        findViewById<LabelsView>(R.id.list_activity_add_brand).setOnLabelClickListener { label, data, position ->
            this.roomName = data.toString()
        }
        findViewById<LabelsView>(R.id.list_activity_add_brand).setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY)
        // Runs synchronously, before the room list request returns, so roomName starts as the
        // device's current room until a label is clicked or a room is created.
        roomName = brand.room ?: roomName
        findViewById<EditText>(R.id.etName).setText(brand.name)
    }

    /**
     * Sends gateway, unicast, the chosen roomName and type 0 as a PUT. On code 200 it copies
     * roomName into brand.room, reposts brand as a sticky event so GateWayDevice subscribers see
     * the new room, and finishes. Any other code shows the server message and keeps the screen
     * open. A null body does nothing.
     */
    private fun saveRoom() {
        OkGo.put<BaseWrapper>("https://prod.smarthome.example/api/hub/gw/updateRoom")
                .params("gateway", brand.gateway)
                .params("unicast", brand.unicast)
                .params("room", roomName)
                .params("type", 0)
                .execute(object : JsonCallback<BaseWrapper>() {
                    override fun onSuccess(response: Response<BaseWrapper>?) {
                        response?.body()?.let {
                            if (it.code == 200) {
                                brand.room = roomName
                                EventBus.getDefault().postSticky(brand)
                                finish()
                            } else {
                                ToastUtils.showShort(it.message)
                            }
                        }
                    }
                })
    }

    /**
     * Posts userId and the new name as JSON. On code 200 the room is appended to roomList, becomes
     * roomName and brand.room, and the labels are rebuilt with the last one selected. With three
     * existing rooms, the new one lands at index 3. Setting brand.room here only changes the local
     * object; the server assignment happens in saveRoom.
     */
    private fun creteRoom(content: String) {
        loadingAniDialog()
        val bean = CreateRoomBean()
        bean.userId = UserZone.getUserId(this)
        bean.room = content
        OkGo.post<BaseWrapper>(postRoom).upJson(JSONObject()
                .put("userId", UserZone.getUserId(this).toString())
                .put("roomName", content)
                .toString())
                .execute(object : JsonCallback<BaseWrapper>() {
                    override fun onSuccess(response: Response<BaseWrapper>?) {
                        dismissAniDialog()
                        response?.body()?.let {
                            if (it.code == 200) {
                                roomName = content
                                roomList.add(content)
                                brand.room = content
                                findViewById<LabelsView>(R.id.list_activity_add_brand).setLabels(roomList) { label, position, data ->
                                    data
                                }
                                findViewById<LabelsView>(R.id.list_activity_add_brand).setSelects(roomList.size - 1)
                            } else {
                                ToastUtils.showShort(it.message)
                            }
                        }
                    }
                })
    }

    @Subscribe(sticky = true)
    fun getDevice(brand: GateWayDevice) {
        this.brand = brand
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
