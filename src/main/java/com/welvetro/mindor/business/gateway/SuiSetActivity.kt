/*
 * Lets the user step through a gateway's note papers and bind or unbind each of the paper's
 * elements for an element address received by event. Sticky EventBus events, delivered at
 * register, fill device, gateWayDevice, allGate and element, and initRv then reads them to build
 * the paper list and the adapter. changePaper moves nowIndex to the next paper and rebuilds
 * elements from that paper's JSON. A switch tap starts a five second failure timer and a loading
 * dialog, and a GateSet event on the main thread cancels the timer and reports success.
 */
package com.welvetro.mindor.business.gateway

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.SuiSetAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateSet
import com.welvetro.mindor.entity.GateSetAddress
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.NotePaper
import com.braderio.base.components.TitleBarActivity
import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SuiSetActivity : TitleBarActivity() {

    companion object {

        val ELEMENT_ADDRESS = "element_address"
    }

    private lateinit var adapter: SuiSetAdapter

    private var device: Device? = null
    private var gateWayDevice: GateWayDevice? = null
    private var allGate: AllGate.AllGateData? = null

    private lateinit var viewModel: GateViewModel

    private val elements = mutableListOf<GateElement>()

    private val notePapers = mutableListOf<NotePaper>()

    // 给某个element绑定随意贴
    private var element = ""

    // 表示当前的index,即正在设置的随意贴
    private var nowIndex = -1

    private val SEND_MSG_FAILED = 1254// 发送失败
    private val SEND_MSG_TIME_OUT: Long = 1000 * 5// 超时时间


    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // This message is only queued by the switch callback. A GateSet event removes it
            // first, so the failure toast appears only when no reply came within the timeout.
            if (msg.what == SEND_MSG_FAILED) {
                ToastUtils.showShort("操作失败，请稍后重试")
                dismissLoadingDialog()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sui_set)
        // This must run before initRv, because the sticky events delivered here set allGate,
        // gateWayDevice, device and element, which initRv and the adapter read.
        EventBus.getDefault().register(this)

        viewModel = ViewModelProviders.of(this)[GateViewModel::class.java]

        title=""

        findViewById<TextView>(R.id.tvSui).setOnClickListener {
            changePaper()
        }

        initRv()

        // 初始化情况下，暂无数据显示，这时应该主动查找一次设置随意贴
        changePaper()

        device?.apply {
            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", productId, equipmentId), true))
        }
    }

    /**
     * 随意贴
     *
     * 切换随意贴
     */
    private fun changePaper() {
        // With no papers, the empty view shows and nowIndex stays unchanged.
        if (notePapers.size == 0) {
            findViewById<LinearLayout>(R.id.ll_no_device).visibility = View.VISIBLE
            return
        } else {
            findViewById<LinearLayout>(R.id.ll_no_device).visibility = View.GONE
        }

        nowIndex++
        if (nowIndex > notePapers.size - 1){
            nowIndex = 0
        }

        elements.clear()

        val notePaper = notePapers[nowIndex]
        println("paper title " + notePaper.name)
        title = notePaper.name

        // The switch text is marked selected only when there is another paper to step to.
        findViewById<TextView>(R.id.tvSui).isSelected = (notePapers.size > 1)

        val powerItems = notePaper.powerItems
        if (!TextUtils.isEmpty(powerItems)) {
            // 不为空，则要加载其中的元素
            val powerItemsJson = StringEscapeUtils.unescapeJava(powerItems)
            println("powerItems data $powerItemsJson")
            val powerItemsList = Gson().fromJson<List<GateElement>>(
                powerItemsJson,
                object : TypeToken<List<GateElement>>() {

                }.type
            )
            // Each element takes the gateway's unicast and gateway values, which are null if no
            // GateWayDevice event arrived.
            powerItemsList.forEach { element ->
                element.nodeUnicast = gateWayDevice?.unicast
                element.gateway = gateWayDevice?.gateway
                elements.add(element)

            }
            val nodesJson = StringEscapeUtils.unescapeJava(notePaper.nodes)
            println("nodesStr data $nodesJson")
            val nodes = Gson().fromJson<List<GateElement>>(nodesJson, object : TypeToken<List<GateElement>>() {

            }.type)

            // Each element copies its groups from a node with the same unicast. If several nodes
            // match, the last one wins, and an element with no match keeps its own groups.
            elements.forEach { powerItemsElements ->
                nodes?.forEach { nodesElements ->
                    if (powerItemsElements.unicast == nodesElements.unicast) {
                        powerItemsElements.groups = nodesElements.groups
                    }
                }
            }
        }

        // This runs even when powerItems is empty, so the list shows the cleared elements of the
        // new paper.
        adapter.notifyDataSetChanged()
    }

    private fun initRv() {
        elements.clear()
        notePapers.clear()
        allGate?.notePapers?.apply {
            this@SuiSetActivity.notePapers.addAll(this)
        }

        // Each paper whose unicast matches a device takes that device's name, which changePaper
        // later shows as the title.
        allGate?.devices?.forEach {device->
            notePapers.forEach { note ->
                if (device.unicast == note.unicast){
                    note.name = device.name
                    println("wenTest 找到随意贴" + note.name)
                }
            }
        }


        findViewById<RecyclerView>(R.id.rv_activity_room).layoutManager = LinearLayoutManager(this)
        adapter = SuiSetAdapter(elements,element)
        findViewById<RecyclerView>(R.id.rv_activity_room).adapter = adapter
        adapter.setSwitch { element, isOn ->
            handler.sendEmptyMessageDelayed(SEND_MSG_FAILED, SEND_MSG_TIME_OUT)
            loadingWithDialog("操作中...")
            val notePaper = notePapers[nowIndex]
            // Groups are recomputed from the toggle state, the current groups and the bound
            // address before the bind call, which also receives the whole elements list and the
            // current paper.
            element.groups = UserZone.getNodes(isOn, element.groups, this.element)
            UserZone.gateWayBindPaper(
                isOn,
                device?.productId,
                device?.equipmentId,
                gateWayDevice?.unicast,
                this.element,
                element,
                elements,
                notePaper
            )
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun device(device: GateSet) {
        // Clearing every queued message cancels the pending failure timeout.
        handler.removeCallbacksAndMessages(null)
        ToastUtils.showShort("操作成功")
        dismissLoadingDialog()
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        println("plugdevice" + device)
    }

    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.gateWayDevice = device
        println("GateWayDevice" + device)
    }

    @Subscribe(sticky = true)
    fun gateInfo(gate: AllGate.AllGateData) {
        this.allGate = gate
        println("gateInfo" + gate)
    }

    // 那个随意贴，要设置哪个element
    @Subscribe(sticky = true)
    fun device(device: GateSetAddress) {
        this.element = device.address
        println("GateSetAddress" + element)
    }


}
