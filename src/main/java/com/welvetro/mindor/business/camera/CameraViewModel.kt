/*
 * Holds the camera devices stored through CameraDao and wraps the repository call that adds an IR
 * device. loadCameras pushes the DAO's results into the cameras LiveData on the main thread, where
 * observers read them. The insert and delete methods each start a plain thread and report neither
 * completion nor errors. addIrDevice turns the repository response into an Observable that emits
 * on success and errors on anything else.
 */
package com.welvetro.mindor.business.camera

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lib.funsdk.support.models.FunDevice
import com.welvetro.mindor.business.ir.AppDatabase
import com.welvetro.mindor.business.main.DeviceRepo
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.UserInfo
import com.braderio.base.network.Response
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class CameraViewModel : ViewModel() {

    private val cameraDao: CameraDao = AppDatabase.getInstance().cameraDao()
    var cameras : MutableLiveData<List<FunDevice>> = MutableLiveData()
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
        // A PublishSubject does not replay, so a result that arrives before the caller subscribes
        // is lost to that caller.
        val subject = PublishSubject.create<Response<UserInfo>>()
        repo.addIrDevice(productId, equipmentId, nick, device_id, brand_id, kfid, bn, keylist, keyvalue).sub(Consumer {
            // Only code 200 counts as success. Any other code becomes an error carrying the
            // response's Message; a code of 500, for example, calls onError with that text.
            if (it.code == 200) {
                subject.onNext(it)
            } else {
                subject.onError(Throwable(it.Message))
            }
        }, Consumer {
            subject.onError(it)
        })
        return subject
    }

    fun loadCameras() {
        // Results are observed on the main thread because LiveData.value may only be set there.
        cameraDao.all.subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            cameras.value = it
        }, {

        })
    }

    fun deleteCamera(funDevice: FunDevice) {
        // Each call runs on its own new thread, so the order of two quick calls is not fixed and
        // failures go unreported.
        Thread {
            cameraDao.delete(funDevice)
        }.start()
    }

    fun insert(funDevice: FunDevice) {
        Thread {
            cameraDao.insert(funDevice)
        }.start()
    }

    fun insertAll(cameras: List<FunDevice>) {
        Thread {
            cameraDao.insertAll(cameras)
        }.start()
    }
}
