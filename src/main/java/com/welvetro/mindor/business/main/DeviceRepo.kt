/*
 * Wraps each remote call on App.api() in an anonymous NetworkBoundResource whose createCall
 * returns that API call, and hands back the resource's asObservable. No method holds state or
 * inspects the response, so status codes, Message and errors are left to whoever subscribes. Most
 * results are wrapped in Response, with a payload type that follows the endpoint; getWeather and
 * getDiyIrCode return their payload type directly. Most arguments are forwarded unchanged.
 */
package com.welvetro.mindor.business.main

import com.welvetro.mindor.App
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DiyIrData
import com.welvetro.mindor.entity.MinVersion
import com.welvetro.mindor.entity.Msg
import com.welvetro.mindor.entity.UserInfo
import com.welvetro.mindor.entity.Wether
import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import io.reactivex.Observable

class DeviceRepo {


    /**
     * Passes start and pageSize through as strings; nothing here checks that they are numeric.
     */
    fun getMyDevice(
        start: String,
        pageSize: String
    ): Observable<Response<List<Device>>> {
        return object : NetworkBoundResource<Response<List<Device>>>() {
            override fun createCall(): Observable<Response<List<Device>>> {
                return App.api().getMyDevice(start, pageSize)
            }
        }.asObservable
    }

    /**
     * Has the same shape as getMyDevice but calls getMyProduct, and its results are also typed as
     * Device.
     */
    fun getMyProduct(
        start: String,
        pageSize: String
    ): Observable<Response<List<Device>>> {
        return object : NetworkBoundResource<Response<List<Device>>>() {
            override fun createCall(): Observable<Response<List<Device>>> {
                return App.api().getMyProduct(start, pageSize)
            }
        }.asObservable
    }

    /**
     * Returns Wether unwrapped, so there is no Response code to check. The first API argument is
     * the fixed string v6, and ip is forwarded as given.
     */
    fun getWeather(ip: String): Observable<Wether> {
        return object : NetworkBoundResource<Wether>() {
            override fun createCall(): Observable<Wether> {
                return App.api().getWeather("v6", ip)
            }
        }.asObservable
    }

    /**
     * getOnline and logOut both take no arguments and yield Response<Device>.
     */
    fun getOnline(): Observable<Response<Device>> {
        return object : NetworkBoundResource<Response<Device>>() {
            override fun createCall(): Observable<Response<Device>> {
                return App.api().getOnline()
            }
        }.asObservable
    }

    fun logOut(): Observable<Response<Device>> {
        return object : NetworkBoundResource<Response<Device>>() {
            override fun createCall(): Observable<Response<Device>> {
                return App.api().logOut()
            }
        }.asObservable
    }

    /**
     * Yields a list of MinVersion entries; choosing among them is left to the caller.
     */
    fun getAndroidVersion(): Observable<Response<List<MinVersion>>> {
        return object : NetworkBoundResource<Response<List<MinVersion>>>() {
            override fun createCall(): Observable<Response<List<MinVersion>>> {
                return App.api().getAndroidVersion()
            }
        }.asObservable
    }

    fun getMyMSG(): Observable<Response<List<Msg>>> {
        return object : NetworkBoundResource<Response<List<Msg>>>() {
            override fun createCall(): Observable<Response<List<Msg>>> {
                return App.api().getMyMSG()
            }
        }.asObservable
    }

    /**
     * deleteMsg, updateMsg and upMsgStatus all send messageId as given and type the reply as
     * Response<UserInfo>.
     */
    fun deleteMsg(messageId: String): Observable<Response<UserInfo>> {
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().deleteMsg(messageId)
            }
        }.asObservable
    }

    fun updateMsg(messageId: String, readIf: String): Observable<Response<UserInfo>> {
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().updateMsg(messageId, "1")
            }
        }.asObservable
    }

    fun upMsgStatus(messageId: String): Observable<Response<UserInfo>> {
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().upMsgStatus(messageId)
            }
        }.asObservable
    }

    /**
     * keylist and keyvalue default to null and are passed through untouched, so callers that omit
     * them send nulls to the API's addIrDevice. The seven string arguments go through in declared
     * order, which must match the API signature.
     */
    fun addIrDevice(
        productId: String,
        equipmentId: String,
        nick: String,
        device_id: String,
        brand_id: String,
        kfid: String,
        bn: String,
        keylist: ArrayList<String>? = null,
        keyvalue: ArrayList<String>? = null
    ): Observable<Response<UserInfo>> {
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api()
                    .addIrDevice(
                        productId,
                        equipmentId,
                        nick,
                        device_id,
                        brand_id,
                        kfid,
                        bn,
                        keylist,
                        keyvalue
                    )
            }
        }.asObservable
    }

    fun deleteIr(infraredBinId: String): Observable<Response<UserInfo>> {
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().deleteIr(infraredBinId)
            }
        }.asObservable
    }

    /**
     * Like getWeather, this returns DiyIrData without a Response wrapper.
     */
    fun getDiyIrCode(kfId: String): Observable<DiyIrData> {
        return object : NetworkBoundResource<DiyIrData>() {
            override fun createCall(): Observable<DiyIrData> {
                return App.api().getDiyIrCode(kfId)
            }
        }.asObservable
    }

    /**
     * Sends the new nick for the given infraredBinId.
     */
    fun updateIrName(infraredBinId: String, nick: String): Observable<Response<UserInfo>> {
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().updateIrName(infraredBinId, nick)
            }
        }.asObservable
    }
}
