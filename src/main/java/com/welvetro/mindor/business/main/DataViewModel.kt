/*
 * Backs a chart screen with selectable time-range Flow tabs, four generated series for hour, day,
 * week and month views, and the last device history fetched through DataRepo. initFlow must run
 * before checkFlow, and initLineData must run before the series getters return any data. Each
 * getter hands out its backing ArrayList, so a later refill is visible to callers that already
 * hold it.
 */
package com.welvetro.mindor.business.main

import androidx.lifecycle.ViewModel
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.DateValue
import com.welvetro.mindor.entity.Flow
import com.braderio.base.network.Response
import com.braderio.utils.DateUtil
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Random

class DataViewModel : ViewModel() {

    private val repo = DataRepo()

    private val flowsList = ArrayList<Flow>()

    private val hoursList = ArrayList<DateValue>()
    private val daysList = ArrayList<DateValue>()
    private val weeksList = ArrayList<DateValue>()
    private val monthsList = ArrayList<DateValue>()
    private val datasList = ArrayList<DateValue>()
    fun getHours(): List<DateValue> {
        return hoursList
    }

    fun getDays(): List<DateValue> {
        return daysList
    }

    fun getWeeks(): List<DateValue> {
        return weeksList
    }

    fun getMonths(): List<DateValue> {
        return monthsList
    }

    val datas: List<DateValue> get() {
        return datasList
    }

    /**
     * Appends without clearing first, so a second call leaves eight tabs.
     */
    fun initFlow() {
        flowsList.add(Flow("时"))
        flowsList.add(Flow("天"))
        flowsList.add(Flow("周"))
        flowsList.add(Flow("月"))
    }

    /**
     * A response with code 200 replaces datasList and is emitted. Any other code becomes an error
     * carrying Message, and transport failures pass through as errors.
     */
    fun getDeviceHis(
        productId: String,
        equipmentId: String,
        sensor: String,
        time: String
    ): Observable<Response<List<DateValue>>> {
        val subject = PublishSubject.create<Response<List<DateValue>>>()
        repo.getDeviceHis(productId, equipmentId, sensor, time).sub(
            {
                if (it.code == 200) {
                    datasList.clear()
                    datasList.addAll(it.data)
                    subject.onNext(it)
                } else {
                    subject.onError(Throwable(it.Message))
                }
            }, {
                subject.onError(it)
            })
        return subject
    }

    /**
     * Builds 60 minute points and 24 hour points, then 7 and 31 DateUtil offsets running from 0
     * down to -6 and -30, each with a random value from 0 to 249. The %02d format pads single
     * digits, so i=5 becomes "05".
     */
    fun initLineData() {
        hoursList.clear()
        daysList.clear()
        weeksList.clear()
        monthsList.clear()
        for (i in 0 until 60) {
            hoursList.add(DateValue("2019-04-16 00:${String.format("%02d", i)}:00", "${Random().nextInt(250)}"))
        }
        for (i in 0 until 24) {
            daysList.add(DateValue("2019-04-16 ${String.format("%02d", i)}:00:00", "${Random().nextInt(250)}"))
        }
        for (i in 0..6) {
            weeksList.add(DateValue(DateUtil.getDistanceDate(-i), "${Random().nextInt(250)}"))
        }
        for (i in 0..30) {
            monthsList.add(DateValue(DateUtil.getDistanceDate(-i), "${Random().nextInt(250)}"))
        }
        // Offset 0 was added first, so reversing places it last.
        weeksList.reverse()
        monthsList.reverse()
    }

    val flows: List<Flow> get() {
        return flowsList
    }

    /**
     * Clears every flag and then sets one, leaving exactly one tab checked. A position outside the
     * list throws IndexOutOfBoundsException.
     */
    fun checkFlow(position: Int) {
        for (flow in flowsList) {
            flow.isCheck = false
        }
        flowsList[position].isCheck = true
    }
}
