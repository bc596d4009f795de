/*
 * Lets the user pick a voice device type for a mesh group entry and rebinds the node's
 * subscriptions to match. The MeshGroupData arrives as a sticky EventBus event while onCreate
 * registers. onCreate then resolves the owning node, builds the type list through loadData and
 * wires the save button to postData. postData deletes the old room and type subscriptions and adds
 * the selected ones through MeshService. It then updates the node's subList and storage, reposts
 * the entry as a sticky event and closes. Subscription status replies reach performed through
 * App's listener registry and are only logged.
 */
package com.telink.ble.mesh.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.App
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.BleGateVoiceTypeAdapter
import com.welvetro.mindor.common.BLE_DEVICE_TYPE
import com.welvetro.mindor.common.BLE_ROOM
import com.telink.ble.mesh.activity.bean.MeshGroupData
import com.telink.ble.mesh.core.message.MeshMessage
import com.telink.ble.mesh.core.message.MeshSigModel
import com.telink.ble.mesh.core.message.config.ConfigStatus
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage
import com.telink.ble.mesh.foundation.Event
import com.telink.ble.mesh.foundation.EventListener
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent
import com.telink.ble.mesh.model.BleVoiceType
import com.telink.ble.mesh.model.NodeInfo
import com.braderio.base.components.TitleBarActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BleVoiceTypeCheckActivity : TitleBarActivity(), EventListener<String>{

    /**
     * Backing list shared with the adapter; loadData refills it, and the click listener leaves
     * only the tapped entry checked.
     */
    private val types = mutableListOf<BleVoiceType>()
    private lateinit var gateVoiceTypeAdapter: BleGateVoiceTypeAdapter

    /**
     * Node that owns the group entry, found by its parentAddress; postData dereferences it with
     * !!, and is only wired up after onCreate has found it non-null.
     */
    var deviceInfo: NodeInfo? = null

    lateinit var viewModel: MeshViewModel

    /**
     * Set by getDevice from a sticky event; stays null if none was posted, and then onCreate stops
     * early.
     */
    private var device : MeshGroupData ? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_device_type)
        viewModel = ViewModelProviders.of(this)[MeshViewModel::class.java]
        // Registering delivers any sticky MeshGroupData to getDevice at once, so device is set
        // before the lookup below; moving this call after that lookup would leave device null
        // there.
        EventBus.getDefault().register(this)
        setTitle("设备类型")
        gateVoiceTypeAdapter = BleGateVoiceTypeAdapter(types)

        findViewById<RecyclerView>(R.id.rvType).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvType).adapter = gateVoiceTypeAdapter
        // Single selection: clears every flag, then marks the tapped position and redraws the
        // whole grid.
        gateVoiceTypeAdapter.setOnItemClickListener { v, position ->
            types.forEach {
                it.isCheck = false
            }
            types[position].isCheck = true
            gateVoiceTypeAdapter.notifyDataSetChanged()
        }
        device?.let {
            deviceInfo = App.getInstance().meshInfo?.getDeviceByMeshAddress(it.parentAddress)
        }
        // Without a resolvable node the screen shows an error and returns before the listeners,
        // the data and the save button are set up.
        if (deviceInfo == null) {
            ToastUtils.showShort("未知错误")
            return
        }
        App.getInstance().addEventListener(ModelSubscriptionStatusMessage::class.java.name, this)
        App.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this)
        App.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", this)
        // 加载数据
        loadData()

        findViewById<Button>(R.id.tvSave).setOnClickListener {
            postData()
        }
    }


    /**
     * 保存数据
     */
    private fun postData() {
        // Does nothing if there is no device or no checked type. Inside run, bare subRoomAddress
        // and subTypeAddress belong to the selected BleVoiceType, while device.* hold the current
        // binding.
        device?.let { device ->
            types.find {
                it.isCheck
            }?.run {
                val destAdd: Int = device.parentAddress
                // The two delete messages address the node at parentAddress with the device's
                // current room and type addresses for the generic OnOff server model; the two add
                // messages use the selected addresses instead.
                val unbindRoomMessage: MeshMessage = ModelSubscriptionSetMessage.getSimple(
                    destAdd,
                    ModelSubscriptionSetMessage.MODE_DELETE,
                    device.groupAddress,
                    device.subRoomAddress,
                    MeshSigModel.SIG_MD_G_ONOFF_S.modelId,
                    true
                )
                val unbindTypeMessage: MeshMessage = ModelSubscriptionSetMessage.getSimple(
                    destAdd,
                    ModelSubscriptionSetMessage.MODE_DELETE,
                    device.groupAddress,
                    device.subTypeAddress,
                    MeshSigModel.SIG_MD_G_ONOFF_S.modelId,
                    true
                )
                val bindRoomMessage: MeshMessage = ModelSubscriptionSetMessage.getSimple(
                    destAdd,
                    ModelSubscriptionSetMessage.MODE_ADD,
                    device.groupAddress,
                    subRoomAddress,
                    MeshSigModel.SIG_MD_G_ONOFF_S.modelId,
                    true
                )
                val bindTypeMessage: MeshMessage = ModelSubscriptionSetMessage.getSimple(
                    destAdd,
                    ModelSubscriptionSetMessage.MODE_ADD,
                    device.groupAddress,
                    subTypeAddress,
                    MeshSigModel.SIG_MD_G_ONOFF_S.modelId,
                    true
                )
                // The dialog is shown on Main; the blocking sends and sleeps run on IO, and the
                // dismiss and finish run after they return.
                GlobalScope.launch(Dispatchers.Main) {
                    loadingAniDialog()
                    withContext(Dispatchers.IO){
                        // A zero type address means no type was bound yet, so the delete step is
                        // skipped. Each send is followed by a one-second pause that spaces the
                        // configuration messages apart.
                        if (device.subTypeAddress!= 0){
                            if (MeshService.getInstance().sendMeshMessage(unbindRoomMessage)){
                                println("解绑房间成功")
                            }
                            Thread.sleep(1000)
                            if (MeshService.getInstance().sendMeshMessage(unbindTypeMessage)){
                                println("解绑类型成功")
                            }
                            deviceInfo!!.subList.remove(device.subRoomAddress)
                            deviceInfo!!.subList.remove(device.subTypeAddress)
                            Thread.sleep(1000)
                        }
                        // Success here only means sendMeshMessage returned true; the node's own
                        // status reply arrives later in performed. The device fields and subList
                        // change only on this branch, yet the type bind below is sent either way.
                        if (MeshService.getInstance().sendMeshMessage(bindRoomMessage)){
                            println("绑定房间成功")
                            device.subTypeName = this@run.subTypeName
                            device.subTypeAddress = this@run.subTypeAddress
                            device.subRoomAddress = this@run.subRoomAddress
                            deviceInfo!!.subList.add(this@run.subRoomAddress)
                            deviceInfo!!.subList.add(this@run.subTypeAddress)
                        }else{
                            ToastUtils.showShort("绑定失败")
                        }
                        Thread.sleep(1000)
                        val state = MeshService.getInstance().sendMeshMessage(bindTypeMessage)
                        Thread.sleep(1000)
                        // Saving to the view model and meshInfo depends only on the type bind
                        // send, even if the room bind step failed.
                        if (state){
                            viewModel.insert(device)
                            println("绑定类型成功")
                            App.getInstance().meshInfo?.saveOrUpdate(this@BleVoiceTypeCheckActivity)

                        }else{
                            ToastUtils.showShort("绑定失败")
                        }
                    }
                    // Posted whatever the outcome, so a sticky subscriber gets the device entry,
                    // whether it changed or not.
                    EventBus.getDefault().postSticky(device)
                    dismissAniDialog()
                    finish()
                }
            }
        }
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        types.clear()
        var have = false
        BLE_DEVICE_TYPE.forEach { type ->
            type.split("_").toTypedArray().run {
                val bleDeviceType = BleVoiceType()
                bleDeviceType.roomName = device?.roomName
                bleDeviceType.subTypeName = get(0)
                // Each BLE_DEVICE_TYPE entry has the form name_hexAddress; for example, Fan_C010
                // would give subTypeName Fan and subTypeAddress 0xC010.
                bleDeviceType.subTypeAddress = get(1).toInt(16)
                // Room entries have the form name_decimalNumber. For the room whose name equals
                // the device's roomName, the number is added to the type address and masked to 16
                // bits: room 3 with type 0xC010 gives 0xC013. With no matching room,
                // subRoomAddress keeps its default; with several, the last match wins.
                BLE_ROOM.forEach { room ->
                    room.split("_").toTypedArray().run {
                        if (TextUtils.equals(get(0), device?.roomName)){
                            val no = get(1).toInt()
                            bleDeviceType.subRoomAddress = (bleDeviceType.subTypeAddress+no).and(0xFFFF)
                        }
                    }

                }
                // Pre-selects the type the device already carries, matched by name.
                if (device?.subTypeName == bleDeviceType.subTypeName){
                    bleDeviceType.isCheck = true
                    have = true
                }
                Log.d("typeTest", "loadData: $bleDeviceType")
                types.add(bleDeviceType)
            }
        }
        // Falls back to selecting the first type when no name matched.
        if (!have){
            types[0].isCheck = true
        }
        gateVoiceTypeAdapter.notifyDataSetChanged()
    }


    /**
     * Sticky, so an entry posted before this screen started is still delivered when onCreate
     * registers.
     */
    @Subscribe(sticky = true)
    fun getDevice(device : MeshGroupData){
        this.device = device
    }


    /**
     * 状态更新
     */
    override fun performed(event: Event<String>?) {
        // Only subscription status events are handled; the disconnection and node status events
        // registered in onCreate fall through. The casts rely on events of this type being
        // StatusNotificationEvents that carry a ModelSubscriptionStatusMessage.
        if (event?.type == ModelSubscriptionStatusMessage::class.java.name){
            val notificationEvent = event as StatusNotificationEvent
            val statusMessage = notificationEvent.notificationMessage.statusMessage
            val modelSubscriptionStatusMessage = statusMessage as ModelSubscriptionStatusMessage
            if (modelSubscriptionStatusMessage.status == ConfigStatus.SUCCESS.code){
                // 绑定成功
                Log.d("typeTest", "performed: success  $statusMessage")
            }else{
                Log.d("typeTest", "performed: error $statusMessage")
            }
        }
    }

    /**
     * Undoes the three App listener registrations and the EventBus registration made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        App.getInstance().removeEventListener(ModelSubscriptionStatusMessage::class.java.name, this)
        App.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this)
        App.getInstance().removeEventListener("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", this)
        EventBus.getDefault().unregister(this)
    }

}
