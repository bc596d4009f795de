/*
 * Runs the IR learning step for one equipment. On start it posts StopService(false) and two
 * MqttBean events on topics built from productId and equipmentId, the second carrying match_start,
 * and shows a dialog whose negative button leaves. Each Vcode event calls sendLearnedCode, which
 * posts match_end, sends the code to the learn endpoint with OkGo and hands the response body to
 * learnCodeHandler as message 636. The handler parses the body with Gson into SmartConnectBean and
 * opens AddBrandRcActivity with the returned fields. onDestroy posts the closing events before
 * unregistering, and an IrAddEnd event finishes the screen.
 */
package com.example.rcui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.IrAddWayAdapter
import com.welvetro.mindor.business.plug.PlugVideModel
import com.welvetro.mindor.entity.AcSend
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.IRBean
import com.welvetro.mindor.entity.IrAddEnd
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.Vcode
import com.mylhyl.circledialog.CircleDialog
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_ir_smart.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 红外学习流程
 */
class SmartRcActivity : TitleBarActivity() {
    //图形化的设备
    private var irBean: IRBean? = null

    private lateinit var acSend: AcSend

    //待选模式红外
    private lateinit var irAdapter: IrAddWayAdapter

    private lateinit var fragment: DialogFragment

    private lateinit var viewModel: PlugVideModel
    /**
     * Holds the most recent Vcode event received by getVcode.
     */
    private var vcode: Vcode? = null
    /**
     * Falls back to 0 when the intent has no deviceId, and is sent as the deviceId request
     * parameter.
     */
    private var deviceId: Int = 0
    private var ir_name = ""
    /**
     * Backs irAdapter, and sendLearnedCode empties it together with ids.
     */
    private var datas: MutableList<String> = mutableListOf()
    private var ids: MutableList<String> = mutableListOf()
    private val urlSmart = "https://prod.rcui.example/api/irc/hac/learnCode"

    private var productId = ""
    private var equipmentId = ""
    private var userId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ir_smart)
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        // ir_name, productId, equipmentId and userId are required, so !! throws if any is missing;
        // deviceId alone has a default.
        ir_name = intent.getStringExtra("ir_name")!!
        productId = intent.getStringExtra("productId")!!
        equipmentId = intent.getStringExtra("equipmentId")!!
        deviceId = intent.getIntExtra("deviceId", 0)
        userId = intent.getStringExtra("userId")!!
        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)
        acSend = AcSend()
        setTitle(getString(R.string.smart_ir))
        initRv()
        // The dialog is shown immediately and kept in fragment; its negative button closes the
        // whole activity.
        fragment = CircleDialog.Builder()
                .setTitle(getString(R.string.tips))
                .setText(getString(R.string.ir_tip1))
                .setNegative(getString(R.string.leave), { view -> finish() })
                .show(supportFragmentManager)
        // Topics are "/productId/equipmentId/" plus a suffix; for example, productId "p1" and
        // equipmentId "e9" give "/p1/e9/D1/" here and "/p1/e9/C1/" on the next line.
        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", productId, equipmentId), true))
        // The match_end payload that sendLearnedCode and onDestroy post goes to this same C1
        // topic.
        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", productId, equipmentId), "WY+IR=match_start"))
    }

    @SuppressLint("HandlerLeak")
    private var learnCodeHandler = Handler {
        when (it.what) {
            // learnCode response received
            636 -> {
                var gson = Gson()
                // A non-String or null obj becomes null through as?, Gson returns null for a null
                // string, and malformed JSON is caught. In each of these cases the handler returns
                // early without opening a screen.
                var bean = (try { gson.fromJson(it.obj as? String, SmartConnectBean::class.java) } catch (e: JsonSyntaxException) { null }) ?: return@Handler false
                if (bean.data == null) return@Handler false
                var intent = Intent(this, AddBrandRcActivity::class.java)
                // The body must parse with non-null data; otherwise no screen is opened.
                intent.putExtra("rooms", bean.data!!.rooms)
                intent.putExtra("brandId", bean.data.entity.brand_id)
                intent.putExtra("productId", bean.data.entity.productId)
                intent.putExtra("equipmentId", bean.data.entity.equipmentId)
                intent.putExtra("modeId", bean.data.entity.modeId)
                intent.putExtra("nick", bean.data.entity.nick)

                intent.putExtra("rcRoom", bean.data.entity.rcRoom)
                intent.putExtra("infraredBinId", bean.data.entity.infraredBinId)
                intent.putExtra("kfid", bean.data.entity.kfid)

                intent.putExtra("deviceId", bean.data.entity.device_id)
                intent.putExtra("modeHead", bean.data.entity.modeHead)
                intent.putExtra("rcOperateCode", bean.data.entity.rcOperateCode)
                intent.putExtra("userId", bean.data.entity.userId)
                intent.putExtra("isEditView", false)
                startActivity(intent)
            }
        }
        return@Handler false
    }

    private fun initRv() {
        irAdapter = IrAddWayAdapter(datas)
        rv_smart.layoutManager = LinearLayoutManager(this)
        rv_smart.adapter = irAdapter
        irAdapter.setOnItemClickListener { view, position ->

        }
    }

    /**
     * Each learned code ends matching on the device before it is sent to the server. Every
     * occurrence of "vcode:" is removed, so "vcode:123" is sent as "123".
     */
    private fun sendLearnedCode(vcode: String) {
        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", productId, equipmentId), "WY+IR=match_end"))
        Log.e("TAG", "测试mqtt状态,data:$vcode")
        datas.clear()
        ids.clear()
        OkGo.get<String>(urlSmart)
                .params("deviceId", deviceId)
                .params("code", vcode.replace("vcode:", ""))
                .params("equipmentId", equipmentId)
                .params("userId", userId)
                .execute(object : StringCallback() {

                    override fun onSuccess(response: Response<String>?) {
                        Log.e("TAG", "getNum_onSuccess" + response?.body())
                        // The what value 636 is the tag the handler switches on. A null body
                        // reaches the handler as a null obj and is dropped there.
                        var message = Message()
                        message.what = 636
                        message.obj = response?.body()
                        learnCodeHandler.sendMessage(message)
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                    }
                })
    }

    /**
     * Being sticky, this handler also receives an IRBean that was posted before this activity
     * registered.
     */
    @Subscribe(sticky = true)
    fun device(irBean: IRBean) {
        this.irBean = irBean
    }

    /**
     * Every Vcode delivered while the activity is registered starts a new learn request.
     */
    @Subscribe
    fun getVcode(vcode: Vcode) {
        this.vcode = vcode
        sendLearnedCode(vcode.vcode)

    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
    }

    /**
     * These posts mirror the ones in onCreate: match_end on C1, StopService(true) after
     * StopService(false), and a final D1 MqttBean. Unregistering last stops further Vcode
     * delivery.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", productId, equipmentId), "WY+IR=match_end"))
        EventBus.getDefault().post(StopService(true))
        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", productId, equipmentId), "", true))
        EventBus.getDefault().unregister(this)
    }

    /**
     * An IrAddEnd posted when the add flow completes also closes this learning screen.
     */
    @Subscribe
    fun addIrListen(irend: IrAddEnd) {
        finish()
    }
}
