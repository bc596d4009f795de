/*
 * Sends a synchronous PUT with the on/off value, the unicast and the gateway, then closes the
 * response unread.
 */
package com.welvetro.mindor.common

import com.lzy.okgo.OkGo

/**
 * 灯 修改 开关 状态
 */
suspend fun updateGateState(isOn: Int, unicast: String?, gateway: String?) {
    // Any Exception, including a network failure, is swallowed here, so the caller cannot tell
    // whether the state was updated.
    try {
        OkGo.put<Any>("https://prod.vendor.example/api/vendor/gw/updateGatewayElementState")
            .params("isOn", isOn)
            .params("unicast", unicast)
            .params("gateway", gateway)
            .execute().close()
    } catch (e: Exception) {
    }
}
