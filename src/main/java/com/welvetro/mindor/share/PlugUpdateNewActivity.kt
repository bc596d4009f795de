/*
 * Shows a device's hardware, software and server firmware versions, lets the user request an
 * update, and, for four listed product IDs, also lets the user rename or delete the device.
 * onCreate reads the two IDs from the intent, shows a loading dialog and queries the version
 * endpoint. OkGo callbacks wrap the raw response body in a Message (612 for the query, 613 for the
 * update), and versionHandler parses it with Gson and refreshes the views. The activity is
 * registered on EventBus from onCreate to onDestroy: it posts MqttBean commands and handles
 * PlugUpdateStep and PlugHardInfo events for its own equipmentId. A reported firmware version is
 * saved through HisViewModel and then triggers a fresh version query.
 */
package com.welvetro.mindor.share

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gateway.GateViewModel
import com.welvetro.mindor.business.plug.HisViewModel
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AddProductBean
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.PlugHardInfo
import com.welvetro.mindor.entity.PlugUpdateStep
import com.welvetro.mindor.entity.SendDeviceBean
import com.welvetro.mindor.entity.GateFresh
import com.welvetro.mindor.entity.UserInfo
import com.mylhyl.circledialog.CircleDialog
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.ClipboardUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlugUpdateNewActivity: TitleBarActivity() {
    /**
     * Set from the server by a 612 reply and forced true by a successful 613 reply; while true,
     * tapping tv_update_two sends no request.
     */
    private var isNew: Boolean = false
    /**
     * Both IDs come from the intent in onCreate; they are used as request parameters, in MQTT
     * topics, and to filter incoming bus events.
     */
    internal var equipmentId = ""
    internal var productId = ""
    /**
     * Filled by loadDeviceInfo and null until its response arrives; while null, postName sends no
     * room or label.
     */
    private var mAddProductBean: AddProductBean? = null
    internal lateinit var gateViewModel: GateViewModel
    private lateinit var videModel: HisViewModel
    /**
     * Intent extra that defaults to 0; it is only forwarded as a parameter of the delete request.
     */
    private var share = 0
    // 612: result of the version query, 613: result of the update request
    internal var versionHandler = Handler(Handler.Callback { msg ->
        if (msg.what == 612) {
            val gson = Gson()
            val bean = gson.fromJson<EquipmentVersionBean>(msg.obj as String, EquipmentVersionBean::class.java)
            // The dialog is dismissed before the code check, so it closes whether or not the
            // server reports code 200.
            dismissLoadingDialog()
            if (bean.code == 200) {
                val equipmentVersion = bean.data.equipmentVersion
                val productVersion = bean.data.productVersion
                val productNewVersion = bean.data.productNewVersion
                // This server-decided flag determines which button style is applied below and
                // whether a later tap sends an update.
                isNew = bean.data.isIsNew
                findViewById<TextView>(R.id.tv_hard_ware).text = equipmentVersion
                findViewById<TextView>(R.id.tv_soft_ware).text = productVersion
                // The newest server version is inserted into the server_firm_version format
                // string.
                findViewById<TextView>(R.id.tv_server_ver).text = String.format(getString(R.string.server_firm_version), productNewVersion)
                // The background and text-colour calls run as side effects inside the
                // if-expression, and its string result then becomes the label: grey text with
                // is_latest when current, white text with update_version otherwise.
                findViewById<TextView>(R.id.tv_update_two).text = if (isNew) {
                    findViewById<TextView>(R.id.tv_update_two).setBackgroundResource(R.drawable.shape_update_plug)
                    findViewById<TextView>(R.id.tv_update_two).setTextColor(Color.parseColor("#777777"))
                    getString(R.string.is_latest)
                } else {
                    findViewById<TextView>(R.id.tv_update_two).setBackgroundResource(R.drawable.shape_update_plug_last)
                    findViewById<TextView>(R.id.tv_update_two).setTextColor(Color.parseColor("#ffffff"))
                    getString(R.string.update_version)
                }
            } else {
                // On a non-200 code only the server message is shown; the views keep their
                // previous values.
                ToastUtils.showShort(bean.message)
            }
        } else if (msg.what == 613) {
            val gson = Gson()
            // The 613 reply refreshes the hardware and software views but not the server-version
            // line.
            val bean = gson.fromJson<EquipmentUpdateVersionBean>(msg.obj as String, EquipmentUpdateVersionBean::class.java)
            dismissLoadingDialog()
            if (bean.code == 200) {
                val equipmentVersion = bean.data.equipmentVersion
                val productVersion = bean.data.productVersion
                findViewById<TextView>(R.id.tv_hard_ware).text = equipmentVersion
                findViewById<TextView>(R.id.tv_soft_ware).text = productVersion
                // Forced true after a successful update, so the else branch below does not run
                // here, and later taps send nothing until a 612 reply clears the flag.
                isNew = true
                findViewById<TextView>(R.id.tv_update_two).text = if (isNew) {
                    findViewById<TextView>(R.id.tv_update_two).setBackgroundResource(R.drawable.shape_update_plug)
                    findViewById<TextView>(R.id.tv_update_two).setTextColor(Color.parseColor("#777777"))
                    getString(R.string.is_latest)
                } else {
                    findViewById<TextView>(R.id.tv_update_two).setBackgroundResource(R.drawable.shape_update_plug_last)
                    findViewById<TextView>(R.id.tv_update_two).setTextColor(Color.parseColor("#ffffff"))
                    getString(R.string.update_version)
                }
            } else {
                ToastUtils.showShort(bean.message)
            }
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        false
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_update_new)

        // Registration is needed before the @Subscribe methods receive events; onDestroy removes
        // it.
        EventBus.getDefault().register(this)
        gateViewModel = ViewModelProviders.of(this).get(GateViewModel::class.java)
        videModel = ViewModelProviders.of(this).get(HisViewModel::class.java)

        // The !! throws if either extra is missing, so the activity must be started with both
        // equipmentId and productId strings.
        equipmentId = intent.getStringExtra("equipmentId")!!
        productId = intent.getStringExtra("productId")!!
        share = intent.getIntExtra("share", 0)

        // This dialog stays up until the 612 response arrives and is handled, or the query fails;
        // both paths call dismissLoadingDialog.
        loadingWithDialog()

        loadPlugVersion()
        // The label joins the IDs as "productId/equipmentId", for example "P1/E9"; the rl_id click
        // copies exactly this text.
        findViewById<TextView>(R.id.tv_id).text = "$productId/$equipmentId"
        findViewById<TextView>(R.id.tv_update_two).setOnClickListener {
            // An update is requested only while the last known state is not current; its reply is
            // handled as message 613.
            if (!isNew) {
                val updateDeviceBean = UpdateDeviceBean()
                updateDeviceBean.equipmentId = equipmentId
                updateDeviceBean.productId = productId
                val json = Gson().toJson(updateDeviceBean)
                // This dialog is closed either by the 613 handling or by onError.
                loadingWithDialog()
                OkGo.post<String>("https://api.device-cloud.example/api/app/dc/updateEquipmentVersion")
                    .upJson(json).execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            val message = Message()
                            message.what = 613
                            // The body may be null; it is passed on as-is, and Gson parses it in
                            // the handler.
                            message.obj = response?.body()
                            versionHandler.sendMessage(message)
                        }

                        override fun onError(response: Response<String>?) {
                            super.onError(response)
                            dismissLoadingDialog()
                        }
                    })
            }
        }
        findViewById<RelativeLayout>(R.id.rl_id).setOnClickListener {
            ClipboardUtils.copy(this@PlugUpdateNewActivity, findViewById<TextView>(R.id.tv_id).text.toString())
            ToastUtils.showLong(R.string.copy_device_id_success)
        }
        // Only these four product IDs get the changed title, the device-info load, the name row
        // and the delete button.
        if (productId == "GWD001" || productId == "BWD001" || productId == "BWD002" || productId == "BWD003") {
            setTitle("编辑设备")
            // loadDeviceInfo fills mAddProductBean, which postName later uses to resend the room
            // and label unchanged.
            loadDeviceInfo()
            findViewById<RelativeLayout>(R.id.rlName).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlName).setOnClickListener {
                val newInstance = TipEditDialog.newInstance()
                newInstance.setTitle(getString(R.string.edit_name)).setHint("请输入名字")
                    .setContentText(findViewById<TextView>(R.id.tvName).text.toString()).setListen {
                        // Empty input is ignored, so no request is sent.
                        if (!TextUtils.isEmpty(it)) {
                            postName(it)
                        }
                    }.show(supportFragmentManager, "")
            }
            findViewById<Button>(R.id.btnDelete).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnDelete).setOnClickListener {
                // The delete request is sent only from the positive button; the negative button
                // just closes the dialog.
                CircleDialog.Builder()
                    .setTitle("确认删除网关")
                    .setText("删除后，网关关联的所有设备数据也会被删除，且不可恢复")
                    .setTextColor(Color.BLACK)
                    .setWidth(0.75f)
                    .setPositive(getString(R.string.confirm)) { _ ->
                        OkGo.delete<String>("https://api.device-cloud.example/api/app/dc/deleteDevices")
                            .params("equipmentId", equipmentId)
                            .params("share", share)
                            .params("userId",UserZone.getUserId(this@PlugUpdateNewActivity))
                            .execute(object : StringCallback() {
                                override fun onSuccess(response: Response<String>?) {
                                    Log.e("TAG", "" + response?.body())
                                    // A null result or any code other than 200 shows a failure
                                    // toast and keeps the activity open.
                                    val result = Gson().fromJson<AddDeviceResultBean>(response?.body(), AddDeviceResultBean::class.java)
                                    if (result?.code != 200) {
                                        ToastUtils.showShort("删除失败")
                                        return
                                    }
                                    // On success, local records for this equipmentId are removed
                                    // first, then three bus events are posted, and the activity
                                    // finishes last.
                                    gateViewModel.deleteAll(equipmentId)
                                    EventBus.getDefault().post(UserInfo())
                                    EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", productId, equipmentId), "WY+blufi=start"))
                                    EventBus.getDefault().post(GateFresh())
                                    finish()
                                }
                            })
                    }
                    .setNegative(getString(R.string.label_cancel)) { }
                    .show(supportFragmentManager)
            }
        }
        // Posted for every product ID once the views are set up; the topic format gives
        // "/P1/E9/C1/" for productId P1 and equipmentId E9, and a reply reaches getHardInfo as
        // PlugHardInfo.
        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", productId, equipmentId),"WY+FOTA=version"))
    }

    override fun onDestroy() {
        // Unregistering stops bus delivery to this finished activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Called from onCreate and again after updatePlugInfo succeeds; the reply is handled as
     * message 612. On the second call no dialog is shown, but the 612 handling still dismisses
     * one.
     */
    private fun loadPlugVersion() {
        OkGo.get<String>("https://api.device-cloud.example/api/app/dc/getEquipmentVersion")
            .params("productId", productId)
            .params("equipmentId", equipmentId).execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "getNum_onSuccess" + response?.body())
                    val message = Message()
                    message.what = 612
                    message.obj = response?.body()
                    versionHandler.sendMessage(message)
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    // A failed query closes the dialog and leaves the version views unchanged.
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Builds the full device record with the new note as its name. Room and label are copied from
     * mAddProductBean when present, and butNames and equipmentType are fixed values.
     */
    internal fun postName(name: String) {
        // This dialog is closed in onSuccess; tvName shows the new name only after a 200 reply.
        loadingWithDialog()
        val sendDeviceBean = SendDeviceBean()
        sendDeviceBean.equipmentId = equipmentId
        sendDeviceBean.userId = UserZone.getUserId(this)
        sendDeviceBean.productId = productId
        sendDeviceBean.equipmentNote = name
        mAddProductBean?.data?.equipmentRoom?.let {
            sendDeviceBean.equipmentRoom = it
        }
        mAddProductBean?.data?.equipmentLabel?.let {
            sendDeviceBean.equipmentLabel = it
        }
        sendDeviceBean.butNames = ""
        sendDeviceBean.equipmentType = "WIFI"
        val json = Gson().toJson(sendDeviceBean)
        OkGo.post<String>("https://api.device-cloud.example/api/app/dc/operateDevices")
            .upJson(json).execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    dismissLoadingDialog()
                    val result = Gson().fromJson<AddDeviceResultBean>(response?.body(), AddDeviceResultBean::class.java)
                    if (result.code == 200) {
                        findViewById<TextView>(R.id.tvName).text = name
                    } else {
                        ToastUtils.showShort("名字修改失败")
                    }
                }
            })
    }

    /**
     * Stores the parsed reply in mAddProductBean so postName can reuse the room and label, and
     * shows the saved note as the name.
     */
    private fun loadDeviceInfo() {
        val userId = UserZone.getUserId(this)
        OkGo.get<String>("https://api.device-cloud.example/api/app/dc/loadProduct")
            .params("userId", userId).params("equipmentId", equipmentId)
            .params("productId", productId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "onSuccess: " + response?.body())
                    try {
                        mAddProductBean = Gson().fromJson<AddProductBean>(response?.body(), AddProductBean::class.java)
                        // A null note leaves tvName at its layout value.
                        if (mAddProductBean?.data?.equipmentNote != null) {
                            findViewById<TextView>(R.id.tvName).text = mAddProductBean?.data?.equipmentNote
                        }
                    } catch (e: Exception) {
                        // a malformed response leaves the name unchanged
                    }

                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getUpdateStatus(plgStep: PlugUpdateStep) {
        // Steps reported for other devices are ignored.
        if (plgStep.equipmentId != equipmentId) {
            return
        }
        val step = plgStep.updateStep
        if (step != null) {
            // Only these two exact step strings trigger a response, and other values fall through.
            // Both close the dialog and re-request the version over MQTT, so the resulting
            // firmware version comes back through getHardInfo.
            when (step) {
                "upgrade finish" -> {
                    dismissLoadingDialog()
                    EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", productId, equipmentId),"WY+FOTA=version"))
                }
                "upgrade failed!" -> {
                    dismissLoadingDialog()
                    ToastUtils.showLong(getString(R.string.update_failed))
                    EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", productId, equipmentId),"WY+FOTA=version"))

                }
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getHardInfo(info: PlugHardInfo) {
        // Events for other devices are ignored.
        if (info.equipmentId != equipmentId) {
            return
        }
        // A null or empty version is ignored, so no save and no reload happen.
        if (!TextUtils.isEmpty(info.firmware_version)) {
            updatePlugInfo(info.firmware_version)
        }
    }

    /**
     * Saves the reported version through HisViewModel, with the subscription tied to this activity
     * through autoDispose. On success the server versions are reloaded, and an error is swallowed
     * without any UI change.
     */
    private fun updatePlugInfo(version: String) {
        videModel.updatePlugInfo(equipmentId, productId, version).autoDispose(this).sub({
            loadPlugVersion()
        }, { throwable -> })
    }
}
