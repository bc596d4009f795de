/*
 * Lists the voice devices the user can still link and hands the chosen one to
 * ClkVoiceTypeCheckActivity. The screen depends on two sticky EventBus events: a
 * ClkVoiceTypeLocalList of devices already in use, and a Device whose equipmentId scopes the
 * request. Both are delivered when the screen registers in onCreate. The automatic refresh
 * requests the usable device list and drops entries already in the local list, matching on
 * equipmentId and btnIndex. It then refills meDevices, which the adapter reads directly. Tapping a
 * row posts that device as a sticky event, starts the next screen and finishes this one.
 */
package com.welvetro.mindor.business.plug.clk.voice

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.clk.adapter.ClkVoiceDeviceCheckAdapter
import com.welvetro.mindor.business.plug.clk.bean.ClkVoiceTypeLocalList
import com.welvetro.mindor.business.plug.clk.bean.VoiceDeviceWrapper
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.utils.JsonCallback
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 选择要控制的设备
 */
class AddClkVoiceDeviceActivity : TitleBarActivity() {
    private lateinit var adapter: ClkVoiceDeviceCheckAdapter
    /**
     * Shared with the adapter, and only cleared and refilled in place, so the adapter sees new
     * rows after notifyDataSetChanged.
     */
    private val meDevices : MutableList<VoiceDeviceWrapper.ClkVoiceDevice> = mutableListOf()
    /**
     * Set only by the sticky ClkVoiceTypeLocalList subscriber, and read when a response arrives,
     * so that event has to be delivered first.
     */
    private lateinit var preStatus: ClkVoiceTypeLocalList
    /**
     * Null until the sticky Device event arrives. Its equipmentId becomes the equipmentPId query
     * parameter.
     */
    private var device: Device?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_clk_voice_device)
        // EventBus delivers already-posted sticky events to posting-mode subscribers during
        // register, so preStatus and device are set before the auto refresh below.
        EventBus.getDefault().register(this)
        setTitle("关联设备")
        adapter = ClkVoiceDeviceCheckAdapter(meDevices)
        findViewById<RecyclerView>(R.id.rv_activity_brand).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_activity_brand).adapter = adapter
        // Posting the device as sticky lets the next screen receive it when it registers.
        // Finishing removes this screen from the back stack.
        adapter.setOnItemClickListener { _, position ->
            val deviceEntity = meDevices[position]
            EventBus.getDefault().postSticky(deviceEntity)
            openActivity(ClkVoiceTypeCheckActivity::class.java)
            finish()
        }
        findViewById<SmartRefreshLayout>(R.id.sm_device_activity_brand).setOnRefreshListener {
            loadAllDevice()
        }
        // Triggers the refresh listener above, so the first load runs without a pull gesture.
        findViewById<SmartRefreshLayout>(R.id.sm_device_activity_brand).autoRefresh()
    }


    private fun loadAllDevice(){

        OkGo.get<VoiceDeviceWrapper>("https://prod.service.example/api/ai/voice/device/usable/list")
            .params("userId", UserZone.getUserId(this))
            .params("equipmentPId",device?.equipmentId)
            .execute(object : JsonCallback<VoiceDeviceWrapper>() {
                override fun onSuccess(response: Response<VoiceDeviceWrapper>?) {
                    try {
                        var body = response?.body()
                        // Only code 200 replaces the list. Any other code keeps the previous rows
                        // and shows the server message as a toast.
                        if (body?.code == 200){
                            meDevices.clear()
                            // A device is kept only when no entry in preStatus.myLists has the
                            // same equipmentId and btnIndex. For example, with a local entry (A,
                            // 1), the server entry (A, 1) is dropped and (A, 2) is kept. A null
                            // myLists keeps every device, and null data leaves the list empty.
                            body.data?.forEach { meDevice ->
                                val find = preStatus.myLists?.findLast {
                                    it.equipmentId == meDevice.equipmentId && it.btnIndex == meDevice.btnIndex
                                }
                                if(find == null){
                                    meDevices.add(meDevice)
                                }
                            }
                            adapter.notifyDataSetChanged()
                        }else{
                            ToastUtils.showShort(body?.message)
                        }
                        // Runs on both branches, so the empty view and the refresh indicator
                        // reflect the final list even after an error code.
                        freshView()
                        findViewById<SmartRefreshLayout>(R.id.sm_device_activity_brand)?.finishRefresh()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }
    /**
     * Shows the empty-state layout when no device is left after filtering, and the list otherwise.
     */
    private fun freshView(){
        if(meDevices.isEmpty()){
            findViewById<RelativeLayout>(R.id.rlNoDeviceAll).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_activity_brand).visibility = View.GONE

        }else{
            findViewById<RelativeLayout>(R.id.rlNoDeviceAll).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_activity_brand).visibility = View.VISIBLE
        }
    }
    /**
     * Both subscribers are named preList; EventBus routes events by parameter type, not by method
     * name.
     */
    @Subscribe(sticky = true)
    fun preList(preStatus: ClkVoiceTypeLocalList) {
        this.preStatus = preStatus
    }
    @Subscribe(sticky = true)
    fun preList(device: Device) {
        this.device=device
    }
    /**
     * Pairs with the register in onCreate. Sticky events stay posted after this screen closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
