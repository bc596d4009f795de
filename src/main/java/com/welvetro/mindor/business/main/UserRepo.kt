/*
 * Wraps each user-account request to App.api() in an anonymous NetworkBoundResource subclass and
 * returns that resource's asObservable. Each method only supplies createCall, with its arguments
 * captured by the anonymous object, and leaves when and how the call runs to NetworkBoundResource.
 * All methods except updatePassword produce a stream of Response<UserInfo>. The repository keeps
 * no state between calls.
 */
package com.welvetro.mindor.business.main

import com.welvetro.mindor.App
import com.welvetro.mindor.entity.PwdStatus
import com.welvetro.mindor.entity.UserInfo
import com.braderio.base.network.NetworkBoundResource
import com.braderio.base.network.Response
import io.reactivex.Observable

class UserRepo {
    /**
     * The phone and password are captured when this method is called, so createCall sends exactly
     * those values.
     */
    fun loginWithPhonePwd(phone: String, passWord: String) = object : NetworkBoundResource<Response<UserInfo>>() {
        override fun createCall() = App.api().loginWithPhonePwd(phone, passWord)
    }.asObservable

    fun loginWithCode(phone: String, code: String) = object : NetworkBoundResource<Response<UserInfo>>() {
        override fun createCall() = App.api().loginWithCode(phone, code)
    }.asObservable

    fun register(phone: String, code: String, passWord: String) = object : NetworkBoundResource<Response<UserInfo>>() {
        override fun createCall() = App.api().register(phone, code, passWord)
    }.asObservable

    /**
     * Only thirdPartyId is required; the other profile fields may be null and are passed to
     * loginThird unchanged and in the same order.
     */
    fun loginThird(thirdPartyId: String,
                   nickName: String?,
                   sex: String?,
                   birthday: String?,
                   address: String?,
                   headPortrait: String?,
                   phone: String?,
                   unionid: String?) = object : NetworkBoundResource<Response<UserInfo>>() {
        override fun createCall() = App.api().loginThird(thirdPartyId, nickName, sex, birthday, address, headPortrait, phone, unionid)
    }.asObservable

    /**
     * Every field defaults to null, so callers can name just the fields they change. For example,
     * updateUser(nickName = "A") passes nickName plus null for the other six.
     */
    fun updateUser(nickName: String? = null, sex: String? = null,
                   birthday: String? = null,
                   address: String? = null,
                   headPortrait: String? = null,
                   phone: String? = null,
                   passWord: String? = null) = object : NetworkBoundResource<Response<UserInfo>>() {
        override fun createCall(): Observable<Response<UserInfo>> = App.api().updateUser(nickName, sex, birthday, address, headPortrait, phone, passWord)
    }.asObservable

    fun resetPwd(phone: String, code: String, passWord: String) = object : NetworkBoundResource<Response<UserInfo>>() {
        override fun createCall() = App.api().resetPwd(phone, code, passWord)
    }.asObservable

    // userId is not sent; the request carries only the old and new password
    fun editPwd(userId: String, passWord: String, newPassword: String) = object : NetworkBoundResource<Response<UserInfo>>() {
        override fun createCall() = App.api().editPwd(passWord, newPassword)
    }.asObservable


    /**
     * Takes no arguments, so nothing from the caller goes into the request, and its result is
     * typed as Response<PwdStatus>.
     */
    fun updatePassword() = object : NetworkBoundResource<Response<PwdStatus>>() {
        override fun createCall() = App.api().updatePassword()
    }.asObservable
}
