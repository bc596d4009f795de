/*
 * Lists the remote controls bound to one button of a device and lets the user unbind them one at a
 * time or all at once. On creation the activity registers with EventBus, which hands it the sticky
 * Device and GateWayDevice. It then loads the user's gateway device records, then asks the scene
 * gateway endpoint for the bound models, and merges the two only after both have arrived, to name
 * each row. The lists models and elements are changed in place, followed by notifyDataSetChanged.
 * Unbind failures go through the handler to show a toast and close the loading dialog, while a
 * GateSet event clears queued handler messages and reports success.
 */
package com.welvetro.mindor.business.plug

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.PlugSuiRelateSetAdapter
import com.welvetro.mindor.business.widget.ConfirmDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateSet
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.NotePaper
import com.welvetro.mindor.entity.NoteWraper
import com.welvetro.mindor.entity.SceneOp
import com.welvetro.mindor.entity.SceneRes
import com.braderio.base.components.TitleBarActivity
import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlugSuiRelateActivity : TitleBarActivity() {
    /**
     * Set by the sticky Device subscriber during register in onCreate. Its productId and
     * equipmentId go into every SceneOp request, and they are null if no sticky Device was posted.
     */
    var device: Device? = null
    private var gateWayDevice: GateWayDevice? = null

    /**
     * Entries parsed from the notePapers' powerItems whose unicast matches a bound model. Filled
     * by delRelData and pruned on unbind.
     */
    val elements = mutableListOf<GateElement>()
    /**
     * Gateway device records from getGatewayDevicePasts. They must be loaded before delRelData
     * runs, which initRv ensures by calling getBind only from that request's success callback.
     */
    private val notePapers = mutableListOf<NotePaper>()
    private var element = ""
    private var nowIndex = -1
    private val SEND_MSG_FAILED = 0x04E6
    private val SEND_MSG_TIME_OUT = 5 * 1000L
    /**
     * Button index from the intent extra "btn", default 1, sent with the get and single-unbind
     * requests.
     */
    private var btn = 1

    /**
     * Backing list handed to the adapter, so it is changed in place and never replaced.
     */
    val models = mutableListOf<GateElement>()

    lateinit var adapter: PlugSuiRelateSetAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_sui_relate)
        // Registering delivers the sticky Device and GateWayDevice events at once, so device is
        // already set when the product check below runs.
        EventBus.getDefault().register(this)
        btn = intent.getIntExtra("btn", 1)
        setTitle("设备关联")

        // The label is set only for products other than swt001 and swt004, but the click listener
        // below is attached in every case.
        if (device?.productId != "swt001" && device?.productId != "swt004") {
            titleBar.rightTextView.text = "一键解绑"
        }
        titleBar.rightTextView.setOnClickListener {
            ConfirmDialog.newInstance()
                .setTitle("是否一键解绑所有关联？")
                .setContent("解绑后，所有关联数据将无法恢复")
                .setOk("取消")
                .setCancel("确定")
                .setListen {
                    // "false" is the confirm button here
                    if (it) {
                        return@setListen
                    }
                    // The "del" request carries only the device ids and the user, with no btn, and
                    // on success both local lists are emptied.
                    val op = SceneOp()
                    op.productId = device?.productId
                    op.equipmentId = device?.equipmentId
                    op.type = "del"
                    op.userId = UserZone.getUserId(this)
                    loadingWithDialog()
                    OkGo.post<String>("https://app.example/api/mindor/sc/sceneGatewayOperation")
                        .params("data", Gson().toJson(op))
                        .execute(object : StringCallback() {
                            override fun onSuccess(response: Response<String>?) {
                                dismissLoadingDialog()
                                elements.clear()
                                models.clear()
                                adapter.notifyDataSetChanged()
                                findViewById<LinearLayout>(R.id.ll_no_device).visibility =
                                    if (models.size == 0) View.VISIBLE else View.GONE
                                Log.d("relateTest", "models size ${models.size}")
                            }

                            override fun onError(response: Response<String>?) {
                                // The handler shows the failure toast and closes the loading
                                // dialog.
                                handler.sendEmptyMessage(SEND_MSG_FAILED)
                            }
                        })
                }.show(supportFragmentManager, "")
        }
        initRv()
        // The topic is built from the device ids, e.g. productId "p" and equipmentId "e" give
        // "/p/e/D1/". Nothing is posted when device is null.
        device?.run {
            EventBus.getDefault()
                .post(MqttBean(String.format("/%s/%s/D1/", productId, equipmentId), true))
        }
    }

    private fun initRv() {
        elements.clear()
        notePapers.clear()
        // Inside this run block the bare adapter is the RecyclerView's, so the also block first
        // stores the new adapter in the activity field and then attaches it. The adapter shares
        // models, so later in-place changes show after notifyDataSetChanged.
        findViewById<RecyclerView>(R.id.rvRelate).run {
            layoutManager = LinearLayoutManager(this@PlugSuiRelateActivity)
            adapter = PlugSuiRelateSetAdapter(models).also {
                this@PlugSuiRelateActivity.adapter = it
                adapter = this@PlugSuiRelateActivity.adapter
            }
            // Each row's switch opens the unbind dialog for that row's element.
            this@PlugSuiRelateActivity.adapter.setSwitch {
                showConfirm(it)
            }
            // There is no onError override, so if this request fails or its body cannot be parsed,
            // getBind is never called and the bound list is not fetched.
            OkGo.get<String>("https://app.example/api/mindor/gw/getGatewayDevicePasts?userId=${UserZone.getUserId(this@PlugSuiRelateActivity)}")
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            val noteWraper = Gson().fromJson(response?.body(), NoteWraper::class.java)
                            noteWraper?.data?.let {
                                notePapers.addAll(it)
                            }
                            getBind()
                        } catch (e: Exception) {
                            Log.d("relateTest", "onSuccess: $e")
                        }
                    }
                })
        }


    }

    /**
     * Unbinds one element. The "umd" request carries the element's gateway, parentUnicast, unicast
     * and pid plus btn. On success the element is dropped from models by identity and from
     * elements by unicast match.
     */
    private fun showConfirm(gateElement: GateElement) {
        ConfirmDialog.newInstance()
            .setTitle("是否解绑该遥控？")
            .setContent("解绑后，关联数据将无法恢复")
            .setOk("取消")
            .setCancel("确定")
            .setListen {
                // "false" is the confirm button here
                if (it) {
                    return@setListen
                }
                val op = SceneOp()
                op.productId = device?.productId
                op.equipmentId = device?.equipmentId
                op.gateway = gateElement.gateway
                op.parentUnicast = gateElement.parentUnicast
                op.unicast = gateElement.unicast
                op.pid = gateElement.pid
                op.type = "umd"
                op.btn = btn
                op.userId = UserZone.getUserId(this)
                loadingWithDialog()
                OkGo.post<String>("https://app.example/api/mindor/sc/sceneGatewayOperation")
                    .params("data", Gson().toJson(op))
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            dismissLoadingDialog()
                            // Entries in elements are parsed from powerItems, so they are
                            // different objects from the ones in models. The match is made by
                            // unicast, and the last match wins. If nothing matches, matched stays
                            // as gateElement and the remove below does nothing.
                            var matched: GateElement = gateElement
                            elements.forEach {
                                if (gateElement.unicast == it.unicast) {
                                    matched = it
                                }
                            }
                            elements.remove(matched)
                            // gateElement is the object the adapter took from models, so removal
                            // by identity finds it.
                            models.remove(gateElement)
                            adapter.notifyDataSetChanged()
                            findViewById<LinearLayout>(R.id.ll_no_device).visibility = if (models.size == 0) View.VISIBLE else View.GONE
                            Log.d("relateTest", "models size ${models.size}")
                        }

                        override fun onError(response: Response<String>?) {
                            handler.sendEmptyMessage(SEND_MSG_FAILED)
                        }
                    })
            }.show(supportFragmentManager, "")
    }

    /**
     * Fetches the bound models for this device and btn. The response's data.models is itself a
     * JSON string, so it is parsed a second time into a GateElement list that replaces the
     * contents of models.
     */
    private fun getBind() {
        val op = SceneOp()
        op.productId = device?.productId
        op.equipmentId = device?.equipmentId
        op.type = "get"
        op.btn = btn
        op.userId = UserZone.getUserId(this)
        OkGo.post<String>("https://app.example/api/mindor/sc/sceneGatewayOperation")
            .params("data", Gson().toJson(op))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.d("getBind", "onSuccess: ${response?.body()}")
                    try {
                        val res = Gson().fromJson(response?.body(), SceneRes::class.java)
                        res?.data?.models?.run {
                            val boundModels = Gson().fromJson<List<GateElement>>(
                                this,
                                object : TypeToken<List<GateElement>>() {}.type
                            )
                            models.run {
                                clear()
                                Log.d("getBind", "onSuccess: ${boundModels.size}")
                                addAll(boundModels)
                            }

                            // Runs only after models has been refilled, so the names from
                            // notePapers land on the new objects.
                            delRelData()
                        }
                    } catch (e: Exception) {

                    } finally {
                        // This is in finally, so it runs even when parsing throws, and the empty
                        // view matches whatever models holds at that point.
                        findViewById<LinearLayout>(R.id.ll_no_device).visibility = if (models.size == 0) View.VISIBLE else View.GONE
                    }
                }
            })
    }

    /**
     * Merges notePapers into models. For each paper with non-empty powerItems, the Java-escaped
     * text is unescaped and parsed, and every model's onOff is set true. Each model whose unicast
     * matches a parsed element is renamed to the paper name plus the element name, e.g. paper "A"
     * and element "1" give "A1".
     */
    private fun delRelData() {
        notePapers.forEach {


            if (!TextUtils.isEmpty(it.powerItems)) {
                val powerItems = StringEscapeUtils.unescapeJava(it.powerItems)
                println("powerItems data $powerItems")
                val gateS = Gson().fromJson<List<GateElement>>(
                    powerItems,
                    object : TypeToken<List<GateElement>>() {}.type
                )
                models.forEach { ge ->
                    ge.onOff = true
                    gateS.forEach { g ->
                        if (g.unicast == ge.unicast) {
                            // A paper with no name gets one from the model's pid. This writes into
                            // the paper itself, so later matches in the same paper reuse it.
                            if (TextUtils.isEmpty(it.name)){
                                it.name = GateWayDevice.getNameByPid(ge.pid)
                            }
                            ge.name = "${it.name}${g.name}"
                            // A parsed element is added once for each matching model in each
                            // paper, so elements can hold several entries with one unicast;
                            // showConfirm's match keeps the last.
                            elements.add(g)
                        }
                    }
                }
            }

        }

        // A single refresh after all papers are merged.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Acts only on SEND_MSG_FAILED; other message codes do nothing beyond the base handling.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == SEND_MSG_FAILED) {
                ToastUtils.showShort("操作失败，请稍后重试")
                dismissLoadingDialog()
            }

        }
    }

    /**
     * A GateSet event arrives on the main thread and removes every pending handler message,
     * including a queued failure, then reports success and closes the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun device(device: GateSet) {
        //绑定去掉Loading
        handler.removeCallbacksAndMessages(null)
        ToastUtils.showShort("操作成功")
        dismissLoadingDialog()
    }

    /**
     * Sticky, with the default posting thread mode, so it runs inside register in onCreate when a
     * Device was posted earlier.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }


    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        // Keeps the sticky GateWayDevice delivered at registration.
        gateWayDevice = device
        println("GateWayDevice$device")
    }
}
