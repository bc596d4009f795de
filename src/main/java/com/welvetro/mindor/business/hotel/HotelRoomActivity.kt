/*
 * Lists a tenant's hotel rooms fetched over HTTP and, when one is tapped, replaces the current
 * mesh network with a new one built from that room's code, then opens BleHotelActivity. This
 * activity owns the room list and shares it by reference with HotelRoomAdapter, so loadRooms
 * refills it in place and then notifies the adapter. SDK initialisation and startMeshService run
 * only once every requested permission is granted. The chosen room reaches the next screen as a
 * sticky EventBus event, not as an intent extra.
 */
package com.welvetro.mindor.business.hotel

import android.Manifest
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.welvetro.mindor.business.hotel.adapter.HotelRoomAdapter
import com.welvetro.mindor.business.hotel.bean.HotelRoomWrapper
import com.telink.ble.mesh.activity.MeshViewModel
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.model.MeshInfo
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_hotel_room.*
import org.greenrobot.eventbus.EventBus

class HotelRoomActivity : TitleBarActivity() {

    /**
     * A val that the adapter holds as the same object, so each refresh clears and refills it in
     * place instead of replacing it.
     */
    private val rooms: MutableList<HotelRoomWrapper.HotelRoom> = mutableListOf()

    private lateinit var hotelRoomAdapter: HotelRoomAdapter

    private lateinit var meshViewModel: MeshViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_room)
        setTitle("所有房间")
        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        hotelRoomAdapter = HotelRoomAdapter(rooms)
        rvRoom.adapter = hotelRoomAdapter
        rvRoom.layoutManager = LinearLayoutManager(this)
        hotelRoomAdapter.setOnItemClickListener { view, position ->
            loadingAniDialog()
            val room = rooms[position]
            MeshService.getInstance().idle(true)
            // 用房间编号（十六进制）新建酒店 Mesh 网络
            var newMeshInfo: MeshInfo =
                MeshInfo.createHotelNewMesh(this, room.code.toInt(16))
            // The room code is read as hexadecimal above, so "1A" gives 26; a non-hex character
            // makes toInt throw before the current mesh is replaced.
            App.getInstance().setupMesh(newMeshInfo)
            // The new mesh goes into App first and then to MeshService as its configuration, so
            // both work on the same network.
            MeshService.getInstance().setupMeshNetwork(newMeshInfo.convertToConfiguration())
            App.getInstance().meshInfo?.deleteAll(this)
            meshViewModel.deleteAll()
            // Posted as sticky before the screen opens, because EventBus keeps the last sticky
            // event of a type and delivers it to subscribers that register later.
            EventBus.getDefault().postSticky(room)
            openActivity(BleHotelActivity::class.java)
            dismissAniDialog()
        }
        smFresh.setOnRefreshListener {
            loadRooms()
        }
        // Fires the refresh listener above, so the first load also goes through loadRooms.
        smFresh.autoRefresh()
        XXPermissions.with(this)
            .permission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    // With only some permissions granted, neither the SDK nor the mesh service is
                    // started.
                    if (!allGranted) {
                        ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                    } else {
                        App.getInstance().initSdk()
                        //初始化蓝牙
                        startMeshService()
                    }
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    if (doNotAskAgain) {
                        ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                    } else {
                        ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                    }
                }
            })
    }

    /**
     * Needs App's meshInfo to be set by this point, because the !! throws otherwise; the service
     * is initialised before it receives the network configuration and before the Bluetooth check.
     */
    private fun startMeshService() {
        // config meshService for connect to mesh device
        MeshService.getInstance().init(this, App.getInstance())

        val meshInfo = App.getInstance().meshInfo!!
        val meshConfiguration = meshInfo.convertToConfiguration()

        MeshService.getInstance().setupMeshNetwork(meshConfiguration)

        MeshService.getInstance().checkBluetoothState()
    }

    private fun loadRooms() {
        OkGo.get<HotelRoomWrapper>("https://rooms.example:6661/api/hotel/room/list")
            .params("tenantId", "100200")
            .execute(object : JsonCallback<HotelRoomWrapper>() {
                override fun onSuccess(response: Response<HotelRoomWrapper>?) {
                    rooms.clear()
                    // A missing body or null data leaves the list empty, so stale rooms are not
                    // kept.
                    rooms.addAll(response?.body()?.data ?: mutableListOf())
                    hotelRoomAdapter.notifyDataSetChanged()
                    smFresh.finishRefresh()
                }

                override fun onError(response: Response<HotelRoomWrapper>?) {
                    super.onError(response)
                    // The refresh indicator is stopped on both success and error, so a failed
                    // request does not leave it spinning.
                    smFresh.finishRefresh()
                }
            })
    }
}
