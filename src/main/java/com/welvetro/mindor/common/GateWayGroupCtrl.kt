/*
 * Wraps the gateway id and room in a GateGroupWrap and sends its Gson JSON as the "data" form
 * field of a synchronous POST. The response is closed without being read, and any exception
 * reaches the caller.
 */
package com.welvetro.mindor.common

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.welvetro.mindor.entity.GateGroupWrap
import com.welvetro.mindor.entity.GateRoom

/**
 * 网关 房间 控制
 */
suspend fun gateWayGroupCtrl(gateway: String?, room: GateRoom?) {
    val gateGroupWrap = GateGroupWrap()
    gateGroupWrap.gateway = gateway
    gateGroupWrap.entity = room
    OkGo.post<Any>("https://prod.vendor.example/api/vendor/gw/updateGatewayDeviceGroupElement")
        .params("data", Gson().toJson(gateGroupWrap))
        .execute()
        .close()
}
