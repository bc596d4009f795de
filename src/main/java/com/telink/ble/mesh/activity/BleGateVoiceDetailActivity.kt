/*
 * Shows and edits one mesh group record that arrives as a sticky event bus event. onCreate
 * registers with the bus, which hands over the pending record through device(), and freshView
 * fills the title and voice phrase texts from it. The top row toggles an on/off message sent to
 * the record's room address. The type row forwards the record to the type picker. The unbind row,
 * after confirmation, runs postData to remove the subscriptions, clear the record's sub fields and
 * save it through the view model.
 */
package com.telink.ble.mesh.activity

import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ConvertUtils
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.welvetro.mindor.business.widget.ConfirmDialog
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.telink.ble.mesh.core.message.MeshMessage
import com.telink.ble.mesh.core.message.MeshSigModel
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.model.AppSettings
import com.braderio.base.components.TitleBarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BleGateVoiceDetailActivity : TitleBarActivity() {
    private val TAG = "testWen"

    lateinit var viewModel: MeshViewModel
    /**
     * Null until the sticky event arrives. Every handler reads it through ?.let, so clicks before
     * then send nothing, though the top row still flips its selected state.
     */
    private var device: MeshGroupData? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_detail)
        viewModel = ViewModelProviders.of(this).get(MeshViewModel::class.java)
        // Registration happens before freshView so the sticky device event is delivered right
        // away. The activity is unregistered in onDestroy.
        EventBus.getDefault().register(this)
        findViewById<LinearLayout>(R.id.llUnbind).setOnClickListener {
            ConfirmDialog.newInstance()
                    .setTitle("解绑设备")
                    .setContent("解绑后，语音遥控器将无法语音控制该设备")
                    .setOk("确定").setCancel("取消")
                    .setListen { confirmed ->
                        if (confirmed!!) {
                            postData()
                        }
                    }.show(supportFragmentManager, "")
        }
        findViewById<LinearLayout>(R.id.llType).setOnClickListener {
            // Re-posted as sticky so the type picker activity can receive the same record when it
            // registers.
            EventBus.getDefault().postSticky(device)
            openActivity(BleVoiceTypeCheckActivity::class.java)
        }
        findViewById<RelativeLayout>(R.id.rlTop).setOnClickListener {
            // The selected state serves as the on/off memory: each click flips it, and the new
            // state picks value 1 (on) or 0 (off) for the message below.
            findViewById<RelativeLayout>(R.id.rlTop).isSelected = !findViewById<RelativeLayout>(R.id.rlTop).isSelected
            device?.let {
                // Masked to the low 16 bits, the size of a mesh address; for example 0x1C005
                // becomes 0xC005.
                val roomAddress = it.subRoomAddress and 0xffff
                Log.d(TAG, "setListen: " + ConvertUtils.int2HexString(roomAddress))
                val meshInfo = App.instance.meshInfo
                MeshService.getInstance().sendMeshMessage(
                    OnOffSetMessage.getSimple(
                        roomAddress,
                        meshInfo!!.defaultAppKeyIndex,
                        if (findViewById<RelativeLayout>(R.id.rlTop).isSelected) 1 else 0,
                        !AppSettings.ONLINE_STATUS_ENABLE,
                        1
                    ))
            }
        }
        freshView()
    }

    /**
     * Sticky subscription: a record posted before register() is delivered during registration in
     * onCreate, and any later post replaces the field and redraws.
     */
    @Subscribe(sticky = true)
    fun device(device: MeshGroupData) {
        this.device = device
        freshView()
    }

    /**
     * Unbinds the record from its voice room and type. It builds two delete-mode subscription
     * messages for the generic on/off server model, one naming subRoomAddress and one naming
     * subTypeAddress. It sends them off the main thread, then clears the sub fields, saves through
     * viewModel.insert and closes the screen.
     */
    fun postData() {
        device?.let {
            var unbindRoomMessage: MeshMessage = ModelSubscriptionSetMessage.getSimple(
                it.parentAddress, ModelSubscriptionSetMessage.MODE_DELETE, it.groupAddress, it.subRoomAddress,
                MeshSigModel.SIG_MD_G_ONOFF_S.modelId, true
            )

            var unbindTypeMessage: MeshMessage = ModelSubscriptionSetMessage.getSimple(
                it.parentAddress, ModelSubscriptionSetMessage.MODE_DELETE, it.groupAddress, it.subTypeAddress,
                MeshSigModel.SIG_MD_G_ONOFF_S.modelId, true
            )
            // Launched on the main thread so the loading dialog, its dismissal and finish() run on
            // the UI thread; only the withContext block runs on IO.
            GlobalScope.launch(Dispatchers.Main) {
                loadingAniDialog()
                withContext(Dispatchers.IO) {
                    // With no type address bound, nothing is sent or saved, but the dialog is
                    // still dismissed and the screen closed.
                    if (it.subTypeAddress != 0) {
                        var roomUnbound = MeshService.getInstance().sendMeshMessage(unbindRoomMessage)
                        // The 500 ms pauses space the two sends apart and delay the clearing of
                        // the record until after both.
                        Thread.sleep(500)
                        var typeUnbound =
                            MeshService.getInstance().sendMeshMessage(unbindTypeMessage)
                        Thread.sleep(500)
                        // The send results are only logged; the record is cleared and saved
                        // whether or not either send returned true.
                        if (roomUnbound) {
                            println("解绑房间成功")
                        }
                        if (typeUnbound) {
                            println("解绑类型成功")
                        }
                        it.subTypeName = ""
                        it.subRoomAddress = 0
                        it.subTypeAddress = 0
                        viewModel.insert(it)
                    }
                }
                dismissAniDialog()
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Unregisters so the bus no longer holds or calls into the destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Does nothing while device is null. It is called from onCreate and again whenever a sticky
     * record arrives.
     */
    private fun freshView() {
        device?.let {
            titleBar!!.centerTextView.setText(it.name)
            findViewById<TextView>(R.id.tvVoice1).text = "打开" + it.roomName + "的\"" + it.subTypeName + "\""
            findViewById<TextView>(R.id.tvVoice2).text = "关闭" + it.roomName + "的\"" + it.subTypeName + "\""
            findViewById<TextView>(R.id.tvType).text = it.subTypeName
        }
    }
}
