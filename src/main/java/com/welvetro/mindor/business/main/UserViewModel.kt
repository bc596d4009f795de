/*
 * Wraps the user account endpoints (password, code and third-party login, registration, profile
 * save, password reset, password change and password-status check) in RxJava Observables for the
 * UI. Each method creates a PublishSubject, starts an asynchronous request, either directly
 * through OkGo or through UserRepo passed to sub, and returns the subject right away. Callbacks
 * later push exactly one onNext or onError, and the subject is never completed. Because a
 * PublishSubject replays nothing, the caller has to subscribe in the same call chain, before the
 * response can arrive.
 */
package com.welvetro.mindor.business.main

import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response as OkGoResponse
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.LoginWrapper
import com.welvetro.mindor.entity.PwdStatus
import com.welvetro.mindor.entity.RegisterBean
import com.welvetro.mindor.entity.UserInfo
import com.welvetro.mindor.entity.UserWrapper
import com.welvetro.mindor.share.UserMsgBean
import com.utils.JsonCallback
import com.braderio.base.network.Response
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class UserViewModel : ViewModel() {
    /**
     * Supplies the request Observables for the code-login, reset, edit and password-status
     * methods. Their results only reach callers through sub and the consumers below.
     */
    private val repo = UserRepo()
    //手机号密码登陆
    fun loginWithPhonePwd(phone:String,passWord: String): Observable<UserWrapper> {
        // Emits the parsed body even when its code is not 200, unlike register and loginThird.
        // Callers must check the wrapper's code themselves.
        val subject = PublishSubject.create<UserWrapper>()
        OkGo.get<String>("https://api.service.example/api/user/login")
                .params("accountId",phone)
                .params("password",passWord)
                .execute(object :StringCallback(){
                    override fun onSuccess(response: OkGoResponse<String>?) {
                        try {
                            // A malformed body makes Gson throw, and the catch turns that into
                            // onError with the parsing exception.
                            val data = Gson().fromJson(response?.body(), UserWrapper::class.java)
                            subject.onNext(data)
                        }
                        catch (e:Exception)
                        {
                            subject.onError(e)
                        }
                    }

                    // Transport and HTTP failures end up here. The original cause is dropped and a
                    // fixed message is sent instead.
                    override fun onError(response: OkGoResponse<String>?) {
                        super.onError(response)
                        subject.onError(Throwable("服务器错误"))
                    }
                })
        return subject
    }
    //手机号验证码登陆
    fun loginWithCode(phone: String, code: String): Observable<Response<UserInfo>> {
        val subject = PublishSubject.create<Response<UserInfo>>()
        // Success is decided by it.code == 200. Any other code, for example 401, becomes an error
        // carrying the server's Message text.
        sub(repo.loginWithCode(phone, code), Consumer {
            if (it.code == 200) {
                subject.onNext(it)
            } else {
                subject.onError(Throwable(it.Message))
            }
            // Runs after onNext or onError, so the server message is toasted whether the login
            // worked or not.
            ToastUtils.showShort(it.Message)
        }, Consumer<Throwable> {
            subject.onError(it)
        })
        return subject;
    }
    //手机号注册登陆
    fun register(phone:String,code:String,passWord: String): Observable<UserWrapper> {
        val subject = PublishSubject.create<UserWrapper>()
        // Only phone and password are copied into the JSON body.
        val bean = RegisterBean()
        bean.phone = phone
        bean.password = passWord
        OkGo.post<String>("https://api.service.example/api/user/register")
                .upJson(Gson().toJson(bean))
                .execute(object :StringCallback(){
                    override fun onSuccess(response: OkGoResponse<String>?) {
                        try {
                            val data = Gson().fromJson(response?.body(), UserWrapper::class.java)
                          // A parsed body with a non-200 code becomes an error whose text is the
                          // server's message field. Only a 200 body reaches subscribers.
                          if (data.code==200)
                          {
                              subject.onNext(data)
                          }
                            else{
                              subject.onError(Throwable(data.message))
                          }
                        }
                        catch (e:Exception)
                        {
                            subject.onError(e)
                        }
                    }

                    override fun onError(response: OkGoResponse<String>?) {
                        super.onError(response)
                        subject.onError(Throwable("服务器错误"))
                    }
                })
        return subject
    }

    //第三方登陆
    fun loginThird(thirdPartyId: String, nickName: String? = "", sex: String? = "", birthday: String? = "",
                   address: String? = "", headPortrait: String? = "", phone: String? = "", unionid: String? = ""): Observable<UserWrapper> {
        val subject = PublishSubject.create<UserWrapper>()
        val wrapper = LoginWrapper()
        wrapper.birthday = birthday
        wrapper.nickName = nickName
        wrapper.sex = sex
        wrapper.thirdPartyId = thirdPartyId
        wrapper.headPortrait = headPortrait
        // JsonCallback parses the body into UserWrapper before onSuccess runs. Only nickName, sex,
        // birthday, thirdPartyId and headPortrait are sent.
        OkGo.post<UserWrapper>("https://api.service.example/api/user/appLogin")
                .upJson(Gson().toJson(wrapper))
                .execute(object : JsonCallback<UserWrapper>(){
                    override fun onSuccess(response: OkGoResponse<UserWrapper>?) {
                        try {
                        // A null response or null body compares as not equal to 200, so it goes to
                        // the failure branch. It is not an exception.
                        if (response?.body()?.code==200)
                        {
                            response.body()?.let { subject.onNext(it) }
                        }
                        else{
                            subject.onError(Throwable("登陆失败"))
                        }}
                        catch (e:Exception)
                        {
                            // Any exception thrown while emitting is reported with the same fixed
                            // message as a non-200 result.
                            subject.onError(Throwable("登陆失败"))
                        }
                    }

                    override fun onError(response: OkGoResponse<UserWrapper>?) {
                        super.onError(response)
                        subject.onError(Throwable("网络错误"))
                    }
                })
        return subject
    }
//保存用户
    fun updateUser(userInfo: UserInfo?):Observable<UserInfo>{
        val subject = PublishSubject.create<UserInfo>()
        // The whole UserInfo is serialized as the body. A null userInfo is passed to Gson
        // unchanged.
        OkGo.post<UserMsgBean>("https://api.service.example/api/user/userInfo")
                .upJson(Gson().toJson(userInfo))
                .execute(object : JsonCallback<UserMsgBean>() {
                    override fun onSuccess(response: OkGoResponse<UserMsgBean>?) {
                        // There are three outcomes: code 200 emits it.data, any other code toasts
                        // and errors with the server message, and a null response or body takes
                        // the elvis branch with a fixed message.
                        response?.body()?.let {
                            if (it.code == 200) {
                                subject.onNext(it.data)
                            } else {
                                ToastUtils.showShort(it.message)
                                subject.onError(Throwable(it.message))
                            }
                        } ?: subject.onError(Throwable("服务器错误"))

                    }

                    override fun onError(response: OkGoResponse<UserMsgBean>?) {
                        super.onError(response)
                        subject.onError(Throwable("网络错误"))
                    }
                })
        return subject
    }
    //忘记密码（重设密码）
    fun resetPwd(phone:String,code:String,passWord: String): Observable<Response<UserInfo>> {
        val subject = PublishSubject.create<Response<UserInfo>>()
        // Follows the same pattern as loginWithCode: code 200 emits the full Response, anything
        // else errors with Message, and the toast follows either way.
        sub(repo.resetPwd(phone, code,passWord), Consumer {
            if (it.code == 200) {
                subject.onNext(it)
            } else {
                subject.onError(Throwable(it.Message))
            }
            ToastUtils.showShort(it.Message)
        }, Consumer<Throwable> {
            subject.onError(it)
        })
        return subject;
    }

    //修改密码
    fun editPwd(userId:String,passWord: String,newPassword:String): Observable<Response<UserInfo>> {

        val subject = PublishSubject.create<Response<UserInfo>>()
        // Sends userId with the old and new passwords. The result handling matches resetPwd.
        sub(repo.editPwd(userId, passWord,newPassword), Consumer {
            if (it.code == 200) {
                subject.onNext(it)
            } else {
                subject.onError(Throwable(it.Message))
            }
            ToastUtils.showShort(it.Message)
        }, Consumer<Throwable> {
            subject.onError(it)
        })
        return subject;
    }
    //是否设置密码
    fun updatePassword(): Observable<Response<PwdStatus>> {

        val subject = PublishSubject.create<Response<PwdStatus>>()
        // Unlike the other repo-based methods, this shows no toast. Only the code check decides
        // between onNext and onError.
        sub(repo.updatePassword(), Consumer {
            if (it.code == 200) {
                subject.onNext(it)
            } else {
                subject.onError(Throwable(it.Message))
            }
        }, Consumer<Throwable> {
            // Failures from the repo Observable itself are passed through unchanged, not replaced
            // with a fixed message.
            subject.onError(it)
        })
        return subject;
    }
}
