/*
 * An OkGo callback that checks the server's reply to a light update and only speaks up when the
 * update was rejected.
 */
package com.welvetro.mindor.business.main

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.entity.BaseWrapper

class LightUpdateCallback : StringCallback() {

    override fun onSuccess(response: Response<String>?) {
        try {
            // Gson parses the body into BaseWrapper; a parse failure falls to the catch below and
            // shows nothing.
            val obj = Gson().fromJson(response?.body(), BaseWrapper::class.java)

            // Any code other than 200 shows the server's message as a short toast.
            if (obj.code != 200) {
                ToastUtils.showShort(obj.message)
            }
        } catch (e: Exception) {
        }

    }

}
