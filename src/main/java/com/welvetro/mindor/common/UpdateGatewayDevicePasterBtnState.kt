/*
 * Sends a synchronous PUT with the state, the unicast, the item unicast, the gateway and an empty
 * groups parameter. It then closes the response without reading it, and failures reach the caller.
 */
package com.welvetro.mindor.common

import com.lzy.okgo.OkGo

/**
 * 情景贴 按键 状态 更新
 */
suspend fun updateGatewayDevicePasterBtnState(
    state: Int,
    unicast: String?,
    itemUnicast: String?,
    gateway: String?
) {
    OkGo.put<Any>("https://prod.vendor.example/api/vendor/gw/updateGatewayDevicePasterBtnState")
        .params("state", state)
        .params("unicast", unicast)
        .params("itemUnicast", itemUnicast)
        .params("gateway", gateway)
        .params("groups", "")
        .execute()
        .close()
}
