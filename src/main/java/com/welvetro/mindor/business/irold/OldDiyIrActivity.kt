/*
 * Lets the user build a custom infrared remote by learning codes one at a time and then uploading
 * them together as one named remote. The target Device and IR type arrive as sticky EventBus
 * events. startLearn sends a learn_start MQTT command, opens a bottom dialog and arms a 30-second
 * timeout on the handler. When getIrData receives a code during learning, the dialog's label
 * becomes a test button, and the confirm dialog then lets the user relearn or name the key. Named
 * keys collect in irDatas, which the adapter displays, and addIrDevice posts all of them as JSON.
 */
package com.welvetro.mindor.business.irold

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.irold.adapter.IrOldDiyAdapter
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.IrAddEnd
import com.welvetro.mindor.entity.IrDataList
import com.welvetro.mindor.entity.IrOldLocalBtn
import com.welvetro.mindor.entity.IrTypeWrapper
import com.welvetro.mindor.entity.LearnIrData
import com.welvetro.mindor.entity.LocalIrData
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.OldDiyWrapper
import com.welvetro.mindor.entity.StopService
import com.mylhyl.circledialog.CircleDialog
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OldDiyIrActivity : TitleBarActivity() {

    /**
     * The adapter is given this exact list instance, so changing it and then calling
     * notifyDataSetChanged refreshes the view. It must not be reassigned after initRv.
     */
    private lateinit var irDatas: MutableList<LocalIrData>
    internal lateinit var irDiyAdapter: IrOldDiyAdapter
    /**
     * True only from startLearn until a code arrives in getIrData or the learning dialog is
     * dismissed. Timeouts also end in that dismissal.
     */
    private var isLearn = false
    /**
     * The most recently learned code, which showAddName stores. getIrData overwrites it even when
     * no learning is active.
     */
    private var nowCode = ""
    /**
     * Tagged onto every LocalIrData. The device event replaces this default with one that includes
     * the equipmentId.
     */
    private var kfid = "mindor-" + System.currentTimeMillis()
    private var device: Device? = null
    private var irBean: IrTypeWrapper.IrType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sticky subscribers receive any already-posted Device and IrType during register, so
        // device and irBean can be set before the layout exists.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_old_diy_ir)
        title = getString(R.string.diy_ir)
        initRv()
        setListen()
    }

    private fun initRv() {
        irDatas = arrayListOf()
        irDiyAdapter = IrOldDiyAdapter(irDatas)
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list).adapter = irDiyAdapter
        irDiyAdapter.setOnItemClickListener { view, position ->
            val data = irDatas[position]
            val title = getString(R.string.rename)
            TipEditDialog.newInstance()
                    .setTitle(title)
                    .setHint(data.name)
                    .setListen {
                        // Blank names are rejected with a toast and the item keeps its old name.
                        if (TextUtils.isEmpty(it)) {
                            ToastUtils.showLong(getString(R.string.name_not_empty))
                            return@setListen
                        }
                        data.name = it
                        irDiyAdapter.notifyDataSetChanged()
                    }
                    .show(supportFragmentManager, "")
        }
        // A long press deletes the key after confirmation, and checkDevice then updates the save
        // button and the empty view.
        irDiyAdapter.setOnItemLongClickListener { view, position ->
            val data = irDatas[position]
            CircleDialog.Builder()
                    .setTitle("提示")
                    .setText("是否删除该按键？")
                    .setTextColor(Color.BLACK)
                    .setWidth(0.75f)
                    .setPositive(getString(R.string.confirm)){
                        irDatas.remove(data)
                        checkDevice()
                        irDiyAdapter.notifyDataSetChanged()
                    }
                    .setNegative(getString(R.string.label_cancel)){

                    }
                    .show(supportFragmentManager)
        }
    }

    private fun setListen() {
        findViewById<RelativeLayout>(R.id.rlAdd).setOnClickListener {
            startLearn()
        }
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            addIrDevice()
        }
    }

    private fun startLearn() {
        // Clearing the code and closing any earlier learning dialog means the test button cannot
        // replay a previous key.
        nowCode = ""
        fragment?.dismissAllowingStateLoss()
        fragment = CircleDialog.Builder()
                .setGravity(Gravity.BOTTOM)
                .setWidth(1.0f)
                .setBodyView(R.layout.view_ir_old_diy) { view ->
                    tvTest = view.findViewById(R.id.tvTest)
                    // The label starts unselected in its waiting text. getIrData switches it to
                    // the test text that the click handler checks for.
                    tvTest?.isSelected = false
                    tvTest?.text = "等待"
                    tvTest?.setOnClickListener {
                        // The tap only acts after getIrData has changed the label and a code
                        // exists. It sends the code back on the C1 topic, e.g. productId P1 and
                        // equipmentId E1 give "/P1/E1/C1/".
                        if (tvTest?.text == "测试" && !TextUtils.isEmpty(nowCode)){
                            EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),String.format("WY+IR=learn:%s",nowCode)))
                            fragment?.dismissAllowingStateLoss()
                            showConfirmDialog()
                        }
                    }
                }
                .setOnDismissListener {
                    // Any dismissal, including by timeout or test, cancels the pending timeout and
                    // ends learning, so later codes only update nowCode.
                    handler.removeCallbacksAndMessages(null)
                    isLearn = false
                }
                .show(supportFragmentManager)
        // learning times out after 30 seconds
        handler.sendEmptyMessageDelayed(10086, 30 * 1000)
        // Uses the same C1 topic as the test command, and device must already be set by the sticky
        // event.
        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/C1/", device!!.productId, device!!.equipmentId),"WY+IR=learn_start"))
        isLearn = true
    }

    /**
     * These dialogs and the label are shared by startLearn, showConfirmDialog and the handler, and
     * each is replaced whenever its dialog is rebuilt.
     */
    private var confirmDialog : DialogFragment? = null
    private var tvTest: TextView? = null
    private var fragment: DialogFragment? = null
    private fun showConfirmDialog() {
        confirmDialog?.dismissAllowingStateLoss()
        confirmDialog = CircleDialog.Builder()
                .setGravity(Gravity.BOTTOM)
                .setWidth(1.0F)
                .setBodyView(R.layout.view_ir_old_diy_confirm) { view ->
                    val tvLearn: TextView = view.findViewById(R.id.tvLearn)
                    val tvName: TextView = view.findViewById(R.id.tvName)
                    tvLearn.setOnClickListener {
                        // Relearning goes back through startLearn, which clears nowCode and
                        // restarts the timeout.
                        startLearn()
                        confirmDialog?.dismissAllowingStateLoss()
                    }
                    tvName.setOnClickListener {
                        // Naming stores whatever nowCode holds when the name is confirmed.
                        showAddName()
                        confirmDialog?.dismissAllowingStateLoss()
                    }
                }
                .setOnDismissListener {  }
                .show(supportFragmentManager)
    }

    private fun addIrDevice() {
        // Guards the upload independently of the save button's selected state, which only changes
        // its appearance.
        if (irDatas.size == 0){
            ToastUtils.showShort("请先添加按键")
            return
        }
        TipEditDialog.newInstance()
                .setTitle(getString(R.string.ir_name))
                .setHint(getString(R.string.label_input_ir_name))
                .setListen {
                    if (TextUtils.isEmpty(it)) {
                        ToastUtils.showLong(getString(R.string.name_not_empty))
                        return@setListen
                    }
                    val nameList: MutableList<String> = arrayListOf()
                    val codeList: MutableList<String> = arrayListOf()
                    for (irData in irDatas) {
                        nameList.add(irData.name)
                        codeList.add(irData.irCode)
                    }
                    // Each button keeps the list order, pairing its name and code.
                    val btnList:MutableList<IrOldLocalBtn> = mutableListOf()
                    for (irData in irDatas) {
                        val irOldLocalBtn = IrOldLocalBtn()
                        irOldLocalBtn.buttonName = irData.name
                        irOldLocalBtn.buttonCode = irData.irCode
                        Log.d("test", "addIrDevice: ${irData.irCode}")
                        btnList.add(irOldLocalBtn)
                    }
                    val irInfo = OldDiyWrapper()
                    irInfo.userId = UserZone.getUserId(this)
                    // These fields stay null if the matching sticky events never arrived.
                    irInfo.deviceType = irBean?.id
                    irInfo.rcRoom = device?.equipmentRoom
                    irInfo.rcName = it
                    irInfo.productId = device?.productId
                    irInfo.equipmentId = device?.equipmentId
                    // btnGroup is itself a JSON string, so it ends up as an escaped string inside
                    // the request JSON.
                    irInfo.btnGroup = Gson().toJson(btnList)
                    irInfo.operateCode = "00,00,00,00"
                    val requestBody = Gson().toJson(irInfo)
                    OkGo.post<BaseWrapper>("https://prod.ir-remote.example/api/irc/remote/createCustomRemoteControl")
                            .upJson(requestBody)
                            .execute(object : JsonCallback<BaseWrapper>() {
                                override fun onSuccess(response: Response<BaseWrapper>?) {
                                    // A missing body ends the callback silently and leaves the
                                    // screen open.
                                    val resultWrapper = response?.body() ?: return
                                    // On code 200 the screen announces IrAddEnd, drops the sticky
                                    // IrDataList and closes. Any other code shows the server
                                    // message and keeps the keys for another attempt.
                                    if (resultWrapper.code == 200) {
                                        EventBus.getDefault().post(IrAddEnd())
                                        EventBus.getDefault().removeStickyEvent(IrDataList::class.java)
                                        finish()
                                    } else {
                                        ToastUtils.showShort(resultWrapper.message)
                                    }
                                }
                            })
                }
                .show(supportFragmentManager, "")
    }

    private fun showAddName() {
        TipEditDialog.newInstance()
                .setTitle(getString(R.string.ir_rename))
                .setHint(getString(R.string.ir_rename))
                .setListen {
                    if (TextUtils.isEmpty(it)) {
                        ToastUtils.showLong(getString(R.string.name_not_empty))
                        return@setListen
                    }
                    val localIrData = LocalIrData()
                    localIrData.kfid = kfid
                    localIrData.irCode = nowCode
                    // The id is the current time in milliseconds as text.
                    localIrData.id = System.currentTimeMillis().toString()
                    localIrData.name = it
                    localIrData.equipmentId = device!!.equipmentId
                    irDatas.add(localIrData)
                    checkDevice()
                    irDiyAdapter.notifyDataSetChanged()
                }
                .show(supportFragmentManager, "")
    }

    private fun checkDevice() {
        // Keeps the save button highlight and the empty-state view in step with irDatas after
        // every add or delete.
        if (irDatas.size > 0){
            findViewById<TextView>(R.id.tvSave).isSelected = true
            findViewById<RelativeLayout>(R.id.rlNoDevice).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tvSave).isSelected = false
            findViewById<RelativeLayout>(R.id.rlNoDevice).visibility = View.VISIBLE
        }
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        // Posts a D1-topic MqttBean with flag true when the device arrives. onDestroy posts the
        // matching D1 message with an empty payload.
        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", device.productId,device.equipmentId),true))
        this.device = device
        // For example, equipmentId E1 at time 1700000000000 gives the prefix then
        // "E11700000000000", with no separator.
        kfid = "mindor-${device.equipmentId}" + System.currentTimeMillis()
    }

    @Subscribe(sticky = true)
    fun device(irBean: IrTypeWrapper.IrType) {
        this.irBean = irBean
    }

    @Subscribe
    fun getIrData(nowCode: LearnIrData) {
        // Stored before the isLearn check, so a code that arrives outside learning still replaces
        // the one showAddName would save.
        this.nowCode = nowCode.code
        if (!isLearn) return
        isLearn = false
        // Cancels the 30-second timeout so a successful learn is not followed by the timeout
        // toast.
        handler.removeCallbacksAndMessages(null)
        tvTest?.isSelected = true
        tvTest?.text = "测试"
    }

    override fun onDestroy() {
        EventBus.getDefault().post(StopService(true))
        // device is dereferenced here, so the Device sticky event is expected before the screen is
        // destroyed.
        EventBus.getDefault().post(MqttBean(String.format("/%s/%s/D1/", device!!.productId,device!!.equipmentId),"",true))
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Created with the thread's looper during construction, so the delayed 10086 message from
     * startLearn runs its callback on that thread.
     */
    private val handler = Handler(Handler.Callback {
        if (it.what == 10086) {
            // Only toasts and closes the dialog if learning is still active. That dismissal resets
            // isLearn through the dialog's dismiss listener.
            if (isLearn && findViewById<RecyclerView>(R.id.rv_list) != null) {
                ToastUtils.showShort("学习超时")
                fragment?.dismissAllowingStateLoss()
            }
        }

        // Returning false lets Handler also run its own handleMessage, which is not overridden
        // here.
        return@Callback false
    })
}
