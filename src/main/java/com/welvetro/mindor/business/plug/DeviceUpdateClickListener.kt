/*
 * Handles the two buttons of a device update dialog. Confirming opens PlugUpdateNewActivity and
 * passes the equipment id and product id from the bean. Cancelling writes false to shared
 * preferences.
 */
package com.welvetro.mindor.business.plug

import android.content.Intent

import com.welvetro.mindor.share.DeviceUpdateBean
import com.welvetro.mindor.share.DeviceUpdateDialogFragment
import com.welvetro.mindor.share.PlugUpdateNewActivity
import com.braderio.utils.SpUtils

internal class DeviceUpdateClickListener(
    private val activity: SwitchPlugActivity,
    private val bean: DeviceUpdateBean
) : DeviceUpdateDialogFragment.SetOnClickDialogListener {

    override fun onClickDialogListener() {
        val intent = Intent(activity, PlugUpdateNewActivity::class.java)
        intent.putExtra("equipmentId", bean.data.entity.equipmentId)
        intent.putExtra("productId", bean.data.entity.productId)
        activity.startActivity(intent)
    }

    override fun onCancel() {
        // The key is equipmentId joined as text with productVersion, so each device and version
        // pair keeps its own flag and a newer version starts with a fresh key.
        SpUtils.putBoolean(
            activity,
            bean.data.entity.equipmentId + bean.data.entity.productVersion,
            false
        )
    }
}
