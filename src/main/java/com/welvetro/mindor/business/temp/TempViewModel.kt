/*
 * Holds the latest temperature history for a screen and loads it through TempRepo, reporting each
 * load through a new PublishSubject.
 */
package com.welvetro.mindor.business.temp

import androidx.lifecycle.ViewModel

import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.TempHis
import com.braderio.base.network.Response

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class TempViewModel : ViewModel() {
    private val tempRepo: TempRepo = TempRepo()
    private val tempHis: MutableList<TempHis> = mutableListOf()

    fun getTemp(): List<TempHis> {
        return tempHis
    }

    fun loadTempHis(equipmentId: String, humOrThings: String?): Observable<Response<List<TempHis>>> {
        // A fresh subject per call; it relays the result only to subscribers attached when the
        // result arrives.
        return PublishSubject.create<Response<List<TempHis>>>().also {
            tempRepo.loadTempHis(equipmentId,humOrThings).sub(
                { response ->
                    if (response.code == 200) {
                        // Clearing and refilling in place keeps the list that getTemp handed out
                        // current; a non-200 code leaves the previous contents untouched.
                        tempHis.clear()
                        tempHis.addAll(response.data)
                        it.onNext(response)
                    } else {
                        it.onError(Throwable(response.Message))
                    }
                },
                { e ->
                    it.onError(e)
                })
        }
    }


}
