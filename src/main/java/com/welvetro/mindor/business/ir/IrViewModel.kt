/*
 * Handles IR device data from two sources. addIrDevice relays a DeviceRepo request through a
 * PublishSubject, while loadIrData reads the stored LocalIrData for one kfid into the irData
 * LiveData. The delete and insert methods write to the same DAO on new threads. They never set
 * irData themselves, so whether observers see a change depends on what getAll emits.
 */
package com.welvetro.mindor.business.ir

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.welvetro.mindor.business.main.DeviceRepo
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.LocalIrData
import com.welvetro.mindor.entity.UserInfo
import com.braderio.base.network.Response

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class IrViewModel : ViewModel() {

    private val irDao = AppDatabase.getInstance().irDao()

    var irData: MutableLiveData<List<LocalIrData>> = MutableLiveData()

    private val repo = DeviceRepo()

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
        // The subject is returned before the request finishes, and a PublishSubject replays
        // nothing, so callers must subscribe at once or miss the result.
        val subject = PublishSubject.create<Response<UserInfo>>()
        sub(repo.addIrDevice(productId, equipmentId, nick, device_id, brand_id, kfid, bn, keylist, keyvalue), {
            // Only code 200 counts as success; any other code turns into onError carrying the
            // response Message, so subscribers never get a non-200 Response through onNext.
            if (it.code == 200) {
                subject.onNext(it)
            } else {
                subject.onError(Throwable(it.Message))
            }
        }, {
            subject.onError(it)
        })
        return subject
    }


    fun loadIrData(kfid: String) {
        // Results are observed on the main thread because assigning LiveData.value is only allowed
        // there.
        irDao
                .getAll(kfid)
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    irData.value = it
                }, {
                    // load errors are ignored
                })
    }

    fun deleteIrData(irData: LocalIrData) {
        // Each write gets its own thread, so it stays off the main thread. Two calls made back to
        // back are not ordered against each other.
        Thread { irDao.delete(irData) }.start()
    }

    fun insert(irData: LocalIrData) {
        Thread { irDao.insert(irData) }.start()
    }

    fun insertAll(irDatas: List<LocalIrData>) {
        Thread { irDao.insertAll(irDatas) }.start()
    }


}
