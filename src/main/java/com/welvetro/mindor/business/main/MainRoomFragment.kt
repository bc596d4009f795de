/*
 * Shows the user's rooms that have devices in a two-column grid, where each room can be switched
 * on or off or opened. Loading starts when the view is created and again on every HomeFresh event
 * from EventBus. The list request sends its body to controllerHandler as message 203. That branch
 * parses the body, drops rooms with empty device lists, builds a new RoomDeviceAdapter and sets
 * the empty-state layout. Switch taps flip roomState locally, redraw the grid and PUT the new
 * state, whose reply comes back as message 202.
 */
package com.welvetro.mindor.business.main

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.RoomDeviceAdapter
import com.welvetro.mindor.business.wificonfig.BleWifiActivity
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.HomeFresh
import com.welvetro.mindor.share.RoomNumBean
import com.braderio.base.components.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainRoomFragment : BaseFragment() {

    /**
     * Assigned only in the 203 branch, and replaced with a new instance on each successful list
     * response, so listeners bound to an earlier adapter are dropped.
     */
    private lateinit var roomDeviceAdapter: RoomDeviceAdapter
    private lateinit var viewModel: HomeViewModel
    companion object {
        fun newInstance(): MainRoomFragment = MainRoomFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration happens per view creation, but unregistration happens only in onDestroy. If
        // the view is recreated while the fragment is still registered, registration is skipped.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        // The empty-state layout is also the way into BleWifiActivity; it is shown only when the
        // filtered room list is empty.
        requireView().findViewById<RelativeLayout>(R.id.rlNoDevice).setOnClickListener{
            openActivity(BleWifiActivity::class.java)
        }
        getDataRoom()
    }

    /**
     * Only onSuccess is overridden, so a failed request leaves the current grid and empty-state
     * visibility as they were.
     */
    private fun getDataRoom() {
        val user = UserZone.getUser(context)
        OkGo.get<String>("https://prod.smarthome.example/api/room/device/list")
                .params("userId",user?.userId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "getDeviceRoom_onSuccess" + response?.body())
                        // what = 203 routes the raw body to the parsing branch of
                        // controllerHandler rather than handling it inside the callback.
                        val message = Message()
                        message.what = 203
                        message.obj = response?.body()
                        controllerHandler.sendMessage(message)

                    }
                })
    }
    /**
     * state arrives as 0 or 1 from the toggle below; a failed request does not undo the local
     * toggle.
     */
    private fun controlRoomSwitch(room: String, state: Int, userId: String) {
        OkGo.put<String>("https://prod.smarthome.example/api/room/switch")
                .params("userId",userId)
                .params("roomName",room)
                .params("roomState",state)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "controlRoomSwitch_onSuccess" + response?.body())
                        val message = Message()
                        message.what = 202
                        message.obj = response?.body()
                        controllerHandler.sendMessage(message)
                    }
                })
    }

    /**
     * Built from a Callback with no Looper argument, so it runs on the looper of the thread that
     * constructs the fragment; it returns false for every message.
     */
    private val controllerHandler = Handler { message ->
        when (message.what) {
            // Switch replies are received but not acted on; the locally toggled state stays.
            202 -> {
            }
            203 -> {
                try {
                    val gson = Gson()
                    var list: ArrayList<RoomNumBean.DataBean> = ArrayList<RoomNumBean.DataBean>()
                    // A malformed body or a failed cast ends in the catch below and leaves the
                    // previous adapter in place.
                    val returnInfoBean = gson.fromJson<RoomNumBean>(message.obj as String, RoomNumBean::class.java)
                    var destinationList: ArrayList<RoomNumBean.DataBean> = ArrayList<RoomNumBean.DataBean>()
                    list.addAll(returnInfoBean.getData())
                    // 只显示有设备的房间
                    for (i in 0 until list.size) {
                        // Example: rooms with 2, 0 and 1 devices give a two-item destinationList,
                        // so the positions passed to the listeners below index this filtered list,
                        // not the raw one.
                        if (!list.get(i).list.isEmpty()) {
                            destinationList.add(list.get(i))
                        }
                    }
                    Log.e("TAG", "getDeviceRoom_onSuccess" + destinationList.toString())
                    requireView().findViewById<RecyclerView>(R.id.rv_home_device).layoutManager = GridLayoutManager(this.context, 2)
                    roomDeviceAdapter = RoomDeviceAdapter(destinationList)
                    if (destinationList.size == 0) {
                        requireView().findViewById<RelativeLayout>(R.id.rlNoDevice).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.rlNoDevice).visibility = View.GONE
                    }

                    roomDeviceAdapter.bindViewListener(R.id.cb_room_switch) { view, position ->
                        var dataBean = destinationList.get(position)
                        // A roomState of 1 becomes 0 and any other value becomes 1; the request
                        // then sends the new value.
                        dataBean.roomState = if (dataBean.roomState == 1) 0 else 1
                        roomDeviceAdapter.notifyDataSetChanged()
                        val roomName = dataBean.roomName
                        val roomState = dataBean.roomState
                        val userId = UserZone.getUserId(requireContext())
                        controlRoomSwitch(roomName, roomState, userId)
                    }
                    roomDeviceAdapter.setOnItemClickListener{ view, position ->
                        var dataBean = destinationList.get(position)
                        // Posted sticky before the activity starts, so RoomActivity can receive
                        // the bean once it registers.
                        EventBus.getDefault().postSticky(dataBean)
                        openActivity(RoomActivity::class.java)
                    }
                    requireView().findViewById<RecyclerView>(R.id.rv_home_device).adapter = roomDeviceAdapter
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        false
    }
    /**
     * 方法说明：房间设备集合刷新数据
     */
    @Subscribe
    fun fresh(fresh: HomeFresh) {
        // Each HomeFresh event triggers one full refetch and rebuilds the adapter.
        getDataRoom()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration guard in onViewCreated, so the fragment stays subscribed
        // across view recreation until it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
