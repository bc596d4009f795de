/*
 * Wraps the repository's plug history, version and power-package calls so that each returns an
 * Observable that emits the response only when its code is 200, and otherwise fails with the
 * response's message. Each method creates a fresh PublishSubject, starts the repository call
 * through sub with a success and an error handler, and returns the subject. Transport errors are
 * passed straight on. The two history calls also copy the returned points into the shared datas
 * list, so whichever history call succeeds last decides its contents.
 */
package com.welvetro.mindor.business.plug

import androidx.lifecycle.ViewModel
import com.welvetro.mindor.business.main.DataRepo
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.DateValue
import com.welvetro.mindor.entity.PlugUpdateInfo
import com.braderio.base.network.Response
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class HisViewModel : ViewModel() {

    private val repo = DataRepo()
    /**
     * Holds the points of the latest successful history call in reverse of the response order. For
     * example, a response of [a, b, c] leaves [c, b, a]. Each success replaces the contents rather
     * than appending to them.
     */
    val datas = mutableListOf<DateValue>()


    fun getTempHis(equipmentId: String): Observable<Response<List<DateValue>>> {
        val observer: PublishSubject<Response<List<DateValue>>> = PublishSubject.create()
        repo.getTempHis(equipmentId).sub({
            if (it.code == 200) {
                datas.clear()
                datas.addAll(it.data)
                datas.reverse()
                observer.onNext(it)
            } else {
                // A non-200 code becomes an error that carries the server message, so subscribers
                // never receive the failed response through onNext.
                observer.onError(Throwable(it.Message))
            }
        }, { observer.onError(it) })
        return observer
    }


    fun getBatteryHis(productId: String, equipmentId: String, time: String): Observable<Response<List<DateValue>>> {
        val observer: PublishSubject<Response<List<DateValue>>> = PublishSubject.create()
        repo.getBatteryHis(productId, equipmentId, time).sub({
            if (it.code == 200) {
                datas.clear()
                datas.addAll(it.data)
                datas.reverse()
                observer.onNext(it)
            } else {
                observer.onError(Throwable(it.Message))
            }
        }, { observer.onError(it) })
        return observer
    }


    fun getPlugVersion(equipmentId: String, productId: String): Observable<Response<PlugUpdateInfo>> {
        val observer: PublishSubject<Response<PlugUpdateInfo>> = PublishSubject.create()
        repo.getPlugVersion(equipmentId, productId).sub({
            if (it.code == 200) {
                observer.onNext(it)
            } else {
                observer.onError(Throwable(it.Message))
            }
        }, { observer.onError(it) })
        return observer
    }


    fun updatePlugInfo(equipmentId: String, productId: String, version: String): Observable<Response<PlugUpdateInfo>> {
        val observer: PublishSubject<Response<PlugUpdateInfo>> = PublishSubject.create()
        repo.updatePlugInfo(equipmentId, productId, version).sub({
            if (it.code == 200) {
                observer.onNext(it)
            } else {
                observer.onError(Throwable(it.Message))
            }
        }, { observer.onError(it) })
        return observer
    }


    fun getPowerPkg(productId: String?): Observable<Response<PlugUpdateInfo>> {
        val observer: PublishSubject<Response<PlugUpdateInfo>> = PublishSubject.create()
        repo.getPowerPkg(productId).sub({
            if (it.code == 200) {
                observer.onNext(it)
            } else {
                observer.onError(Throwable(it.Message))
            }
        }, { observer.onError(it) })
        return observer
    }


}
