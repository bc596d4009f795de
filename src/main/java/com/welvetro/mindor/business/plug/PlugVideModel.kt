/*
 * Holds the plug screen's timer state and wraps each repository request in a PublishSubject. The
 * request starts at once, and its reply is checked for code 200 (and, for most reads, present
 * data). The subject then emits the response, or an error built from the reply's Message. The two
 * timer-list reads also refill time1s or time2s, and getPlugTime1 rebuilds the fromAppIds pool so
 * the free task ids match the timers the server returned. The remaining helpers turn PlugClock
 * fields and repeat codes into display strings from the app's resources. Callers must subscribe to
 * the returned Observable right away, because a PublishSubject only delivers to subscribers
 * present when it emits.
 */
package com.welvetro.mindor.business.plug

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.welvetro.mindor.R
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.PlugClock
import com.welvetro.mindor.entity.SwitchStatus
import com.welvetro.mindor.entity.Time1Entity
import com.welvetro.mindor.entity.Time2Entity
import com.welvetro.mindor.entity.UserInfo
import com.braderio.base.network.Response
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class PlugVideModel : ViewModel() {
    private val repo = PlugRepo()
    /**
     * Last timer list from getPlugTime1; it is replaced only on a successful reply, so a failed
     * reload leaves the previous entries.
     */
    val time1s = mutableListOf<Time1Entity>()
    val time2s = mutableListOf<Time2Entity>()
    /**
     * Free task ids as strings. Their contents depend on the last getPlugTime1 call, which resets
     * the pool before its request even if that request then fails.
     */
    val fromAppIds = mutableListOf<String>()

    // Task ids "1".."10"; ids already used by existing timers are removed in getPlugTime1
    fun initIds() {
        // Clearing first keeps repeated calls from adding duplicates, so the pool holds exactly
        // ten entries after each call.
        fromAppIds.clear()
        (1..10).forEach { fromAppIds.add(it.toString()) }
    }

    /**
     * Succeeds only with code 200 and a non-empty clock list. An empty list counts as failure, so
     * the server message is toasted and sent as the error.
     */
    fun getClockStatus(productId: String, equipmentId: String): Observable<Response<MutableList<PlugClock>>> {
        return PublishSubject.create<Response<MutableList<PlugClock>>>().also {
            repo.getClockStatus(productId, equipmentId).sub({ data ->
                if (data.code == 200 && data.data != null && data.data.isNotEmpty()) {
                    it.onNext(data as Response<MutableList<PlugClock>>)
                } else {
                    // Of the read methods, only this clock read shows a toast on failure; the
                    // timer-list and switch reads report failure only through the Observable.
                    ToastUtils.showShort(data.Message)
                    it.onError(Throwable(data.Message))
                }
            }, { error ->
                it.onError(error)
            })
        }
    }

    /**
     * A hint that is null, empty or contains "no" anywhere means no timer is set, and any other
     * text counts as set; getClockTime1 uses the same test.
     */
    fun hasSetClock1(plug: PlugClock?): Boolean {
        if (plug == null || TextUtils.isEmpty(plug.timeHint) || plug.timeHint.contains("no")) return false

        return true
    }

    fun getClockTime1(plug: PlugClock?): String {
        if (plug == null || TextUtils.isEmpty(plug.timeHint) || plug.timeHint.contains("no")) {
            return Utils.getApp().getString(R.string.no_set_up)
        }

        // The server's hint text is returned unchanged as the label.
        return plug.timeHint
    }

    /**
     * A delay counts as set only when both delayExecuteNow and delayRemainDate are non-empty and
     * delayRemainDate is not the literal "over"; the log lines trace each outcome.
     */
    fun hasSetClock2(plug: PlugClock?): Boolean {
        if (plug == null || TextUtils.isEmpty(plug.delayExecuteNow) || TextUtils.isEmpty(plug.delayRemainDate)) {
            Log.d("PlugLog", "hasSetClock2: false")

            return false
        }
        if (plug.delayRemainDate == "over") {
            Log.d("PlugLog", "hasSetClock2: false")

            return false
        }
        Log.d("PlugLog", "hasSetClock2: true")

        return true
    }

    /**
     * Uses the same three checks as hasSetClock2; a set delay yields the click_top prompt string,
     * not its time.
     */
    fun getClockTime2(plug: PlugClock?): String {
        if (plug == null || TextUtils.isEmpty(plug.delayExecuteNow) || TextUtils.isEmpty(plug.delayRemainDate) || plug.delayRemainDate == "over") {
            return Utils.getApp().getString(R.string.no_set_up)
        }

        return Utils.getApp().getString(R.string.click_top)
    }

    /**
     * Null, empty or "0" give never, while "always" and "over" map to their own strings. Any other
     * value is placed before the ci suffix, so "3" becomes "3" followed by that string.
     */
    fun getTimeRepeat2(repeat: String?): String {
        if (TextUtils.isEmpty(repeat)) {
            return Utils.getApp().getString(R.string.never)
        }
        return when (repeat) {
            "0" -> {
                Utils.getApp().getString(R.string.never)
            }
            "always" -> {
                Utils.getApp().getString(R.string.always)
            }
            "over" -> {
                Utils.getApp().getString(R.string.task_over)
            }
            else -> {
                repeat + Utils.getApp().getString(R.string.ci)
            }
        }
    }

    /**
     * Turns a comma list of weekday codes 1 to 7 into day names. Empty or "0" mean no repeat, and
     * codes outside 1 to 7 are skipped.
     */
    fun getTimeRepeat1(repeat: String): String {
        if (TextUtils.isEmpty(repeat) || repeat == "0") {
            return Utils.getApp().getString(R.string.no_repeat)
        }

        val datas = repeat.split(",")
        val stringBuffer = StringBuffer()
        // Counts entries, not distinct days, so seven items return the fixed literal label even if
        // some codes repeat.
        if (datas.size == 7) {
            return "每天"
        }
        datas.forEach {
            when (it) {
                "1" -> {
                    stringBuffer.append(Utils.getApp().getString(R.string.monday)).append(" ")
                }
                "2" -> {
                    stringBuffer.append(Utils.getApp().getString(R.string.tuesday)).append(" ")
                }
                "3" -> {
                    stringBuffer.append(Utils.getApp().getString(R.string.wednesday)).append(" ")
                }
                "4" -> {
                    stringBuffer.append(Utils.getApp().getString(R.string.thursday)).append(" ")
                }
                "5" -> {
                    stringBuffer.append(Utils.getApp().getString(R.string.friday)).append(" ")
                }
                "6" -> {
                    stringBuffer.append(Utils.getApp().getString(R.string.saturday)).append(" ")
                }
                "7" -> {
                    stringBuffer.append(Utils.getApp().getString(R.string.sunday)).append(" ")
                }
            }
        }
        // Every appended name ends in a space, so the last character is dropped: "1,3" builds
        // monday, space, wednesday, space and returns them without the final space. If no code
        // matched, an empty string is returned, and strings of two characters or fewer keep their
        // trailing space.
        var string = stringBuffer.toString()
        if (string.length > 2)
            string = string.substring(0, string.length - 1)

        return string
    }

    fun getPlugTime1(productId: String, equipmentId: String, swtBut: Int? = null): Observable<Response<List<Time1Entity>?>> {
        // Resets the id pool before the request, so after a failed request all ten ids are free
        // again while time1s still holds the previous list.
        initIds()
        return PublishSubject.create<Response<List<Time1Entity>?>>().also {
            repo.getPlugTime1(productId, equipmentId,swtBut).sub({ data ->
                if (data.code == 200 && data.data != null) {
                    time1s.clear()
                    time1s.addAll(data.data)
                    data.data.forEach {
                        // Removes each id taken by a returned timer: timers using "2" and "5"
                        // leave eight ids, "1", "3", "4" and "6" to "10". An id not in the pool
                        // removes nothing.
                        fromAppIds.remove(it.taskIDFromApp)
                    }

                    it.onNext(data as Response<List<Time1Entity>?>)
                } else {
                    it.onError(Throwable(data.Message))
                }
            }, { error ->
                it.onError(error)
            })
        }
    }

    fun getPlugTime2(productId: String, equipmentId: String, swtBut: Int? = null): Observable<Response<List<Time2Entity>?>> {
        return PublishSubject.create<Response<List<Time2Entity>?>>().also {
            repo.getPlugTime2(productId, equipmentId, swtBut).sub({ data ->
                if (data.code == 200 && data.data != null) {
                    // time2s is replaced only on success, an empty list included; a failed
                    // response leaves the old entries in place.
                    time2s.clear()
                    time2s.addAll(data.data)
                    it.onNext(data as Response<List<Time2Entity>?>)
                } else {
                    it.onError(Throwable(data.Message))
                }
            }, { error ->
                it.onError(error)
            })
        }
    }

    /**
     * Sends the edited entity as one object, while modifyTime1 passes the same kind of change as
     * separate fields.
     */
    fun modifyUpdateTime1(time1: Time1Entity): Observable<Response<UserInfo>> {
        return PublishSubject.create<Response<UserInfo>>().also {
            repo.modifyUpdateTime1(time1).sub({ data ->
                if (data.code == 200) {
                    it.onNext(data)
                } else {
                    it.onError(Throwable(data.Message))
                }
                // The server message is toasted after either outcome, success included. The add,
                // modify and delete methods below do the same, but updateChargeState does not.
                ToastUtils.showShort(data.Message)
            }, { error ->
                it.onError(error)
            })
        }
    }

    fun modifyTime1(timingId: String, productId: String, equipmentId: String, beginTime: String, endTime: String, repeatTime: String, state: String, openIf: String, colseIf: String, swtBut: Int? = null): Observable<Response<UserInfo>> {
        return PublishSubject.create<Response<UserInfo>>().also {
            repo.modifyTime1(timingId, productId, equipmentId, beginTime, endTime, repeatTime, state, openIf, colseIf,swtBut).sub({ data ->
                if (data.code == 200) {
                    it.onNext(data)
                } else {
                    it.onError(Throwable(data.Message))
                }
                ToastUtils.showShort(data.Message)
            }, { error ->
                it.onError(error)
            })
        }
    }

    /**
     * taskIDFromApp is forwarded unchanged. fromAppIds is not touched here, so the pool only
     * reflects the new timer after getPlugTime1 runs again.
     */
    fun addimeTime1(productId: String, equipmentId: String, beginTime: String, endTime: String, repeatTime: String, state: String, openIf: String, colseIf: String, taskIDFromApp: String, swtBut: Int? = null): Observable<Response<UserInfo>> {
        return PublishSubject.create<Response<UserInfo>>().also {
            repo.addimeTime1(productId, equipmentId, beginTime, endTime, repeatTime, state, openIf, colseIf, taskIDFromApp,swtBut).sub({ data ->
                if (data.code == 200) {
                    it.onNext(data)
                } else {
                    it.onError(Throwable(data.Message))
                }
                ToastUtils.showShort(data.Message)
            }, { error ->
                it.onError(error)
            })
        }
    }

    fun addimeTime2(productId: String, equipmentId: String, openTime: String, closeTime: String, repeatTimes: String, state: String, openIf: String, closeIf: String, orderOnOff: String, swtBut: Int? = null): Observable<Response<UserInfo>> {
        return PublishSubject.create<Response<UserInfo>>().also {
            // swtBut is passed by name here, while the other calls pass it by position.
            repo.addimeTime2(productId, equipmentId, openTime, closeTime, repeatTimes, state, openIf, closeIf, orderOnOff,swtBut = swtBut).sub({ data ->
                if (data.code == 200) {
                    it.onNext(data)
                } else {
                    it.onError(Throwable(data.Message))
                }
                ToastUtils.showShort(data.Message)
            }, { error ->
                it.onError(error)
            })
        }
    }

    fun modifyTime2(timeDelayId: String, productId: String, equipmentId: String, openTime: String, closeTime: String, repeatTimes: String, state: String, openIf: String, closeIf: String, orderOnOff: String, swtBut: Int? = null): Observable<Response<UserInfo>> {
        return PublishSubject.create<Response<UserInfo>>().also {
            repo.modifyTime2(timeDelayId, productId, equipmentId, openTime, closeTime, repeatTimes, state, openIf, closeIf, orderOnOff,swtBut).sub({ data ->
                if (data.code == 200) {
                    it.onNext(data)
                } else {
                    it.onError(Throwable(data.Message))
                }
                ToastUtils.showShort(data.Message)
            }, { error ->
                it.onError(error)
            })
        }
    }

    /**
     * time1s and fromAppIds stay unchanged after a delete until the list is reloaded with
     * getPlugTime1.
     */
    fun deleteTime1(timingId: String): Observable<Response<UserInfo>> {
        return PublishSubject.create<Response<UserInfo>>().also {
            repo.deleteTime1(timingId).sub({ data ->
                if (data.code == 200) {
                    it.onNext(data)
                } else {
                    it.onError(Throwable(data.Message))
                }
                ToastUtils.showShort(data.Message)
            }, { error ->
                it.onError(error)
            })
        }
    }

    /**
     * time2s keeps the deleted entry until getPlugTime2 reloads the list.
     */
    fun deleteTimeDelay(timeDelayId: String): Observable<Response<UserInfo>> {
        return PublishSubject.create<Response<UserInfo>>().also {
            repo.deleteTimeDelay(timeDelayId).sub({ data ->
                if (data.code == 200) {
                    it.onNext(data)
                } else {
                    it.onError(Throwable(data.Message))
                }
                ToastUtils.showShort(data.Message)
            }, { error ->
                it.onError(error)
            })
        }
    }

    /**
     * Reports success or failure only through the returned Observable, with no toast.
     */
    fun updateChargeState(productId: String, equipmentId: String, phstate: String, hmstate: String): Observable<Response<UserInfo>> {
        return PublishSubject.create<Response<UserInfo>>().also {
            repo.updateChargeState(productId, equipmentId, phstate, hmstate).sub({ data ->
                if (data.code == 200) {
                    it.onNext(data)
                } else {
                    it.onError(Throwable(data.Message))
                }
            }, { error ->
                it.onError(error)
            })
        }
    }

    /**
     * A 200 reply without data counts as failure here, while the write methods check the code
     * alone.
     */
    fun getHomePageSwt(productId: String, equipmentId: String): Observable<Response<SwitchStatus>> {
        return PublishSubject.create<Response<SwitchStatus>>().also {
            repo.getHomePageSwt(productId, equipmentId).sub({ data ->
                if (data.code == 200 && data.data != null) {
                    it.onNext(data)
                } else {
                    it.onError(Throwable(data.Message))
                }
            }, { error ->
                it.onError(error)
            })
        }
    }
}
