/*
 * Builds gateway mesh command strings for one device element and posts each as an MqttBean on the
 * default EventBus, all to one topic made from productId and gateway. The first command is always
 * posted. Up to two more follow, one for each group address, and each waits one blocking second
 * first.
 */
package com.welvetro.mindor.common

import android.text.TextUtils
import com.welvetro.mindor.entity.MqttBean
import org.greenrobot.eventbus.EventBus

/**
 * 灯 绑定 群, 更新 设备 的 群
 */
fun bindGroup(
    productId: String?, gateway: String?, unicast: String?, element: String?,
    parentGroupUnicast: String?, groupUnicast: String?
) {
    // String.format writes a null productId, gateway, unicast or element as the text "null", so
    // null input still produces a message.
    EventBus.getDefault().post(
        MqttBean(
            String.format("/%s/%s/C1/", productId, gateway),
            String.format(
                "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 80 1d %s 00 10",
                unicast,
                element
            )
        )
    )
    // TextUtils.isEmpty treats null and "" alike, so either one skips this command.
    if (!TextUtils.isEmpty(parentGroupUnicast)) {
        // Sleeps the calling thread for one second, so the posts are spaced at least a second
        // apart; this function should not run on the main thread.
        Thread.sleep(1000)
        EventBus.getDefault().post(
            MqttBean(
                String.format("/%s/%s/C1/", productId, gateway),
                String.format(
                    "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 80 1b %s %s 00 10",
                    unicast,
                    element,
                    parentGroupUnicast
                )
            )
        )
    }
    // Skipped when groupUnicast equals parentGroupUnicast, so a group already sent above is not
    // sent twice. If both are the same address, only two posts go out.
    if (!TextUtils.isEmpty(groupUnicast) && !TextUtils.equals(
            groupUnicast,
            parentGroupUnicast
        )
    ) {
        Thread.sleep(1000)
        EventBus.getDefault().post(
            MqttBean(
                String.format("/%s/%s/C1/", productId, gateway),
                String.format(
                    "WY+MESH=HCI_GATEWAY_CMD:e8 ff 00 00 00 00 02 01 %s 80 1b %s %s 00 10",
                    unicast,
                    element,
                    groupUnicast
                )
            )
        )
    }
}
