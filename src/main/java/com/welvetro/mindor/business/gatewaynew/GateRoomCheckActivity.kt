/*
 * Lets the user pick one of their rooms and hands the choice back to the launching screen as an
 * activity result. start opens the screen with a room name to preselect, and onCreate sets up two
 * three-column grids and calls loadData. loadData fetches the user's rooms and splits them into
 * default rooms (isOrigin 1) and custom rooms, and it adds a trailing isOrigin 3 entry that opens
 * the add-room dialog. Tapping a room clears isCheck on every entry in allRooms and then sets it
 * on the tapped one. The save button returns the checked room's id, name and isOrigin.
 */
package com.welvetro.mindor.business.gatewaynew

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateRoomCheckAdapter
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.RoomListWrapper
import com.welvetro.mindor.entity.RoomListWrapper.MyRoom
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class GateRoomCheckActivity : TitleBarActivity() {

    /**
     * Shows roomDiys (custom rooms plus the trailing add entry), while room2Adapter shows
     * roomDefs.
     */
    private lateinit var room1Adapter: GateRoomCheckAdapter
    private lateinit var room2Adapter: GateRoomCheckAdapter

    /**
     * Only set by the sticky GateWayDevice event in getDevice.
     */
    private var gateWayDevice: GateWayDevice? = null
    private var roomName: String? = null
    /**
     * roomDiys and roomDefs hold the same MyRoom objects as allRooms. An isCheck set through
     * either grid's list is therefore seen when postData scans allRooms.
     */
    private val allRooms: MutableList<MyRoom> = ArrayList()
    private val roomDiys: MutableList<MyRoom> = ArrayList()
    private val roomDefs: MutableList<MyRoom> = ArrayList()
    
    private val getRooms = "https://prod.home-rooms.example/api/room/list"
    private val postRoom = "https://prod.home-rooms.example/api/room/add"

    companion object {
        /**
         * The caller gets the pick in onActivityResult under reqCode, and roomName chooses which
         * room starts checked.
         */
        fun start(context: Activity, roomName: String, reqCode: Int) {
            val intent = Intent(context, GateRoomCheckActivity::class.java)
            intent.putExtra("roomName", roomName)
            context.startActivityForResult(intent, reqCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_room_check)
        // The subscription is sticky, so a GateWayDevice posted before this screen opened is
        // delivered right after registering.
        EventBus.getDefault().register(this)
        setTitle("所在房间")
        roomName = intent.getStringExtra("roomName")
        room1Adapter = GateRoomCheckAdapter(roomDiys)
        findViewById<RecyclerView>(R.id.rvDiyRoom).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvDiyRoom).adapter = room1Adapter
        room1Adapter.setOnItemClickListener { _, i ->
            val room = roomDiys[i]
            // The synthetic add entry returns before the selection is cleared, so the current pick
            // survives opening the dialog.
            if (room.isOrigin != null && room.isOrigin == 3) {
                addDiyRoom()
                return@setOnItemClickListener
            }
            // Clearing every room first keeps at most one room checked across both grids. Both
            // adapters are refreshed because the previous pick may sit in the other grid.
            for (room in allRooms) {
                room.isCheck = false
            }
            room.isCheck = true
            room1Adapter.notifyDataSetChanged()
            room2Adapter.notifyDataSetChanged()
        }
        room2Adapter = GateRoomCheckAdapter(roomDefs)
        findViewById<RecyclerView>(R.id.rvRoom).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvRoom).adapter = room2Adapter
        room2Adapter.setOnItemClickListener { _, i ->
            for (room in allRooms) {
                room.isCheck = false
            }
            roomDefs[i].isCheck = true
            room1Adapter.notifyDataSetChanged()
            room2Adapter.notifyDataSetChanged()
        }
        loadData()
        findViewById<Button>(R.id.tvSave).setOnClickListener {
            postData()
        }

    }

    private fun addDiyRoom() {
        val dialog = TipEditDialog.newInstance()
            .setTitle("自定义房间名称")
            .setIsRoomEdit(true)
            .setHint("请输入房间名称")
            .setContentText(null)
            .setListen {
                // Empty input sends no request and leaves the dialog result unused.
                if (!TextUtils.isEmpty(it)) {
                    loadingWithDialog()
                    val data = JSONObject()
                        .put("userId", UserZone.getUserId(this@GateRoomCheckActivity))
                        .put("roomName", it)
                        .toString()
                    OkGo.post<String>(postRoom)
                        .upJson(data)
                        .execute(object : StringCallback() {
                            override fun onSuccess(response: Response<String>) {
                                try {
                                    ToastUtils.showShort("创建房间成功")
                                    // The reload keeps the selection rule of loadData, so the room
                                    // matching the original roomName (or the first room) is
                                    // checked, not the newly created one.
                                    loadData()
                                } catch (e: Exception) {
                                    dismissAniDialog()
                                    ToastUtils.showShort("添加失败")
                                }
                            }

                            override fun onError(response: Response<String>) {
                                super.onError(response)
                                dismissAniDialog()
                                ToastUtils.showShort("添加失败")
                            }
                        })
                }
            }
        dialog.show(supportFragmentManager, "")
    }

    /**
     * Returns the first checked room found. With an empty list nothing is checked, and the screen
     * stays open.
     */
    private fun postData() {
        for (room in allRooms) {
            if (room.isCheck) {
                val intent = Intent()
                intent.putExtra("id", room.id)
                    .putExtra("roomName", room.roomName)
                    .putExtra("isOrigin", room.isOrigin)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }


    /**
     * Rebuilds allRooms, roomDiys and roomDefs from the server in place, because the adapters keep
     * references to roomDiys and roomDefs.
     */
    fun loadData() {
        loadingAniDialog()
        OkGo.get<RoomListWrapper>(getRooms)
            .params("userId", UserZone.getUserId(this))
            .execute(object : JsonCallback<RoomListWrapper>() {
                override fun onSuccess(response: Response<RoomListWrapper>?) {
                    try {
                        dismissAniDialog()
                        val wrapper = response?.body()
                        // Lists are replaced only on code 200. Otherwise the server message is
                        // shown and the previous lists stay.
                        if (wrapper != null && wrapper.code == 200) {
                            allRooms.clear()
                            allRooms.addAll(wrapper.data)
                            if (allRooms.size > 0) {
                                var isCheck = false
                                for (room in allRooms) {
                                    // Example: for rooms [Living, Bedroom] and roomName "Bedroom",
                                    // Bedroom is checked. For roomName "Study", no name matches
                                    // and Living is checked by the fallback below.
                                    if (TextUtils.equals(
                                            room.roomName,
                                            roomName
                                        )
                                    ) {
                                        room.isCheck = true
                                        isCheck = true
                                        break
                                    }
                                }
                                if (!isCheck) {
                                    allRooms[0].isCheck = true
                                }
                            }
                            roomDiys.clear()
                            roomDefs.clear()

                            try {
                                for (room in allRooms) {
                                    // Any isOrigin other than 1, including null, goes to the
                                    // custom grid.
                                    if (room.isOrigin != null && room.isOrigin == 1) {
                                        roomDefs.add(room)
                                    } else roomDiys.add(room)
                                }
                                // Trailing entry that opens the custom room dialog
                                val myRoom = MyRoom()
                                // Added after the clear on every load, so exactly one add entry
                                // exists. It is not in allRooms, so it is never cleared, checked
                                // or returned.
                                myRoom.isOrigin = (3)
                                myRoom.roomName = "自定义"
                                roomDiys.add(myRoom)
                            } catch (e: java.lang.Exception) {
                            }

                            room1Adapter.notifyDataSetChanged()
                            room2Adapter.notifyDataSetChanged()
                        } else ToastUtils.showShort(wrapper?.message)
                    } catch (e: Exception) {
                    }
                }

                // A failed load only hides the loading dialog, and the grids keep their earlier
                // contents.
                override fun onError(response: Response<RoomListWrapper>?) {
                    super.onError(response)
                    dismissAniDialog()
                }
            })
    }

    @Subscribe(sticky = true)
    fun getDevice(device: GateWayDevice) {
        gateWayDevice = device
    }

    override fun onDestroy() {
        // Matches the register call in onCreate, so the destroyed screen no longer receives
        // events.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
