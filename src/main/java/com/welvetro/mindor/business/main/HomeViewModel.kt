/*
 * Keeps home-screen data in in-memory lists and turns each repository request into a
 * PublishSubject that the caller observes. Every request method creates a new subject, subscribes
 * to the repo call through sub, and on code 200 refreshes its backing list before emitting the
 * response. Most other codes, and most request failures, become onError; the detail and ad loaders
 * handle code 500 differently. The label list flows is built by initFlow from the first entry of
 * detailDevices, so the three-argument loadDevice has to finish first for device labels to be
 * used. A PublishSubject does not replay, so a caller only receives results that the repo emits
 * after the subject has been returned.
 */
package com.welvetro.mindor.business.main

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.welvetro.mindor.R
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.AdData
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.Flow
import com.welvetro.mindor.entity.HeadEntity
import com.welvetro.mindor.entity.RoomWrapper
import com.welvetro.mindor.entity.UserInfo
import com.welvetro.mindor.entity.UserPer
import com.braderio.base.network.Response
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import okhttp3.MultipartBody

class HomeViewModel : ViewModel() {
    /**
     * getDevice and getBleList both replace this list completely, so it holds the result of
     * whichever of those two calls finished last.
     */
    val menus = mutableListOf<Device>()
    private val rooms = mutableListOf<RoomWrapper>()
    /**
     * loadDevice(productId) and loadIrDevice both replace this list, so it holds the result of
     * whichever of those two calls finished last.
     */
    val devicesStatus = mutableListOf<Device>()
    val flows = mutableListOf<Flow>()
    private val repo = HomeRepo()
    /**
     * Only the three-argument loadDevice fills this list, and only when the response is a 200 with
     * data; initFlow reads entry 0.
     */
    private val detailDevices = mutableListOf<Device>()
    val ads = mutableListOf<AdData>()
    val adTitles = mutableListOf<String>()

    /**
     * The last entry of flows is treated as the add button, so a new label goes in at lastIndex,
     * just before it. For example, [A, B, +] becomes [A, B, new, +]. The list must not be empty,
     * because an empty list has lastIndex -1 and add throws IndexOutOfBoundsException.
     */
    fun addFlow(label: String) {
        var exist = false
        flows.forEach { ble ->
            Log.d("testAdd", "addFlow:${ble.name} ${label}")
            // A duplicate is an exact text match. The loop does not stop after a match, so each
            // existing entry with the same name shows its own toast.
            if (TextUtils.equals(ble.name, label)) {
                exist = true
                ToastUtils.showShort("添加的标签已存在")
            }
        }
        if (!exist) {
            flows.add(flows.lastIndex, Flow(label))
        }
    }

    fun clearAllSelect() {
        flows.forEach { it.isCheck = false }
    }

    //初始化标签，有位置信息使用，无则为默认的标签数据，并设定默认选中首位(0)
    fun initFlow(): Int {
        flows.clear()
        var location = 0
        // Labels are used only when equipmentLabel is neither null nor the literal text "null".
        // The text is split on commas, and location becomes the index of the entry equal to
        // specificEquipmentLabel. For example, "Kitchen,Hall" with specific label "Hall" returns
        // 1. With no match, or on the default branch, the result is 0. No entry's isCheck is set
        // here; selecting the returned index is up to the caller.
        if (detailDevices.isNotEmpty() && detailDevices[0].equipmentLabel != null && detailDevices[0].equipmentLabel != "null") {
            detailDevices[0].equipmentLabel!!.split(",").forEachIndexed { index, data ->
                flows.add(Flow(data))
                if (data == detailDevices[0].specificEquipmentLabel) {
                    location = index
                }
            }
        } else {
            flows.add(Flow(Utils.getApp().getString(R.string.living_room)))
            flows.add(Flow(Utils.getApp().getString(R.string.master_bedroom)))
            flows.add(Flow(Utils.getApp().getString(R.string.dining_room)))
            flows.add(Flow(Utils.getApp().getString(R.string.Kitchen)))
            flows.add(Flow(Utils.getApp().getString(R.string.guest_bedroom)))
        }
        println("initFlow" + detailDevices.getOrNull(0))
        return location
    }

    /**
     * 获取选中的标签
     */
    fun getSelectFlow(): Flow? {
        // Returns the first checked entry, or null when none is checked.
        flows.forEach {
            if (it.isCheck) return it
        }
        return null
    }

    /**
     * 获取所有的标签文字  排除添加按钮，以逗号分割
     */
    fun getAllFlowName(): String {
        // Skips the last entry, which is the add button, and puts commas only between the names
        // that remain. For example, [A, B, +] gives "A,B", and a list with a single entry gives
        // "".
        val builder = StringBuffer()
        flows.forEachIndexed { index, flow ->
            if (index != flows.lastIndex) {
                builder.append(flow.name)
                if (index != flows.lastIndex - 1) {
                    builder.append(",")
                }
            }
        }
        return builder.toString()
    }


    //获取设备列表数据
    fun getDevice(): Observable<Response<List<Device>>> {
        // The subject is returned at once and receives the response later. Code 200 is emitted as
        // an item; any other code, or a request failure, ends the subject with onError.
        val objectPublishSubject = PublishSubject.create<Response<List<Device>>>()
        repo.getDevice().sub({
            when (it.code) {
                200 -> {
                    // The list is replaced before onNext, so subscribers that read menus in their
                    // callback already see the new data.
                    menus.clear()
                    menus.addAll(it.data)
                    objectPublishSubject.onNext(it)
                }
                else -> objectPublishSubject.onError(Throwable(it.Message))
            }
        }, {
            objectPublishSubject.onError(it)
        })
        return objectPublishSubject
    }

    //保存添加的设备信息
    fun addDevice(
        productId: String,
        equipmentId: String,
        equipmentNote: String?,
        specificEquipmentLabel: String?,
        equipmentLabel: String?,
        way: String? = null,
        warnValue: String?,
        blackout: String?,
        warnOperate: String? = null,
        butNames: String? = null
    ): Observable<Response<UserInfo>> {
        // Passes the optional arguments through unchanged. The response is only forwarded; no
        // local list changes.
        val objectPublishSubject = PublishSubject.create<Response<UserInfo>>()
        repo.addDevice(
            productId,
            equipmentId,
            equipmentNote,
            specificEquipmentLabel,
            equipmentLabel,
            way,
            warnValue,
            blackout,
            warnOperate,
            butNames
        ).sub({
            when (it.code) {
                200 -> objectPublishSubject.onNext(it)
                else -> objectPublishSubject.onError(Throwable(it.Message))
            }
        }, {
            objectPublishSubject.onError(it)
        })
        return objectPublishSubject
    }

    //获取设备状态列表中的信息
    fun loadDevice(productId: String): Observable<Response<List<Device>>> {
        val objectPublishSubject = PublishSubject.create<Response<List<Device>>>()
        repo.loadDevice(productId).sub({
            when (it.code) {
                200 -> {
                    // Cleared and refilled before emitting, so devicesStatus always matches the
                    // latest successful response.
                    devicesStatus.clear()
                    devicesStatus.addAll(it.data)
                    objectPublishSubject.onNext(it)
                }
                else -> objectPublishSubject.onError(Throwable(it.Message))
            }
        }, {
            objectPublishSubject.onError(it)
        })
        return objectPublishSubject
    }

    //可燃气体修改
    fun updateGasSet(
        productId: String,
        equipmentId: String,
        hummerState: Int,
        warnValue: Int,
        warnOperate: Int,
        type: String
    ): Observable<Response<UserInfo>> {
        val objectPublishSubject = PublishSubject.create<Response<UserInfo>>()
        // Forwards the response only. It emits on code 200 and errors on any other code or on a
        // request failure.
        repo.updateGasSet(
            productId,
            equipmentId,
            hummerState,
            warnValue,
            warnOperate,
            type
        ).sub({
            when (it.code) {
                200 -> objectPublishSubject.onNext(it)
                else -> objectPublishSubject.onError(Throwable(it.Message))
            }
        }, {
            objectPublishSubject.onError(it)
        })
        return objectPublishSubject
    }

    //获取红外遥控器列表中的信息
    fun loadIrDevice(): Observable<Response<List<Device>>> {
        val objectPublishSubject = PublishSubject.create<Response<List<Device>>>()
        repo.loadIrDevice().sub({
            when (it.code) {
                200 -> {
                    devicesStatus.clear()
                    devicesStatus.addAll(it.data)
                    objectPublishSubject.onNext(it)
                }
                else -> objectPublishSubject.onError(Throwable(it.Message))
            }
        }, {
            objectPublishSubject.onError(it)
        })
        return objectPublishSubject
    }

    //获取设备详情信息
    fun loadDevice(
        productId: String,
        equipmentId: String,
        way: String?
    ): Observable<Response<List<Device>>> {
        val objectPublishSubject = PublishSubject.create<Response<List<Device>>>()
        repo.loadDevice(
            productId,
            equipmentId,
            way
        ).sub({
            println("it code" + it.code)
            when {
                // A 200 with an empty list falls through to onError and leaves detailDevices
                // unchanged. Code 500 is emitted as a normal item, so subscribers must check the
                // code themselves.
                it.code == 200 && (it.data.isNotEmpty()) -> {
                    detailDevices.clear()
                    detailDevices.addAll(it.data)
                    objectPublishSubject.onNext(it)
                }
                it.code == 500 -> objectPublishSubject.onNext(it)
                else -> objectPublishSubject.onError(Throwable(it.Message))
            }
        }, {
            // The original throwable is dropped; subscribers only receive the fixed network-error
            // message.
            objectPublishSubject.onError(Throwable("网络错误"))
        })
        return objectPublishSubject
    }

    //获取轮播广告图
    fun getHomeAd(): Observable<Response<List<AdData>>> {
        val objectPublishSubject = PublishSubject.create<Response<List<AdData>>>()
        repo.getHomeAd().sub({
            println("it code" + it.code)
            when {
                // Same branching as the detail loader: an empty 200 errors and keeps the previous
                // ads, and code 500 is emitted as an item.
                it.code == 200 && (it.data.isNotEmpty()) -> {
                    ads.clear()
                    ads.addAll(it.data)
                    objectPublishSubject.onNext(it)
                }
                it.code == 500 -> objectPublishSubject.onNext(it)
                else -> objectPublishSubject.onError(Throwable(it.Message))
            }
        }, {
        })
        return objectPublishSubject
    }

    //删除设备
    fun deleteDevice(
        productId: String,
        equipmentId: String,
        secondUserId: String?,
        init: Int? = -1
    ): Observable<Response<UserInfo>> {
        val objectPublishSubject = PublishSubject.create<Response<UserInfo>>()
        // When no value is passed, init is -1 and is forwarded as is.
        repo.deleteDevice(productId, equipmentId, secondUserId, init).sub({
            when (it.code) {
                200 -> objectPublishSubject.onNext(it)
                else -> objectPublishSubject.onError(Throwable(it.Message))
            }
        }, {
            objectPublishSubject.onError(it)
        })
        return objectPublishSubject
    }

    //上传头像
    fun uploadHead(file: MultipartBody.Part): Observable<Response<HeadEntity>> {
        val objectPublishSubject = PublishSubject.create<Response<HeadEntity>>()
        repo.uploadHead(file).sub({
            when (it.code) {
                200 -> objectPublishSubject.onNext(it)
                else -> objectPublishSubject.onError(Throwable(it.Message))
            }
            // The toast runs for every response, whatever its code, after the subject has already
            // emitted or errored.
            ToastUtils.showShort(it.Message)
        }, {
            objectPublishSubject.onError(it)
        })
        return objectPublishSubject
    }

    //获取设备权限
    fun getPermission(productId: String, equipmentId: String): Observable<Response<UserPer>> {
        val objectPublishSubject = PublishSubject.create<Response<UserPer>>()
        repo.getPermission(productId, equipmentId).sub({
            // The server message is shown as a long toast before the code is checked, so it
            // appears on both success and failure.
            ToastUtils.showLong(it.Message)
            when (it.code) {
                200 -> objectPublishSubject.onNext(it)
                else -> objectPublishSubject.onError(Throwable(it.Message))
            }
        }, {
            objectPublishSubject.onError(it)
        })
        return objectPublishSubject
    }

    //更新设备位置
    fun updLocation(
        equipmentId: String,
        locationStr: String,
        longitude: String,
        latitude: String
    ): Observable<Response<UserPer>> {
        val objectPublishSubject = PublishSubject.create<Response<UserPer>>()
        // The locationStr and equipmentId arguments are passed to the repo in swapped order. A 200
        // response is emitted as an item; any other code or a request failure is emitted as
        // onError.
        repo.updLocation(locationStr, equipmentId, longitude, latitude).sub({
            println("updLocation " + it.Message)
            when (it.code) {
                200 -> objectPublishSubject.onNext(it)
                else -> objectPublishSubject.onError(Throwable(it.Message))
            }
        }, {
            objectPublishSubject.onError(it)
        })
        return objectPublishSubject
    }

    //添加温控
    fun addTemp(
        equipmentId: String,
        temp: String,
        humOrThings: String
    ): Observable<Response<UserInfo>> {
        val objectPublishSubject = PublishSubject.create<Response<UserInfo>>()
        // Forwards the response only. It emits on code 200 and errors on any other code or on a
        // request failure.
        repo.addTemp(equipmentId, temp, humOrThings).sub({
            when (it.code) {
                200 -> objectPublishSubject.onNext(it)
                else -> objectPublishSubject.onError(Throwable(it.Message))
            }
        }, {
            objectPublishSubject.onError(it)
        })
        return objectPublishSubject
    }

    //获取蓝牙列表
    fun getBleList(): Observable<Response<List<Device>>> {
        val objectPublishSubject = PublishSubject.create<Response<List<Device>>>()
        repo.getBleList().sub({
            when (it.code) {
                200 -> {
                    // Overwrites the same menus list that getDevice fills, so the two results
                    // never coexist.
                    menus.clear()
                    menus.addAll(it.data)
                    objectPublishSubject.onNext(it)
                }
                else -> objectPublishSubject.onError(Throwable(it.Message))
            }
        }, {
            objectPublishSubject.onError(it)
        })
        return objectPublishSubject
    }

    /**
     * apply subscribes to the repo inside the subject's initialiser, and the subject itself is the
     * returned value. Inside the block, onNext and onError are the subject's own methods.
     */
    fun getRooms(): Observable<Response<List<RoomWrapper>>> = PublishSubject.create<Response<List<RoomWrapper>>>().apply {
        repo.getRooms().sub({
            when (it.code) {
                200 -> {
                    // rooms is replaced on each 200, before subscribers are notified.
                    rooms.clear()
                    rooms.addAll(it.data)
                    onNext(it)
                }
                else -> onError(Throwable(it.Message))
            }
        }, {
            onError(it)
        })
    }

    /**
     * Only forwards the response; the cached rooms list is not updated after a switch change.
     */
    fun controlRoomSwitch(room: String, state: Int): Observable<Response<RoomWrapper>> = PublishSubject.create<Response<RoomWrapper>>().apply {
        repo.controlRoomSwitch(room, state).sub({
            when (it.code) {
                200 -> onNext(it)
                else -> onError(Throwable(it.Message))
            }
        }, {
            onError(it)
        })
    }
}
