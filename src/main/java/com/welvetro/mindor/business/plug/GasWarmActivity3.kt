/*
 * Shows and edits the alarm settings of one device: the threshold, a three-way mode and a buzzer
 * switch. A sticky EventBus event supplies the Device, an HTTP GET then fills gasSet, and
 * initView() copies gasSet into the views. Picking a threshold or toggling the buzzer changes
 * gasSet and also posts an MqttBean command at once. The Complete button POSTs the whole gasSet
 * and closes the screen once the server accepts it. Both gasSet and device are shared by every
 * handler and stay null until their event or response arrives.
 */
package com.welvetro.mindor.business.plug

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.HomeViewModel
import com.welvetro.mindor.business.widget.TipBtnDialog
import com.welvetro.mindor.entity.CoByCode
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.Repeat
import com.braderio.base.components.TitleBarActivity

import kotlinx.android.synthetic.main.activity_gas_warm2.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import me.leefeng.promptlibrary.PromptDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class GasWarmActivity3 : TitleBarActivity() {
    /**
     * Built again on each choseWarmValue() call; the custom layout's Cancel and Submit buttons
     * reach the current picker through this field.
     */
    private var pvOptions: OptionsPickerView<Any>? = null
    private var device: Device? = null
    private var gasSet: CoByCode.DataBean? = null
    private lateinit var viewModel: HomeViewModel
    /**
     * low and high bound the picker range, both inclusive. Every productId branch sets 1..100, the
     * same as these defaults, so an unmatched or null productId still gets a 1..100 picker.
     */
    private var low: Int = 1
    private var high: Int = 100


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gas_warm2)
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        // The Device subscription is sticky, so register() delivers the last posted Device at once
        // and sets device. It must run before loadSetData() and the productId switch below, or both
        // see a null device.
        EventBus.getDefault().register(this)
        setTitle("报警设置")

        // Does nothing while device is null. gasSet stays null until the request succeeds, so
        // choseWarmValue() and add() depend on that response.
        loadSetData()


        // A null or unmatched productId skips every branch and leaves the layout's own tip texts
        // in place.
        when (device?.productId) {
            "zcz002", "HPS002" -> {
                tv_warm_tip_2.text = getString(R.string.co2_warm)
                tv_warm_tip.text = getString(R.string.co2_tip)
                tvWarmTip.text = String.format("在使用环境中上电静置24小时后，再根据环境中%s的稳定数值的基础上+20~30为建议报警值", "CO气体")
                low = 1
                high = 100
            }
            "zcz003", "HPS003" -> {
                tv_warm_tip_2.text = getString(R.string.yiran_warm)
                tv_warm_tip.text = getString(R.string.yiran_tip)
                tvWarmTip.text = String.format("在使用环境中上电静置24小时后，再根据环境中%s的稳定数值的基础上+20~30为建议报警值", "易燃气体")
                low = 1
                high = 100

            }
            "zcz005", "HPS005" -> {
                tv_warm_tip_2.text = getString(R.string.jiaquan_warm)
                tv_warm_tip.text = getString(R.string.jiaquan_tip)
                tvWarmTip.text = String.format("在使用环境中上电静置24小时后，再根据环境中%s的稳定数值的基础上+20~30为建议报警值", "甲醛气体")
                low = 1
                high = 100
            }
        }

        tv_warnValue.setOnClickListener {
            choseWarmValue()
        }
        tv_none.setOnClickListener {
            changeValue(0)
        }
        // Toggling the buzzer sends the command right away on the C1 topic. gasSet is only changed
        // in memory and reaches the server only when add() runs.
        rlBee.setOnClickListener {
            rlBee.isSelected = !rlBee.isSelected
            val state: String
            if (rlBee.isSelected) {
                gasSet?.hummerState = 1
                state = "ON"
            } else {
                gasSet?.hummerState = 0
                state = "OFF"
            }
            tvBee.setBackgroundResource(if (rlBee.isSelected) R.mipmap.btn_on else R.mipmap.btn_off)
            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), String.format("WY+BEEP=%s", state)
                )
            )

        }
        tv_open.setOnClickListener {
            changeValue(1)
        }
        tv_close.setOnClickListener {
            changeValue(2)
        }
        tvComplete.setOnClickListener {
            add()
        }
        // Posted only when a Device was delivered; the payload is the boolean true on the D1 topic
        // built from the same ids.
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


    }

    /**
     * Only a body that parses and has non-null data sets gasSet and refreshes the views. A parse
     * exception is swallowed, so the screen keeps its layout defaults and gasSet stays null.
     */
    private fun loadSetData() {
        device?.let {
            OkGo.get<String>("https://prod.iot-vendor.example/api/app/ft/getByHummer")
                .params("equipmentId", it.equipmentId).execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            val data = Gson().fromJson(response?.body(), CoByCode::class.java)
                            data?.let { co ->
                                co.data?.let {
                                    gasSet = it
                                    initView()
                                }
                            }
                        } catch (e: Exception) {

                        }
                    }
                })
        }
    }

    /**
     * Item i holds the value low + i. With 1..100 there are 100 items, so a warnValue of 20 gives
     * currentIndex 19. The method returns before any picker is built while gasSet is null.
     */
    private fun choseWarmValue() {
        val options1Items = mutableListOf<Repeat>()
        for (index in low..high) {
            options1Items.add(Repeat(index.toString(), index.toString()))

        }
        val currentIndex = (gasSet ?: return).warnValue - low
        // options1 is the chosen index, so the value is read back from the item's param. With low
        // = 1, index 24 stores 25 and sends an EEPROM command carrying 25. initView() then shows
        // it.
        pvOptions = OptionsPickerBuilder(this@GasWarmActivity3) { options1: Int, _: Int, _: Int, _: View? ->
            gasSet?.let {
                it.warnValue = options1Items[options1].param.toInt()
            }

            EventBus.getDefault().post(
                MqttBean(
                    String.format(
                        "/%s/%s/C1/",
                        device!!.productId,
                        device!!.equipmentId
                    ), String.format("WY+EEPROM=CO_DATA:%s", gasSet!!.warnValue)
                )
            )
            //刷新数据
            initView()
        }.setLayoutRes(R.layout.pickerview_mindor_one_options) { v: View ->

            println("click id ${v.id}")
            val tv_title: TextView = v.findViewById(R.id.tv_content)
            tv_title.text = "报警值"
            // The custom layout replaces the picker's own buttons. Submit calls returnData(),
            // which runs the select listener above, and then dismisses the picker.
            val btnCancel: Button = v.findViewById(R.id.btnCancel)
            btnCancel.setOnClickListener { pvOptions?.dismissImmediately() }
            val btnSubmit: Button = v.findViewById(R.id.btnSubmit)
            btnSubmit.setOnClickListener {
                pvOptions?.returnData()
                pvOptions?.dismissImmediately()
            }

        }.setSelectOptions(currentIndex)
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
            .isCenterLabel(false)
            .isDialog(false)
            .build<Any>()
        //选项选择器:设置选择数据
        pvOptions?.setPicker(options1Items)

        pvOptions?.let {
            it.show()
        }

    }

    /**
     * Saves the whole gasSet in one POST as the JSON string of the "data" parameter. The buzzer
     * state is read from rlBee again first, so the view's selection decides what is sent.
     */
    private fun add() {
        // The loading prompt is kept so a failed save can replace it with an error. On success,
        // the finishing activity removes it.
        if (gasSet == null) return
        val promptDialog = PromptDialog(this)
        promptDialog.showLoading(getString(R.string.waiting))
        gasSet?.hummerState =
            if (rlBee.isSelected)
                1
            else
                0
        gasSet?.let { gas ->
            gasSet?.equipmentId = gas.equipmentId
            gasSet?.hummerState = gas.hummerState
            gasSet?.warnValue = gas.warnValue
            gasSet?.operate = gas.operate
            gasSet?.productId = gas.productId

            OkGo.post<String>("https://prod.iot-vendor.example/api/app/ft/updateByHummer")
                .params("data", Gson().toJson(gasSet))
                .execute(object : StringCallback() {
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        promptDialog.showError("保存失败")
                    }

                    override fun onSuccess(response: Response<String>?) {
                        try {
                            response?.body()?.let {

                                Log.d("TAG", "已存在$it")
                                // A missing or non-numeric code reads as -1 and is handled like
                                // any other non-200 result.
                                when (JSONObject(it).optInt("code", -1)) {
                                    200 -> {

                                        // The success dialog is shown from a coroutine on the main
                                        // dispatcher. Its button finishes the activity.
                                        GlobalScope.launch(Dispatchers.Main) {
                                            TipBtnDialog.newInstance()
                                                .setListen {
                                                    finish()
                                                }
                                                .setIcon(R.drawable.gate_add_success)
                                                .setTitle("保存成功！")
                                                .setBtn("我知道了")
                                                .show(supportFragmentManager, "")
                                        }


                                    }
                                    else -> {
                                        promptDialog.showError("保存失败")

                                    }
                                }
                            }
                        } catch (e: Exception) {
                            promptDialog.showError("保存失败")
                        }
                    }
                })
        }


    }

    /**
     * Mirrors gasSet into the views and does nothing while gasSet is null. A warnValue of 0 is
     * replaced with 20 in gasSet itself, so a later save sends 20, not 0.
     */
    private fun initView() {

        gasSet?.let { gas ->


            if (gas.warnValue == 0)
                gas.warnValue = 20

            tv_warnValue.text = gas.warnValue.toString()

            // changeValue() also writes operate back into gasSet. Here it writes back the same
            // value it read.
            changeValue(gas.operate)
            rlBee.isSelected =
                gas.hummerState == 1
            tvBee.setBackgroundResource(
                if (!rlBee.isSelected)
                    R.mipmap.btn_off
                else
                    R.mipmap.btn_on
            )
        }


    }

    /**
     * Leaves exactly one of the three mode views selected and stores the raw value as operate. Any
     * value other than 1 or 2 highlights tv_none, but it is still stored as it is: 3 shows tv_none
     * and saves operate = 3.
     */
    private fun changeValue(value: Int) {
        tv_none.isSelected = false
        tv_open.isSelected = false
        tv_close.isSelected = false
        when (value) {
            0 -> {
                tv_none.isSelected = true
            }
            1 -> {
                tv_open.isSelected = true
            }
            2 -> {
                tv_close.isSelected = true
            }
            else -> {
                tv_none.isSelected = true
            }
        }
        gasSet?.operate = value
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register() in onCreate, so this destroyed activity gets no more Device
        // events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Because the subscription is sticky, the last posted Device arrives as soon as register() is
     * called. A later post replaces device, but loadSetData() and the productId switch are not run
     * again.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        println("plugdevice$device")
    }
}
