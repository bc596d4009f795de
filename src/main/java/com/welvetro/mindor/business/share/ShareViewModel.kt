/*
 * Turns repository streams into a new PublishSubject per call for the UI to observe. A permission
 * result with code 200 replaces the shared users list and is emitted, while any other code becomes
 * an error carrying the server message. A share result is shown as a toast and emitted whatever
 * its code.
 */
package com.welvetro.mindor.business.share

import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.UserPer
import com.braderio.base.network.Response
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ShareViewModel : ViewModel() {
    private val repo = ShareRepo()
    val users: MutableList<UserPer.UserListBean> = mutableListOf()

    fun getDevicePermission(productId: String, equipmentId: String): Observable<Response<UserPer>> = PublishSubject.create<Response<UserPer>>().apply {
        repo.getDevicePermission(productId, equipmentId).sub({
            if (it.code == 200) {
                // Clearing first makes users hold only the latest response's list.
                users.clear()
                users.addAll(it.data!!.userList)
                onNext(it)
            } else {
                onError(Throwable(it.Message))
            }
        }, {
            onError(it)
        })
    }

    fun shareDevice(phone: String, productId: String, equipmentId: String): Observable<Response<UserPer>> = PublishSubject.create<Response<UserPer>>().apply {
        repo.shareDevice(phone,productId,equipmentId).sub({
            ToastUtils.showShort(it.Message)
            onNext(it)
        },{
            onError(it)
        })
    }
}
