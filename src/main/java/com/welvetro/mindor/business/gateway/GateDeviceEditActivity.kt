/*
 * Lets the user rename a gateway sub-device and its buttons, change its room, and open
 * PlugUpdateGateActivity and SuiSetActivity. The device and its product record arrive as sticky
 * EventBus events, which register() in onCreate delivers at once, so gateWayDevice is set before
 * getAllGate builds its query. getAllGate fetches the gateway's elements and note papers. initView
 * keeps the ones for this device's unicast in elements and fills the four button rows and the
 * unitCast fields, or creates default elements by pid when none match. Picker results in
 * onActivityResult write the chosen text, bind groups and call saveData, which sends the names
 * through UserZone, updates the room over HTTP and posts UpdateGateName.
 */
package com.welvetro.mindor.business.gateway

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gatewaynew.GateNameCheckActivity
import com.welvetro.mindor.business.gatewaynew.GateRoomCheckActivity
import com.welvetro.mindor.business.widget.SuiConfirmDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateSetAddress
import com.welvetro.mindor.entity.GateSuiElement
import com.welvetro.mindor.entity.GateSuiNameSet
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.NotePaper
import com.welvetro.mindor.entity.UpdateGateName
import com.welvetro.mindor.share.PlugUpdateGateActivity
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_edit_gate_device.*

import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateDeviceEditActivity : TitleBarActivity() {

    /**
     * Set only by the sticky GateWayDevice subscriber. The Sui click and the default branch of
     * initView dereference it with !!, so they need that event to have arrived.
     */
    private var gateWayDevice: GateWayDevice? = null
    /**
     * Set by the sticky Device subscriber. Only its productId is read, as the first argument of
     * every bindGroup call; until the event arrives that argument is null.
     */
    private var device: Device? = null
    /**
     * When true, saveData shows a loading dialog and finishes the screen 2000 ms later. Every
     * assignment in onActivityResult sets it to false.
     */
    private var isSaveBtn = false
    /**
     * Unicast of the element shown in each button row (1 to 4). initView fills them, bindGroup and
     * the per-element branch of saveData read them, and each stays empty until initView assigns
     * it.
     */
    private var unitCast1 = ""
    private var unitCast2 = ""
    private var unitCast3 = ""
    private var unitCast4 = ""
    /**
     * Data from the getAllGate response. It stays null until that request succeeds, so openSui
     * called earlier sees no note papers.
     */
    private var allGate: AllGate.AllGateData? = null
    /**
     * This device's elements in row order. initView only ever appends to it, and saveData renames
     * its entries in place by index.
     */
    private val elements: MutableList<GateElement> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_gate_device)
        // register() hands over any stored sticky GateWayDevice and Device right away. getAllGate
        // and the room lookup below depend on that.
        EventBus.getDefault().register(this)
        // Asynchronous. The rows are filled only later, by initView inside the success callback.
        getAllGate()
        llDeviceInfo.setOnClickListener {
            // Does nothing until a GateWayDevice has been received.
            gateWayDevice?.let { device ->
                val isView = device.isSui
                val intent = Intent(this, PlugUpdateGateActivity::class.java)
                intent.putExtra("equipmentId", "1.0.0")
                intent.putExtra("productId", "1.0.0")
                // Joins pid and mac with the spaces removed. For example, pid "P" and mac "AA BB"
                // give "P/AABB".
                intent.putExtra("deviceId", device.pid + "/" + device.mac.replace(" ", ""))
                intent.putExtra("codeId", device.elements.toString())
                intent.putExtra("codeIsView", isView)
                startActivity(intent)
            }
        }

        // The right title text is cleared and its click handler is empty, so it has no visible
        // action.
        title_bar.rightTextView.text = ""
        title_bar.rightTextView.setOnClickListener {

        }

        tvDeviceName.setOnClickListener{
            // The device-name row uses its own request code 1000. On a one-button device its
            // result also names button 1 and binds it to the chosen group, as there is no button row.
            GateNameCheckActivity.start(
                    this,
                    tvDeviceName.text.toString(),
                    1000
            )
        }
        // Request codes 1001 to 1004 tie each button row to its branch in onActivityResult, which
        // writes the name into that row and binds with that row's unitCast.
        llBtnName1.setOnClickListener {
            GateNameCheckActivity.start(
                this,
                tvBtn1Name.text.toString(),
                1001
            )
        }
        llBtnName2.setOnClickListener {
            GateNameCheckActivity.start(
                this,
                tvBtn2Name.text.toString(),
                1002
            )
        }
        llBtnName3.setOnClickListener {
            GateNameCheckActivity.start(
                this,
                tvBtn3Name.text.toString(),
                1003
            )
        }
        llBtnName4.setOnClickListener {
            GateNameCheckActivity.start(
                this,
                tvBtn4Name.text.toString(),
                1004
            )
        }

        // Request code 2001 is the only one handled by the room block of onActivityResult.
        llRoom.setOnClickListener {
            GateRoomCheckActivity.start(
                this,
                tvRoomName.text.toString(),
                2001
            )
        }
        // gateWayDevice already holds the sticky device here, so the room text comes from it; a
        // null room leaves the layout's text.
        gateWayDevice?.let {
            if(it.room!=null){
                tvRoomName.text = it.room
            }
        }

        // Checked once at creation. Later sticky deliveries go through freshView, which does not
        // touch llSui.
        if (GateWayDevice.hasSuiSet(gateWayDevice?.pid)) {
            llSui.visibility = View.VISIBLE
        } else {
            llSui.visibility = View.GONE
        }
        // Throws if no GateWayDevice was ever received.
        llSuiSet.setOnClickListener {
            openSui(gateWayDevice!!.unicast)
        }
        println("room ${gateWayDevice?.room}")
    }

    /**
     * If there are no note papers, including when allGate has not loaded yet, it shows
     * SuiConfirmDialog; confirming opens AddGateDeviceActivity and closes this screen. Otherwise
     * the address is handed to SuiSetActivity.
     */
    private fun openSui(address:String){
        val notePaper: MutableList<NotePaper> = ArrayList()
        allGate?.notePapers?.let {
            notePaper.addAll(it)
        }

        Log.d("devTest", "openSui: ${notePaper.size}")
        if (notePaper.size == 0) {
            SuiConfirmDialog.newInstance().setListen {
                if (it) {
                    openActivity(AddGateDeviceActivity::class.java)
                    finish()
                }
            }.show(supportFragmentManager, "")
        } else {
            // Posted sticky so SuiSetActivity receives it when it registers, even though it starts
            // after the post.
            EventBus.getDefault().postSticky(GateSetAddress(address))
            openActivity(SuiSetActivity::class.java)
        }
    }

    /**
     * Sends gateway, unicast, the current room text and type 0 as a PUT. A null body is ignored,
     * and a code other than 200 shows the server message.
     */
    private fun saveRoom(){
        gateWayDevice?.let{
            OkGo.put<BaseWrapper>("https://prod.vendor.example/api/vendor/gw/updateRoom")
                .params("gateway", it.gateway)
                .params("unicast", it.unicast)
                .params("room", tvRoomName.text.toString())
                .params("type",0)
                .execute(object : JsonCallback<BaseWrapper>() {
                    override fun onSuccess(response: Response<BaseWrapper>?) {
                        response?.body()?.let{
                            if (it.code == 200) {
                                this@GateDeviceEditActivity.gateWayDevice?.room = tvRoomName.text.toString()
                                // This activity is still registered, so the sticky post also
                                // re-runs its own GateWayDevice subscriber (name text and
                                // freshView). It also leaves the updated device for screens that
                                // register later.
                                EventBus.getDefault().postSticky(gateWayDevice)
                            } else {
                                ToastUtils.showShort(it.message)
                            }
                        }
                    }
                })
        }
    }

    /**
     * A parse failure shows a toast and skips initView, as does a null body (fromJson returns
     * null, so data.data throws). Any exception thrown inside initView ends in the same catch.
     */
    private fun getAllGate() {
        OkGo.get<String>("https://prod.vendor.example/api/vendor/gw/getAllGateway?gateway=" + gateWayDevice?.gateway)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val data = Gson().fromJson<AllGate>(response?.body(), AllGate::class.java)
                        allGate = data.data
                        initView()
                    } catch (e: Exception) {
                        ToastUtils.showShort("数据异常")
                    }
                }
            })
    }

    /**
     * Fills elements in three steps: server elements whose nodeUnicast is this device's unicast,
     * then elements parsed from this device's note-paper powerItems, then per-pid defaults if both
     * gave nothing. The index loop at the end then sets the rows and unitCast fields from list
     * order.
     */
    private fun initView() {
        allGate?.elements?.forEach { element ->
            if (element.nodeUnicast == gateWayDevice?.unicast) {
                elements.add(element)
                // bit picks the row only for this first pass. Bits outside 1 to 4 are kept in
                // elements but shown by no row here, and the index loop below overwrites every row
                // that has an element at that position.
                when (element.bit) {
                    1 -> {
                        unitCast1 = element.unicast
                        tvBtn1Name.text = element.name
                    }

                    2 -> {
                        unitCast2 = element.unicast
                        tvBtn2Name.text = element.name
                    }

                    3 -> {
                        unitCast3 = element.unicast
                        tvBtn3Name.text = element.name
                    }

                    4-> {
                        unitCast4 = element.unicast
                        tvBtn4Name.text = element.name
                    }
                }
            }
        }
        allGate?.notePapers?.forEach { notePaper ->
            if(!TextUtils.isEmpty(notePaper?.powerItems) && notePaper?.unicast == gateWayDevice?.unicast){
                // powerItems holds JSON with Java escapes. unescapeJava turns [{\"name\":\"a\"}]
                // into [{"name":"a"}] before Gson parses it as a list.
                val json = StringEscapeUtils.unescapeJava(notePaper?.powerItems)
                println("powerItems data $json")
                val element2List = Gson().fromJson<List<GateElement>>(json,
                    object : TypeToken<List<GateElement?>?>() {}.getType()
                )
                for (element in element2List) {
                    // Parsed items get this device's unicast and gateway stamped on, so saveData
                    // treats them like server elements.
                    element.nodeUnicast = gateWayDevice?.unicast
                    element.gateway = gateWayDevice?.gateway
                    elements.add(element)
                }
            }
        }
        // Defaults are built only when neither source produced any element for this device.
        if(elements.size==0){
            println("suiyi anjain")

            if(gateWayDevice!!.pid == "A7C130"){
                for(j in 0 until 3){
                    val element = GateElement()
                    element.bit = j + 1
                    element.gateway = gateWayDevice?.gateway
                    // Each default gets UserZone.getNewUniCast(device unicast, j) for j = 0, 1, 2,
                    // so each button has its own address.
                    element.unicast = UserZone.getNewUniCast(gateWayDevice!!.unicast, j)
                    element.nodeUnicast = gateWayDevice?.unicast
                    element.name = "按键"+ (j + 1)
                    elements.add(element)
                }
            }else if(gateWayDevice!!.pid == "A7C132"){
                for(j in 0 until 2){
                    val element = GateElement()
                    element.bit = j + 1
                    element.gateway = gateWayDevice?.gateway
                    element.unicast = UserZone.getNewUniCast(gateWayDevice!!.unicast, j)
                    element.nodeUnicast = gateWayDevice?.unicast
                    element.name = "按键"+ (j + 1)
                    elements.add(element)
                }
            }else if(gateWayDevice!!.pid == "A6C132"){
                // A6C132 gets five elements. Indexes 0..2 are curtain open, pause and close, and
                // indexes 3 and 4 are named "按键1" and "按键2" (j - 2).
                for(j in 0 until 5){
                    val element = GateElement()
                    element.bit = j + 1
                    element.gateway = gateWayDevice?.gateway
                    element.unicast = UserZone.getNewUniCast(gateWayDevice!!.unicast, j)
                    element.nodeUnicast = gateWayDevice?.unicast
                    if(j >= 3){
                        element.name = "按键"+ (j - 2)
                    }else{
                        if (j == 0) {
                            element.name = "开窗帘"
                        } else if (j == 1) {
                            element.name = "暂停"
                        } else if (j == 2) {
                            element.name = "关窗帘"
                        }
                    }
                    elements.add(element)
                }
            }else{
                // Any other pid gets a single bit-1 element that reuses the device's own unicast.
                val element = GateElement()
                element.bit = 1
                element.gateway = gateWayDevice?.gateway
                element.unicast = gateWayDevice!!.unicast
                element.nodeUnicast = gateWayDevice!!.unicast
                element.name = "按键"+ (1)
                elements.add(element)
            }
        }

        // A6C132 keeps its curtain keys first, so its editable buttons sit at index 3 and 4
        for ((index, includeElement) in elements.withIndex()) {
            // Indexes 0 to 2 fill rows 1 to 3. Index 3 fills row 4, or row 1 for A6C132, and index
            // 4 is used only for A6C132; from index 5 on nothing is shown. With the A6C132
            // defaults, rows 1 and 2 end as "按键1" and "按键2", while row 3 keeps "关窗帘", which
            // freshView hides for that pid.
            when (index) {
                0 -> {
                    unitCast1 = includeElement.unicast
                    tvBtn1Name.text = includeElement.name
                }

                1 -> {
                    unitCast2 = includeElement.unicast
                    tvBtn2Name.text = includeElement.name
                }

                2 -> {
                    unitCast3 = includeElement.unicast
                    tvBtn3Name.text = includeElement.name
                }

                3 -> {
                    if (gateWayDevice?.pid == "A6C132") {
                        unitCast1 = includeElement.unicast
                        tvBtn1Name.text = includeElement.name
                    }else {
                        unitCast4 = includeElement.unicast
                        tvBtn4Name.text = includeElement.name
                    }
                }

                4 -> {
                    if (gateWayDevice?.pid == "A6C132") {
                        unitCast2 = includeElement.unicast
                        tvBtn2Name.text = includeElement.name
                    }
                }
            }
        }
    }

    /**
     * Reads the five texts, sends the device name if it is not empty, then saves the button names
     * in one of two ways chosen by pid, then updates the room and posts the change.
     */
    private fun saveData() {
        if(isSaveBtn){
            loadingAniDialog()
        }
        var newDeviceName = tvDeviceName.text.toString()
        var btn1Name = tvBtn1Name.text.toString()
        var btn2Name = tvBtn2Name.text.toString()
        var btn3Name = tvBtn3Name.text.toString()
        var btn4Name = tvBtn4Name.text.toString();
        if (!TextUtils.isEmpty(newDeviceName)) {
            UserZone.updateGateName(newDeviceName, gateWayDevice?.uuid, gateWayDevice?.gateway)
        }
        // For these pids all button names go out in one payload built from the whole elements
        // list. Other pids send one request per row.
        if (gateWayDevice?.pid == "A7C130" || gateWayDevice?.pid == "A7C132" || gateWayDevice?.pid == "A7C131" || gateWayDevice?.pid == "A7C132" || gateWayDevice?.pid == "A6C132") {
            // An empty row text leaves that element's name unchanged, and the size checks keep
            // each index inside the list.
            if (!TextUtils.isEmpty(btn1Name)  && elements.size >= 1) {
                elements[0].name = btn1Name
            }
            if (!TextUtils.isEmpty(btn2Name) && elements.size >= 2) {
                elements[1].name = btn2Name
            }
            if (!TextUtils.isEmpty(btn3Name) && elements.size >= 3) {
                elements[2].name = btn3Name
            }
            if (!TextUtils.isEmpty(btn4Name)  && elements.size >= 4) {
                elements[3].name = btn4Name
            }
            // For A6C132 the curtain names are always rewritten, and the two editable rows map to
            // indexes 3 and 4. This branch runs only when at least five elements are present, as
            // the A6C132 defaults in initView provide.
            if (gateWayDevice?.pid == "A6C132" && elements.size >= 5) {
                elements[0].name = "开窗帘"
                elements[1].name = "暂停"
                elements[2].name = "关窗帘"
                elements[3].name = btn1Name
                elements[4].name = btn2Name
            }

            val gateSuiNameSet = GateSuiNameSet()
            val gateSuiElements: MutableList<GateSuiElement> = ArrayList()
            for (gateElement in elements) {
                val gateSuiElement = GateSuiElement()
                gateSuiElement.isOn = gateElement.isOn
                gateSuiElement.name = gateElement.name
                gateSuiElement.unicast = gateElement.unicast
                gateSuiElements.add(gateSuiElement)
            }
            gateSuiNameSet.gateway = gateWayDevice?.gateway
            gateSuiNameSet.unicast = gateWayDevice?.unicast

            // powerItems is a JSON string nested inside the outer JSON, so its quotes come out
            // escaped. This matches the unescapeJava step in initView.
            val json = Gson().toJson(gateSuiElements)
            gateSuiNameSet.powerItems = json;
            val nameSet: String = Gson().toJson(gateSuiNameSet)
            println("${Gson().toJson(elements)}这是啥${nameSet}")
            UserZone.updatePasterName(nameSet)
        }else{
            // Uses the unitCast fields, not elements[i].unicast. Outside A6C132 the index loop in
            // initView assigns indexes 0 to 3 to unitCast1 to unitCast4, so the two agree.
            if (!TextUtils.isEmpty(btn1Name) && elements.size >= 1) {
                elements[0].name = btn1Name
                UserZone.updateGateElementName(btn1Name, unitCast1, gateWayDevice?.gateway)
            }
            if (!TextUtils.isEmpty(btn2Name) && elements.size >= 2) {
                elements[1].name = btn2Name
                UserZone.updateGateElementName(btn2Name, unitCast2, gateWayDevice?.gateway)
            }
            if (!TextUtils.isEmpty(btn3Name) && elements.size >= 3) {
                elements[2].name = btn3Name
                UserZone.updateGateElementName(btn3Name, unitCast3, gateWayDevice?.gateway)
            }
            if (!TextUtils.isEmpty(btn4Name) && elements.size >= 4) {
                elements[3].name = btn4Name
                UserZone.updateGateElementName(btn4Name, unitCast4, gateWayDevice?.gateway)
            }
        }

        // Runs on every save, including a pure button rename, and sends whatever room text is
        // shown at that moment.
        saveRoom()
        // A plain post, so only subscribers registered now receive it. It carries the same
        // elements list that was just renamed in place.
        EventBus.getDefault().post(UpdateGateName(elements,newDeviceName))
        if(isSaveBtn){
        // Posted on tvRoomName, this dismisses the dialog and finishes the screen 2000 ms later.
        // It runs only when isSaveBtn is true.
        tvRoomName.postDelayed({
            dismissAniDialog()
            this@GateDeviceEditActivity.finish()
        }, 2000)
        }
    }

    /**
     * 跳转到房间设置
     */
    private fun openRoomSet(address :String){
        // Same sticky hand-off as openSui, so RoomSetActivity reads the address when it registers.
        EventBus.getDefault().postSticky(GateSetAddress(address))
        openActivity(RoomSetActivity::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register() in onCreate, so the sticky subscribers stop receiving after
        // destruction.
        EventBus.getDefault().unregister(this)
    }


    /**
     * Gets the stored sticky GateWayDevice at register() and every later post, including the one
     * from saveRoom. Views are updated only while titleBar is non-null.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {

        gateWayDevice = device
        if (titleBar != null) {
            tvDeviceName.text = device.name
            freshView()
        }
        println("plugdevice" + device)
    }

    /**
     * isSui devices and pids AEC131 and AEC132 hide the room row and choose button rows by pid;
     * any other pid there hides the whole button card. All other devices show the room row and
     * choose rows by elementCount, and a count outside 1 to 4 leaves visibility as it was.
     */
    private fun freshView() {

        gateWayDevice?.let{
            if (it.isSui || it.pid == "AEC131" || it.pid == "AEC132") {
                llRoom.visibility = View.GONE
                if (gateWayDevice?.pid == "A7C130") {
                    cvBtn.visibility = View.VISIBLE
                    llBtnName1.visibility = View.VISIBLE
                    llBtnName2.visibility = View.VISIBLE
                    llBtnName3.visibility = View.VISIBLE
                    llBtnName4.visibility = View.GONE
                    tvNameLine2.visibility = View.VISIBLE
                    tvNameLine3.visibility = View.VISIBLE
                    tvNameLine4.visibility = View.GONE
                } else if (gateWayDevice?.pid == "A7C132" || gateWayDevice?.pid == "A6C132") {
                    cvBtn.visibility = View.VISIBLE
                    llBtnName1.visibility = View.VISIBLE
                    llBtnName2.visibility = View.VISIBLE
                    llBtnName3.visibility = View.GONE
                    llBtnName4.visibility = View.GONE
                    tvNameLine2.visibility = View.VISIBLE
                    tvNameLine3.visibility = View.GONE
                    tvNameLine4.visibility = View.GONE
                } else {
                    cvBtn.visibility = View.GONE
                }
                println("隨意貼設置")
            }else {
                llRoom.visibility = View.VISIBLE
                // With one element the button card is hidden, so renaming goes through the
                // device-name row (request 1000) only.
                if (it.elementCount == 1) {
                    cvBtn.visibility = View.GONE
                } else if (it.elementCount == 2) {
                    cvBtn.visibility = View.VISIBLE
                    llBtnName1.visibility = View.VISIBLE
                    llBtnName2.visibility = View.VISIBLE
                    llBtnName3.visibility = View.GONE
                    llBtnName4.visibility = View.GONE
                    tvNameLine2.visibility = View.VISIBLE
                    tvNameLine3.visibility = View.GONE
                    tvNameLine4.visibility = View.GONE
                } else if (it.elementCount == 3) {
                    cvBtn.visibility = View.VISIBLE
                    llBtnName1.visibility = View.VISIBLE
                    llBtnName2.visibility = View.VISIBLE
                    llBtnName3.visibility = View.VISIBLE
                    llBtnName4.visibility = View.GONE
                    tvNameLine2.visibility = View.VISIBLE
                    tvNameLine3.visibility = View.VISIBLE
                    tvNameLine4.visibility = View.GONE
                } else if (it.elementCount == 4) {
                    cvBtn.visibility = View.VISIBLE
                    llBtnName1.visibility = View.VISIBLE
                    llBtnName2.visibility = View.VISIBLE
                    llBtnName3.visibility = View.VISIBLE
                    llBtnName4.visibility = View.VISIBLE
                    tvNameLine2.visibility = View.VISIBLE
                    tvNameLine3.visibility = View.VISIBLE
                    tvNameLine4.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Only RESULT_OK is handled. Name results need a non-null btnName, while the group extras may
     * be null and are passed to bindGroup as they are. The room block runs separately, keyed on
     * roomName.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            val btnName = data?.getStringExtra("btnName")
            val group = data?.getStringExtra("typeGroupUnicast")
            val parentGroupUnicast = data?.getStringExtra("parentGroupUnicast")
            val room = data?.getStringExtra("roomName")
            btnName?.let {
                when (requestCode) {
                    // Each name result saves at once. isSaveBtn is false, so no dialog is shown and
                    // the screen stays open. Button results also bind the chosen group to that row's unicast.
                    1000 -> {
                        tvDeviceName.text = it
                        isSaveBtn = false
                        if (gateWayDevice?.elementCount == 1) {
                            tvBtn1Name.text = it
                            UserZone.bindGroup(device?.productId,gateWayDevice?.gateway,gateWayDevice?.unicast,unitCast1,parentGroupUnicast,group)
                        }
                        saveData()
                    }
                    1001 -> {
                        tvBtn1Name.text = it
                        isSaveBtn = false
                        UserZone.bindGroup(device?.productId,gateWayDevice?.gateway,gateWayDevice?.unicast,unitCast1,parentGroupUnicast,group)
                        saveData()
                    }
                    1002 -> {
                        tvBtn2Name.text = it
                        isSaveBtn = false
                        UserZone.bindGroup(device?.productId,gateWayDevice?.gateway,gateWayDevice?.unicast,unitCast2,parentGroupUnicast,group)
                        saveData()
                    }

                    1003 -> {
                        tvBtn3Name.text = it
                        isSaveBtn = false
                        UserZone.bindGroup(device?.productId,gateWayDevice?.gateway,gateWayDevice?.unicast,unitCast3,parentGroupUnicast,group)
                        saveData()
                    }

                    1004 -> {
                        tvBtn4Name.text = it
                        // Same steps as the other rows; setting isSaveBtn after bindGroup changes
                        // nothing, as bindGroup does not read it.
                        UserZone.bindGroup(device?.productId,gateWayDevice?.gateway,gateWayDevice?.unicast,unitCast4,parentGroupUnicast,group)
                        isSaveBtn = false
                        saveData()
                    }
                }
            }
            // Checks the request code, so a roomName extra on a name result has no effect here.
            room?.let {
                if (requestCode == 2001) {
                    tvRoomName.text = room
                    isSaveBtn = false
                    saveData()
                }
            }
        }
    }

    /**
     * Sticky so the latest Device is received at register(). Only its productId is used, in
     * bindGroup.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }
}
