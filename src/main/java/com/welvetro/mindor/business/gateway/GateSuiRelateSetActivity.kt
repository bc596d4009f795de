/*
 * Lists the remote-control buttons and rooms tied to one gateway element address, and lets the
 * user unbind them one at a time or all at once. Context arrives as sticky EventBus events: the
 * device, the gateway device, the gateway data and the element address. Registering in onCreate
 * delivers these before the lists are built. Paper buttons are rebuilt from note papers in
 * deelGateData and changePaper, and rooms come from the view model's LiveData. Each single unbind
 * starts a five-second failure timer, which a GateSet event cancels before it updates the lists.
 */
package com.welvetro.mindor.business.gateway

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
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
import com.welvetro.mindor.business.adapter.GateRoomRelateSetAdapter
import com.welvetro.mindor.business.adapter.GateSuiRelateSetAdapter
import com.welvetro.mindor.business.widget.ConfirmDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.AllGate.AllGateData
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateRoom
import com.welvetro.mindor.entity.GateSet
import com.welvetro.mindor.entity.GateSetAddress
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.NotePaper
import com.braderio.base.components.TitleBarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GateSuiRelateSetActivity : TitleBarActivity() {

    /**
     * Supplies room LiveData and the local device, room and address storage that deleteAll
     * refreshes.
     */
    lateinit var viewModel: GateViewModel
    internal var device: Device? = null
    private var allGate: AllGateData? = null
    private var gateWayDevice: GateWayDevice? = null

    /**
     * Paper button awaiting unbind confirmation; the GateSet handler removes it from elements and
     * then clears it.
     */
    private var nowMode : GateElement? = null
    /**
     * Room awaiting unbind confirmation; the GateSet handler writes it back with its edited nodes
     * and then clears it.
     */
    private var nowRoom : GateRoom? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_sui_relate)
        // EventBus hands stored sticky events to sticky subscribers during register, so device,
        // gateWayDevice, allGate and element are set before the checks and initRv below run.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        setTitle("设备关联")

        // gateWayDevice is already filled in by the sticky delivery above, so this check sees the
        // real element count.
        if(gateWayDevice?.elementCount==1){
            titleBar.rightTextView.text = "一键解绑"
        }
        titleBar.rightTextView.setOnClickListener {
            ConfirmDialog.newInstance()
                .setTitle("是否一键解绑所有关联？")
                .setContent("解绑后，所有关联数据将无法恢复")
                .setOk("取消").setCancel("确定").setListen {
                        cancel->
                    if(!cancel) {
                        // Runs on a plain background thread, so the UserZone call and the request
                        // setup stay off the main thread.
                        Thread(Runnable { deleteAll() }).start()
                    }}
                .show(supportFragmentManager,"")
        }
        initRv()
        deelGateData()
        // Posts an MqttBean built from the device's product and equipment ids; it is skipped when
        // no Device event arrived.
        device?.let {  EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/",it.productId,it.equipmentId),true)) }
    }

    /**
     * Unbinds everything through UserZone and a DELETE request, then reloads all gateway data and
     * replaces the local copy. Nothing is refreshed when the DELETE fails, because only onSuccess
     * continues the chain.
     */
    fun deleteAll(){
        UserZone.unBindAll(device?.productId,gateWayDevice)

        OkGo.delete<String>("https://api.vendor.example/api/app/gw/gatewayUnbind")
            .params("nodes",gateWayDevice?.elements)
            .params("gateway",gateWayDevice?.gateway)
            .execute(object : StringCallback() {
            override fun onSuccess(respon: Response<String>) { //刷新变量
                // The gateway query uses the device's equipmentId, the same key used to clear the
                // local device rows below.
                OkGo.get<String>("https://api.vendor.example/api/app/gw/getAllGateway")
                    .params(
                        "gateway",
                        device?.equipmentId
                    )
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>) {
                            // Parsing and storage run in withContext(Dispatchers.IO); an exception
                            // anywhere in it is only logged, so later steps are skipped silently.
                            GlobalScope.launch(Dispatchers.Main) { // 在 main 线程中开启协程
                                    withContext(Dispatchers.IO) { // 在 IO 线程中开启新的子协程
                                        try {
                                            val gson = Gson()
                                            val gate = gson.fromJson(
                                                response.body(),
                                                AllGate::class.java
                                            )

                                            // Posting the parsed object as sticky lets any later
                                            // sticky subscriber to AllGate receive this fresh
                                            // copy.
                                            EventBus.getDefault().postSticky(gate)
                                            // Old devices for this gateway are deleted before
                                            // insertAllSync, so the table ends up holding only
                                            // what this response lists.
                                            viewModel.deleteAllSync(device?.equipmentId)
                                            gate?.data?.devices?.forEach {
                                                // Every returned device takes the online state of
                                                // the current Device, stored as 1 or 0.
                                                it.isOnline = if(device!!.isOnline) 1 else 0
                                            }

                                            gate?.data?.devices?.let { viewModel.insertAllSync(it) };

                                            // Because this activity subscribes to AllGateData,
                                            // this post also replaces allGate before deelGateData
                                            // reads it below.
                                            gate?.data?.let { EventBus.getDefault().postSticky(it) }

                                            gate?.data?.groups?.let { groups ->
                                                if(TextUtils.isEmpty(groups.groupes)) return@let
                                                // groupes holds Java-escaped JSON, so it is
                                                // unescaped before Gson parses it into rooms.
                                                val groupsJson = StringEscapeUtils.unescapeJava(groups.groupes)
                                                println("strTest data "+groupsJson)
                                                val itemBeans = Gson().fromJson<List<GateRoom>>(
                                                    groupsJson,
                                                    object : TypeToken<List<GateRoom?>?>() {}.type
                                                )
                                                itemBeans.let {
                                                    it.forEach {
                                                        // myAddress is the gateway string with the room
                                                        // address appended; for example, gateway "G1" and
                                                        // address "05" give "G105".
                                                        it.myAddress = groups.gateway+it.address
                                                        it.gateway = groups.gateway
                                                    }
                                                    viewModel.insertRooms(it)
                                                }
                                            }
                                            gate?.data?.let {  it.unicasts?.let {  viewModel.insertAddress(it) } }
                                            // Rebuilds the paper list from the refreshed allGate;
                                            // the list UI itself is redrawn later through a view
                                            // post.
                                            deelGateData()
                                        } catch (e: Exception) {
                                            Log.d("wenTest", "Exception: " + e)
                                        }
                                    }
                            }
                        }
                    })
            }
        })
    }

    /**
     * Copies each device's name onto every note paper whose unicast matches it, then schedules
     * changePaper on the main thread.
     */
    fun deelGateData(){
        notePapers.clear()
        allGate?.notePapers?.let { notePapers.addAll(it) }
        allGate?.devices?.let {
            it.forEach{
                val device = it
                // Every paper is checked against every device, so a paper with a shared unicast
                // takes the name of the last device that matches.
                notePapers.forEach{
                    if(device.unicast==it.unicast){
                        it?.name = device.name
                        println("wenTest 找到随意贴"+it?.name)
                    }
                }
            }
        }
        // View.post moves changePaper onto the main thread and after layout, which also covers
        // calls made from deleteAll's IO coroutine.
        findViewById<RecyclerView>(R.id.rvRelateRoom).post {
            changePaper()
        }
    }

    private var elements: MutableList<GateElement> = mutableListOf()
    private var notePapers: MutableList<NotePaper> = mutableListOf()
    private var rooms: MutableList<GateRoom> = mutableListOf()


    /**
     * Builds the button list: for each paper, a power item is listed when one of the paper's nodes
     * has the same unicast and its groups contain this element address.
     */
    private fun changePaper(){
        // With no papers, elements is left as it was and neither the view nor the adapter is
        // refreshed.
        if(notePapers.size==0) return
        elements.clear()
        notePapers.forEach {
            val paper = it
            println("paper title "+it?.name)
            // A paper with empty powerItems adds nothing; both fields are escaped JSON lists and
            // are unescaped before parsing.
            if(TextUtils.isEmpty(it?.powerItems)) return@forEach
            val powerItemsJson = StringEscapeUtils.unescapeJava(it?.powerItems)
            println("powerItems data "+powerItemsJson)
            val nodesStr = StringEscapeUtils.unescapeJava(it?.nodes)
            println("nodesStr data "+nodesStr)
            val nodes = Gson().fromJson<List<GateElement>>(
                nodesStr,
                object : TypeToken<List<GateElement?>?>() {}.type
            )
            val powerItems = Gson().fromJson<List<GateElement>>(
                powerItemsJson,
                object : TypeToken<List<GateElement?>?>() {}.type
            )

            // A power item is added once for each matching node, so two matching nodes with the
            // same unicast list it twice.
            powerItems.forEach {
                val powerItem = it
                nodes?.forEach {
                    if(!TextUtils.isEmpty(it.groups)){
                        // Each comma-separated id is compared whole with the element address.
                        if(it.groups.split(",").any { g -> g.trim() == element }){
                            // Matched items get gateway fields and their owning paper, which
                            // showConfirm needs later to rebuild that paper's node list.
                            if(powerItem.unicast == it.unicast){
                                //   一个随意贴可能会关联 多个unicast
                                powerItem.nodeUnicast = gateWayDevice?.unicast
                                powerItem.gateway = gateWayDevice?.gateway
                                powerItem.paper = paper
                                // The paper name is put before the button name; paper "Desk" with
                                // item "1" shows as "Desk1".
                                powerItem.name =  paper.name + powerItem.name
                                powerItem.groups = it.groups
                                elements.add(powerItem)
                            }
                        }
                    }
                } }
        }
        freshView()
        adapter.notifyDataSetChanged()
    }

    /**
     * The empty-state view shows only when both lists are empty; each section's title and list are
     * hidden while that list is empty.
     */
    private fun freshView() {
        findViewById<LinearLayout>(R.id.ll_no_device).visibility =
            if (elements.size == 0&&rooms.size==0) View.VISIBLE else View.GONE

        if (elements.size == 0) {
            findViewById<TextView>(R.id.tvRelate).visibility= View.GONE
            findViewById<RecyclerView>(R.id.rvRelate).visibility= View.GONE
        }else {
            findViewById<TextView>(R.id.tvRelate).visibility= View.VISIBLE
            findViewById<RecyclerView>(R.id.rvRelate).visibility= View.VISIBLE
        }

        if (rooms.size == 0) {
            findViewById<TextView>(R.id.tvRelateRoom).visibility= View.GONE
            findViewById<RecyclerView>(R.id.rvRelateRoom).visibility= View.GONE
        }else {
            findViewById<TextView>(R.id.tvRelateRoom).visibility= View.VISIBLE
            findViewById<RecyclerView>(R.id.rvRelateRoom).visibility= View.VISIBLE
        }
    }

    /**
     * Element address from the sticky GateSetAddress event, used to match groups and room nodes.
     * Until that event arrives it stays empty.
     */
    private var element = ""

    private lateinit var adapter: GateSuiRelateSetAdapter
    private lateinit var roomAdapter: GateRoomRelateSetAdapter
    private fun initRv() {
        elements.clear()
        notePapers.clear()

        val rv = findViewById<RecyclerView>(R.id.rvRelate)
        rv.layoutManager = LinearLayoutManager(this)
        // Both adapters get the address string as it is at this point, so a later GateSetAddress
        // event does not reach them.
        adapter = GateSuiRelateSetAdapter(elements, element)
        findViewById<RecyclerView>(R.id.rvRelate).adapter = adapter
        adapter.setSwitch { showConfirm(it)}

        val rvRoom = findViewById<RecyclerView>(R.id.rvRelateRoom)
        rvRoom.layoutManager = LinearLayoutManager(this)
        roomAdapter = GateRoomRelateSetAdapter(rooms, element)
        findViewById<RecyclerView>(R.id.rvRelateRoom).adapter = roomAdapter
        roomAdapter.setSwitch { showRoomConfirm(it)}

        // Only rooms whose comma-separated nodes list this element address are listed. Rooms with empty
        // nodes are skipped.
        viewModel.getRooms().observe(this, Observer {
            // A null emission leaves the current room list and view unchanged.
            if(it!=null){
                rooms.clear()
                it.forEach {
                    if(TextUtils.isEmpty(it?.nodes)) return@forEach
                    if(it.nodes.split(",").any { n -> n.trim() == element }) rooms.add(it)
                }
                freshView()
                roomAdapter.notifyDataSetChanged()
            }

        })

    }

    /**
     * Confirms and sends a room unbind. The outcome is known only through a GateSet event or the
     * timeout message.
     */
    private fun showRoomConfirm(node: GateRoom) {
        ConfirmDialog.newInstance()
            .setTitle("是否解绑该房间？")
            .setContent("解绑后，关联数据将无法恢复")
            .setOk("取消").setCancel("确定").setListen {
                    cancel->
                if(!cancel) {
                    // Kept so the GateSet handler can store this room once the gateway confirms.
                    nowRoom = node
                    // Arms a failure toast in 5000 ms; device(GateSet) removes it when a reply
                    // arrives first.
                    handler.sendEmptyMessageDelayed(SEND_MSG_FAILED, SEND_MSG_TIME_OUT)
                    loadingWithDialog("操作中...")
                    // The room's nodes are replaced in place before sending, so the stored copy
                    // changes only when the GateSet handler inserts it.
                    node.nodes = UserZone.getNodes(false, node.nodes, element)
                    UserZone.gateWayBindGroup(false, device?.productId, device?.equipmentId,gateWayDevice?.unicast,element,node)
                }}
            .show(supportFragmentManager,"")

    }

    /**
     * Reloading on every resume refreshes the room observer after returning from other screens.
     */
    override fun onResume() {
        super.onResume()
        getMyDevice()
    }
    private fun getMyDevice() {
        gateWayDevice?.gateway?.let { viewModel.loadRooms(it) }
    }

    /**
     * Confirms and sends a paper-button unbind, sending the paper's full node list with only
     * matching entries changed.
     */
    private fun showConfirm(node: GateElement) {
        ConfirmDialog.newInstance()
            .setTitle("是否解绑该遥控？")
            .setContent("解绑后，关联数据将无法恢复")
            .setOk("取消").setCancel("确定").setListen {
                    cancel->
                if(!cancel) {
                    nowMode = node
                    handler.sendEmptyMessageDelayed(SEND_MSG_FAILED, SEND_MSG_TIME_OUT)
                    loadingWithDialog("操作中...")
                    // The edited groups value is used again below when matching node entries are
                    // rewritten.
                    node.groups = UserZone.getNodes(false, node.groups, element)
                    val nodesStr = StringEscapeUtils.unescapeJava(node.paper?.nodes)
                    println("nodesStr data "+nodesStr)
                    val nodes = Gson().fromJson<List<GateElement>>(
                        nodesStr,
                        object : TypeToken<List<GateElement?>?>() {}.type
                    )

                    // Entries that do not match are copied unchanged, so the paper keeps all its
                    // other bindings.
                    val newNodes = mutableListOf<GateElement>()
                    nodes.forEach {
                        if(!TextUtils.isEmpty(it.groups)){
                            // An entry matches when its groups contain this element address and
                            // its unicast equals the chosen button's unicast.
                            if(it.groups.split(",").any { g -> g.trim() == element }&&node.unicast == it.unicast){
                                it.groups = UserZone.getNodes(false, node.groups, element)
                            }
                        }
                        newNodes.add(it)
                    }

                    // Sends the node's edited data together with the rebuilt list and the owning
                    // paper.
                    UserZone.gateWayBindPaper(false, device?.productId, device?.equipmentId,gateWayDevice?.unicast,element,node,newNodes,node.paper)
                }}
            .show(supportFragmentManager,"")

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Message id and delay for the unbind timeout shared by both confirm dialogs.
     */
    private val SEND_MSG_FAILED = 1254
    private val SEND_MSG_TIME_OUT = 5 * 1000L

    /**
     * Created on the thread running the activity's setup, so the timeout toast shows on the main
     * thread.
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
     * Any GateSet event is treated as success for the pending unbind, whether it was a button or a
     * room.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun device(device: GateSet) {
        // Clears every pending message, including the failure timeout armed by the confirm
        // dialogs.
        handler.removeCallbacksAndMessages(null)
        ToastUtils.showShort("操作成功")
        // Only the button list is edited here; the room list refreshes through the LiveData
        // observer after insertRoom.
        if(nowMode!=null){
            elements.remove(nowMode)
            nowMode = null
        }

        nowRoom?.let {
            viewModel.insertRoom(it)
            nowRoom = null
        }

        freshView()
        adapter.notifyDataSetChanged()
        dismissLoadingDialog()
    }

    /**
     * These sticky handlers use the default posting thread, so during register they run inside
     * onCreate, and after a background postSticky they run on that thread.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device;
    }

    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.gateWayDevice = device;
        println("GateWayDevice"+device)
    }
    @Subscribe(sticky = true)
    fun gateInfo(data: AllGateData) {
        this.allGate = data;
        println("gateInfo"+data)
    }

    /**
     * Sets the address used for matching; adapters created earlier keep the old value.
     */
    @Subscribe(sticky = true)
    fun device(device: GateSetAddress) {
        this.element = device.address
        println("GateSetAddress"+element)
    }

    companion object {
        val ELEMENT_ADDRESS = "element_address"
    }
}
