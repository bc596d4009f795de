/*
 * Sends one brand-binding request when the connect button is tapped, using ids carried by the
 * starting intent, with the loading dialog up meanwhile. A reply carrying data opens
 * AddBrandRcActivity with that remote's fields and closes this screen; an empty reply or an error
 * shows the failure toast.
 */
package com.example.rcui

import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.utils.JsonCallback
import com.welvetro.mindor.R
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_brand_connect.*

/**
 * Binds the chosen brand's remote to the IR device, then opens AddBrandRcActivity with the remote
 * the back end made, as the learning flow in SmartRcActivity does.
 */
class BrandConnectActivity : TitleBarActivity() {
    // Endpoint the bind request is posted to.
    private val url = "https://prod.rcui.example/api/irc/hac/brandConnect"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_connect)
        title = getString(R.string.screens_brand_connect)
        btnConnect.setOnClickListener {
            loadingWithDialog()
            // Missing extras go out as 0 for the two int ids and null for the two strings.
            OkGo.post<SmartConnectBean>(url)
                .params("deviceId", intent.getIntExtra("irId", 0))
                .params("brandId", intent.getIntExtra("brandId", 0))
                .params("userId", intent.getStringExtra("userId"))
                .params("equipmentId", intent.getStringExtra("equipmentId"))
                .execute(object : JsonCallback<SmartConnectBean>() {
                    override fun onSuccess(response: Response<SmartConnectBean>?) {
                        dismissLoadingDialog()
                        // A null response, body or data all count as failure.
                        val data = response?.body()?.data
                        if (data == null) ToastUtils.showShort(R.string.screens_connect_failed) else openRc(data)
                    }

                    override fun onError(response: Response<SmartConnectBean>?) {
                        super.onError(response)
                        dismissLoadingDialog()
                        ToastUtils.showShort(R.string.screens_connect_failed)
                    }
                })
        }
    }

    // Inside with(data.entity) bare names are the entity's fields, so the Intent needs
    // this@BrandConnectActivity as its context; only rooms comes from data itself. isEditView
    // false marks the remote as new.
    private fun openRc(data: SmartConnectBean.DataBean) = with(data.entity) {
        startActivity(Intent(this@BrandConnectActivity, AddBrandRcActivity::class.java)
            .putExtra("rooms", data.rooms).putExtra("brandId", brand_id).putExtra("productId", productId)
            .putExtra("equipmentId", equipmentId).putExtra("modeId", modeId).putExtra("nick", nick)
            .putExtra("rcRoom", rcRoom).putExtra("infraredBinId", infraredBinId).putExtra("kfid", kfid)
            .putExtra("deviceId", device_id).putExtra("modeHead", modeHead)
            .putExtra("rcOperateCode", rcOperateCode).putExtra("userId", userId)
            .putExtra("isEditView", false))
        // Finishing here means going back from the next screen skips this one.
        finish()
    }
}
