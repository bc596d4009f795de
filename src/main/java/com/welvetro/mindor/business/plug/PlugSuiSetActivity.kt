/*
 * Shows the user's remote-control configurations ("papers") and lets each listed element be
 * switched on or off for the current device. Loading happens as a chain. initRv fetches the
 * papers, then getBind fetches the elements already enabled into models, and getBind's finally
 * block calls changePaper to render the first paper. changePaper rebuilds the shared elements list
 * that the adapter displays, and marks entries found in models as on. Toggling a row posts an
 * operation and updates models locally. Device and GateWayDevice arrive as sticky EventBus events,
 * which register in onCreate delivers before they are read.
 */
package com.welvetro.mindor.business.plug

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.PlugSuiSetAdapter
import com.welvetro.mindor.business.gateway.GateViewModel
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
import java.lang.reflect.Type

class PlugSuiSetActivity : TitleBarActivity() {
    private lateinit var viewModel: GateViewModel
    private var gateWayDevice: GateWayDevice? = null
    private var device: Device? = null
    private val elements = mutableListOf<GateElement>()
    private val notePapers = mutableListOf<NotePaper>()
    private var element: String = ""
    /**
     * Index into notePapers of the paper on screen; it stays -1 until the first changePaper call
     * advances it to 0.
     */
    private var nowIndex = -1
    /**
     * Message code that the handler treats as a failed operation.
     */
    private val SEND_MSG_FAILED = 1254
    private val SEND_MSG_TIME_OUT = 5 * 1000L
    private lateinit var adapter: PlugSuiSetAdapter
    /**
     * Button number from the launching intent, defaulting to 1, sent with every scene operation
     * and with getBind.
     */
    private var btn = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_sui_set)
        EventBus.getDefault().register(this)
        btn = intent.getIntExtra("btn", 1)
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        setTitle(getString(R.string.add_ble_btn))
        this.findViewById<TextView>(R.id.tvSui).setOnClickListener {
            changePaper()
        }
        initRv()
        // Sets nothing up unless a sticky Device was delivered during register; for productId P
        // and equipmentId E the posted path is /P/E/D1/.
        device?.let {
            EventBus.getDefault().post(
                MqttBean(
                    String.format("/%s/%s/D1/", it.productId, it.equipmentId), true
                )
            )
        }
    }

    /**
     * Moves to the next paper cyclically and rebuilds elements from it. With no papers, it only
     * shows the empty view.
     */
    private fun changePaper() {
        if (notePapers.size == 0) {
            findViewById<LinearLayout>(R.id.ll_no_device).visibility = View.VISIBLE
            return
        }
        findViewById<LinearLayout>(R.id.ll_no_device).visibility = View.GONE
        nowIndex++
        if (nowIndex > notePapers.size - 1) nowIndex = 0
        elements.clear()
        val notePaper = notePapers[nowIndex]
        println("paper title ${notePaper.name}")
        title = notePaper.name
        // Size 0 has already returned above, so in practice only a single paper disables the
        // switch button.
        if (notePapers.size == 0 || notePapers.size == 1) {
            findViewById<TextView>(R.id.tvSui).setBackgroundResource(R.drawable.ic_sui_disable)
            findViewById<TextView>(R.id.tvSui).text = ""
        } else {
            findViewById<TextView>(R.id.tvSui).setBackgroundResource(R.drawable.sui_btn)
            findViewById<TextView>(R.id.tvSui).text = "切换遥控(${nowIndex + 1}/${notePapers.size})"
        }
        // powerItems holds Java-escaped JSON, so it is unescaped before Gson parses it as a list
        // of GateElement.
        if (!TextUtils.isEmpty(notePaper.powerItems)) {
            val powerItems = StringEscapeUtils.unescapeJava(notePaper.powerItems)
            println("powerItems data $powerItems")
            val listType: Type = object : TypeToken<List<GateElement?>?>() {}.type
            val gateElement = Gson().fromJson<List<GateElement>>(powerItems, listType)
            // Each element inherits the gateway's unicast and gateway, and is marked on when
            // models holds an entry with the same unicast.
            gateElement.forEach {
                it.nodeUnicast = gateWayDevice?.unicast
                it.gateway = gateWayDevice?.gateway
                elements.add(it)
                models.forEach { model ->
                    if (it.unicast == model.unicast) {
                        it.onOff = true
                    }
                }
            }
            // nodes is parsed with the same list type, and its groups are copied onto elements
            // with a matching unicast; gateElements can be null when nodes is empty, hence the
            // safe call.
            val nodesStr = StringEscapeUtils.unescapeJava(notePaper.nodes)
            println("nodesStr data $nodesStr")
            val gateElements = Gson().fromJson<List<GateElement>>(nodesStr, listType)
            elements.forEach {
                gateElements?.forEach { gateElement ->
                    if (it.unicast == gateElement.unicast) {
                        it.groups = gateElement.groups
                    }
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Binds the adapter to the shared elements list, installs the row switch handler and starts
     * the paper fetch that begins the loading chain.
     */
    private fun initRv() {
        elements.clear()
        notePapers.clear()
        findViewById<RecyclerView>(R.id.rv_activity_room).layoutManager = LinearLayoutManager(this)
        adapter = PlugSuiSetAdapter(elements)
        findViewById<RecyclerView>(R.id.rv_activity_room).adapter = adapter
        adapter.setSwitch { item, onOff ->
            loadingWithDialog()
            // Assumes changePaper has already set nowIndex to a valid paper; at -1 this lookup
            // throws.
            val notePaper = notePapers[nowIndex]
            val sceneOp = SceneOp()
            sceneOp.let {
                it.productId = device?.productId
                it.equipmentId = device?.equipmentId
                it.gateway = notePaper.gateway
                it.parentUnicast = notePaper.unicast
                it.unicast = item.unicast
                // Switching on sends type "uma" and switching off sends "umd"; the parent is the
                // paper's unicast and the target is the row's unicast.
                it.type = if (onOff) "uma" else "umd"
                it.pid = notePaper.pid
                it.btn = btn
                it.userId = UserZone.getUserId(this)
            }
            // The callbacks only end the loading dialog; the response body is not read.
            OkGo.post<String>("https://prod.vendor.example/api/vendor/sc/sceneGatewayOperation")
                .params("data", Gson().toJson(sceneOp))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        dismissLoadingDialog()
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        dismissLoadingDialog()
                    }
                })
            // models is updated at once, whatever the request's outcome. master becomes the stored
            // entry with the same unicast, so remove drops that stored object rather than the row
            // item; with duplicates, the last match wins.
            var master: GateElement = item
            var isModelContain = false
            models.forEach {
                if (item.unicast == it.unicast) {
                    master = it
                    isModelContain = true
                }
            }
            if (onOff && !isModelContain) {
                models.add(item)
            } else if (!onOff) {
                models.remove(master)
            }
            Log.d("debugTest", "models size ${models.size}")
        }
        // If the body fails to parse, the exception skips getBind, so changePaper is never reached
        // and the list stays empty.
        OkGo.get<String>("https://prod.vendor.example/api/vendor/gw/getGatewayDevicePasts?userId=${UserZone.getUserId(this)}")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val noteWraper = Gson().fromJson(response?.body(), NoteWraper::class.java)
                        if (noteWraper != null) {
                            if (noteWraper.data != null) {
                                notePapers.addAll(noteWraper.data)
                            }
                        }
                        getBind()
                    } catch (e: Exception) {
                        Log.d("debugTest", "onSuccess: $e")
                    }

                }
            })
    }

    /**
     * Asks the server which elements are currently bound to this device and button, replacing
     * models with its answer.
     */
    private fun getBind() {
        val sceneOp = SceneOp()
        sceneOp.let {
            it.productId = device?.productId
            it.equipmentId = device?.equipmentId
            it.type = "get"
            it.btn = btn
            it.userId = UserZone.getUserId(this)
        }
        OkGo.post<String>("https://prod.vendor.example/api/vendor/sc/sceneGatewayOperation")
            .params("data", Gson().toJson(sceneOp))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.d("getBind", "onSuccess: ${response?.body()}")
                    try {
                        val sceneRes = Gson().fromJson(response?.body(), SceneRes::class.java)
                        if (sceneRes != null) {
                            if (sceneRes.data != null) {
                                if (sceneRes.data.models != null) {
                                    val elementListType: Type =
                                        object : TypeToken<List<GateElement?>?>() {}.type
                                    val gateElement =
                                        Gson().fromJson<List<GateElement>>(
                                            sceneRes.data.models,
                                            elementListType
                                        )
                                    // Replaces models instead of appending to it, so a repeated
                                    // call leaves no stale entries.
                                    models.clear()
                                    models.addAll(gateElement)
                                }
                            }
                        }
                    } catch (e: Exception) {

                    } finally {
                        // Runs even when the response cannot be parsed, so the first paper still
                        // renders, just with no elements marked on.
                        changePaper()
                    }
                }
            })
    }

    /**
     * Elements currently switched on for this button: filled by getBind, edited by the switch
     * handler and read by changePaper.
     */
    private val models = mutableListOf<GateElement>()
    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so the bus no longer holds this activity after it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread; clears any pending handler messages before confirming and
     * closing the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun device(device: GateSet) {
        handler.removeCallbacksAndMessages(null)
        ToastUtils.showShort("操作成功")
        dismissLoadingDialog()
    }

    /**
     * Only SEND_MSG_FAILED is acted on: it shows the failure toast and ends loading.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == SEND_MSG_FAILED) {
                ToastUtils.showShort("操作失败，请稍后重试")
                dismissLoadingDialog()
            }
        }
    }

    /**
     * Sticky delivery means a Device posted before this activity registered still reaches it
     * during register.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.gateWayDevice = device
        println("GateWayDevice$device")

    }
}
