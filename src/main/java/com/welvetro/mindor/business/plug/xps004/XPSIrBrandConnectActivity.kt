/*
 * Runs the match for the brand chosen on the previous screen, driven by EventBus. The sticky
 * Device and entity arrive during register; onCreate subscribes to the device's D1 topic and,
 * after a delay, sends a start command to C1. XPSIrEnd replies decide what follows: "pattern"
 * sends the brand's match code, "succeeded" uploads the entity, and "failed" or 6 s of silence
 * abandons the attempt. onDestroy always sends a closing command.
 */
package com.welvetro.mindor.business.plug.xps004

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.home.HomeActivity
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.FNWrapper
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.XPS004AcDataWrapper
import com.braderio.base.ImageLoader
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class XPSIrBrandConnectActivity : TitleBarActivity() {

    private var entity: XPS004AcDataWrapper.DataDTO.EntityDTO? = null
    private var device: Device? = null
    private var fromAdd = false
    private var createAir = "https://api.example/api/irc/device/createIrAirPartner"

    /**
     * Shared end for a "failed" reply and for the timeout. Dropping the pending timeout first
     * stops it from firing a second time. From the add flow this opens HomeActivity instead of
     * finishing.
     */
    private fun failedConfig() {
        cancelTimeOut()
        ToastUtils.showShort("匹配失败")
        if (fromAdd) {
            openActivity(HomeActivity::class.java)
        } else {
            finish()
        }
    }

    /**
     * Bound to the Looper of the thread that builds the activity. Only message 10086, the timeout,
     * is acted on.
     */
    private val handler: Handler = Handler {
        if (it.what == 10086){
            findViewById<TextView>(R.id.tvTip).text = "匹配超时"
            failedConfig()
        }
        false
    }

    /**
     * Removing any pending 10086 first keeps exactly one timeout alive, however often this is
     * called.
     */
    private fun sendTimeOut(){
        handler.removeMessages(10086)
        handler.sendEmptyMessageDelayed(10086,6000)
    }

    private fun cancelTimeOut(){
        handler.removeMessages(10086)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xps_loading)
        // Register before the MQTT post below: the sticky Device must already be in `device` there,
        // or the `!!` throws.
        EventBus.getDefault().register(this)
        fromAdd = intent.getBooleanExtra("fromAdd", false)
        setTitle("匹配中")
        ImageLoader.load(findViewById<ImageView>(R.id.ivLoading),R.drawable.xps_loading)
        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/",device!!.productId,device!!.equipmentId),true))
        // The timeout is armed only when the delayed block runs. A silent device is therefore
        // given up after 5000 + 6000 = 11000 ms from the add flow, otherwise after 7000 ms.
        // Nothing is sent if no sticky entity arrived.
        val delay = if (fromAdd) 5000L else 1000L
        if (entity != null) {
            findViewById<TextView>(R.id.tvTip).text = "正在匹配…"
            handler.postDelayed({
                sendTimeOut()
                sendControl(0x05, 0x00, 0x00)
            }, delay)
        }
    }

    /**
     * Each int keeps only its low 8 bits, so 0x105 would become 0x05. The FNWrapper's cmd string
     * goes out as an MqttBean addressed to the C1 topic.
     */
    private fun sendControl(cmdType:Int,cmd:Int,data:Int){
        val bytes = byteArrayOf(cmdType.toByte(), cmd.toByte(), data.toByte())
        val fnWrapper = FNWrapper(true, bytes)
        Log.d("wenTest", "sendAirCode: ${fnWrapper.cmd}")
        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/",device!!.productId,device!!.equipmentId),String.format("WY+CI1302=FN:%s", fnWrapper.cmd)))
    }

    /**
     * EventBus hands the last posted entity and Device to these two sticky subscribers during
     * register in onCreate.
     */
    @Subscribe(sticky = true)
    fun addIrListen(entity: XPS004AcDataWrapper.DataDTO.EntityDTO) {
        this.entity = entity
    }

    @Subscribe(sticky = true)
    fun addIrListen(device: Device) {
        this.device = device
    }

    @Subscribe
    fun addIrListen(xpsIrEnd: XPSIrEnd) {
        // Replies for other devices are ignored. The keywords are tested in order with contains,
        // so text holding both "pattern" and "failed" is treated as pattern.
        if (xpsIrEnd.equipmentId != device?.equipmentId) return

        if (xpsIrEnd.matchString.contains("pattern")) {
            // matchCode is read as hex and cut to one byte. For example, "1A" gives 26, and "FF"
            // gives 255, which is stored as -1.
            val bytes = byteArrayOf(0x06,entity!!.matchCode.toInt(16).toByte())
            val fnWrapper = FNWrapper(true, bytes)
            Log.d("wenTest", "sendAirCode: ${fnWrapper.cmd}")
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/",device!!.productId,device!!.equipmentId),String.format("WY+CI1302=FN:%s", fnWrapper.cmd)))
        } else if (xpsIrEnd.matchString.contains("succeeded")) {
            ToastUtils.showShort("匹配成功")
            findViewById<TextView>(R.id.tvTip).text = "匹配成功"
            cancelTimeOut()
            postData()
        } else if (xpsIrEnd.matchString.contains("failed")) {
            findViewById<TextView>(R.id.tvTip).text = "匹配失败"
            failedConfig()
        }
    }

    /**
     * Only a response body with code 200 closes this screen. Any other code leaves it open and
     * shows the server message.
     */
    private fun postData() {
        loadingWithDialog("正在提交数据")
        OkGo.post<String>(createAir).upJson(
            Gson().toJson(entity)
        ).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                try {
                    val fromJson: BaseWrapper =
                        Gson().fromJson(response?.body(), BaseWrapper::class.java)
                    if (fromJson.code == 200) {
                        if (fromAdd) {
                            startActivity(
                                Intent(this@XPSIrBrandConnectActivity, HomeActivity::class.java)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            )
                        }
                        finish()
                    } else {
                        ToastUtils.showShort(fromJson.message)
                    }
                    dismissLoadingDialog()
                } catch (e: Exception) {
                    LogUtils.d("启动异常$e")
                }
            }

            override fun onError(response: Response<String>?) {
                super.onError(response)
                dismissLoadingDialog()
                ToastUtils.showShort("提交失败")
            }
        })
    }

    /**
     * Removing all callbacks also cancels a start command still queued from onCreate, so it cannot
     * run after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        device?.let {
            if (fromAdd) EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/",device!!.productId,device!!.equipmentId),"",true))
        }
        EventBus.getDefault().unregister(this)
        cancelTimeOut()
        handler.removeCallbacksAndMessages(null)
        sendControl(0x05, 0x00, 0x01)
    }
}
