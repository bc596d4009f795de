/*
 * Shows a grid of user-defined infrared remote keys and sends the tapped key to the remote-control
 * server. The button list comes from the sticky IrDevice event. In onCreate its btnGroup JSON is
 * parsed into keyAll, which also backs the adapter, so a tapped grid position is the keyIndex sent
 * to the server. A successful reply stores the returned operate code on that same IrDevice object.
 * The activity stays registered with EventBus from onCreate until onDestroy.
 */
package com.welvetro.mindor.business.irold

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.IrOldDiyKeyAdapter
import com.welvetro.mindor.business.ir.IrViewModel
import com.welvetro.mindor.common.SoundPoolUtil
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.IROperateWrapper
import com.welvetro.mindor.entity.IrDevice
import com.welvetro.mindor.entity.IrOldLocalBtn
import com.welvetro.mindor.entity.StopService
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.reflect.Type

/**
 * 旧版本的自定义界面
 */
class OldDiyActivity : TitleBarActivity() {

    private val TAG = "OldDiyActivity"
    private lateinit var irOldAdapter1: IrOldDiyKeyAdapter
    private val keyAll = mutableListOf<IrOldLocalBtn>()  //所有的按钮
    /**
     * Set only by the sticky IrDevice subscriber; while it is null the screen shows no title and
     * no keys, and taps send nothing.
     */
    private var device: IrDevice? = null
    private var index = 0
    private var mainDevice: Device? = null
    private lateinit var videModel: IrViewModel //获取数据的ViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_common)

        // Registering triggers delivery of the sticky IrDevice and Device events synchronously, so
        // device is set before the device?.let block below reads it; moving this after that block
        // would leave the title and keys empty.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(StopService(false))
        videModel = ViewModelProviders.of(this).get(IrViewModel::class.java)
        device?.let { device ->
            titleBar!!.centerTextView.text = device.rcName
            index = device.nowIndex
            // A null or empty btnGroup leaves keyAll empty, so the grid shows no keys.
            if (!TextUtils.isEmpty(device.btnGroup)) {
                val type: Type = object : TypeToken<List<IrOldLocalBtn>>() {}.type
                val list = Gson().fromJson<List<IrOldLocalBtn>>(device.btnGroup, type)
                // The parsed list keeps the JSON array order, so grid key n is element n of
                // btnGroup.
                keyAll.addAll(list)
            }
        }

        // This screen uses only the key grid, so the time-setting and controller sections of the
        // layout are hidden.
        findViewById<LinearLayout>(R.id.llTimeSet).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llController).visibility = View.GONE
        initAdapter()
    }

    private fun initAdapter() {
        irOldAdapter1 = IrOldDiyKeyAdapter(keyAll)
        // Three columns, so keys 0-2 form the first row, 3-5 the second, and so on.
        findViewById<RecyclerView>(R.id.rvKey1).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvKey1).adapter = irOldAdapter1
        irOldAdapter1.setOnItemClickListener { _, position: Int ->
            val irOldLocalBtn = keyAll[position]
            Log.d(TAG, "sendTvData: ${irOldLocalBtn.buttonName}")
            // The position is passed as the key index; it matches keyAll because the adapter was
            // built over that same list.
            sendTvData(position)
        }
    }

    /**
     * 发送电视相关数据
     * @param keyIndex Int 按键的index
     */
    private fun sendTvData(keyIndex: Int) {
        // The try covers only building and starting the request: a null or non-numeric deviceType
        // throws here and ends in the failure toast, while the server's reply arrives later in the
        // callback, outside this try.
        try {
            SoundPoolUtil.getInstance(this).play(1)
            device?.let { device ->
                OkGo.put<IROperateWrapper>("https://api.irhub.example/api/irc/remote/operationRemoteControl")
                    .params("deviceId", device.deviceType!!.toInt()).params("type", "defined")
                    .params("id", device.id)
                    .params("keyIndex", keyIndex).params("productId", device.productId)
                    .params("equipmentId", device.equipmentId)
                    .execute(object : JsonCallback<IROperateWrapper>() {
                        override fun onSuccess(response: Response<IROperateWrapper>?) {
                            // A null response or body is ignored with no feedback to the user.
                            val body = response?.body()
                            body?.let {
                                // Any code other than 200 shows the server's message; on 200 the
                                // returned data replaces rcOperateCode on the current device.
                                if (body.code != 200) {
                                    ToastUtils.showShort(body.message)
                                } else {
                                    this@OldDiyActivity.device?.rcOperateCode = it.data
                                }
                            }
                        }
                    })
            }
        } catch (e: Exception) {
            LogUtils.d("操作失败 $keyIndex $e")
            ToastUtils.showShort("操作失败")
        }
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        mainDevice = device
    }

    /**
     * 接收从SmartIrOldActivity发送过来的设备对象
     * @param device IrDevice
     */
    @Subscribe(sticky = true)
    fun device(device: IrDevice) {
        this.device = device
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching the activity once it is
        // being torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
