/*
 * Write callback whose failure and success handlers are both empty, so the outcome of each write
 * it is passed to is ignored.
 */
package com.welvetro.mindor.business.hum

import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.exception.BleException

class SendBleDataCallback : BleWriteCallback() {
    override fun onWriteFailure(exception: BleException) {

    }

    override fun onWriteSuccess(
        current: Int,
        total: Int,
        justWrite: ByteArray
    ) {

    }

}
