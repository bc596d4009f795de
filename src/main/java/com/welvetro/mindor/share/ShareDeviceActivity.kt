/*
 * Only the ticked rows are encoded, together with the current user's id and nickname; nickName
 * stays null when no user is stored.
 */
package com.welvetro.mindor.share

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.widget.ArrayAdapter
import android.widget.ListView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.welvetro.mindor.R
import com.welvetro.mindor.business.share.ShareQrActivity
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_share_device.*

/**
 * Picks own devices from the "list" extra and shows them as a share QR code: Base64 of a
 * ScanCodeBean, which MainFragment's scanner reads back.
 */
class ShareDeviceActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_device)
        title = getString(R.string.share_device)
        @Suppress("UNCHECKED_CAST")
        val devices = (intent.getSerializableExtra("list") as? List<Device>).orEmpty().filter { it.share != 1 }
        lvDevice.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        lvDevice.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, devices.map { it.equipmentNote })
        btnShare.setOnClickListener {
            // List row i shows devices[i], so checked positions map straight back to devices.
            val picked = devices.filterIndexed { i, _ -> lvDevice.isItemChecked(i) }
            if (picked.isEmpty()) {
                ToastUtils.showShort(R.string.screens_pick_device)
                return@setOnClickListener
            }
            val bean = ScanCodeBean()
            bean.userId = UserZone.getUserId(this)
            bean.nickName = UserZone.getUser(this)?.nickName
            // equipments holds the chosen devices as its own JSON array text, so the bean's JSON
            // carries that array as an escaped string field rather than as nested objects.
            bean.equipments = Gson().toJson(picked.map { mapOf("productId" to it.productId, "equipmentId" to it.equipmentId, "equipmentNote" to it.equipmentNote) })
            // NO_WRAP keeps the Base64 text on one line, with no line breaks in the QR payload.
            val code = Base64.encodeToString(Gson().toJson(bean).toByteArray(), Base64.NO_WRAP)
            startActivity(Intent(this, ShareQrActivity::class.java).putExtra("share_content", code))
        }
    }
}
