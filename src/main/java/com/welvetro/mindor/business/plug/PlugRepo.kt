/*
 * Wraps each remote call for a plug's clock, timing schedules, delay schedules, charge state and
 * home-page switch state in a NetworkBoundResource and returns that resource's asObservable
 * stream. Every method builds a new anonymous resource whose createCall passes the method's
 * arguments unchanged to the matching App.api() call. The class has no fields, so its methods
 * share no state and can be called in any order. Reads return lists of PlugClock, Time1Entity or
 * Time2Entity, or a single SwitchStatus, and every write returns Response<UserInfo>.
 */
package com.welvetro.mindor.business.plug

import com.google.gson.Gson
import com.welvetro.mindor.App
import com.welvetro.mindor.entity.PlugClock
import com.welvetro.mindor.entity.SwitchStatus
import com.welvetro.mindor.entity.Time1Entity
import com.welvetro.mindor.entity.Time2Entity
import com.welvetro.mindor.entity.UserInfo
import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody

class PlugRepo {


    /**
     * Reads the device's clock entries for one product and equipment pair; the response holds a
     * list, not a single PlugClock.
     */
    fun getClockStatus(productId: String, equipmentId: String): Observable<Response<List<PlugClock>>> {
        return object : NetworkBoundResource<Response<List<PlugClock>>>() {
            override fun createCall(): Observable<Response<List<PlugClock>>> {
                return App.api().getClockStatus(productId,equipmentId)
            }
        }.asObservable
    }

    /**
     * swtBut defaults to null so callers can leave it out; it is passed on to App.api().getTimming
     * as it is, with no check or substitution.
     */
    fun getPlugTime1(
        productId: String,
        equipmentId: String,
        swtBut: Int? = null
    ): Observable<Response<List<Time1Entity>>> {
        return object : NetworkBoundResource<Response<List<Time1Entity>>>() {
            override fun createCall(): Observable<Response<List<Time1Entity>>> {
                return App.api().getTimming(productId, equipmentId, swtBut)
            }
        }.asObservable
    }

    /**
     * Time2 counterpart of getPlugTime1: the same three arguments, with swtBut left null when
     * omitted, are passed to App.api().getPlugTime2.
     */
    fun getPlugTime2(
        productId: String,
        equipmentId: String,
        swtBut: Int? = null
    ): Observable<Response<List<Time2Entity>>> {
        return object : NetworkBoundResource<Response<List<Time2Entity>>>() {
            override fun createCall(): Observable<Response<List<Time2Entity>>> {
                return App.api().getPlugTime2(productId, equipmentId, swtBut)
            }
        }.asObservable
    }

    fun modifyUpdateTime1(time1: Time1Entity): Observable<Response<UserInfo>> {
        // The whole entity is serialized to JSON here, when the method is called, not inside
        // createCall; a default Gson instance leaves out fields whose value is null.
        val postInfoStr:String= Gson().toJson(time1)
        // The body is built once and captured by createCall, and the charset named in the media
        // type sets how the JSON string is encoded.
        val body: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postInfoStr)

        return  object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().modifyUpdateTime1(body)
            }
        }.asObservable
    }

    /**
     * Edits an existing timing entry identified by timingId, the same id deleteTime1 takes. All
     * parameters but swtBut are Strings, so passing them in the wrong order still compiles. The
     * call below must keep the parameter order of App.api().modifyTime1.
     */
    fun modifyTime1(
        timingId: String,
        productId: String,
        equipmentId: String,
        beginTime: String,
        endTime: String,
        repeatTime: String,
        state: String,
        openIf: String,
        colseIf: String,
        swtBut: Int? = null
    ): Observable<Response<UserInfo>> {
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().modifyTime1(
                    timingId,
                    productId,
                    equipmentId,
                    beginTime,
                    endTime,
                    repeatTime,
                    state,
                    openIf,
                    colseIf,
                    swtBut
                )
            }
        }.asObservable
    }

    /**
     * Creates a timing entry, so it takes no timingId; taskIDFromApp is sent in its place, just
     * before swtBut, and the remaining fields match modifyTime1.
     */
    fun addimeTime1(
        productId: String,
        equipmentId: String,
        beginTime: String,
        endTime: String,
        repeatTime: String,
        state: String,
        openIf: String,
        colseIf: String,
        taskIDFromApp: String,
        swtBut: Int? = null
    ): Observable<Response<UserInfo>> {
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().addimeTime1(
                    productId,
                    equipmentId,
                    beginTime,
                    endTime,
                    repeatTime,
                    state,
                    openIf,
                    colseIf,
                    taskIDFromApp,
                    swtBut
                )
            }
        }.asObservable
    }

    /**
     * Creates a delay entry, the Time2 counterpart of addimeTime1. It uses openTime and closeTime
     * instead of begin and end times, adds orderOnOff, and takes no id.
     */
    fun addimeTime2(
        productId: String,
        equipmentId: String,
        openTime: String,
        closeTime: String,
        repeatTimes: String,
        state: String,
        openIf: String,
        closeIf: String,
        orderOnOff: String,
        swtBut: Int? = null
    ): Observable<Response<UserInfo>> {
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().addimeTime2(
                    productId,
                    equipmentId,
                    openTime,
                    closeTime,
                    repeatTimes,
                    state,
                    openIf,
                    closeIf,
                    orderOnOff,
                    swtBut
                )
            }
        }.asObservable
    }

    /**
     * Edits the delay entry identified by timeDelayId, the same id deleteTimeDelay takes. Like
     * modifyTime1, its String arguments are matched only by position in the call below.
     */
    fun modifyTime2(
        timeDelayId: String,
        productId: String,
        equipmentId: String,
        openTime: String,
        closeTime: String,
        repeatTimes: String,
        state: String,
        openIf: String,
        closeIf: String,
        orderOnOff: String,
        swtBut: Int? = null
    ): Observable<Response<UserInfo>> {
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().modifyTime2(
                    timeDelayId,
                    productId,
                    equipmentId,
                    openTime,
                    closeTime,
                    repeatTimes,
                    state,
                    openIf,
                    closeIf,
                    orderOnOff,
                    swtBut
                )
            }
        }.asObservable
    }

    /**
     * Removes a timing entry by the timingId that modifyTime1 uses.
     */
    fun deleteTime1(
        timingId: String
    ): Observable<Response<UserInfo>> {
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().deleteTime1(
                    timingId
                )
            }
        }.asObservable
    }

    /**
     * Removes a delay entry by the timeDelayId that modifyTime2 uses.
     */
    fun deleteTimeDelay(
        timeDelayId: String
    ): Observable<Response<UserInfo>> {
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().deleteTimeDelay(
                    timeDelayId
                )
            }
        }.asObservable
    }

    /**
     * Sends both phstate and hmstate in one request; both are Strings passed through without any
     * conversion.
     */
    fun updateChargeState(
        productId: String,
        equipmentId: String,
        phstate: String,
        hmstate: String
    ): Observable<Response<UserInfo>> {
        return object : NetworkBoundResource<Response<UserInfo>>() {
            override fun createCall(): Observable<Response<UserInfo>> {
                return App.api().updateChargeState(
                    productId,
                    equipmentId,
                    phstate,
                    hmstate
                )
            }
        }.asObservable
    }

    /**
     * Reads the switch status shown on the home page, returned as a single SwitchStatus rather
     * than a list.
     */
    fun getHomePageSwt(
        productId: String,
        equipmentId: String
    ): Observable<Response<SwitchStatus>> {
        return object : NetworkBoundResource<Response<SwitchStatus>>() {
            override fun createCall(): Observable<Response<SwitchStatus>> {
                return App.api().getHomePageSwt(
                    productId,
                    equipmentId
                )
            }
        }.asObservable
    }




}
