/*
 * Counts down a timed switch action once per second, showing the time left in views held in
 * Ref.ObjectRef holders, along with an on or off suffix. For devices with exactly one switch
 * button it also touches the small time view. On finish it hides the countdown row and the small
 * time view for one-button devices, then calls freshView so the activity redraws.
 */
package com.welvetro.mindor.business.plug

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.welvetro.mindor.R
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.Timming
import com.braderio.utils.DateUtil

import kotlin.jvm.internal.Ref

@SuppressLint("SetTextI18n")
internal class TimingCountDownTimer(
    millis: Long,
    private val tvCountTime: Ref.ObjectRef<TextView>,
    private val activity: SwitchPlugActivity,
    private val normalTip: Ref.ObjectRef<TextView>,
    private val timming: Timming
) : CountDownTimer(millis, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        val s = DateUtil.formatTime(millisUntilFinished)
        // The Ref holder is read again on every tick, so whatever view it holds at that moment
        // gets the text, and a null element skips the update.
        tvCountTime.element?.text = s

        // The button count comes from the activity's current device, and a null device passes a
        // null productId.
        if (Device.getSwtBtnCount(activity.device?.productId) == 1) {
            activity.findViewById<TextView>(R.id.tv_time_new_small).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_time_new_small)?.text = s
        }
        // The suffix follows the pending action: executeSwitch 1 appends the turn-on text, and any
        // other value appends the turn-off text.
        normalTip.element?.text = "$s${if (timming.executeSwitch == 1) " 后开" else " 后关"}"
    }

    override fun onFinish() {
        Log.d("wenTest", "倒计时结束: ${timming.btn}")
        if (Device.getSwtBtnCount(activity.device?.productId) == 1) {
            activity.findViewById<LinearLayout>(R.id.llCountTime2).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_time_new_small).visibility = View.GONE
        }
        activity.freshView()
    }
}
