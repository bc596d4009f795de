/*
 * Lists the current user's voice-gateway devices that are not already in a locally held list, and
 * lets the user pick one to pass on. A sticky VoiceTypeLocalList event fills preStatus when the
 * activity registers with EventBus in onCreate. The automatic refresh then calls loadAllDevice,
 * which fetches the user's devices, drops any device equal to one in preStatus, and updates the
 * adapter and the empty-state views. Tapping a row posts that entity as a sticky event for
 * VoiceTypeCheckActivity and closes this screen.
 */
package com.welvetro.mindor.business.gatewaynew

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateVoiceDeviceCheckAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.VoiceTypeEntity
import com.welvetro.mindor.entity.VoiceTypeLocalList
import com.welvetro.mindor.entity.VoiceTypeLocalWrapper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_add_voice_device.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AddVoiceDeviceActivity : TitleBarActivity() {

    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val meDevices = ArrayList<VoiceTypeEntity>()
    private lateinit var adapter: GateVoiceDeviceCheckAdapter
    /**
     * Set only by preList, so a VoiceTypeLocalList must be posted sticky before this activity
     * starts, because loadAllDevice reads it.
     */
    private lateinit var preStatus: VoiceTypeLocalList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_voice_device)
        // Registering delivers any pending sticky VoiceTypeLocalList at once, so preStatus is set
        // before autoRefresh below starts the request.
        EventBus.getDefault().register(this)
        setTitle("关联设备")
        adapter = GateVoiceDeviceCheckAdapter(meDevices)
        rv_activity_brand.layoutManager = LinearLayoutManager(this)
        rv_activity_brand.adapter = adapter
        adapter.setOnItemClickListener { _, position ->
            val data = meDevices[position]
            // Sticky, so VoiceTypeCheckActivity receives the entity when it registers, even though
            // the event is posted before that activity exists.
            EventBus.getDefault().postSticky(data)
            openActivity(VoiceTypeCheckActivity::class.java)
            finish()
        }
        sm_device_activity_brand.setOnRefreshListener {
            loadAllDevice()
        }
        // This fires the refresh listener, so the first load takes the same path as a
        // pull-to-refresh.
        sm_device_activity_brand.autoRefresh()
    }

    private fun loadAllDevice() {
        OkGo.get<String>("https://prod.vendor.example/api/voice/gw/getFormatDeviceList")
                .params("userId", UserZone.getUserId(this))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            val gson = Gson()
                            val bean = gson.fromJson(response?.body(), VoiceTypeLocalWrapper::class.java)
                            when (bean.code) {
                                200 -> {
                                    meDevices.clear()
                                    val all = bean.data
                                    // Keep only devices that are not already in the local list
                                    all?.forEach { deviceEntity ->
                                        var exist: VoiceTypeEntity? = null
                                        // Matching relies on VoiceTypeEntity equality. For
                                        // example, fetched A, B, C with a local list holding B
                                        // leaves meDevices as A, C. A null myLists keeps every
                                        // fetched device.
                                        preStatus.myLists?.forEach { localEntity ->
                                            if (deviceEntity == localEntity) {
                                                exist = localEntity
                                            }
                                        }
                                        if (exist == null) {
                                            meDevices.add(deviceEntity)
                                        }
                                    }
                                    adapter.notifyDataSetChanged()
                                }
                                else -> {
                                    // On any other code meDevices keeps whatever the previous load
                                    // left in it.
                                    ToastUtils.showShort(bean.message)
                                }
                            }
                            // Runs after both branches, so the empty-state view matches whatever
                            // meDevices now holds.
                            freshView()
                            sm_device_activity_brand?.finishRefresh()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
    }

    private fun freshView() {
        if (meDevices.isEmpty()) {
            rlNoDeviceAll.visibility = View.VISIBLE
            rv_activity_brand.visibility = View.GONE
        } else {
            rlNoDeviceAll.visibility = View.GONE
            rv_activity_brand.visibility = View.VISIBLE
        }
    }

    /**
     * Because the subscription is sticky, it also receives an event posted before registration. A
     * later post replaces preStatus and only affects the next refresh.
     */
    @Subscribe(sticky = true)
    fun preList(preStatus: VoiceTypeLocalList) {
        this.preStatus = preStatus
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
