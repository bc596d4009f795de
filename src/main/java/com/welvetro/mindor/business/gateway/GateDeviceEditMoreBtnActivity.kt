/*
 * Lets the user rename a gateway node and its buttons and give each button a room, sending each
 * change through OkGo requests and UserZone calls. A GateWayDevice and a Device arrive as sticky
 * EventBus events when onCreate registers. getAllGate then fetches the gateway's data, and
 * initView builds the elements list and fills four button slots, keeping each slot's unicast in
 * unitCast1 to unitCast4. Name and room rows open picker activities under request codes 1001–1004
 * and 2001–2004. onActivityResult writes the picked value into the slot and saves it, and saveData
 * maps the slots back onto elements with the same A6C132 index rule initView uses.
 */
package com.welvetro.mindor.business.gateway

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gatewaynew.GateNameCheckActivity
import com.welvetro.mindor.business.gatewaynew.GateRoomCheckActivity
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateSetAddress
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.UpdateGateName
import com.welvetro.mindor.share.PlugUpdateGateActivity
import com.utils.JsonCallback
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.TitleBarActivity
import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateDeviceEditMoreBtnActivity : TitleBarActivity() {
    /**
     * Set only by the sticky Device subscriber; its productId is passed to bindGroup.
     */
    private  var device:Device? = null
    private var allGate: AllGate.AllGateData? = null
    /**
     * Set by the sticky GateWayDevice subscriber and null until one is delivered; while null,
     * saveRoom returns early and the !! uses in initView throw.
     */
    var gateWayDevice: GateWayDevice? = null
    /**
     * When true, saveData shows the loading dialog and finishes the activity 2000 ms later; each
     * button-name result sets it to false before saving.
     */
    private var isSaveBtn: Boolean = false

    /**
     * Unicast of the element shown in each of the four button slots, filled by initView and used
     * as the target of room, name and group updates. An empty value means no element landed in
     * that slot, so saveRoom skips it.
     */
    private var unitCast1:String = ""
    private var unitCast2:String = ""
    private var unitCast3:String = ""
    private var unitCast4:String = ""
    /**
     * Elements of this node in the order initView collected them; saveData edits names and rooms
     * in place and posts the list.
     */
    private val elements:MutableList<GateElement> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_gate_more_device)
        // Registering before getAllGate lets EventBus hand over any already posted sticky
        // GateWayDevice and Device during this call, so gateWayDevice.gateway is set when the
        // request URL is built.
        EventBus.getDefault().register(this)
        getAllGate()

        findViewById<LinearLayout>(R.id.llDeviceInfo).setOnClickListener {

            gateWayDevice?.let {
                val sui = it.isSui
                val intent = Intent(this, PlugUpdateGateActivity::class.java)
                intent.putExtra("equipmentId", "1.0.0")
                intent.putExtra("productId", "1.0.0")
                // The id is the pid, a slash, then the MAC with spaces removed, e.g. pid A7C130
                // and mac "AA BB" give "A7C130/AABB".
                intent.putExtra("deviceId", it.pid + "/" + it.mac.replace(" ", ""))
                intent.putExtra("codeId", it.elements.toString())
                intent.putExtra("codeIsView", sui)
                startActivity(intent)
            }
        }
        findViewById<CommonTitleBar>(R.id.title_bar).rightTextView.text = ""
        findViewById<CommonTitleBar>(R.id.title_bar).rightTextView.setOnClickListener {
        }
        findViewById<LinearLayout>(R.id.llEquipmentNote).setOnClickListener {
            val dialog=TipEditDialog.newInstance()
            // Empty input only shows a toast; otherwise the name is shown and sent to
            // updateGateName with the node's uuid and gateway right away, without waiting for
            // saveData.
            dialog.setTitle(getString(R.string.edit_name)).setHint("请输入设备名称").setContentText(findViewById<TextView>(R.id.tvEquipmentNote).text.toString()).setHint("请输入设备名称").setListen {
                if(TextUtils.isEmpty(it)){
                    ToastUtils.showLong(getString(R.string.name_not_empty))
                }else{
                    findViewById<TextView>(R.id.tvEquipmentNote).text = it
                    val txt = findViewById<TextView>(R.id.tvEquipmentNote).text.toString()
                    if(!TextUtils.isEmpty(txt)){
                        UserZone.updateGateName(txt,gateWayDevice?.uuid,gateWayDevice?.gateway)
                    }
                }
            }.show(supportFragmentManager,"")

        }

        // Request codes 1001–1004 tell onActivityResult which slot the picked name belongs to; the
        // current text is passed as the starting value.
        findViewById<LinearLayout>(R.id.llBtnName1).setOnClickListener {
            GateNameCheckActivity.start(this,findViewById<TextView>(R.id.tvBtn1Name).text.toString(),1001)
        }

        findViewById<LinearLayout>(R.id.llBtnName2).setOnClickListener {
            GateNameCheckActivity.start(this,findViewById<TextView>(R.id.tvBtn2Name).text.toString(),1002)
        }

        findViewById<LinearLayout>(R.id.llBtnName3).setOnClickListener {
            GateNameCheckActivity.start(this,findViewById<TextView>(R.id.tvBtn3Name).text.toString(),1003)
        }

        findViewById<LinearLayout>(R.id.llBtnName4).setOnClickListener {
            GateNameCheckActivity.start(this,findViewById<TextView>(R.id.tvBtn4Name).text.toString(),1004)
        }

        println("room ${gateWayDevice?.room}")
        // Room pickers use request codes 2001–2004 so their results stay apart from the 100x name
        // codes.
        findViewById<LinearLayout>(R.id.llBtnRoom1).setOnClickListener {
            GateRoomCheckActivity.start(this,findViewById<TextView>(R.id.tvRoom1Name).text.toString(),2001)
        }

        findViewById<LinearLayout>(R.id.llBtnRoom2).setOnClickListener {
            GateRoomCheckActivity.start(this,findViewById<TextView>(R.id.tvRoom2Name).text.toString(),2002)
        }

        findViewById<LinearLayout>(R.id.llBtnRoom3).setOnClickListener {
            GateRoomCheckActivity.start(this,findViewById<TextView>(R.id.tvRoom3Name).text.toString(),2003)
        }

        findViewById<LinearLayout>(R.id.llBtnRoom4).setOnClickListener {
            GateRoomCheckActivity.start(this,findViewById<TextView>(R.id.tvRoom4Name).text.toString(),2004)
        }

    }

    /**
     * Sends one slot's room to the server. Nothing is sent when the slot has no unicast, the room
     * text is empty or no gateway device is known.
     */
    private fun saveRoom(unicast:String,room:String){
        if(unicast.isEmpty() || room.isEmpty() || gateWayDevice == null) return
        OkGo.put<BaseWrapper>("https://prod.smarthome.example/api/home/gw/updateRoom")
            .params("gateway",gateWayDevice?.gateway)
            .params("unicast",unicast)
            .params("room",room)
            .params("type",1)
            .execute(object : JsonCallback<BaseWrapper>() {

                override fun onSuccess(response: Response<BaseWrapper>?) {
                    response?.body()?.let {
                        if(it.code == 200){
                            // Reposting the device as sticky also reaches this activity's own
                            // GateWayDevice subscriber, which sets tvEquipmentNote from
                            // device.name again and reruns freshView.
                            EventBus.getDefault().postSticky(gateWayDevice)
                        }else{
                            ToastUtils.showShort(it.message)
                        }
                    }
                }

                override fun onError(response: Response<BaseWrapper>?) {
                    super.onError(response)
                    ToastUtils.showShort("未知错误 ${response?.message()}")
                }

            })
    }

    /**
     * Fetches all data for this gateway and hands it to initView; the response is parsed by hand
     * from a String body.
     */
    private fun getAllGate(){
        OkGo.get<String>("https://prod.smarthome.example/api/home/gw/getAllGateway?gateway=" + gateWayDevice?.gateway)
            .execute(object : StringCallback(){
                override fun onSuccess(response: Response<String>?) {
                    try{
                        val gate: AllGate = Gson().fromJson(response?.body(), AllGate::class.java)
                        allGate = gate.data
                        initView()
                    }catch (e: Exception){
                        ToastUtils.showShort("数据异常")
                    }
                }
            })
    }

    /**
     * Builds elements in three stages: server elements of this node, then buttons parsed from
     * matching note papers, then product defaults if both gave nothing. A final pass then writes
     * names and unicasts into the slots by list position.
     */
    private fun initView(){
        allGate?.elements?.forEach {
            if(it.nodeUnicast == gateWayDevice?.unicast){
                elements.add(it)
                // bit picks the slot; elements whose bit is outside 1–4 are still added to the
                // list but fill no slot here.
                when(it.bit){
                    1 -> {
                        unitCast1 = it.unicast
                        findViewById<TextView>(R.id.tvBtn1Name).text = it.name
                        // Inside apply, it still names the element, so the slot shows the
                        // element's room, and only when it is non-null; otherwise the previous
                        // text stays.
                        it.room?.apply {
                            findViewById<TextView>(R.id.tvRoom1Name).text = it.room
                        }
                    }
                    2-> {
                        unitCast2 = it.unicast
                        findViewById<TextView>(R.id.tvBtn2Name).text = it.name
                        it.room?.apply {
                            findViewById<TextView>(R.id.tvRoom2Name).text = it.room
                        }
                    }
                    3 -> {
                        unitCast3 = it.unicast
                        findViewById<TextView>(R.id.tvBtn3Name).text = it.name
                        it.room?.apply {
                            findViewById<TextView>(R.id.tvRoom3Name).text = it.room
                        }
                    }
                    4 -> {
                        unitCast4 = it.unicast
                        findViewById<TextView>(R.id.tvBtn4Name).text = it.name
                        it.room?.apply {
                            findViewById<TextView>(R.id.tvRoom4Name).text = it.room
                        }
                    }
                }
            }
        }

        // Only note papers for this node with non-empty powerItems contribute; their button list
        // is stored as an escaped JSON string.
        allGate?.notePapers?.forEach {
            if(!TextUtils.isEmpty(it?.powerItems) && it.unicast == gateWayDevice?.unicast){
                // Escape sequences such as \" are turned back into plain characters so Gson can
                // read the text as a JSON array.
                val powerItems = StringEscapeUtils.unescapeJava(it?.powerItems)
                println("powerItems data $powerItems")
                val netElements: List<GateElement> = Gson().fromJson(
                    powerItems,
                    object : TypeToken<List<GateElement>>() {}.type)
                netElements.forEach {
                    // Parsed buttons get this node's unicast and gateway so they carry the same
                    // links as the server elements.
                    it.nodeUnicast = gateWayDevice?.unicast
                    it.gateway = gateWayDevice?.gateway
                    elements.add(it)
                }

            }
        }

        // No buttons known yet: build default ones for the product type
        if(elements.size == 0){
            println("suiyi anjain")
            // Defaults depend on pid: A7C130 gets three buttons, A6C132 five, A7C132 two, any
            // other product one. Each takes bits from 1 and a unicast from getNewUniCast with the
            // loop index.
            if(gateWayDevice!!.pid == "A7C130"){
                for(i in 0..2){
                    val element :GateElement = GateElement()
                    element.bit = i + 1
                    element.gateway = gateWayDevice?.gateway
                    element.unicast = UserZone.getNewUniCast(gateWayDevice!!.unicast,i)
                    element.nodeUnicast = gateWayDevice?.unicast
                    element.name = "按键${i+1}"
                    elements.add(element)
                }
            }else if(gateWayDevice!!.pid == "A6C132"){
                for(i in 0..4){
                    val element :GateElement = GateElement()
                    element.bit = i + 1
                    element.gateway = gateWayDevice?.gateway
                    element.unicast = UserZone.getNewUniCast(gateWayDevice!!.unicast,i)
                    element.nodeUnicast = gateWayDevice?.unicast
                    // i = 3 and 4 pass this test and are named 按键1 and 按键2. i = 0, 1
                    // and 2 get the curtain labels.
                    if(i>2){
                        element.name = "按键${i-2}"
                    }else{
                        if(i==0){
                            element.name = "开窗帘"
                        }else if(i==1){
                            element.name = "暂停"
                        }else if(i==2){
                            element.name = "关窗帘"
                        }
                    }
                    elements.add(element)
                }
            }else if(gateWayDevice!!.pid == "A7C132"){
                for(i in 0..1){
                    val element :GateElement = GateElement()
                    element.bit = i + 1
                    element.gateway = gateWayDevice?.gateway
                    element.unicast = UserZone.getNewUniCast(gateWayDevice!!.unicast,i)
                    element.nodeUnicast = gateWayDevice?.unicast
                    element.name = "按键${i+1}"
                    elements.add(element)
                }
            }else{
                // The single default button reuses the node's own unicast as both its unicast and
                // nodeUnicast.
                val element :GateElement = GateElement()
                element.bit = 1
                element.gateway = gateWayDevice?.gateway
                element.unicast = gateWayDevice!!.unicast
                element.nodeUnicast = gateWayDevice!!.unicast
                element.name = "按键1"
                elements.add(element)
            }
        }

        // Overrides the bit-based slot fields by list position, so list order decides each slot's
        // name and unicast, while rooms stay as the bit pass set them. Indexes 0–2 fill slots 1–3,
        // and entries past index 4 are ignored.
        elements.forEachIndexed { index, gateElement ->
            when(index){
                0 -> {
                    unitCast1 = gateElement.unicast
                    findViewById<TextView>(R.id.tvBtn1Name).text = gateElement.name
                }
                1-> {
                    unitCast2 = gateElement.unicast
                    findViewById<TextView>(R.id.tvBtn2Name).text = gateElement.name
                }
                2 -> {
                    unitCast3 = gateElement.unicast
                    findViewById<TextView>(R.id.tvBtn3Name).text = gateElement.name
                }
                3 -> {
                    // For A6C132, indexes 3 and 4 overwrite slots 1 and 2. With the defaults,
                    // slots 1 and 2 end as 按键1 and 按键2 and slot 3 keeps 关窗帘.
                    if(gateWayDevice?.pid == "A6C132"){
                        unitCast1 = gateElement.unicast
                        findViewById<TextView>(R.id.tvBtn1Name).text = gateElement.name
                    }else{
                        unitCast4 = gateElement.unicast
                        findViewById<TextView>(R.id.tvBtn4Name).text = gateElement.name
                    }
                }
                4->{
                    if(gateWayDevice?.pid == "A6C132"){
                        unitCast2 = gateElement.unicast
                        findViewById<TextView>(R.id.tvBtn2Name).text = gateElement.name
                    }
                }
            }
        }

    }


    /**
     * Pushes every slot's current room and name plus the node name, then posts the edited list. It
     * is called after each button-name result.
     */
    private fun saveData(){
        if(isSaveBtn)
            loadingAniDialog()
        val gateName = findViewById<TextView>(R.id.tvEquipmentNote).text.toString()
        val gateBtn1Name = findViewById<TextView>(R.id.tvBtn1Name).text.toString()
        val gateBtn2Name = findViewById<TextView>(R.id.tvBtn2Name).text.toString()
        val gateBtn3Name = findViewById<TextView>(R.id.tvBtn3Name).text.toString()
        val gateBtn4Name = findViewById<TextView>(R.id.tvBtn4Name).text.toString()

        val room1 = findViewById<TextView>(R.id.tvRoom1Name).text.toString()
        val room2 = findViewById<TextView>(R.id.tvRoom2Name).text.toString()
        val room3 = findViewById<TextView>(R.id.tvRoom3Name).text.toString()
        val room4 = findViewById<TextView>(R.id.tvRoom4Name).text.toString()

        // All four rooms are resent on each call, not only a changed one.
        saveRoom(unitCast1,room1)
        saveRoom(unitCast2,room2)
        saveRoom(unitCast3,room3)
        saveRoom(unitCast4,room4)

        if(!TextUtils.isEmpty(gateName)){
            UserZone.updateGateName(gateName,gateWayDevice?.uuid,gateWayDevice?.gateway)
        }

        // Mirrors initView's A6C132 rule. With five elements idx1 is 3 and idx2 is 4; with three
        // elements they fall back to 0 and 1, and the size checks below keep each index in range.
        val idx1 = if(gateWayDevice?.pid == "A6C132" && elements.size >= 4) 3 else 0
        val idx2 = if(gateWayDevice?.pid == "A6C132" && elements.size >= 5) 4 else 1
        if(!TextUtils.isEmpty(gateBtn1Name) && elements.size >= 1){
            elements[idx1].name = gateBtn1Name
            elements[idx1].room = room1
            UserZone.updateGateElementName(gateBtn1Name,unitCast1, gateWayDevice?.gateway)
        }

        if(!TextUtils.isEmpty(gateBtn2Name) && elements.size >= 2){
            elements[idx2].name = gateBtn2Name
            elements[idx2].room = room2
            UserZone.updateGateElementName(gateBtn2Name,unitCast2, gateWayDevice?.gateway)
        }

        if(!TextUtils.isEmpty(gateBtn3Name) && elements.size >= 3){
            elements[2].name = gateBtn3Name
            elements[2].room = room3
            UserZone.updateGateElementName(gateBtn3Name,unitCast3, gateWayDevice?.gateway)
        }

        // When idx1 is 3, element 3 already belongs to slot 1, so slot 4 must not write over it.
        if(!TextUtils.isEmpty(gateBtn4Name) && elements.size >= 4 && idx1 != 3){
            elements[3].name = gateBtn4Name
            elements[3].room = room4
            UserZone.updateGateElementName(gateBtn4Name,unitCast4, gateWayDevice?.gateway)
        }

        // A plain post, not sticky, so only subscribers registered at this moment receive the
        // edited list.
        EventBus.getDefault().post(UpdateGateName(elements, gateName))


        // Gives the requests started above two seconds before the dialog closes and the activity
        // finishes.
        if(isSaveBtn)
            findViewById<TextView>(R.id.tvBtn1Name).postDelayed({
                dismissAniDialog()
                finish()
            },2000)

    }


    private fun openRoomSet(address:String){
        // The address is posted as sticky before the activity opens, so it is already waiting when
        // RoomSetActivity subscribes.
        EventBus.getDefault().postSticky(GateSetAddress(address))
        openActivity(RoomSetActivity::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate so the bus stops delivering to this activity.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.gateWayDevice = device
        if(titleBar != null){
            findViewById<TextView>(R.id.tvEquipmentNote).text = device.name
            freshView()
        }

        println("plugdevice$device")

    }

    /**
     * Hides room rows 1–3 for isSui devices and shows cards 3 and 4 according to elementCount.
     * Counts other than 2, 3 and 4 leave visibility as the layout set it.
     */
    private fun freshView(){
        gateWayDevice?.apply {
            if(isSui){
                findViewById<LinearLayout>(R.id.llBtnRoom1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llBtnRoom2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llBtnRoom3).visibility = View.GONE
            }
            if(elementCount == 2){
                findViewById<CardView>(R.id.cv3).visibility = View.GONE
                findViewById<CardView>(R.id.cv4).visibility = View.GONE
                findViewById<TextView>(R.id.tvLine3).visibility = View.GONE
                findViewById<TextView>(R.id.tvLine4).visibility = View.GONE
            }else if(elementCount == 3){
                findViewById<CardView>(R.id.cv3).visibility = View.VISIBLE
                findViewById<CardView>(R.id.cv4).visibility = View.GONE
                findViewById<TextView>(R.id.tvLine3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvLine4).visibility = View.GONE
            }else if(elementCount == 4){
                findViewById<CardView>(R.id.cv3).visibility = View.VISIBLE
                findViewById<CardView>(R.id.cv4).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvLine3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvLine4).visibility = View.VISIBLE
            }
        }

    }

    /**
     * Only RESULT_OK is handled. The btnName and roomName branches are checked separately, but
     * name codes are 100x and room codes 200x, so one result updates at most one slot.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            val btnName = data?.getStringExtra("btnName")
            val typeGroupUnicast = data?.getStringExtra("typeGroupUnicast")
            val parentGroupUnicast = data?.getStringExtra("parentGroupUnicast")
            val roomName = data?.getStringExtra("roomName")
            if (btnName != null) {
                when (requestCode) {
                    1001 -> {
                        findViewById<TextView>(R.id.tvBtn1Name).text = btnName
                        isSaveBtn = false
                        // Binds the slot's unicast to the picked parent and type groups, with the
                        // product id, gateway and node unicast as context, before saveData pushes
                        // the names.
                        UserZone.bindGroup(
                            device?.productId,
                            gateWayDevice?.gateway,
                            gateWayDevice?.unicast,
                            unitCast1,
                            parentGroupUnicast,
                            typeGroupUnicast
                        )
                        saveData()
                    }
                    1002 -> {
                        findViewById<TextView>(R.id.tvBtn2Name).text = btnName
                        isSaveBtn = false
                        UserZone.bindGroup(
                            device?.productId,
                            gateWayDevice?.gateway,
                            gateWayDevice?.unicast,
                            unitCast2,
                            parentGroupUnicast,
                            typeGroupUnicast
                        )
                        saveData()
                    }
                    1003 -> {
                        findViewById<TextView>(R.id.tvBtn3Name).text = btnName
                        isSaveBtn = false
                        UserZone.bindGroup(
                            device?.productId,
                            gateWayDevice?.gateway,
                            gateWayDevice?.unicast,
                            unitCast3,
                            parentGroupUnicast,
                            typeGroupUnicast
                        )
                        saveData()
                    }
                    1004 -> {
                        findViewById<TextView>(R.id.tvBtn4Name).text = btnName
                        isSaveBtn = false
                        UserZone.bindGroup(
                            device?.productId,
                            gateWayDevice?.gateway,
                            gateWayDevice?.unicast,
                            unitCast4,
                            parentGroupUnicast,
                            typeGroupUnicast
                        )
                        saveData()
                    }
                }
            }

            // A room result saves just that slot's room, unlike a name result, which runs the full
            // saveData.
            if (roomName != null) {
                when (requestCode) {
                    2001 -> {
                        findViewById<TextView>(R.id.tvRoom1Name).text = roomName
                        saveRoom(unitCast1,roomName)
                    }
                    2002 -> {
                        findViewById<TextView>(R.id.tvRoom2Name).text = roomName
                        saveRoom(unitCast2,roomName)
                    }
                    2003 -> {
                        findViewById<TextView>(R.id.tvRoom3Name).text = roomName
                        saveRoom(unitCast3,roomName)
                    }
                    2004 -> {
                        findViewById<TextView>(R.id.tvRoom4Name).text = roomName
                        saveRoom(unitCast4,roomName)
                    }
                }
            }


        }
    }

}
