package com.welvetro.mindor.business.plug

import android.content.Context

import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.share.DeviceUpdateBean
import org.greenrobot.eventbus.EventBus

/**
 * Starts a plug's firmware update: the device is told over MQTT to update to the offered version,
 * on the same "/productId/equipmentId/C1/" topic as its "WY+FOTA=version" query.
 */
class UpdateSocketUtil private constructor() {

    /**
     * Posting only hands the message to the EventBus; the MqttBean subscriber publishes it.
     */
    fun sendUpDateMsg(version: DeviceUpdateBean.DataBean.EntityBean, context: Context) {
        EventBus.getDefault().post(
            MqttBean(
                String.format("/%s/%s/C1/", version.productId, version.equipmentId),
                "WY+FOTA=" + version.productVersion
            )
        )
    }

    companion object {
        /**
         * One shared instance, created on first use; the constructor is private.
         */
        val instance: UpdateSocketUtil by lazy { UpdateSocketUtil() }
    }
}
