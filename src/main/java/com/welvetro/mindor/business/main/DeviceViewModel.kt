package com.welvetro.mindor.business.main

import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DiyIrData
import com.welvetro.mindor.entity.IrDevice
import com.welvetro.mindor.entity.IrOldWrapper
import com.welvetro.mindor.entity.MinVersion
import com.welvetro.mindor.entity.Msg
import com.welvetro.mindor.entity.UpdateWrapper
import com.welvetro.mindor.entity.UserInfo
import com.welvetro.mindor.entity.Wether
import com.braderio.base.network.Response
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import com.lzy.okgo.model.Response as OkResponse

class DeviceViewModel : ViewModel() {

    // Current page index; reset to 0 when a page comes back with fewer than 20 items
    private var index = 0
    // Page index for the IR device list, kept apart from the device paging above
    private var irIndex = 0
    /**
     * Both getMyDevice branches and getMyProduct append to this one list; only a successful call
     * with clear=true empties it first.
     */
    val devices = mutableListOf<Device>()
    /**
     * Only getMyMSG adds to this list, and no method here removes from it.
     */
    val msgs = mutableListOf<Msg>()

    /**
     * Most calls go through this repo; getIrDevice and getAndroidVersion build OkGo requests
     * themselves instead.
     */
    private val repo = DeviceRepo()

    /**
     * getIrDevice fills this list and deleteIr removes from it by position, so positions a caller
     * holds refer to this list's current order.
     */
    private val irDevices: MutableList<IrDevice> = mutableListOf()

    /**
     * Returns the backing list itself as a read-only type, so callers see later additions and
     * removals.
     */
    val irDevice: List<IrDevice>
        get() = irDevices

    /**
     * isGridHome picks the repo call; the false branch behaves exactly like getMyProduct(clear).
     * The result comes back through a PublishSubject, which only delivers items emitted after
     * subscription, so the caller should subscribe to the returned value right away.
     */
    fun getMyDevice(clear: Boolean, isGridHome: Boolean): Observable<Response<List<Device>>> {
        val res = PublishSubject.create<Response<List<Device>>>()
        if (isGridHome) {
            // The page number sent is index as it stands before the callback changes it; a
            // non-clear call with index 2 sends "2" and, on a full page of 20, leaves index at 3.
            sub(repo.getMyDevice(if (clear) "0" else index.toString(), "20"), Consumer {
                if (it.code == 200) {
                    if (clear) {
                        devices.clear()
                        index = 0
                    } else {
                        index++
                    }

                    // A page under 20 items is taken as the last one, so index drops back to 0.
                    // For example, a page of 7 leaves index at 0 no matter what it was.
                    if (it.data.size < 20) {
                        index = 0
                    }

                    devices.addAll(it.data)
                    res.onNext(it)
                } else {
                    // On a non-200 code the list and index stay unchanged, and the server's
                    // Message becomes the error text.
                    res.onError(Throwable(it.Message))
                }
            }, Consumer { res.onError(it) })
        } else {
            sub(repo.getMyProduct(if (clear) "0" else index.toString(), "20"), Consumer<Response<List<Device>>> {
                if (it.code == 200) {
                    if (clear) {
                        devices.clear()
                        index = 0
                    } else {
                        index++
                    }

                    if (it.data.size < 20) {
                        index = 0
                    }

                    devices.addAll(it.data)
                    res.onNext(it)
                } else {
                    res.onError(Throwable(it.Message))
                }
            }, Consumer { res.onError(it) })
        }

        return res
    }

    fun getMyProduct(clear: Boolean): Observable<Response<List<Device>>> {
        val res = PublishSubject.create<Response<List<Device>>>()
        // Same paging rules as getMyDevice, and it shares the same devices list and index.
        sub(repo.getMyProduct(if (clear) "0" else index.toString(), "20"), Consumer<Response<List<Device>>> {
            if (it.code == 200) {
                if (clear) {
                    devices.clear()
                    index = 0
                } else {
                    index++
                }

                if (it.data.size < 20) {
                    index = 0
                }

                devices.addAll(it.data)
                res.onNext(it)
            } else {
                res.onError(Throwable(it.Message))
            }
        }, Consumer { res.onError(it) })
        return res
    }

    /**
     * Sends no page parameters. It updates its own irIndex, using the same clear and
     * short-page rules.
     */
    fun getIrDevice(clear: Boolean): Observable<IrOldWrapper> {
        val res = PublishSubject.create<IrOldWrapper>()
        // The only query parameter is userId from UserZone, so the server returns the whole list
        // and the paging counter never affects the request.
        val request = OkGo.get<String>("https://prod.example/api/device/dc/getIrModel")
        request.params("userId", UserZone.getUserId(Utils.getApp()))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: OkResponse<String>?) {
                        try {
                            // A null or malformed body makes this line throw, and the catch below
                            // turns that into an error on the stream.
                            val wrapper: IrOldWrapper = Gson().fromJson(response?.body(), IrOldWrapper::class.java)

                            if (wrapper.code == 200) {
                                if (clear) {
                                    irDevices.clear()
                                    irIndex = 0
                                } else {
                                    irIndex++
                                }

                                if (wrapper.data.size < 20 ) {
                                    irIndex = 0
                                }

                                irDevices.addAll(wrapper.data)
                                res.onNext(wrapper)
                            } else {
                                res.onError(Throwable(wrapper.message))
                            }
                        } catch (e: Exception) {
                            res.onError(e)
                        }
                    }

                    override fun onError(response: OkResponse<String>?) {
                        super.onError(response)
                        // A transport failure reaches subscribers as an error with an empty
                        // message; the response details are not passed on.
                        res.onError(Throwable(""))
                    }
                })

        return res
    }

    /**
     * The ip string is passed unchanged to the repo; a null result is reported as an error with an
     * empty message.
     */
    fun getWeather(ip:String):Observable<Wether>{
        val wether = PublishSubject.create<Wether>()
        sub(repo.getWeather(ip), Consumer {
            if (it !=null){
                wether.onNext(it)
            }else{
                wether.onError(Throwable(""))
            }
        }, Consumer {
            wether.onError(it)
        })
        return wether
    }

    fun getOnline(): Observable<Response<Device>> {
        val res = PublishSubject.create<Response<Device>>()
        // A null result and a request failure produce the same fixed message, so the original
        // throwable never reaches the caller.
        sub(repo.getOnline(), Consumer<Response<Device>> {
            if (it == null) {
                res.onError(Throwable("网络错误"))
            } else {
                res.onNext(it)
            }
        }, Consumer { res.onError(Throwable("网络错误")) })

        return res
    }

    fun logOut(): Observable<Response<Device>> {
        val res = PublishSubject.create<Response<Device>>()
        // Uses the same null and failure handling as getOnline and emits the server response
        // unchanged.
        sub(repo.logOut(), Consumer<Response<Device>> {
            if (it == null) {
                res.onError(Throwable("网络错误"))
            } else {
                res.onNext(it)
            }
        }, Consumer { res.onError(Throwable("网络错误")) })

        return res
    }

    fun getAndroidVersion(): Observable<MinVersion> {
        val res = PublishSubject.create<MinVersion>()
        // Only the system parameter is sent; the response's data field is emitted as-is, with no
        // code check.
        OkGo.get<String>("https://prod.example/api/user/version/getVersionInfo")
                .params("system", "android")
                .execute(object : StringCallback() {
                    override fun onSuccess(response: OkResponse<String>?) {
                        try {
                            val wrapper: UpdateWrapper = Gson().fromJson(response?.body(), UpdateWrapper::class.java)
                            res.onNext(wrapper.data)
                        } catch (e: Exception) {
                            ToastUtils.showShort("版本检查失败")
                        }
                    }

                    override fun onError(response: OkResponse<String>?) {
                        super.onError(response)
                        ToastUtils.showShort("版本检查失败")
                        res.onError(Throwable(response?.message()))
                    }
                })
        return res
    }

    fun getMyMSG(): Observable<Response<List<Msg>>> {
        val res = PublishSubject.create<Response<List<Msg>>>()
        // An empty data list is still emitted, only not appended; a request failure just shows a
        // toast and leaves the stream silent.
        sub(repo.getMyMSG(), Consumer<Response<List<Msg>>> {
            if (it.code == 200) {
                if (it.data.isNotEmpty()) {
                    msgs.addAll(it.data)
                }
                res.onNext(it)
            } else {
                res.onError(Throwable(it.Message))
            }
        }, Consumer { ToastUtils.showShort("消息获取失败") })
        return res
    }

    fun deleteMsg(timeDelayId: String): Observable<Response<UserInfo>> {
        val res = PublishSubject.create<Response<UserInfo>>()
        sub(repo.deleteMsg(timeDelayId), Consumer<Response<UserInfo>> {
            if (it.code == 200) {
                res.onNext(it)
            } else {
                res.onError(Throwable(it.Message))
            }
            // This runs after onNext or onError, so subscribers react first, and the server's
            // Message is toasted for both success and failure.
            ToastUtils.showShort(it.Message)
        }, Consumer { res.onError(it) })
        return res
    }

    /**
     * readIf is forwarded as a string without checks, so its accepted values are whatever the repo
     * and server take.
     */
    fun updateMsg(messageId: String, readIf: String): Observable<Response<UserInfo>> {
        val res = PublishSubject.create<Response<UserInfo>>()

        sub(repo.updateMsg(messageId, readIf), Consumer<Response<UserInfo>> {
            if (it.code == 200) {
                res.onNext(it)
            } else {
                res.onError(Throwable(it.Message))
            }
        }, Consumer { res.onError(it) })
        return res
    }

    fun upMsgStatus(timeDelayId: String): Observable<Response<UserInfo>> {
        val res = PublishSubject.create<Response<UserInfo>>()
        sub(repo.upMsgStatus(timeDelayId), Consumer<Response<UserInfo>> {
            if (it.code == 200) {
                res.onNext(it)
            } else {
                res.onError(Throwable(it.Message))
            }
        }, Consumer { res.onError(it) })
        return res
    }

    fun deleteIr(position: Int, infraredBinId: String): Observable<Response<UserInfo>> {
        val res = PublishSubject.create<Response<UserInfo>>()
        // The local item goes before the request is sent and is not put back on failure. A
        // position out of range throws here, before any request.
        irDevices.removeAt(position)
        sub(repo.deleteIr(infraredBinId), Consumer<Response<UserInfo>> {
            if (it.code == 200) {
                res.onNext(it)
            } else {
                res.onError(Throwable(it.Message))
            }
        }, Consumer { res.onError(it) })
        return res
    }

    fun getDiyIrCode(kfid: String): Observable<DiyIrData> {
        val res = PublishSubject.create<DiyIrData>()
        // Every result is emitted with no code check, unlike the Response-based calls here.
        sub(repo.getDiyIrCode(kfid), Consumer<DiyIrData> {
            res.onNext(it)
        }, Consumer { res.onError(it) })
        return res
    }

    fun updateIrName(infraredBinId: String, nick: String): Observable<Response<UserInfo>> {
        val res = PublishSubject.create<Response<UserInfo>>()
        // Only the server is updated; the matching entry in irDevices keeps its old name until
        // getIrDevice reloads the list.
        sub(repo.updateIrName(infraredBinId, nick), Consumer<Response<UserInfo>> {
            if (it.code == 200) {
                res.onNext(it)
            } else {
                res.onError(Throwable(it.Message))
            }
        }, Consumer { res.onError(it) })
        return res
    }
}
