/*
 * OkGo string callback whose success handler ignores the response.
 */
package com.welvetro.mindor.business.plug

import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

internal class UpdateDeviceStateCallback : StringCallback() {
    override fun onSuccess(response: Response<String>?) {
    }
}
