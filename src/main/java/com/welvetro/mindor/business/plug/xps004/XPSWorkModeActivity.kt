/*
 * Lets the user choose a working mode for a device and sends the choice to the server. The device
 * and entity arrive as sticky EventBus events, which EventBus delivers during register in
 * onCreate, so register has to come before anything reads device. Unless the screen was opened
 * from the add flow, loadXpsMode fetches the current state and preselects one of two options.
 * Picking an option calls updateAirPartnerWorker. When that succeeds, it reposts the device as
 * sticky and either moves on to the brand screen (add flow) or closes. onDestroy unregisters to
 * pair with onCreate.
 */
package com.welvetro.mindor.business.plug.xps004

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.SelectXPSWorkDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.XPS004AcDataWrapper
import com.braderio.base.components.TitleBarActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class XPSWorkModeActivity : TitleBarActivity() {

    /**
     * Set from the intent; it decides whether the current mode is loaded and where a successful
     * update leads.
     */
    private var fromAdd: Boolean = false

    private var device: Device? = null

    private var entity: XPS004AcDataWrapper.DataDTO.EntityDTO? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xps_work_mode)
        // Registering first lets EventBus hand any stored sticky Device and EntityDTO to getMode
        // and addIrListen here, before device is read below.
        EventBus.getDefault().register(this)
        fromAdd = intent.getBooleanExtra("fromAdd", false)
        setTitle("工作模式")

        // Tapping normal selects llNormal and sends status 1 right away.
        findViewById<LinearLayout>(R.id.llNormal).setOnClickListener {
            findViewById<LinearLayout>(R.id.llError).isSelected = false
            findViewById<LinearLayout>(R.id.llNormal).isSelected = true
            updateAirPartnerWorker(1)
        }

        findViewById<LinearLayout>(R.id.llError).setOnClickListener {
            // The dialog's choice drives both selections: check true sends 0, and false sends 1.
            SelectXPSWorkDialog.newInstance().setListen { check ->
                findViewById<LinearLayout>(R.id.llError).isSelected = check
                findViewById<LinearLayout>(R.id.llNormal).isSelected = !check
                updateAirPartnerWorker(if (!check) 1 else 0)
            }.show(supportFragmentManager, "")
        }

        // Posts an MqttBean with the topic "/productId/equipmentId/D1/"; product P and equipment E
        // give "/P/E/D1/". This is skipped when no device arrived.
        device?.let {
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/D1/",
                        it.productId,
                        it.equipmentId
                    ), true
                )
            )
        }

        // In the add flow neither option starts selected, so the user has to pick one.
        if (fromAdd) {
            findViewById<LinearLayout>(R.id.llError).isSelected = false
            findViewById<LinearLayout>(R.id.llNormal).isSelected = false
        } else {
            this.loadXpsMode()
        }

        // When no sticky entity was delivered, creates a blank one with id 0 and the current user
        // and device ids.
        if (entity == null) {
            entity = XPS004AcDataWrapper.DataDTO.EntityDTO()
            entity!!.id =0
            entity!!.userId = UserZone.getUserId(this)
            entity!!.productId = device?.productId
            entity!!.equipmentId = device?.equipmentId
        }
    }

    private fun loadXpsMode() {

        OkGo.get<String>("https://api.appvendor.example/api/irc/device/getAirConditionerInfo")
            .params("equipmentId", device?.equipmentId)
            .execute(object : StringCallback() {
                override fun onSuccess(s: Response<String>?) {
                    try {
                        val result =
                            Gson().fromJson(s?.body(), XPS004AcDataWrapper::class.java)
                        // If data or entity is missing, shows a toast and closes the screen.
                        if (result.data == null || result.data.entity == null) {
                            ToastUtils.showShort("暂未绑定空调")
                            finish()
                            return
                        }
                        // isWorking true selects normal, and false selects the other option.
                        findViewById<LinearLayout>(R.id.llError).isSelected =
                            !result.data.isWorking
                        findViewById<LinearLayout>(R.id.llNormal).isSelected =
                            result.data.isWorking
                    } catch (e: Exception) {
                        // Any parse or access failure only shows a toast and leaves the selections
                        // as they were.
                        ToastUtils.showShort("数据异常")
                    }
                }
            })
    }

    fun updateAirPartnerWorker(status: Int) {
        // Without a device, no request is sent and the screen stays open.
        device?.let { it ->
            OkGo.put<String>("https://api.appvendor.example/api/irc/device/updateWorker")
                .params("equipmentId", it.equipmentId)
                .params("status", status)
                .execute(object : StringCallback() {
                    override fun onSuccess(s: Response<String>?) {
                        // Posts the device as sticky so the sticky subscriber on the next screen
                        // receives it.
                        EventBus.getDefault().postSticky(device)
                        // The add flow continues to the brand screen and carries fromAdd along;
                        // otherwise the screen just closes.
                        if (fromAdd) {
                            startActivity(
                                Intent(
                                    this@XPSWorkModeActivity,
                                    XPSIrBrandFourActivity::class.java
                                ).putExtra("fromAdd", fromAdd)
                            )
                            finish()
                        } else {
                            finish()
                        }
                    }
                })
        }
    }


    /**
     * Receives the stored sticky Device on register, plus any Device posted while this screen is
     * registered.
     */
    @Subscribe(sticky = true)
    fun getMode(device: Device) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun addIrListen(entity: XPS004AcDataWrapper.DataDTO.EntityDTO) {
        this.entity = entity
    }


    /**
     * Unregisters to match the register in onCreate, so no events reach this screen after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
