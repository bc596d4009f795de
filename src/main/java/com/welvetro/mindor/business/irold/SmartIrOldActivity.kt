/*
 * Runs the infrared matching flow. It asks the hub over MQTT to start matching, then waits for a
 * Vcode event carrying the learned code. It looks up matching remote models on the server and
 * lists them. A bottom dialog instructs the user while matching is pending, and dismissing it
 * before any result closes the screen. Tapping a listed model posts it as a sticky IrDevice and
 * opens the control screen chosen by irId. The sticky Device supplies the product and equipment
 * ids used in each MQTT topic.
 */
package com.welvetro.mindor.business.irold

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.IrSmartAdapter
import com.welvetro.mindor.business.plug.PlugVideModel
import com.welvetro.mindor.entity.AcSend
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.IrAddEnd
import com.welvetro.mindor.entity.IrDataList
import com.welvetro.mindor.entity.IrDevice
import com.welvetro.mindor.entity.IrModelWrapper
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.welvetro.mindor.entity.Vcode
import com.mylhyl.circledialog.CircleDialog
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SmartIrOldActivity : TitleBarActivity() {
    /**
     * Device category from the intent, defaulting to 1; it is sent as deviceId in the lookup and
     * also picks the control screen on tap.
     */
    private var irId: Int = 1
    private lateinit var fragment: DialogFragment
    private lateinit var irAdapter: IrSmartAdapter
    private lateinit var viewModel: PlugVideModel
    private var datas = mutableListOf<IrModelWrapper.IrModel>()
    /**
     * Read by the dialog's dismiss listener to decide whether the activity closes.
     */
    private var hasFound = false
    /**
     * Filled by the sticky Device subscriber during register in onCreate; if it stays null,
     * match_start is never sent.
     */
    private var device : Device? = null
    private var vcode :Vcode? = null
    private var acSend : AcSend? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ir_smart)
        // Registering first delivers the sticky Device here, which sets device and publishes to
        // its D1 topic before the later null check.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        irId = intent.getIntExtra("irId", 1)
        viewModel = ViewModelProviders.of(this)[PlugVideModel::class.java]
        acSend = AcSend()
        setTitle(getString(R.string.smart_ir))
        initRv()
        //底部的dialog 对码的通知
        fragment = CircleDialog.Builder()
            .setGravity(Gravity.BOTTOM)
            .setWidth(1.0f)
            .setBodyView(R.layout.view_ir_old_learn) {
                val textView = it.findViewById<TextView>(R.id.tv_learn)
                val string = "请拿出家电的遥控器，对准“红外设备”按下“开关键”"
                val builder = SpannableString(string)
                // The colour span starts where 开关键 begins but ends at a fixed index, so editing
                // the sentence means updating both.
                builder.setSpan(ForegroundColorSpan(Color.parseColor("#0091FF")), string.indexOf("开关键"), 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                textView.text = builder
            }.setOnDismissListener {
                // Any dismissal before a successful lookup closes the screen.
                if (!hasFound) {
                    finish()
                }
            }.show(supportFragmentManager)
        // Without a Device the dialog stays shown, but matching is never started on the hub.
        device?:return
        // The topic is /productId/equipmentId/C1/; for example, product P and equipment E give
        // /P/E/C1/.
        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), "WY+IR=match_start"))
    }

    private fun initRv() {
        irAdapter = IrSmartAdapter(datas)
        findViewById<RecyclerView>(R.id.rv_smart).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_smart).adapter = irAdapter
        irAdapter.setOnItemClickListener { _, position ->
            val irModel = datas[position]
            // Combines the chosen model with the hub ids; nowIndex records the tapped row.
            val irDevice = IrDevice().apply {
                rcName = irModel.subBrandName
                brandId = irModel.deviceId
                rcType = irId
                productId = device?.productId
                equipmentId = device?.equipmentId
                kfid = irModel.kfid
                nowIndex = position
            }
            // Posted sticky so the screen opened next still receives it when it registers, even
            // though it starts after this post.
            EventBus.getDefault().postSticky(irDevice)
            // irId is compared as text: for example, 7 opens OldTvActivity, while 4 only shows a
            // toast.
            when (irId.toString()) {
                "1" -> openActivity(OldTempActivity::class.java)
                "2", "3", "7" -> openActivity(OldTvActivity::class.java)
                "5", "10", "11" -> openActivity(OldCommonActivity::class.java)
                else -> ToastUtils.showLong("暂不支持该设备")
            }
        }
    }

    private fun getIrData(vcode: String) {
        // Matching is ended on the hub before the server lookup starts, whatever the lookup's
        // outcome.
        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), "WY+IR=match_end"))
        OkGo.get<IrModelWrapper>("https://api.irhub.example/api/irc/remote/keyMatch").params("deviceId", irId).params("code", vcode).execute(object : com.utils.JsonCallback<IrModelWrapper>() {
            override fun onSuccess(response: Response<IrModelWrapper>?) {
                // The list is cleared before the code check, so an error reply also leaves it
                // empty before finishing.
                datas.clear()
                response?.body()?.let { irModelWrapper ->
                    if (null == irModelWrapper.code || 200 != irModelWrapper.code) {
                        ToastUtils.showShort(irModelWrapper.message) //错误提醒
                        finish()
                    } else {
                        //搜索到数据
                        response.body()?.let { irModel -> datas.addAll(irModel.data) }
                        // This must be set before the dismiss below; otherwise the dismiss
                        // listener would finish the activity.
                        hasFound = true
                        irAdapter.notifyDataSetChanged()
                        fragment.dismissAllowingStateLoss()
                        /**发送所有的按钮值过去*/
                        EventBus.getDefault().postSticky(IrDataList(datas))
                    }
                }
            }
        })
    }
    @Subscribe(sticky = true)
    fun device(device: Device) {
        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", device.productId, device.equipmentId), true))
        this.device=device
    }

    @Subscribe
    fun getVcode(vcode: Vcode) {
        this.vcode = vcode
        // Each Vcode event starts a new lookup, whose result replaces the list.
        getIrData(vcode.vcode)

    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after super.onDestroy and only when a Device was received, so the match_end
        // already sent by getIrData may be sent again.
        device?.let {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId), "WY+IR=match_end"))
        }
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun addIrListen(irend: IrAddEnd) {
        // Any IrAddEnd event closes this screen, whatever the matching state.
        finish()
    }
}
