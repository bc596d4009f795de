/*
 * Wraps two API requests, a device permission lookup and sharing a device with a phone number, in
 * NetworkBoundResource objects whose createCall supplies the request and whose asObservable is
 * returned to the caller. Each call builds a new resource, and the repository keeps no state of
 * its own.
 */
package com.welvetro.mindor.business.share

import com.welvetro.mindor.App
import com.welvetro.mindor.entity.UserPer
import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import io.reactivex.Observable

class ShareRepo {
    fun getDevicePermission(productId: String, equipmentId: String):
            Observable<Response<UserPer>> {
        return object : NetworkBoundResource<Response<UserPer>>() {
            override fun createCall(): Observable<Response<UserPer>> {
                return App.api().getDevicePermission(productId, equipmentId)
            }
        }.asObservable
    }

    fun shareDevice(phone: String, productId: String, equipmentId: String):
            Observable<Response<UserPer>> {
        return object : NetworkBoundResource<Response<UserPer>>() {
            override fun createCall(): Observable<Response<UserPer>> {
                return App.api().shareDevice(phone, productId, equipmentId)
            }
        }.asObservable
    }

}
