/*
 * Edits a multi-button switch device and saves every change back to the server. A Device arrives
 * as a sticky EventBus event; the screen then loads the device name, button names and button
 * rooms, and shows two to four button rows. A name edit calls saveData at once, and a room pick
 * calls saveRoom, whose success then calls saveData. The comma-joined butName and roomName strings
 * are shared between loadDeviceInfo and saveData. The isSaveBtn flag separates a title bar save,
 * which shows a loading dialog and closes the screen on success, from these silent inline saves.
 */
package com.welvetro.mindor.business.main

import android.app.Activity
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
import com.welvetro.mindor.business.widget.SelectRoomDialog
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AddProductBean
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.SendDeviceBean
import com.welvetro.mindor.entity.UpdatePlugName
import com.welvetro.mindor.share.AddDeviceResultBean
import com.welvetro.mindor.share.IOSLoadingErrorDialog
import com.welvetro.mindor.share.PlugUpdateNewActivity
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_edit_brand_more_btn.*
import org.apache.commons.lang3.StringUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class EditBrandMoreActivity : TitleBarActivity() {
    private lateinit var viewModel: HomeViewModel
    /**
     * Set only by getDevice when EventBus delivers a sticky Device, so a Device must already be
     * posted as sticky before this screen starts; every request and the device-info click read
     * equipmentId and productId from it.
     */
    private lateinit var brand: Device;
    private lateinit var gateViewModel: GateViewModel
    /**
     * True only after the title bar save is pressed, and reset to false by each inline edit.
     * saveData reads it when the response arrives, not when the request is sent, to decide whether
     * to show and dismiss the loading dialog and whether to finish the screen.
     */
    var isSaveBtn = false
    /**
     * Holds a single default room name until loadDeviceInfo or saveData replaces it with one
     * comma-separated entry per button, such as "R1,R2" for a two-button switch; butName follows
     * the same format for button names.
     */
    private var roomName = "客厅"
    private var butName = "按键一"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_brand_more_btn)
        // Registration must come before loadDeviceInfo, because EventBus hands an already-posted
        // sticky Device to getDevice during register, and that is what initializes brand.
        EventBus.getDefault().register(this)
        //获取view model
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        gateViewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)

        title_bar.centerTextView.text = "编辑设备"

        // Starts the load while the views still show layout defaults; the request is asynchronous,
        // so the labels fill in only when its callback runs.
        loadDeviceInfo()

        //保存
        title_bar.rightTextView.text = "保存"
        // Only this path sets isSaveBtn to true, so only this save shows the loading dialog and
        // closes the screen with RESULT_OK.
        title_bar.rightTextView.setOnClickListener {
            isSaveBtn = true
            saveData()
        }
        //设备名称
        llEquipmentNote.setOnClickListener {
            var dialog = TipEditDialog.newInstance()
            dialog.setTitle(getString(R.string.edit_name)).setHint("请输入设备名称").setContentText(tvEquipmentNote.text.toString()).setHint("请输入设备名称").setListen {

                // An empty name is rejected with a toast and the label is left unchanged. Any
                // other text replaces the label and is saved at once with isSaveBtn cleared, so
                // the screen stays open.
                if (TextUtils.isEmpty(it)) {
                    ToastUtils.showLong(getString(R.string.name_not_empty))
                    return@setListen
                }
                tvEquipmentNote.text = it
                isSaveBtn = false
                saveData()

            }.show(supportFragmentManager, "")
        }
        //按键名称，房间号
        //名称
        llBtnName1.setOnClickListener {
            var dialog = TipEditDialog.newInstance()
            dialog.setTitle(getString(R.string.edit_name)).setHint("请输入按键一名称").setContentText(tvBtn1Name.text.toString()).setHint("请输入按键一名称").setListen {

                if (TextUtils.isEmpty(it)) {
                    ToastUtils.showLong(getString(R.string.name_not_empty))
                    return@setListen
                }
                tvBtn1Name.text = it
                isSaveBtn = false
                saveData()
            }.show(supportFragmentManager, "")
        }

        llBtnName2.setOnClickListener {
            var dialog = TipEditDialog.newInstance()
            dialog.setTitle(getString(R.string.edit_name)).setHint("请输入按键二名称").setContentText(tvBtn2Name.text.toString()).setHint("请输入按键二名称").setListen {

                if (TextUtils.isEmpty(it)) {
                    ToastUtils.showLong(getString(R.string.name_not_empty))
                    return@setListen
                }
                tvBtn2Name.text = it
                isSaveBtn = false
                saveData()

            }.show(supportFragmentManager, "")
        }

        llBtnName3.setOnClickListener {
            var dialog = TipEditDialog.newInstance()
            dialog.setTitle(getString(R.string.edit_name)).setHint("请输入按键三名称").setContentText(tvBtn3Name.text.toString()).setHint("请输入按键三名称").setListen {

                if (TextUtils.isEmpty(it)) {
                    ToastUtils.showLong(getString(R.string.name_not_empty))
                    return@setListen
                }
                tvBtn3Name.text = it
                isSaveBtn = false
                saveData()

            }.show(supportFragmentManager, "")
        }
        //名称
        llBtnName4.setOnClickListener {
            var dialog = TipEditDialog.newInstance()
            dialog.setTitle(getString(R.string.edit_name)).setHint("请输入按键四名称").setContentText(tvBtn4Name.text.toString()).setHint("请输入按键四名称").setListen {

                if (TextUtils.isEmpty(it)) {
                    ToastUtils.showLong(getString(R.string.name_not_empty))
                    return@setListen
                }
                tvBtn4Name.text = it
                isSaveBtn = false
                saveData()

            }.show(supportFragmentManager, "")
        }
        //房间号
        llBtnRoom1.setOnClickListener {
            // The chosen room is shown right away and sent through saveRoom for this button index;
            // the full device record is saved again only if that room request succeeds.
            SelectRoomDialog.newInstance().setListen {
                tvRoom1Name.text = it.name
                isSaveBtn = false
                saveRoom(1,it.name)
            }.show(supportFragmentManager, "")

        }


        llBtnRoom2.setOnClickListener {
            SelectRoomDialog.newInstance().setListen {
                tvRoom2Name.text = it.name
                isSaveBtn = false
                saveRoom(2,it.name)

            }.show(supportFragmentManager, "")
        }

        llBtnRoom3.setOnClickListener {
            SelectRoomDialog.newInstance().setListen {
                tvRoom3Name.text = it.name
                isSaveBtn = false
                saveRoom(3,it.name)

            }.show(supportFragmentManager, "")
        }

        //房间号
        llBtnRoom4.setOnClickListener {
            SelectRoomDialog.newInstance().setListen {
                tvRoom4Name.text = it.name
                isSaveBtn = false
                saveRoom(4,it.name)

            }.show(supportFragmentManager, "")
        }

        //设备信息
        llDeviceInfo.setOnClickListener {
            // Opens the device detail screen, keyed by the equipmentId and productId of the
            // current brand.
            var intent = Intent(this, PlugUpdateNewActivity::class.java)
            intent.putExtra("equipmentId", brand.equipmentId)
            intent.putExtra("productId", brand.productId)
            startActivity(intent)
        }


    }

    /**
     * Updates the room of a single button, where bit is the 1-based button index (1 to 4), and
     * then re-saves the whole device through saveData. No error handler is set, so a failed room
     * request leaves the label changed but sends no follow-up save.
     */
    fun saveRoom(bit:Int,name:String){
        // JSONObject.quote adds the surrounding quotes and escapes the room name, so a name that
        // contains quotes or backslashes still produces valid JSON; equipmentId is inserted
        // without escaping inside literal quotes.
        OkGo.put<String>("https://api.smarthome.example/api/room/updateDeviceRoom").upJson("""
            {
                "equipmentId":"${brand.equipmentId}",
                "equipmentRoom":${JSONObject.quote(name)},
                "bit":${bit}
            }
        """.trimIndent()).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                // isSaveBtn is cleared only for this save and then restored, so a title bar save
                // pressed before this room update finishes still closes the screen.
                val wasSaveBtn = isSaveBtn
                isSaveBtn = false
                saveData()
                isSaveBtn = wasSaveBtn
            }
        })
    }


    /**
     * Builds the device record from whatever the labels currently show, posts an UpdatePlugName
     * event, and sends the record to the server. The outcome depends on isSaveBtn at callback
     * time: a title bar save finishes the screen, while an inline save just stays.
     */
    fun saveData() {
        //按键数量和房间
        val name1 = tvBtn1Name.text.toString()
        val name2 = tvBtn2Name.text.toString()
        val name3 = tvBtn3Name.text.toString()
        val name4 = tvBtn4Name.text.toString()


        val room1 = tvRoom1Name.text.toString()
        val room2 = tvRoom2Name.text.toString()
        val room3 = tvRoom3Name.text.toString()
        val room4 = tvRoom4Name.text.toString()
        // Only 2, 3 or 4 buttons rebuild the strings. For a two-button product with labels A, B
        // and rooms R1, R2, butName becomes "A,B" and roomName "R1,R2". Any other count keeps the
        // values left by loadDeviceInfo or by the previous save.
        if (Device.getSwtBtnCount(brand.productId) == 2) {
            butName = "$name1,$name2"
            roomName = "$room1,$room2"
        } else if (Device.getSwtBtnCount(brand.productId) == 3) {
            butName = "$name1,$name2,$name3"
            roomName = "$room1,$room2,$room3"
        } else if (Device.getSwtBtnCount(brand.productId) == 4) {
            butName = "$name1,$name2,$name3,$name4"
            roomName = "$room1,$room2,$room3,$room4"
        }
        //设备名称-必填
        val equipmentNote = tvEquipmentNote.text.toString().trim()
        // The device name is trimmed and required. A blank name stops here, before any event is
        // posted or request is sent.
        if (TextUtils.isEmpty(equipmentNote)) {
            ToastUtils.showShort("请输入设备名字")
            return
        }
        //更新设备首页名字
        var updatePlugName = UpdatePlugName(equipmentNote, butName, roomName)
        // Posted before the request, so listeners get the new names even if the server later
        // rejects the save.
        EventBus.getDefault().post(updatePlugName)
        //请求的对象
        val deviceBean = SendDeviceBean()
        deviceBean.equipmentId = brand.equipmentId
        deviceBean.userId = UserZone.getUserId(this)
        deviceBean.productId = brand.productId
        deviceBean.equipmentNote = equipmentNote
        deviceBean.equipmentRoom = roomName
        deviceBean.equipmentLabel = brand.equipmentLabel
        deviceBean.butNames = butName
        // The transport type is derived from productId alone: any id containing "swt" is sent as
        // WIFI, and every other id as BLE.
        deviceBean.equipmentType = if (brand.productId.contains("swt")) "WIFI" else "BLE"

        deviceBean.ligthStatus = brand.ligthStatus
        val listAddDevice = Gson().toJson(deviceBean)

        // The loading dialog appears only for a title bar save; inline saves run with no visible
        // progress.
        if (isSaveBtn) (loadingAniDialog())
        OkGo.post<String>("https://api.smarthome.example/api/app/dc/operateDevices")
            .upJson(listAddDevice)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val addBaseInBrandBean = Gson().fromJson(
                            response?.body(),
                            AddDeviceResultBean::class.java
                        )
                        if (addBaseInBrandBean.code == 200) {
                            // The 500 ms delay runs before the sticky brand is re-posted and
                            // before the screen closes. The posted object is the brand held here,
                            // whose fields were last set by loadDeviceInfo, not the names edited
                            // on this screen.
                            titleBar.postDelayed(Runnable {
                                EventBus.getDefault().postSticky(brand)
                                if (isSaveBtn) {
                                    setResult(Activity.RESULT_OK)
                                    dismissAniDialog()
                                    dismissLoadingDialog()
                                    finish()
                                }
                            }, 500)
                        } else {
                            // A non-200 code keeps the screen open and shows the server's message.
                            if (isSaveBtn) dismissAniDialog()
                            ToastUtils.showShort(addBaseInBrandBean.message)
                        }
                    } catch (e: Exception) {
                        // A body that fails to parse lands here, and so does a null body, because
                        // Gson returns null for null input and reading code then throws. Either
                        // way the error dialog is shown.
                        if (isSaveBtn) dismissAniDialog()
                        IOSLoadingErrorDialog().show(supportFragmentManager, "iosLoadingErrorDialog")
                    }
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    // Network errors only close the loading dialog when one was opened; the user
                    // gets no message.
                    if (isSaveBtn) dismissAniDialog()
                }
            })
    }

    /**
     * Fetches the stored record for brand, copies the name, button, room and label fields into
     * brand, and fills the labels for the product's button count. It also primes butName and
     * roomName, so a later saveData that matches no count still sends consistent values.
     */
    private fun loadDeviceInfo() {
        // On a parse failure this loading dialog is never dismissed, because dismissAniDialog is
        // only reached at the end of the success path or on a non-200 code.
        loadingAniDialog()
        val user = UserZone.getUser(this)
        // The user id is forced non-null, so this must run only while a user is logged in.
        OkGo.get<String>("https://api.smarthome.example/api/app/dc/loadProduct")
            .params("userId", user?.userId!!)
            .params("equipmentId", brand.equipmentId)
            .params("productId", brand.productId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val addBaseInBrandBean =
                            Gson().fromJson(response?.body(), AddProductBean::class.java)
                        // Any non-200 code returns early after dismissing the dialog, leaving the
                        // labels at their layout defaults.
                        if (addBaseInBrandBean.code == 200) {
                            brand.butNames = addBaseInBrandBean.data.butNames
                            brand.equipmentNote = addBaseInBrandBean.data.equipmentNote
                            brand.equipmentRoom = addBaseInBrandBean.data.equipmentRoom
                            brand.equipmentLabel = addBaseInBrandBean.data.equipmentLabel
                        } else {
                            ToastUtils.showShort(addBaseInBrandBean.message)
                            dismissAniDialog()
                            return
                        }
                        tvEquipmentNote.text = addBaseInBrandBean.data.equipmentNote


                        // Stored names are split on commas, so a name that itself contains a comma
                        // changes the part count. For example, "A,B,C" stored for a two-button
                        // product has three parts, so both buttons fall back to the default names.
                        var buts = addBaseInBrandBean.data.butNames.split(",")
                        var rooms = addBaseInBrandBean.data.equipmentRoom.split(",")

                        // When a part count does not match the button count, that list is replaced
                        // wholesale by defaults; button names and rooms are checked independently.
                        // Checking the size first also keeps the indexed get calls below within
                        // range.
                        if (Device.getSwtBtnCount(brand.productId) == 2) {
                            if (buts.size != 2) {
                                buts = mutableListOf("按键一", "按键二")
                            }
                            if (rooms.size != 2) {
                                rooms = mutableListOf("客厅", "客厅")
                            }

                            butName = "${buts.get(0)},${buts.get(1)}"
                            roomName = "${rooms.get(0)},${rooms.get(1)}"

                            tvBtn1Name.text = buts.get(0)
                            tvBtn2Name.text = buts.get(1)

                            tvRoom1Name.text = rooms.get(0)
                            tvRoom2Name.text = rooms.get(1)

                            tvLine3.visibility = View.GONE
                            cv3.visibility = View.GONE

                        } else if (Device.getSwtBtnCount(brand.productId) == 3) {
                            // For three buttons, row 3 is shown; row 4's visibility is not touched
                            // here and keeps its layout default.
                            if (buts.size != 3) {
                                buts = mutableListOf("按键一", "按键二", "按键三")
                            }
                            if (rooms.size != 3) {
                                rooms = mutableListOf("客厅", "客厅", "客厅")
                            }

                            butName = "${buts.get(0)},${buts.get(1)},${buts.get(2)}"
                            roomName = "${rooms.get(0)},${rooms.get(1)},${rooms.get(2)}"

                            tvBtn1Name.text = (buts.get(0))
                            tvBtn2Name.text = (buts.get(1))
                            tvBtn3Name.text = (buts.get(2))

                            tvRoom1Name.text = (rooms.get(0))
                            tvRoom2Name.text = (rooms.get(1))
                            tvRoom3Name.text = (rooms.get(2))

                            tvLine3.visibility = View.VISIBLE
                            cv3.visibility = View.VISIBLE
                        } else if (Device.getSwtBtnCount(brand.productId) == 4) {
                            if (buts.size != 4) {
                                buts = mutableListOf("按键一", "按键二", "按键三", "按键四")
                            }
                            if (rooms.size != 4) {
                                rooms = mutableListOf("客厅", "客厅", "客厅", "客厅")
                            }

                            butName = "${buts.get(0)},${buts.get(1)},${buts.get(2)},${buts.get(3)}"
                            roomName =
                                "${rooms.get(0)},${rooms.get(1)},${rooms.get(2)},${rooms.get(3)}"

                            tvBtn1Name.text = buts.get(0)
                            tvBtn2Name.text = buts.get(1)
                            tvBtn3Name.text = buts.get(2)
                            tvBtn4Name.text = buts.get(3)

                            tvRoom1Name.text = rooms.get(0)
                            tvRoom2Name.text = rooms.get(1)
                            tvRoom3Name.text = rooms.get(2)
                            tvRoom4Name.text = rooms.get(3)

                            tvLine3.visibility = View.VISIBLE
                            cv3.visibility = View.VISIBLE


                            // Only the four-button case shows row 4, and the two-button case is
                            // the only one that hides row 3.
                            tvLine4.visibility = View.VISIBLE
                            cv4.visibility =
                                View.VISIBLE
                        }
                        // Reached only after a recognised button count or after all count checks
                        // fall through. In both cases the loading dialog closes after the shared
                        // note label has been set.
                        dismissAniDialog()
                    } catch (e: Exception) {
                    }

                }
            })
    }


    /**
     * 接收粘性事件传入的设备
     */
    @Subscribe(sticky = true)
    fun getDevice(brand: Device) {
        // Called by EventBus with the latest sticky Device, both during register in onCreate and
        // for any later sticky post while this screen is registered, which replaces brand.
        this.brand = brand
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so this activity no longer receives Device
        // events once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Joins the items with the separator, using the same format as butName and roomName; for
     * example ["A","B"] with ',' gives "A,B".
     */
    fun listToString5(list: List<String>, separator: Char): String {
        // 集合转换成的数据
        val strs = list.toTypedArray()
        return StringUtils.join(strs, separator)
    }
}
