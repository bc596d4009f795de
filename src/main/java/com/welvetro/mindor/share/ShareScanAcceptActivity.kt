/*
 * Accepts the devices offered by a scanned share code. onCreate reads the device list, the
 * sharer's user id and nickname from the intent and lists each device by its equipment id. The
 * accept button builds an AddShareBean from the UserZone user id, the sharer and the joined ids,
 * and posts it as JSON behind a loading dialog. A successful reply has its message toasted, and
 * the screen closes only when the reply code is 200.
 */
package com.welvetro.mindor.share

import android.os.Bundle
import android.widget.ArrayAdapter
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.utils.JsonCallback
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.BaseWrapper
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_share_scan_accept.*

/**
 * Shows who shares which devices (from a scanned share code) and accepts the share.
 */
class ShareScanAcceptActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_scan_accept)
        title = getString(R.string.share_receive)
        // A missing extra, or one of another type, gives an empty list: the screen then shows no
        // rows, and accepting sends an empty id string.
        @Suppress("UNCHECKED_CAST")
        val devices = (intent.getSerializableExtra("list") as? List<ScanCodeDeviceBean>).orEmpty()
        val sharer = intent.getStringExtra("userId")
        tvName.text = intent.getStringExtra("nickName")
        lvDevice.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, devices.map { it.equipmentId })
        btnAccept.setOnClickListener {
            val bean = AddShareBean()
            bean.userId = UserZone.getUserId(this)
            bean.share = sharer
            // Ids are joined with commas and no spaces, so ids A1 and B2 give "A1,B2".
            bean.devices = devices.joinToString(",") { it.equipmentId }
            loadingWithDialog()
            OkGo.post<BaseWrapper>("https://prod.vendor.example/api/vendor/shc/createDeviceShare")
                .upJson(Gson().toJson(bean))
                .execute(object : JsonCallback<BaseWrapper>() {
                    override fun onSuccess(response: Response<BaseWrapper>?) {
                        dismissLoadingDialog()
                        ToastUtils.showShort(response?.body()?.message)
                        // Any other code keeps the screen open so the user can try again.
                        if (response?.body()?.code == 200) finish()
                    }

                    override fun onError(response: Response<BaseWrapper>?) {
                        super.onError(response)
                        dismissLoadingDialog()
                    }
                })
        }
    }
}
