/*
 * Shows one voice-bound device from a gateway's group, and lets the user unbind it or open the
 * voice type picker. The VoiceTypeEntity and the GateWayDevice arrive as sticky events when the
 * activity registers. On each onResume the gateway's group list is fetched again, and the entry
 * with the same id copies its typeName and typeId into the local device before the view is
 * redrawn. Unbinding asks for confirmation, sends a DELETE, and closes the screen when the server
 * answers with code 200.
 */
package com.welvetro.mindor.business.gatewaynew

import android.os.Bundle

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.ConfirmDialog
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.VoiceTypeEntity
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_voice_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateVoiceDetailActivity : TitleBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView( R.layout.activity_voice_detail)
        // Registration must come before freshView at the end of onCreate, because the sticky
        // subscribers are what fill in device and gateWayDevice.
        EventBus.getDefault().register(this)
        llUnbind.setOnClickListener {
            ConfirmDialog
                .newInstance()
                .setTitle("解绑设备")
                .setContent("解绑后，语音遥控器将无法语音控制该设备")
                .setOk("确定")
                .setCancel("取消")
                .setListen {
                    // The listener gets true only for the confirm choice, so cancelling sends
                    // nothing.
                    if (it) {
                        postData()
                    }
                }
                .show(supportFragmentManager, "")
        }

        llType.setOnClickListener {
            // Hands the same VoiceTypeEntity object on as a sticky event for the picker screen.
            EventBus.getDefault().postSticky(device)
            openActivity(VoiceTypeCheckActivity::class.java)
        }

        freshView()
    }

    /**
     * The loading dialog is shown first. If device is null, the elvis branch dismisses it;
     * otherwise execute returns Unit, and the callbacks below take care of dismissing it.
     */
    fun postData() {
        loadingAniDialog()
        device?.run {
            OkGo.delete<BaseWrapper>(
                "https://api.vendor.example/api/voice/gw/deleteVoiceJoinData"
            )
                .params("id", id)
                .execute(object : JsonCallback<BaseWrapper>() {
                    override fun onSuccess(response: Response<BaseWrapper>?) {
                        try {
                            dismissAniDialog()
                            response?.body()?.run {
                                // Only code 200 closes the screen. Any other code shows the
                                // server's message, and the dialog has already been dismissed in
                                // both cases.
                                if (code == 200) {
                                    finish()
                                } else  {
                                    ToastUtils.showShort(message)
                                }
                            }
                        } catch (e: Exception){
                        }
                    }

                    // Without this override a network failure would leave the loading dialog on
                    // screen.
                    override fun onError(response: Response<BaseWrapper>?) {
                        super.onError(response)
                        dismissAniDialog()
                    }
                })
        } ?: dismissAniDialog()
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
        OkGo.get<String>("https://api.vendor.example/api/voice/gw/getGatewayVoiceGroups")
            .params("gateway", gateWayDevice?.gateway)
            .params("unicast", gateWayDevice?.unicast)
            .execute(object: StringCallback() {
                // Matching is by id. Each match updates the local device in place and redraws,
                // while a reply that is not 200 or fails to parse leaves the view unchanged.
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val voiceGroups = Gson().fromJson<GateWayVoiceGroups>(response?.body(), GateWayVoiceGroups::class.java);
                        if(voiceGroups.code != null && voiceGroups.code == 200){
                            voiceGroups?.run {
                                data?.forEach {
                                    if (it.id == device?.id) {
                                        device?.typeName = it.typeName
                                        device?.typeId = it.typeId
                                        freshView()
                                    }
                                }
                            }

                        }
                    } catch (e: Exception){
                    }
                }
            })
    }

    /**
     * Does nothing while device is null. Both voice phrases embed the room and the quoted
     * typeName: room "R1" with type "Lamp" gives the open prefix, then R1, a joining character,
     * and "Lamp" in double quotes.
     */
    private fun freshView(){
        device?.run {
            titleBar!!.centerTextView.text = equipmentName
            tvVoice1.text = "打开" + equipmentRoom + "的" + "\"$typeName\""
            tvVoice2.text = "关闭" + equipmentRoom + "的" + "\"$typeName\""
            tvType.text = typeName
        }
    }

    /**
     * Filled only by the sticky subscriber below, and updated in place by loadDevices.
     */
    private var device: VoiceTypeEntity? = null
    @Subscribe(sticky = true)
    public fun device(device : VoiceTypeEntity){
        this.device = device
    }

    private var gateWayDevice: GateWayDevice? = null
    @Subscribe(sticky = true)
    public fun device(device : GateWayDevice){
        gateWayDevice = device
    }

}
