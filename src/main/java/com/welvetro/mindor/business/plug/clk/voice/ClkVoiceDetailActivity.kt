/*
 * Shows one linked voice device, lets the user unbind it or change its type, and keeps the shown
 * type current. The selected ClkVoiceDevice and the parent Device both arrive as sticky EventBus
 * events delivered during register, before freshView first runs. Every onResume fetches the
 * parent's device list again and copies the matching entry's type fields into the held device, so
 * a type chosen on the type-check screen appears on return. Unbinding goes through a confirm
 * dialog and a DELETE request that closes the screen when the server replies with code 200.
 */
package com.welvetro.mindor.business.plug.clk.voice

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.clk.bean.VoiceDeviceWrapper
import com.welvetro.mindor.business.widget.ConfirmDialog
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.Device
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ClkVoiceDetailActivity : TitleBarActivity() {

    private var device: VoiceDeviceWrapper.ClkVoiceDevice? = null
    private var myDevice: Device? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clk_voice_detail)
        // Must come before freshView below, since register is what fills device and myDevice from
        // the sticky events.
        EventBus.getDefault().register(this)
        findViewById<LinearLayout>(R.id.llUnbind).setOnClickListener {
            ConfirmDialog.newInstance().setTitle("解绑设备").setContent("解绑后，语音遥控器将无法语音控制该设备")
                .setOk("确定").setCancel("取消").setListen {
                    // The listener gets a Boolean; only true, the confirm choice, sends the unbind
                    // request.
                    if (it) {
                        postData()
                    }
                }.show(supportFragmentManager, "")
        }
        findViewById<LinearLayout>(R.id.llType).setOnClickListener {
            // Posts the current device again as a sticky event so the type-check screen can pick
            // it up.
            EventBus.getDefault().postSticky(device)
            openActivity(ClkVoiceTypeCheckActivity::class.java)
        }
        freshView()
    }

    fun postData() {
        // The loading dialog is dismissed in onSuccess; when the reply's code is not 200, its
        // message is shown as a toast.
        loadingAniDialog()
        device?.let { it ->
            OkGo.delete<BaseWrapper>("https://prod.voicehub.example/api/ai/voice/device/bind")
                .params("id", it.id).execute(object : JsonCallback<BaseWrapper>() {
                    override fun onSuccess(response: Response<BaseWrapper>) {
                        try {
                            dismissAniDialog()
                            response?.body()?.let {
                                // Closing here sends the user back to the list screen, whose
                                // onResume fetches the list again without the unbound entry.
                                if (it.code == 200) {
                                    finish()
                                } else {
                                    ToastUtils.showShort(it.message)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
        }
    }

    override fun onResume() {
        super.onResume()
        loadDevices()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun loadDevices() {
        OkGo.get<String>("https://prod.voicehub.example/api/ai/voice/device/list")
            .params("equipmentPId", myDevice?.equipmentId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        Gson().fromJson(response?.body(), VoiceDeviceWrapper::class.java).let {
                            if (it?.code == 200) {
                                it.data?.let {
                                    for (d in it) {
                                        if (d.id == device?.id) {
                                            // Only typeName and typeId are copied; every other
                                            // field of the held device keeps the value it arrived
                                            // with.
                                            device?.typeName = d.typeName
                                            device?.typeId = d.typeId
                                            freshView()
                                        }
                                    }
                                }

                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            })
    }

    private fun freshView() {
        //刷新界面

        device?.let {
            titleBar!!.centerTextView.text = it.equipmentName
            // Example: room Bedroom and typeName Lamp give an open phrase ending in Bedroom's
            // "Lamp"; tvVoice2 gets the matching close phrase.
            findViewById<TextView>(R.id.tvVoice1).text =
                "打开" + it.room + "的\"" + it.typeName + "\""
            findViewById<TextView>(R.id.tvVoice2).text =
                "关闭" + it.room + "的\"" + it.typeName + "\""
            findViewById<TextView>(R.id.tvType).text = it.typeName
        }
    }

    /**
     * Both subscribers are named device, but EventBus dispatches by parameter type, so this one
     * takes the selected entry and the next one takes the parent Device.
     */
    @Subscribe(sticky = true)
    fun device(device: VoiceDeviceWrapper.ClkVoiceDevice) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        myDevice = device
    }

}
