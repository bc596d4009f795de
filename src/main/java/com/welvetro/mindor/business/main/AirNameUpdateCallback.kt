/*
 * An OkGo string callback whose success handler ignores the response, so a completed request
 * leaves no visible result.
 */
package com.welvetro.mindor.business.main

import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

class AirNameUpdateCallback : StringCallback() {

    override fun onSuccess(response: Response<String>?) {
    }

}
