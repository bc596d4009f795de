/*
 * Wraps the app's home-screen API calls so that callers receive RxJava Observables. Every method
 * builds an anonymous NetworkBoundResource and overrides createCall to forward its arguments,
 * unchanged and in order, to the same-named method on App.api(). It then returns that resource's
 * asObservable. The class keeps no fields, so its calls share no state here and need no set order;
 * any caching, threading or error handling comes from NetworkBoundResource and the API object.
 */
package com.welvetro.mindor.business.main

import com.welvetro.mindor.App
import com.welvetro.mindor.entity.AdData
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.HeadEntity
import com.welvetro.mindor.entity.RoomWrapper
import com.welvetro.mindor.entity.UserInfo
import com.welvetro.mindor.entity.UserPer
import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import io.reactivex.Observable
import okhttp3.MultipartBody

class HomeRepo{

    /**
     * Takes no arguments; the server alone decides which devices are listed.
     */
    fun getDevice(): Observable<Response<List<Device>>> {
        return object : NetworkBoundResource<Response<List<Device>>>() {
            override fun createCall(): Observable<Response<List<Device>>> {
                return App.api().getDevice()
            }
        }.asObservable
    }

    /**
     * Arguments go to App.api().addDevice by position, so adding or reordering a parameter here
     * must be matched there. Only way, warnOperate and butNames default to null; the other
     * nullable arguments must be passed, even if as null.
     */
    fun addDevice(productId: String,
                  equipmentId: String,
                  equipmentNote: String?,
                  specificEquipmentLabel: String?,//设备标识
                  equipmentLabel: String?, way: String? = null,
                  warnValue: String?, blackout: String?,
                  warnOperate: String? = null,
                  butNames: String? = null):Observable<Response<UserInfo>>{
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().addDevice(productId, equipmentId,
                        equipmentNote, specificEquipmentLabel,
                        equipmentLabel, way, warnValue, blackout, warnOperate, butNames)
            }
        }.asObservable
    }


    /**
     * hummerState, warnValue and warnOperate are Ints here, unlike the String warnValue and
     * warnOperate in addDevice. They are forwarded without any range check.
     */
    fun updateGasSet(productId:String,equipmentId:String,hummerState:Int,warnValue:Int,warnOperate: Int,type:String):Observable<Response<UserInfo>>{
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().updateGasSet(productId, equipmentId,
                        hummerState, warnValue, warnOperate, type)
            }
        }.asObservable
    }

    /**
     * Kotlin picks between this overload and the three-argument one by argument count. Passing
     * only productId always reaches this version.
     */
    fun loadDevice(productId: String): Observable<Response<List<Device>>> {
        return object : NetworkBoundResource<Response<List<Device>>>() {
            override fun createCall(): Observable<Response<List<Device>>> {
                return App.api().loadDevice(productId)
            }
        }.asObservable
    }


    /**
     * @param productId 设备productId
     * @param equipmentId 设备equipmentId
     * @param way 通道情况
     */
    fun loadDevice(productId: String,equipmentId: String,way: String?): Observable<Response<List<Device>>> {
        // A null way is forwarded as null. It is not replaced by a default, so the API method must
        // accept it.
        return object : NetworkBoundResource<Response<List<Device>>>() {
            override fun createCall(): Observable<Response<List<Device>>> {
                return App.api().loadDevice(productId,equipmentId,way)
            }
        }.asObservable
    }

    /**
     * If the caller leaves out init, -1 is sent. An explicit null is forwarded as null, which is a
     * separate case from the -1 default.
     */
    fun deleteDevice(productId: String,equipmentId: String,secondUserId: String?,init: Int? = -1):Observable<Response<UserInfo>>{
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().deleteDevice(productId, equipmentId, secondUserId, init)
            }
        }.asObservable
    }

    /**
     * The caller builds the multipart part. It is captured by the anonymous resource and passed to
     * uploadHead unchanged.
     */
    fun uploadHead(file: MultipartBody.Part): Observable<Response<HeadEntity>>{

        return object: NetworkBoundResource<Response<HeadEntity>>(){
            override fun createCall(): Observable<Response<HeadEntity>> {
                return App.api().uploadHead(file)
            }

        }.asObservable
    }

    /**
     * Both ids are needed. The result is read as a UserPer rather than the UserInfo that the write
     * calls return.
     */
    fun getPermission(productId:String,equipmentId:String):Observable<Response<UserPer>>{
        return object : NetworkBoundResource<Response<UserPer>>() {
            override fun createCall(): Observable<Response<UserPer>> {
                return App.api().getPermission(productId, equipmentId)
            }
        }.asObservable
    }

    /**
     * Coordinates stay Strings and are not parsed or checked here. Note that locationStr comes
     * before equipmentId, and the API call uses the same order.
     */
    fun updLocation(locationStr:String,equipmentId:String,longitude:String,latitude:String):Observable<Response<UserPer>>{
        return object : NetworkBoundResource<Response<UserPer>>() {
            override fun createCall(): Observable<Response<UserPer>> {
                return App.api().updLocation(locationStr, equipmentId, longitude, latitude)
            }
        }.asObservable
    }

    /**
     * Like getDevice, this takes no arguments, but it calls the separate loadIrDevice endpoint.
     */
    fun loadIrDevice():Observable<Response<List<Device>>>{
        return object :NetworkBoundResource<Response<List<Device>>>(){
            override fun createCall(): Observable<Response<List<Device>>> {
                return App.api().loadIrDevice()
            }
        }.asObservable
    }

    /**
     * All three values are Strings and reach addTemp in this same order.
     */
    fun addTemp(equipmentId:String,temp:String,humOrThings:String):Observable<Response<UserInfo>>{
        return object : NetworkBoundResource<Response<UserInfo>>(){
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().addTemp(equipmentId, temp, humOrThings)
            }
        }.asObservable
    }

    /**
     * Returns a list of AdData instead of devices, through the same wrapping as the other calls.
     */
    fun getHomeAd():Observable<Response<List<AdData>>>{
        return object :NetworkBoundResource<Response<List<AdData>>>(){
            override fun createCall(): Observable<Response<List<AdData>>> {
                return App.api().getHomeAd()
            }
        }.asObservable
    }

    /**
     * Another argument-free device list, fetched through getBleList.
     */
    fun getBleList():Observable<Response<List<Device>>>{
        return object :NetworkBoundResource<Response<List<Device>>>(){
            override fun createCall(): Observable<Response<List<Device>>> {
                return App.api().getBleList()
            }
        }.asObservable
    }

    /**
     * Each list entry is a RoomWrapper. controlRoomSwitch below returns a single RoomWrapper.
     */
    fun getRooms():Observable<Response<List<RoomWrapper>>>{
        return object :NetworkBoundResource<Response<List<RoomWrapper>>>(){
            override fun createCall(): Observable<Response<List<RoomWrapper>>> {
                return App.api().getRooms()
            }
        }.asObservable
    }

    /**
     * room and state are forwarded as given. Any check on the state value happens outside this
     * class.
     */
    fun controlRoomSwitch(room:String,state:Int):Observable<Response<RoomWrapper>>{
        return object :NetworkBoundResource<Response<RoomWrapper>>(){
            override fun createCall(): Observable<Response<RoomWrapper>> {
                return App.api().controlRoomSwitch(room, state)
            }
        }.asObservable
    }
}
