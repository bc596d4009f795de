/*
 * Handles the server reply to an IR switch request for one device: on code 200 it sets device.irOn
 * from the reply data, shows a failure toast for other codes, then refreshes the adapter.
 */
package com.welvetro.mindor.business.adapter

import android.text.TextUtils

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.entity.AcSendRes
import com.welvetro.mindor.entity.Device

class HomeDeviceAdapterSendIrSwitchCallback(
        private val device: Device,
        private val adapter: HomeDeviceAdapter
) : StringCallback() {
    override fun onSuccess(response: Response<String>?) {
        try {
            // A missing body makes fromJson return null, so the next line throws into the catch,
            // as malformed JSON does.
            val res = Gson().fromJson(response?.body(), AcSendRes::class.java)
            if (res.code == null) {
                ToastUtils.showShort("操作失败")
            } else {
                when (res.code) {
                    200 -> {
                        // the fourth comma-separated field tells whether the IR switch is on
                        val ss = res.data.split(",")
                        // For example, data "x,y,z,01" sets irOn to 1, while "x,y,z" or "x,y,z,00"
                        // sets it to 0.
                        if (ss.size > 3 && TextUtils.equals(ss[3], "01")) {
                            this.device.irOn = 1
                        } else {
                            this.device.irOn = 0
                        }
                    }
                    else -> ToastUtils.showShort("操作失败")
                }
            }
            // Runs after failure codes too, but is skipped when an exception is caught.
            adapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            ToastUtils.showShort("网络错误")
        }
    }
}
