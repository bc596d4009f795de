/*
 * Fetches a device's temperature history from App.api(), wrapped in a NetworkBoundResource whose
 * asObservable is handed back to callers.
 */
package com.welvetro.mindor.business.temp

import com.welvetro.mindor.App
import com.welvetro.mindor.entity.TempHis
import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response

import io.reactivex.Observable

import retrofit2.http.Query

class TempRepo {

    /**
     * humOrThings may be null and is passed through unchanged.
     */
    fun loadTempHis(@Query(value = "equipmentId") equipmentId: String, @Query(value = "humOrThings") humOrThings: String?): Observable<Response<List<TempHis>>> {
        return object : NetworkBoundResource<Response<List<TempHis>>>() {
            override fun createCall(): Observable<Response<List<TempHis>>> {
                return App.api().loadTempHis(equipmentId, humOrThings)
            }
        }.asObservable
    }
}
