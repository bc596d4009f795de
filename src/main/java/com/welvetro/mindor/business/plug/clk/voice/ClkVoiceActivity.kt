/*
 * Shows the voice devices linked to one parent equipment and sends the user to screens that link a
 * new device or show one device's details. The parent Device arrives as a sticky EventBus event
 * while the activity registers in onCreate, so every later use of device relies on that event
 * having been posted before this screen opened. Each onResume fetches the list over HTTP into the
 * same devices list the adapter was built on. freshView then switches between the empty state and
 * the linked count. Clicks post the list and parent ids as sticky events for the next screen.
 */
package com.welvetro.mindor.business.plug.clk.voice

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.gateway.GateDeviceEditActivity
import com.welvetro.mindor.business.plug.clk.adapter.ClkVoiceDeviceAdapter
import com.welvetro.mindor.business.plug.clk.bean.ClkVoiceTypeLocalList
import com.welvetro.mindor.business.plug.clk.bean.VoiceDeviceWrapper
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.MqttBean
import com.welvetro.mindor.entity.StopService
import com.utils.JsonCallback
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.components.BaseActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ClkVoiceActivity : BaseActivity() {


    private var device: Device? = null
    private lateinit var adapter: ClkVoiceDeviceAdapter
    private val devices = mutableListOf<VoiceDeviceWrapper.ClkVoiceDevice>()
    private var titleBar: CommonTitleBar? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clk_voice)
        // Registering delivers any sticky Device at once through device(), which is why this call
        // comes before the title text and the topic below read device.
        EventBus.getDefault().register(this)
        // Paired with the StopService(true) posted in onDestroy.
        EventBus.getDefault().post(StopService(false))
        titleBar = findViewById(R.id.title_bar)
        device?.let {
            titleBar!!.centerTextView.text = it.equipmentNote
        }
        initRv()
        setListen()
        // Runs through the title bar's message queue 100 ms later rather than inline.
        titleBar?.postDelayed({
            StatusBarUtils.setLightMode(window)
        }, 100)
        // The topic has the form /productId/equipmentId/D1/, e.g. product P1 and equipment E9 give
        // /P1/E9/D1/; onDestroy posts a MqttBean with the same topic.
        device?.let {
            EventBus.getDefault()
                .post(MqttBean(String.format("/%s/%s/D1/", it.productId, it.equipmentId),true))
        }
    }

    private fun initRv() {
        // The adapter holds this same list object, so loadDevices changes it in place instead of
        // replacing it, and the redraw comes from freshView's notifyDataSetChanged.
        adapter = ClkVoiceDeviceAdapter(devices)
        findViewById<RecyclerView>(R.id.rvDevice).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvDevice).adapter = adapter
        findViewById<RecyclerView>(R.id.rvDevice).isNestedScrollingEnabled = false
        // Two sticky events go out before the detail screen opens: first the whole list with the
        // parent ids, then the tapped entry, which the detail screen receives when it registers.
        adapter.setOnItemClickListener { _, position ->
            EventBus.getDefault().postSticky(ClkVoiceTypeLocalList().apply {
                productId = device?.productId
                equipmentId = device?.equipmentId
                myLists = devices
            })
            EventBus.getDefault().postSticky(devices[position])
            openActivity(ClkVoiceDetailActivity::class.java)
        }
        // Linking a new device passes only the list and the parent ids, with no selected entry.
        findViewById<LinearLayout>(R.id.llRelate).setOnClickListener {
            EventBus.getDefault().postSticky(ClkVoiceTypeLocalList().apply {
                productId = device?.productId
                equipmentId = device?.equipmentId
                myLists = devices
            })
            openActivity(AddClkVoiceDeviceActivity::class.java)
        }
    }

    private fun showPopWindow() {
        openActivity(GateDeviceEditActivity::class.java)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so links added or removed on other screens show up
        // here.
        loadDevices()
    }

    private fun loadDevices() {
        OkGo.get<VoiceDeviceWrapper>("https://prod.voicehub.example/api/ai/voice/device/list")
            .params("equipmentPId", device?.equipmentId)
            .execute(object : JsonCallback<VoiceDeviceWrapper>() {
                override fun onSuccess(response: Response<VoiceDeviceWrapper>) {
                    try {
                        // The list is cleared before the code check, so a non-200 reply or a
                        // thrown exception leaves it empty and freshView shows the empty state.
                        devices.clear()
                        if (response?.body()?.code != null && response.body()?.code == 200) {
                            response.body()?.data?.let {
                                findViewById<TextView>(R.id.tvDevice).visibility = View.GONE
                                response.body()?.data?.let {
                                    devices.addAll(it)
                                }
                            }
                            freshView()
                        } else {
                            freshView()
                        }
                    } catch (e: Exception) {
                        freshView()
                    }
                }
            })
    }

    private fun freshView() {
        //刷新界面
        if (devices.size > 0) {
            findViewById<TextView>(R.id.tvDevice).visibility = View.GONE
            findViewById<TextView>(R.id.tvRelateTip).text = "已关联" + devices.size + "个设备"
        } else {
            findViewById<TextView>(R.id.tvDevice).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvRelateTip).text = "暂未关联设备"
        }
        adapter.notifyDataSetChanged()
    }

    private fun setListen() {
        titleBar!!.leftImageButton.setOnClickListener {
            System.out.println("leftTextView finish ")
            finish()
        }
    }

    /**
     * Sticky, so a Device posted before this screen opened is still delivered when the activity
     * registers.
     */
    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors onCreate: posts StopService(true) and a MqttBean for the same topic, this time
        // with an empty string as its second argument.
        EventBus.getDefault().post(StopService(true))
        if (device != null) {
            EventBus.getDefault()
                .post(MqttBean(String.format("/%s/%s/D1/", device!!.productId, device!!.equipmentId),"",true))
        }
        EventBus.getDefault().unregister(this)
    }
}
