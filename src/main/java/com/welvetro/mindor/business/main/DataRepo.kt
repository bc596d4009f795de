/*
 * Exposes remote calls for device history, battery and temperature history, plug version and info,
 * and power package data as RxJava Observables of Response wrappers. Each method builds an
 * anonymous NetworkBoundResource whose createCall forwards the method's arguments unchanged to the
 * matching App.api() method, then returns that resource's asObservable. The class holds no fields,
 * so separate calls share nothing here beyond App.api().
 */
package com.welvetro.mindor.business.main

import com.welvetro.mindor.App
import com.welvetro.mindor.entity.DateValue
import com.welvetro.mindor.entity.PlugUpdateInfo
import com.welvetro.mindor.entity.PowerId
import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response

import io.reactivex.Observable

class DataRepo {

    /**
     * Arguments pass to App.api().getDeviceHis in the order productId, equipmentId, sensor, time,
     * with no checking or formatting here.
     */
    fun getDeviceHis(productId: String, equipmentId: String, sensor: String, time: String): Observable<Response<List<DateValue>>> = object : NetworkBoundResource<Response<List<DateValue>>>() {
        override fun createCall(): Observable<Response<List<DateValue>>> = App.api().getDeviceHis(productId, equipmentId, sensor, time)
    }.asObservable

    fun getBatteryHis(productId: String, equipmentId: String, time: String): Observable<Response<List<DateValue>>> = object : NetworkBoundResource<Response<List<DateValue>>>() {
        override fun createCall(): Observable<Response<List<DateValue>>> = App.api().getBatteryHis(productId, equipmentId, time)
    }.asObservable


    /**
     * getPlugVersion, getPlugInfo and updatePlugInfo take equipmentId before productId, the
     * reverse of getDeviceHis and getBatteryHis, so callers must match each method's order.
     */
    fun getPlugVersion(equipmentId: String, productId: String): Observable<Response<PlugUpdateInfo>> = object : NetworkBoundResource<Response<PlugUpdateInfo>>() {
        override fun createCall(): Observable<Response<PlugUpdateInfo>> = App.api().getPlugVersion(equipmentId, productId)
    }.asObservable


    fun getPlugInfo(equipmentId: String, productId: String): Observable<Response<PlugUpdateInfo>> = object : NetworkBoundResource<Response<PlugUpdateInfo>>() {
        override fun createCall(): Observable<Response<PlugUpdateInfo>> = App.api().getPlugInfo(equipmentId, productId)
    }.asObservable


    fun updatePlugInfo(equipmentId: String, productId: String, version: String): Observable<Response<PlugUpdateInfo>> = object : NetworkBoundResource<Response<PlugUpdateInfo>>() {
        override fun createCall(): Observable<Response<PlugUpdateInfo>> = App.api().updatePlugInfo(equipmentId, productId, version)
    }.asObservable

    /**
     * Only equipmentId is forwarded; this request has no product or time argument.
     */
    fun getTempHis(equipmentId: String): Observable<Response<List<DateValue>>> = object : NetworkBoundResource<Response<List<DateValue>>>() {
        override fun createCall(): Observable<Response<List<DateValue>>> = App.api().getTempHis(equipmentId)
    }.asObservable


    /**
     * productId is nullable here and reaches App.api().getPowerPkg as is, null included.
     */
    fun getPowerPkg(productId: String?): Observable<Response<PlugUpdateInfo>> = object : NetworkBoundResource<Response<PlugUpdateInfo>>() {
        override fun createCall(): Observable<Response<PlugUpdateInfo>> = App.api().getPowerPkg(productId)
    }.asObservable

    /**
     * Takes no arguments, so every call builds the same getPowerId request.
     */
    fun getPowerId(): Observable<Response<PowerId>> = object : NetworkBoundResource<Response<PowerId>>() {
        override fun createCall(): Observable<Response<PowerId>> = App.api().getPowerId()
    }.asObservable
}
