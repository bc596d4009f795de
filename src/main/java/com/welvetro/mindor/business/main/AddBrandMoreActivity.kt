/*
 * Lets the user edit a multi-button switch device: its note, plus a name and a room for each
 * button. The device comes in as a sticky EventBus Device event, delivered during register in
 * onCreate. loadDeviceInfo then fetches the stored values and fills as many button and room rows
 * as Device.getSwtBtnCount reports for the product. Room picks are sent to the server one at a
 * time through saveRoom, while button names and the note are sent only when saveData runs. Loading
 * and saving both keep butName and roomName as comma-joined strings, one entry per button in
 * button order, and a successful save restarts HomeActivity in a cleared task.
 */
package com.welvetro.mindor.business.main

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gateway.GateViewModel
import com.welvetro.mindor.business.home.HomeActivity
import com.welvetro.mindor.business.widget.SelectRoomDialog
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AddProductBean
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.SendDeviceBean
import com.welvetro.mindor.entity.UpdatePlugName
import com.welvetro.mindor.share.AddDeviceResultBean
import com.welvetro.mindor.share.IOSLoadingErrorDialog
import com.braderio.base.components.TitleBarActivity

import kotlinx.android.synthetic.main.activity_add_brand_more_btn.*

import org.apache.commons.lang3.StringUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class AddBrandMoreActivity : TitleBarActivity() {
    /**
     * Comma-joined button names, one per visible button in order. The initial single label
     * survives only when neither loadDeviceInfo nor saveData assigns it, which happens when the
     * button count is not 2, 3 or 4.
     */
    private var butName = "按键一"
    /**
     * Comma-joined room names, one per visible button and in the same order as butName. The same
     * fallback rule applies to its initial value.
     */
    private var roomName = "客厅"
    /**
     * Assigned by getDevice when the sticky Device is delivered. Every request reads its
     * equipmentId and productId, so it must be set before loadDeviceInfo runs.
     */
    private lateinit var brand: Device
    private lateinit var viewModel: HomeViewModel
    private lateinit var gateViewModel: GateViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_brand_more_btn)
        // Registering here delivers any sticky Device at once through getDevice, which initialises
        // brand before loadDeviceInfo reads it a few lines later. Calling loadDeviceInfo above
        // this line would read an uninitialised lateinit property.
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        gateViewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        title_bar.centerTextView.text = "编辑设备"
        title_bar.rightTextView.text = ""
        loadDeviceInfo()
        tvSave.setOnClickListener {
            saveData()
        }
        // Each name row opens an edit dialog seeded with that row's current label. An empty entry
        // shows a toast and leaves the label unchanged. A new label is only kept on screen until
        // saveData reads it.
        llBtnName1.setOnClickListener {
            val dialog = TipEditDialog.newInstance()
            dialog.setTitle(getString(R.string.edit_name)).setHint("请输入按键一名称").setContentText(tvBtn1Name.text.toString())
                    .setHint("请输入按键一名称").setListen {
                        if (TextUtils.isEmpty(it)) {
                            ToastUtils.showLong(getString(R.string.name_not_empty))
                            return@setListen
                        }
                        tvBtn1Name.text = it
                    }.show(supportFragmentManager, "")
        }
        llBtnName2.setOnClickListener {
            val dialog = TipEditDialog.newInstance()
            dialog.setTitle(getString(R.string.edit_name)).setHint("请输入按键二名称").setContentText(tvBtn2Name.text.toString())
                    .setHint("请输入按键二名称").setListen {
                        if (TextUtils.isEmpty(it)) {
                            ToastUtils.showLong(getString(R.string.name_not_empty))
                            return@setListen
                        }
                        tvBtn2Name.text = it
                    }.show(supportFragmentManager, "")
        }
        llBtnName3.setOnClickListener {
            val dialog = TipEditDialog.newInstance()
            dialog.setTitle(getString(R.string.edit_name)).setHint("请输入按键三名称").setContentText(tvBtn3Name.text.toString())
                    .setHint("请输入按键三名称").setListen {
                        if (TextUtils.isEmpty(it)) {
                            ToastUtils.showLong(getString(R.string.name_not_empty))
                            return@setListen
                        }
                        tvBtn3Name.text = it
                    }.show(supportFragmentManager, "")
        }
        llBtnName4.setOnClickListener {
            val dialog = TipEditDialog.newInstance()
            dialog.setTitle(getString(R.string.edit_name)).setHint("请输入按键四名称").setContentText(tvBtn4Name.text.toString())
                    .setHint("请输入按键四名称").setListen {
                        if (TextUtils.isEmpty(it)) {
                            ToastUtils.showLong(getString(R.string.name_not_empty))
                            return@setListen
                        }
                        tvBtn4Name.text = it
                    }.show(supportFragmentManager, "")
        }


        // Unlike the names, a room choice is shown and also sent at once through saveRoom with the
        // row's 1-based index, before saveData ever runs.
        llBtnRoom1.setOnClickListener {
            SelectRoomDialog.newInstance().setListen { it: CommonCheck ->
                tvRoom1Name.text = it.name
                saveRoom(1, it.name)
            }.show(supportFragmentManager, "")
        }
        llBtnRoom2.setOnClickListener {
            SelectRoomDialog.newInstance().setListen { it: CommonCheck ->
                tvRoom2Name.text = it.name
                saveRoom(2, it.name)
            }.show(supportFragmentManager, "")
        }
        llBtnRoom3.setOnClickListener {
            SelectRoomDialog.newInstance().setListen { it: CommonCheck ->
                tvRoom3Name.text = it.name
                saveRoom(3, it.name)
            }.show(supportFragmentManager, "")
        }
        llBtnRoom4.setOnClickListener {
            SelectRoomDialog.newInstance().setListen { it: CommonCheck ->
                tvRoom4Name.text = it.name
                saveRoom(4, it.name)
            }.show(supportFragmentManager, "")
        }
    }

    /**
     * Sends a PUT whose JSON body holds equipmentId, equipmentRoom and bit for one button, where
     * bit is the 1-based button position; picking a room on the third row sends bit 3. The
     * response body isn't examined, so the screen keeps the chosen room whatever the server
     * answers.
     */
    fun saveRoom(bit: Int, name: String) {
        val body = JSONObject()
                .put("equipmentId", brand.equipmentId)
                .put("equipmentRoom", name)
                .put("bit", bit)
        OkGo.put<String>("https://api.homecloud.example/api/room/updateDeviceRoom").upJson(body.toString()).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
            }
        })
    }

    /**
     * Rebuilds butName and roomName from the visible labels, checks the note, notifies subscribers
     * and then posts the whole device to the server.
     */
    private fun saveData() {
        var btn1Name = tvBtn1Name.text.toString()
        var btn2Name = tvBtn2Name.text.toString()
        var btn3Name = tvBtn3Name.text.toString()
        var btn4Name = tvBtn4Name.text.toString()
        var room1Name = tvRoom1Name.text.toString()
        var room2Name = tvRoom2Name.text.toString()
        var room3Name = tvRoom3Name.text.toString()
        var room4Name = tvRoom4Name.text.toString()
        // Only the first count labels are joined, so hidden rows are left out; with count 3 and
        // labels A, B, C, D the result is "A,B,C". For any other count both strings keep their
        // earlier values.
        if (Device.getSwtBtnCount(brand.productId) == 2) {
            butName = btn1Name + "," + btn2Name
            roomName = room1Name + "," + room2Name
        } else if (Device.getSwtBtnCount(brand.productId) == 3) {
            butName = btn1Name + "," + btn2Name + "," + btn3Name
            roomName = room1Name + "," + room2Name + "," + room3Name
        } else if (Device.getSwtBtnCount(brand.productId) == 4) {
            butName = btn1Name + "," + btn2Name + "," + btn3Name + "," + btn4Name
            roomName = room1Name + "," + room2Name + "," + room3Name + "," + room4Name
        }
        // The note is trimmed first, so a note made only of spaces counts as empty and stops the
        // save before any event or request.
        val etName = etEquipmentNote.text.toString().trim()
        if (TextUtils.isEmpty(etName)) {
            ToastUtils.showShort("请输入设备名字")
            return
        }
        //更新主页
        EventBus.getDefault().post(UpdatePlugName(etName, butName, roomName))
        val mindDevice = SendDeviceBean()
        mindDevice.equipmentId = brand.equipmentId
        mindDevice.userId = UserZone.getUserId(this)
        mindDevice.productId = brand.productId
        mindDevice.equipmentNote = etName
        mindDevice.equipmentRoom = roomName
        mindDevice.equipmentLabel = brand.equipmentLabel
        mindDevice.butNames = butName
        // Products whose id contains "swt" are sent as WIFI, and every other product as BLE.
        mindDevice.equipmentType = if (brand.productId.contains("swt")) "WIFI" else "BLE"
        mindDevice.ligthStatus = brand.ligthStatus
        val send = Gson().toJson(mindDevice)
        // The animation is dismissed after the delay on success, or at once on any failure.
        loadingAniDialog()
        // The body is SendDeviceBean serialised with Gson; equipmentLabel and ligthStatus pass
        // through unchanged from brand.
        OkGo.post<String>("https://api.homecloud.example/api/hub/dc/operateDevices").upJson(send).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                try {
                    // A body that cannot be turned into a usable AddDeviceResultBean ends in the
                    // catch below with the generic error dialog rather than a toast.
                    val addResult: AddDeviceResultBean = Gson().fromJson(response?.body(), AddDeviceResultBean::class.java)
                    // Only code 200 counts as success. Any other code shows the server's message
                    // and leaves the user on this screen to try again.
                    if (addResult.code == 200) {
                        val myActivity = this@AddBrandMoreActivity
                        // The 500 ms delay keeps the loading animation visible before leaving. The
                        // sticky brand lets a later subscriber read this device, and NEW_TASK with
                        // CLEAR_TASK starts HomeActivity as the only activity in a fresh task.
                        titleBar.postDelayed({
                            EventBus.getDefault().postSticky(brand)
                            setResult(RESULT_OK)
                            myActivity.dismissAniDialog()
                            myActivity.dismissLoadingDialog()
                            val intent = Intent(myActivity, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            myActivity.startActivity(intent)
                            myActivity.finish()
                        }, 500)
                    } else {
                        dismissAniDialog()
                        ToastUtils.showShort(addResult.message)
                    }
                } catch (e: Exception) {
                    dismissAniDialog()
                    IOSLoadingErrorDialog().show(supportFragmentManager, "iosLoadingErrorDialog")
                }
            }

            // Transport failures dismiss the animation and show the same error dialog as a parse
            // failure.
            override fun onError(response: Response<String>?) {
                super.onError(response)
                dismissAniDialog()
                IOSLoadingErrorDialog().show(supportFragmentManager, "iosLoadingErrorDialog")
            }
        })
    }

    /**
     * Fetches the saved note, button names and rooms for brand with a GET carrying userId,
     * equipmentId and productId. It copies them onto brand and lays out the rows for the product's
     * button count.
     */
    private fun loadDeviceInfo() {
        loadingAniDialog()
        val user = UserZone.getUser(this)
        OkGo.get<String>("https://api.homecloud.example/api/hub/dc/loadProduct").params("userId", user?.userId!!).params("equipmentId", brand.equipmentId).params("productId", brand.productId)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            val addResult: AddProductBean = Gson().fromJson(response?.body(), AddProductBean::class.java)
                            if (addResult.code == 200) {
                                // brand is updated in place, so the instance posted sticky after a
                                // save carries the loaded note, names, rooms and label.
                                brand.butNames = addResult.data.butNames
                                brand.equipmentNote = addResult.data.equipmentNote
                                brand.equipmentRoom = addResult.data.equipmentRoom
                                brand.equipmentLabel = addResult.data.equipmentLabel
                                etEquipmentNote.setText(addResult.data.equipmentNote)
                                // Both strings are split on commas; a stored "Lamp,Fan" gives two
                                // names, while an empty string gives one empty entry.
                                var names: MutableList<String> = addResult.data.butNames.split(",").toMutableList()
                                var room: MutableList<String> = addResult.data.equipmentRoom.split(",").toMutableList()

                                // When the split count doesn't match the button count, the whole
                                // list is replaced by defaults rather than padded; "Lamp,Fan" on a
                                // 3-button product shows the three default labels. butName and
                                // roomName are refreshed from the lists so they match what the
                                // rows display.
                                if (Device.getSwtBtnCount(brand.productId) == 2) {
                                    if (names.size != 2) names = mutableListOf("按键一", "按键二")
                                    if (room.size != 2) room = mutableListOf("客厅", "客厅")
                                    butName = names[0] + "," + names[1]
                                    roomName = room[0] + "," + room[1]
                                    llBtnName1.visibility = View.VISIBLE
                                    llBtnName2.visibility = View.VISIBLE
                                    llBtnName3.visibility = View.GONE
                                    tvBtn1Name.text = names[0]
                                    tvBtn2Name.text = names[1]
                                    llBtnRoom1.visibility = View.VISIBLE
                                    llBtnRoom2.visibility = View.VISIBLE
                                    llBtnRoom3.visibility = View.GONE
                                    tvRoom1Name.text = room[0]
                                    tvRoom2Name.text = room[1]
                                    // In the 2-button layout tvLine3 is hidden together with the
                                    // third name and room rows.
                                    tvLine3.visibility = View.GONE
                                } else if (Device.getSwtBtnCount(brand.productId) == 3) {
                                    if (names.size != 3) names = mutableListOf("按键一", "按键二", "按键三")
                                    if (room.size != 3) room = mutableListOf("客厅", "客厅", "客厅")
                                    butName = names[0] + "," + names[1] + "," + names[2]
                                    roomName = room[0] + "," + room[1] + "," + room[2]
                                    llBtnName1.visibility = View.VISIBLE
                                    llBtnName2.visibility = View.VISIBLE
                                    llBtnName3.visibility = View.VISIBLE
                                    tvBtn1Name.text = names[0]
                                    tvBtn2Name.text = names[1]
                                    tvBtn3Name.text = names[2]
                                    llBtnRoom1.visibility = View.VISIBLE
                                    llBtnRoom2.visibility = View.VISIBLE
                                    llBtnRoom3.visibility = View.VISIBLE
                                    tvRoom1Name.text = room[0]
                                    tvRoom2Name.text = room[1]
                                    tvRoom3Name.text = room[2]
                                    // The third line is shown again here because a 3-button
                                    // product uses the third rows.
                                    tvLine3.visibility = View.VISIBLE
                                } else if (Device.getSwtBtnCount(brand.productId) == 4) {
                                    if (names.size != 4) names = mutableListOf("按键一", "按键二", "按键三", "按键四")
                                    if (room.size != 4) room = mutableListOf("客厅", "客厅", "客厅", "客厅")
                                    butName = names[0] + "," + names[1] + "," + names[2] + "," + names[3]
                                    roomName = room[0] + "," + room[1] + "," + room[2] + "," + room[3]
                                    llBtnName1.visibility = View.VISIBLE
                                    llBtnName2.visibility = View.VISIBLE
                                    llBtnName3.visibility = View.VISIBLE
                                    llBtnName4.visibility = View.VISIBLE
                                    tvBtn1Name.text = names[0]
                                    tvBtn2Name.text = names[1]
                                    tvBtn3Name.text = names[2]
                                    tvBtn4Name.text = names[3]
                                    llBtnRoom1.visibility = View.VISIBLE
                                    llBtnRoom2.visibility = View.VISIBLE
                                    llBtnRoom3.visibility = View.VISIBLE
                                    llBtnRoom4.visibility = View.VISIBLE
                                    tvRoom1Name.text = room[0]
                                    tvRoom2Name.text = room[1]
                                    tvRoom3Name.text = room[2]
                                    tvRoom4Name.text = room[3]
                                    tvLine3.visibility = View.VISIBLE
                                    // tvLine4 is only set visible in the 4-button branch; the
                                    // other branches leave it as the layout defines it.
                                    tvLine4.visibility = View.VISIBLE
                                }
                            } else {
                                ToastUtils.showShort(addResult.message)
                                // Returning here skips the dismiss below, so the loading
                                // animation is dismissed before returning.
                                dismissAniDialog()
                                return
                            }
                            // Reached after any branch, including a button count outside 2 to 4.
                            // In that case the rows keep their layout defaults, and only brand and
                            // the note field are updated.
                            dismissAniDialog()
                        } catch (e: Exception) {
                            // A parse failure only dismisses the animation, leaving the screen
                            // with its layout defaults and no message.
                            dismissAniDialog()
                        }
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        dismissAniDialog()
                    }
                })
    }

    /**
     * Because it is sticky, a Device posted before this activity existed is still delivered when
     * onCreate registers. Each later Device posted on the bus replaces brand.
     */
    @Subscribe(sticky = true)
    fun getDevice(brand: Device) {
        this.brand = brand
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate so the bus stops holding this activity and stops
        // delivering Device events to it.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Joins list with separator through StringUtils.join; ["A", "B"] with ',' gives "A,B", the
     * same shape that saveData builds by hand.
     */
    fun listToString5(list: List<String>, separator: Char): String {
        return StringUtils.join(list.toTypedArray(), separator)
    }
}
