/*
 * Shows and edits a smart plug's appliance-protection settings: an on/off switch, a standby power
 * value picked from 1 to 99, and a power-off delay picked from 5 to 59. The Device arrives as a
 * sticky EventBus event when onCreate registers, and must be present before any other step runs.
 * On start the screen GETs the stored settings; the reply goes through electricityHandler, which
 * fills the string fields, the labels and the switch. Every change goes through postData, which
 * sends the same three values over MQTT (via an EventBus MqttBean) and by HTTP POST. A successful
 * POST reply shows a loading dialog after a short delay.
 */
package com.welvetro.mindor.business.plug

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.HomeViewModel
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.Repeat
import com.welvetro.mindor.entity.UpdateCharge
import com.welvetro.mindor.share.ElectricityGetResultBean
import com.welvetro.mindor.share.ElectricityUpdateResultBean
import com.welvetro.mindor.share.ElectricityUpdateSendBean
import com.welvetro.mindor.share.IOSLoadingDialog
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_plug_bat_set.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class PowerBatSetActivity : TitleBarActivity() {
    private var pvOptions: OptionsPickerView<Any>? = null
    private var device: Device? = null
    private var viewModel: HomeViewModel? = null
    /**
     * Server values for the delay and standby power. They keep "15" until the GET reply arrives,
     * and postData sends them as they are.
     */
    private var delayString: String = "15"
    private var standbyPowerString: String = "15"

    /**
     * "2" means the switch is on and "0" means off. Both the switch and the server status use this
     * mapping.
     */
    private var chargeState = "0"//充电状态


    /**
     * The handler is built while the activity is constructed on the main thread, so both network
     * callbacks reach the views through it there. What 701 carries the GET reply and what 702
     * carries the POST reply.
     */
    private val electricityHandler = Handler(Handler.Callback { msg ->
        if (msg.what == 701) {
            val gson = Gson()
            val result = gson.fromJson(msg.obj as String, ElectricityGetResultBean::class.java)

            // A reply whose data is missing throws here.
            delayString = result.data!!.delay.toString()
            standbyPowerString = result.data!!.standbyPower.toString()

            tvWarmDelay.text = delayString
            tvWarmKw.text = standbyPowerString
            device?.blackout = delayString
            device?.powerValue = standbyPowerString

            chargeState = result.data!!.status.toString()
            // Only status 2 turns the switch on. Any other status shows it off.
            if (result.data!!.status == 2) {
                rlSwitch.isSelected = true
                tvSwitch.setBackgroundResource(R.mipmap.btn_on)
            } else {
                rlSwitch.isSelected = false
                tvSwitch.setBackgroundResource(R.mipmap.btn_off)
            }

            // This runs after delayString and standbyPowerString are set, so initView2 can fill
            // blank device fields with server values.
            initView2()

        } else if (msg.what == 702) {
            val gson = Gson()
            val result = gson.fromJson(msg.obj as String, ElectricityUpdateResultBean::class.java)
            // Only a reply with code 200 schedules the dialog. Other codes are ignored.
            if (result.code == 200) {
                // Cancelling the earlier timer first means that quick repeated saves leave at most
                // one pending dialog.
                timer?.cancel()
                timerTask?.cancel()
                timer = Timer()
                timerTask = object : TimerTask() {
                    override fun run() {
                        // Shown on the main thread, and only while the screen is still shown.
                        runOnUiThread {
                            if (!supportFragmentManager.isStateSaved) IOSLoadingDialog().show(supportFragmentManager, "iosLoadingDialog")
                        }
                    }
                }
                // This is a one-shot task that runs 300 ms after the successful reply.
                timer?.schedule(timerTask, 300)

            }
        }
        false
    })

    /**
     * The pair is kept in fields so that the next successful update can cancel a task that is
     * still pending.
     */
    private var timerTask: TimerTask? = null//清除重复定时任务
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_bat_set)
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)

        // Registering delivers the sticky Device to device() at once, which sets device. Every
        // device!! below relies on this call coming first.
        EventBus.getDefault().register(this)

        // This throws if the extra is missing. The value is later replaced by the server status in
        // the 701 reply.
        chargeState = intent.getStringExtra("chargeState")!!

        setTitle("家电保护")
        run {
            // Only product ids with one of the six listed prefixes, compared in lower case, keep
            // the screen open. For example, "ZCZ002X" becomes "zcz002x" and matches; any other
            // prefix calls finish.
            when {
                device!!.productId.toLowerCase(Locale.getDefault()).startsWith("zcz001") -> {
                }
                device!!.productId.toLowerCase(Locale.getDefault()).startsWith("zcq001") -> {
                }
                device!!.productId.toLowerCase(Locale.getDefault()).startsWith("xcz001") -> {
                }
                device!!.productId.toLowerCase(Locale.getDefault()).startsWith("bcz001") -> {
                }
                device!!.productId.toLowerCase(Locale.getDefault()).startsWith("zcz002") -> {
                }
                device!!.productId.toLowerCase(Locale.getDefault()).startsWith("zcz003") -> {
                }
                else -> {
                    finish()
                    return@run
                }
            }
            // These labels show device values until the GET reply overwrites them.
            tvWarmKw.text = device?.warnValue
            tvWarmDelay.text = device?.powerValue
        }
        rlPowerDelay.setOnClickListener { choseProtect() }
        rlWarmKw.setOnClickListener { chosePower() }
        // A tap flips the switch, tells other subscribers the new state, and then pushes all three
        // settings through postData.
        rlSwitch.setOnClickListener {
            rlSwitch.isSelected = !rlSwitch.isSelected
            if (rlSwitch.isSelected) {
                chargeState = "2"
                tvSwitch.setBackgroundResource(R.mipmap.btn_on)
            } else {
                chargeState = "0"
                tvSwitch.setBackgroundResource(R.mipmap.btn_off)

            }

            val updateCharge = UpdateCharge()
            updateCharge.chargeState = chargeState
            updateCharge.productId = device!!.productId
            updateCharge.equipmentId = device!!.equipmentId
            // Posting it as sticky means that subscribers registering later still get the latest
            // state.
            EventBus.getDefault().postSticky(updateCharge)

            postData()
        }

        // This starts the fetch whose reply fills the screen through message 701.
        getData(device!!.equipmentId)
    }

    //获取家电配置信息
    private fun getData(equipmentId: String) {
        // The equipment id is sent as a query parameter. The raw body, or null if there is no
        // response, is handed to the handler as message 701.
        OkGo.get<String>("https://appliance.example/api/vendor/ft/getByAppliance")
            .params("equipmentId", equipmentId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val message = Message()
                    message.what = 701
                    message.obj = response?.body()
                    electricityHandler.sendMessage(message)
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                }
            })
    }


    private fun chosePower() {
        // The options are the strings "1" to "99", 99 entries, each used as both label and value.
        val options1Items: MutableList<Repeat> = mutableListOf()

        for(i in 1..99){
            options1Items.add(Repeat(i.toString(), i.toString()))
        }

        val powerValue = device!!.powerValue

        // For example, powerValue "15" gives index 14. A blank or non-numeric powerValue selects
        // the first option.
        val selectIndex = powerValue.toIntOrNull()?.minus(1) ?: 0

        // This listener runs only when the submit button calls returnData. It stores the chosen
        // value in both device and standbyPowerString, then sends it.
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            device!!.powerValue = options1Items[options1].param
            standbyPowerString = options1Items[options1].param
            postData()
        })
            .setLayoutRes(R.layout.pickerview_mindor_one_options, CustomListener { v ->
                println("click id " + v.id)
                val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
                tvTitle.text = "家电待机功率"
                val btnCancel = v.findViewById<Button>(R.id.btnCancel)
                // Cancel dismisses the picker without calling the listener, so nothing is stored
                // or sent.
                btnCancel.setOnClickListener { pvOptions?.dismissImmediately() }
                val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
                btnSubmit.setOnClickListener {
                    // returnData passes the index currently on the wheel to the listener given to
                    // the builder. pvOptions is read at click time, after build has assigned it.
                    pvOptions?.returnData()
                    pvOptions?.dismissImmediately()
                }
            })
            .setSelectOptions(selectIndex)
            .setCancelText(getString(R.string.label_cancel))
            .setSubmitText(getString(R.string.confirm))
            .setSubCalSize(24)
            .setContentTextSize(32)
            .setTitleSize(24)
            .setTitleText(getString(R.string.open_time))
            .setOutSideCancelable(false)
            .setTitleColor(Color.parseColor("#333333"))
            .setSubmitColor(Color.parseColor("#FF3B30"))
            .setCancelColor(Color.parseColor("#777777"))
            .setTitleBgColor(Color.parseColor("#ffffff"))
            .setTextColorCenter(Color.parseColor("#0091FF"))
            .setBgColor(Color.WHITE)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(Color.TRANSPARENT)
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)
            .build()

        pvOptions?.setPicker(options1Items)
        pvOptions?.show()
    }

    private fun choseProtect() {
        val options1Items: MutableList<Repeat> = mutableListOf()

        // The options are "5" to "59", 55 entries, so an index is the value minus 5.
        for(i in 5..59){
            options1Items.add(Repeat(i.toString(), i.toString()))
        }

        val blackout = device!!.blackout

        // For example, blackout "15" gives index 10. A blank or out-of-range value is kept within the options.
        val selectIndex = (blackout.toIntOrNull()?.minus(5) ?: 0).coerceIn(0, options1Items.size - 1)

        // On submit, the chosen delay goes into device and delayString and is sent at once.
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            device!!.blackout = options1Items[options1].param
            delayString = options1Items[options1].param
            postData()
        })
            .setLayoutRes(R.layout.pickerview_mindor_one_options, CustomListener { v ->
                println("click id " + v.id)
                val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
                tvTitle.text = "家电保护断电延时"
                val btnCancel = v.findViewById<Button>(R.id.btnCancel)
                btnCancel.setOnClickListener { pvOptions?.dismissImmediately() }
                val btnSubmit = v.findViewById<Button>(R.id.btnSubmit)
                btnSubmit.setOnClickListener {
                    pvOptions?.returnData()
                    pvOptions?.dismissImmediately()
                }
            })
            .setSelectOptions(selectIndex)
            .setCancelText(getString(R.string.label_cancel))
            .setSubmitText(getString(R.string.confirm))
            .setSubCalSize(24)
            .setContentTextSize(32)
            .setTitleSize(24)
            .setTitleText(getString(R.string.open_time))
            .setOutSideCancelable(false)
            .setTitleColor(Color.parseColor("#333333"))
            .setSubmitColor(Color.parseColor("#FF3B30"))
            .setCancelColor(Color.parseColor("#777777"))
            .setTitleBgColor(Color.parseColor("#ffffff"))
            .setTextColorCenter(Color.parseColor("#0091FF"))
            .setBgColor(Color.WHITE)
            .setLineSpacingMultiplier(1.5f)
            .setDividerColor(Color.TRANSPARENT)
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)
            .build()

        pvOptions?.setPicker(options1Items)
        pvOptions?.show()
    }

    private fun postData() {

        // The string fields are the source of truth. device and both labels are overwritten from
        // them before sending.
        device?.powerValue = standbyPowerString
        device?.blackout = delayString

        tvWarmDelay.text = device?.blackout
        tvWarmKw.text = device?.powerValue

        // The HTTP body carries the same three values as the MQTT payload below, with chargeState
        // as the status.
        val sendBean = ElectricityUpdateSendBean()
        sendBean.equipmentId = device!!.equipmentId
        sendBean.delay = delayString
        sendBean.standbyPower = standbyPowerString
        sendBean.status = chargeState

        val gson = Gson()
        val json = gson.toJson(sendBean)

        // The topic is "/productId/equipmentId/C1/". With chargeState "2" and both values "15",
        // the payload becomes WY+ADC=CHARGE:{"CHARGE_state":2,"power_refer":15,"charge_time":15},
        // with the numbers inserted unquoted.
        EventBus.getDefault()
            .post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), String.format(
                        "WY+ADC=CHARGE:{\"CHARGE_state\":%s,\"power_refer\":%s,\"charge_time\":%s}"
                        , chargeState, standbyPowerString, delayString
                    )
                )
            )

        // The POST reply goes to the handler as message 702, where only code 200 leads to the
        // dialog.
        OkGo.post<String>("https://appliance.example/api/vendor/ft/updateByAppliance")
            .upJson(json)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val message = Message()
                    message.what = 702
                    message.obj = response?.body()
                    electricityHandler.sendMessage(message)
                }
            })
    }

    /**
     * This only fills fields that are empty. Values already on device are kept, then both labels
     * are refreshed.
     */
    private fun initView2() {
        // This runs after a GET reply, so a blank field takes the server value instead of staying
        // empty.
        device?.let { device ->
            if (TextUtils.isEmpty(device.powerValue))
                device.powerValue = standbyPowerString
            if (TextUtils.isEmpty(device.blackout))
                device.blackout = delayString
        }
        tvWarmDelay.text = device?.blackout
        tvWarmKw.text = device?.powerValue
    }


    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in onCreate, so a destroyed activity no longer
        // receives Device events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sticky, so a Device posted before this activity registered is still received. device is
     * replaced on every later post.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        println("plugdevice$device")
    }
}
