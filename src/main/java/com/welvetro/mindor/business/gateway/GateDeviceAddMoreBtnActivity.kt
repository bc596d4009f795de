/*
 * Edits a multi-button gateway device: the device arrives as a sticky EventBus event, its button
 * elements are fetched from the gateway-wide listing, and up to four name and room slots on screen
 * are filled from them. When the listing holds no elements for this device, default elements are
 * built from the device pid. Each slot keeps its element unicast in unitCast1..4, and saveData
 * reads those to send per-slot room and name updates before posting UpdateGateName with the edited
 * list. The device must be set before getAllGate runs, because the fetch uses its gateway and
 * initView matches on its unicast.
 */
package com.welvetro.mindor.business.gateway

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.SelectRoomDialog
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AllGate
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.GateElement
import com.welvetro.mindor.entity.GateSetAddress
import com.welvetro.mindor.entity.GateWayDevice
import com.welvetro.mindor.entity.UpdateGateName
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_gate_add_more_btn.*
import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateDeviceAddMoreBtnActivity : TitleBarActivity() {
    /**
     * Set only by the sticky device() subscriber; every network call reads it, and initView uses
     * it to match elements to this device.
     */
    private var gateWayDevice: GateWayDevice? = null
    //网关全部数据
    private var allGate: AllGate.AllGateData? = null
    //按钮
    private val elements: MutableList<GateElement> = mutableListOf()
    /**
     * True only when the save button started saveData; it controls whether the loading dialog is
     * shown and whether the screen closes afterwards.
     */
    private var isSaveBtn = false; //点击保存按钮

    /**
     * Unicast of the element shown in slot 1..4. It stays an empty string for any slot initView
     * never fills, and saveData sends it as-is.
     */
    private var unitCast1 = ""
    private var unitCast2 = ""
    private var unitCast3 = ""
    private var unitCast4 = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate_add_more_btn)
        // Registering after setContentView and before getAllGate lets a pending sticky
        // GateWayDevice reach device() first, so the views it writes exist and the fetch below has
        // a gateway.
        EventBus.getDefault().register(this)

        getAllGate()

        tvSave.setOnClickListener {
            // isSaveBtn is set before the call so saveData shows the loading dialog and closes the
            // screen when done.
            isSaveBtn = true; saveData()

        }

        llBtnName1.setOnClickListener {
            // Editing a name only changes this slot's text; nothing is sent until saveData reads
            // the text views. The other three slots follow the same flow.
            TipEditDialog.newInstance()
                .setTitle(getString(R.string.edit_name))
                .setHint("请输入按键一名称")
                .setContentText(tvBtn1Name.text.toString())
                .setHint("请输入按键一名称")
                .setListen {
                    // An empty entry shows a toast and keeps the previous name.
                    if (TextUtils.isEmpty(it)) {
                        ToastUtils.showLong(getString(R.string.name_not_empty))
                        return@setListen
                    }

                    tvBtn1Name.text = it
                }
                .show(supportFragmentManager, "")
        }

        llBtnName2.setOnClickListener {
            TipEditDialog.newInstance()
                .setTitle(getString(R.string.edit_name))
                .setHint("请输入按键二名称")
                .setContentText(tvBtn2Name.text.toString())
                .setHint("请输入按键二名称")
                .setListen {
                    if (TextUtils.isEmpty(it)) {
                        ToastUtils.showLong(getString(R.string.name_not_empty))
                        return@setListen
                    }

                    tvBtn2Name.text = it
                }
                .show(supportFragmentManager, "")
        }

        llBtnName3.setOnClickListener {
            TipEditDialog.newInstance()
                .setTitle(getString(R.string.edit_name))
                .setHint("请输入按键三名称")
                .setContentText(tvBtn3Name.text.toString())
                .setHint("请输入按键三名称")
                .setListen {
                    if (TextUtils.isEmpty(it)) {
                        ToastUtils.showLong(getString(R.string.name_not_empty))
                        return@setListen
                    }

                    tvBtn3Name.text = it
                }
                .show(supportFragmentManager, "")
        }

        llBtnName4.setOnClickListener {
            TipEditDialog.newInstance()
                .setTitle(getString(R.string.edit_name))
                .setHint("请输入按键四名称")
                .setContentText(tvBtn4Name.text.toString())
                .setHint("请输入按键四名称")
                .setListen {
                    if (TextUtils.isEmpty(it)) {
                        ToastUtils.showLong(getString(R.string.name_not_empty))
                        return@setListen
                    }

                    tvBtn4Name.text = it
                }
                .show(supportFragmentManager, "")
        }

        println("room ${gateWayDevice?.room}")

        // Picking a room only sets the slot's label; saveData later sends that label text as the
        // room for this slot's unicast.
        llBtnRoom1.setOnClickListener {
            SelectRoomDialog.newInstance().setListen {
                tvRoom1Name.text = it.name 
            }.show(supportFragmentManager, "")
        }

        llBtnRoom2.setOnClickListener {
            SelectRoomDialog.newInstance().setListen {
                tvRoom2Name.text = it.name 
            }.show(supportFragmentManager, "")
        }

        llBtnRoom3.setOnClickListener {
            SelectRoomDialog.newInstance().setListen {
                tvRoom3Name.text = it.name 
            }.show(supportFragmentManager, "")
        }

        llBtnRoom4.setOnClickListener {
            SelectRoomDialog.newInstance().setListen {
                tvRoom4Name.text = it.name 
            }.show(supportFragmentManager, "")
        }
    }

    /**
     * Sends one room update for a single element unicast; nothing is sent while no device is set.
     */
    private fun saveRoom(unicast: String, room: String) {
        gateWayDevice?.let { 
            OkGo.put<BaseWrapper>("https://service.example/api/app/gw/updateRoom")
                .params("gateway", it.gateway)
                .params("unicast", unicast)
                .params("room", room)
                .params("type", 1)
                .execute(object: JsonCallback<BaseWrapper>() {
                    override fun onSuccess(response: Response<BaseWrapper>?) {
                        response?.body()?.let { 
                            if (it.code == 200) {
                                // Re-posting the device as sticky also delivers it to this
                                // screen's device(), which sets the note field to device.name
                                // again and refreshes slot visibility.
                                EventBus.getDefault().postSticky(gateWayDevice); 
                            } else {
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
    }

    /**
     * Fetches the gateway-wide listing as a raw string and parses it with Gson inside the try. A
     * null body makes fromJson return null, so reading data throws and ends in the toast. Any
     * exception thrown by initView, such as a null device at the pid checks, ends there too.
     */
    private fun getAllGate() {
        OkGo.get<String>(
            "https://service.example/api/app/gw/getAllGateway?gateway=${gateWayDevice?.gateway}"
        ).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                try {
                    allGate = Gson().fromJson(response?.body(), AllGate::class.java).data
                    initView()
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }

            }
        })
    }

    /**
     * Builds elements in two passes, then fills the slots. Elements whose nodeUnicast equals the
     * device unicast go to the slot matching their bit. Bits outside 1..4 stay in the list but are
     * shown nowhere.
     */
    private fun initView() {
        allGate?.let {
            it.elements?.apply {
                this.forEach { e->
                    if (e.nodeUnicast == gateWayDevice?.unicast) {
                        elements.add(e)
                        // Example: an element with bit 3 sets unitCast3 and the slot 3 name and
                        // room labels.
                        when(e.bit) {
                            1->{unitCast1 = e.unicast; tvBtn1Name.text = e.name; tvRoom1Name.text = e.room}
                            2->{unitCast2 = e.unicast; tvBtn2Name.text = e.name; tvRoom2Name.text = e.room}
                            3->{unitCast3 = e.unicast; tvBtn3Name.text = e.name; tvRoom3Name.text = e.room}
                            4->{unitCast4 = e.unicast; tvBtn4Name.text = e.name; tvRoom4Name.text = e.room}
                        }
                    }
                }
            } 

            it.notePapers?.apply {
                this.forEach { n->
                    if (!TextUtils.isEmpty(n?.powerItems) && n?.unicast == gateWayDevice?.unicast) {
                        // powerItems holds a JSON array stored with Java string escapes, so it is
                        // unescaped before Gson parses it as a list.
                        var powerItemsJson = StringEscapeUtils.unescapeJava(n?.powerItems)
                        println("powerItems data $powerItemsJson")
                        var elementData:MutableList<GateElement> = Gson().fromJson(powerItemsJson, object: TypeToken<MutableList<GateElement>>(){}.type)
                        elementData.forEach {
                            // Decoded entries are stamped with this device's unicast and gateway,
                            // so later code treats them like gateway elements.
                            it.nodeUnicast = gateWayDevice?.unicast 
                            it.gateway = gateWayDevice?.gateway
                            elements.add(it)
                        }
                    }
                }
            }
        } 

        // Defaults are built only when neither pass found anything. Each derived unicast comes
        // from UserZone.getNewUniCast with the device unicast and the zero-based index, and bits
        // run from 1.
        if (elements.size == 0) {
            println("suiyi anjain")
            //没有按键数据时按型号生成默认按键
            if (gateWayDevice!!.pid == "A7C130") { //三个按键
                for (i in 0 .. 2) {
                    GateElement().apply {
                        bit = i+1; gateway = gateWayDevice?.gateway 
                        unicast = UserZone.getNewUniCast(gateWayDevice!!.unicast, i)
                        nodeUnicast = gateWayDevice?.unicast; name = "按键"+(i+1) 
                        elements.add(this)
                    }
                }
            } else if (gateWayDevice!!.pid == "A6C132") { //五个按键
                for (i in 0 .. 4) {
                    GateElement().apply {
                        bit = i+1; gateway = gateWayDevice?.gateway 
                        unicast = UserZone.getNewUniCast(gateWayDevice!!.unicast, i)
                        nodeUnicast = gateWayDevice?.unicast;
                        when {
                            // i == 3 and i == 4 reach this branch and are named "按键1" and
                            // "按键2".
                            i>2 -> name = "按键"+(i-2).toString()
                            i == 0 -> name = "开窗帘"
                            i == 1 -> name = "暂停"
                            i == 2 -> name = "关窗帘"
                        }
                        elements.add(this)
                    }
                }
            } else if (gateWayDevice!!.pid == "A7C132") { //两个按键
                for (i in 0 .. 1) {
                    GateElement().apply {
                        bit = i+1; gateway = gateWayDevice?.gateway 
                        unicast = UserZone.getNewUniCast(gateWayDevice!!.unicast, i)
                        nodeUnicast = gateWayDevice?.unicast; name = "按键"+(i+1)
                        elements.add(this)
                    } 
                }
            } else {
                // Any other pid gets one element whose unicast is the device's own unicast instead
                // of a derived one.
                GateElement().apply {
                    bit = 1; gateway = gateWayDevice?.gateway 
                    unicast = gateWayDevice!!.unicast
                    nodeUnicast = gateWayDevice!!.unicast; name = "按键1"
                    elements.add(this)
                }
            }
            
        }

        // Slots are filled by list position, not by bit, so this overwrites what the bit-based
        // pass above set. For "A6C132", positions 3 and 4 go back into slots 1 and 2. With five
        // elements, slots 1 and 2 end up holding the fourth and fifth defaults ("按键1", "按键2"), and
        // slot 4 stays empty.
        elements.forEachIndexed{ i, e -> 
            when (i) {
                0->{unitCast1 = e.unicast; tvBtn1Name.text = e.name}
                1->{unitCast2 = e.unicast; tvBtn2Name.text = e.name}
                2->{unitCast3 = e.unicast; tvBtn3Name.text = e.name}
                3->{
                    if (gateWayDevice?.pid == "A6C132") {
                        unitCast1 = e.unicast; tvBtn1Name.text = e.name
                    } else {
                        unitCast4 = e.unicast; tvBtn4Name.text = e.name
                    }
                    
                }
                4->{
                    if (gateWayDevice?.pid == "A6C132") {
                        unitCast2 = e.unicast; tvBtn2Name.text = e.name
                    }
                }
            }
        } 

    }

    /**
     * Reads the eight slot labels and sends four room updates, a device rename and up to four
     * element renames. It mirrors the names and rooms into elements and then posts UpdateGateName.
     * None of the calls are awaited.
     */
    private fun saveData() {
        if (isSaveBtn) {
            loadingAniDialog()
        }

        var deviceName = etEquipmentNote.text.toString().trim()
        // The empty-name check returns before any network call, but after the loading dialog is
        // shown, so that dialog is dismissed on this path.
        if (TextUtils.isEmpty(deviceName)) {
            dismissAniDialog()
            ToastUtils.showShort("请输入设备名字"); return;
        }
        var btn1Name = tvBtn1Name.text.toString()
        var btn2Name = tvBtn2Name.text.toString()
        var btn3Name = tvBtn3Name.text.toString()
        var btn4Name = tvBtn4Name.text.toString()

        var room1Name = tvRoom1Name.text.toString()
        var room2Name = tvRoom2Name.text.toString()
        var room3Name = tvRoom3Name.text.toString()
        var room4Name = tvRoom4Name.text.toString()

        // All four slots are sent whether or not they are visible or filled. An unfilled slot
        // sends its empty unitCast with whatever label text it holds.
        saveRoom(unitCast1, room1Name)
        saveRoom(unitCast2, room2Name)
        saveRoom(unitCast3, room3Name)
        saveRoom(unitCast4, room4Name)


        if (!TextUtils.isEmpty(deviceName)) {
            UserZone.updateGateName( name = deviceName, uuid = gateWayDevice?.uuid, gateway = gateWayDevice?.gateway)
        }

        // For A6C132, slots 1 and 2 show the elements at positions 3 and 4 (see initView), so
        // their edits are written back there. Example: five elements give idx1 = 3 and idx2 = 4;
        // four give idx1 = 3 and idx2 = 1; any other pid gives 0 and 1.
        val idx1 = if (gateWayDevice?.pid == "A6C132" && elements.size >= 4) 3 else 0
        val idx2 = if (gateWayDevice?.pid == "A6C132" && elements.size >= 5) 4 else 1
        // The size checks keep each index write inside the list; a slot whose element does not
        // exist is skipped.
        if (!TextUtils.isEmpty(btn1Name) && elements.size >= 1) {
            elements[idx1].name = btn1Name; elements[idx1].room = room1Name;
            UserZone.updateGateElementName( name = btn1Name, uuid = unitCast1, gateway = gateWayDevice?.gateway)
        }

        if (!TextUtils.isEmpty(btn2Name) && elements.size >= 2) {
            elements[idx2].name = btn2Name; elements[idx2].room = room2Name;
            UserZone.updateGateElementName( name = btn2Name, uuid = unitCast2, gateway = gateWayDevice?.gateway)
        }

        if (!TextUtils.isEmpty(btn3Name) && elements.size >= 3) {
            elements[2].name = btn3Name; elements[2].room = room3Name;
            UserZone.updateGateElementName( name = btn3Name, uuid = unitCast3, gateway = gateWayDevice?.gateway)
        }

        // idx1 == 3 means slot 1 already owns position 3, so slot 4 does not overwrite it.
        if (!TextUtils.isEmpty(btn4Name) && elements.size >= 4 && idx1 != 3) {
            elements[3].name = btn4Name; elements[3].room = room4Name;
            UserZone.updateGateElementName( name = btn4Name, uuid = unitCast4, gateway = gateWayDevice?.gateway)
        }
         
        // Posted as a normal event rather than sticky, so only subscribers registered at this
        // moment receive it.
        EventBus.getDefault().post(UpdateGateName(elements, deviceName)); 

        if (isSaveBtn) {
            // Closing waits a fixed 2000 ms on the view's handler rather than on the requests. The
            // dialog stays up for that time.
            tvBtn1Name.postDelayed({
                dismissAniDialog()
                finish()
            }, 2000)
        }
    }

    /**
     * The address is posted sticky before RoomSetActivity opens, so a sticky subscriber there
     * receives it on registration.
     */
    private fun openRoomSet(address: String) {
        EventBus.getDefault().postSticky(GateSetAddress(address))
        openActivity(RoomSetActivity::class.java)
    }

    override fun onDestroy() {
        super.onDestroy();
        // Unregistering stops later sticky posts, such as those from saveRoom, from reaching this
        // finished screen.
        EventBus.getDefault().unregister(this)
    }


    /**
     * Runs when the screen registers and again whenever saveRoom re-posts the device. The field is
     * always replaced, but the note text and slot visibility update only while titleBar is
     * non-null.
     */
    @Subscribe(sticky = true)fun device(device: GateWayDevice) {
        gateWayDevice = device

        if (titleBar != null) {
            etEquipmentNote.setText(device.name)
            freshView()
        }
        println("plugdevice$device")


    }

    /**
     * An elementCount of 3 shows the slot 3 rows, and 4 shows slots 3 and 4. Any other count
     * changes nothing, so the rows keep their layout visibility.
     */
    private fun freshView() {
        gateWayDevice?.let {
            if (it.elementCount == 2) {
            } else if (it.elementCount == 3) {
                tvLine3.visibility = View.VISIBLE; llBtnName3.visibility = View.VISIBLE;
                llBtnRoom3.visibility = View.VISIBLE
            } else if (it.elementCount == 4) {
                tvLine3.visibility = View.VISIBLE; llBtnName3.visibility = View.VISIBLE;
                llBtnRoom3.visibility = View.VISIBLE
                tvLine4.visibility = View.VISIBLE; llBtnName4.visibility = View.VISIBLE;
                llBtnRoom4.visibility = View.VISIBLE
            }
        }
    }


}
