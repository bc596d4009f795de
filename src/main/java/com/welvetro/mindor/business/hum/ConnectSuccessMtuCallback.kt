/*
 * Receives the result of the MTU request of 256 made in ScanningGattCallback. On failure and on
 * success alike it calls activity.notifyBle, so the next step runs either way.
 */
package com.welvetro.mindor.business.hum

import android.util.Log

import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.exception.BleException

class ConnectSuccessMtuCallback(private val activity: HumActivity) :
    BleMtuChangedCallback() {
    override fun onSetMTUFailure(exception: BleException?) {
        Log.d("setMtu", "onSetMTUFailure: $exception")
        activity.notifyBle()
    }

    override fun onMtuChanged(mtu: Int) {
        Log.d("setMtu", "onMtuChanged: $mtu")
        activity.notifyBle()
    }
}
