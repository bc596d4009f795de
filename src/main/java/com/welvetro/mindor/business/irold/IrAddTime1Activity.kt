/*
 * Shows the remote-control timers of one IR device in a list and lets the user switch each timer
 * on or off, open it for editing, or add a new one. The device comes from a sticky EventBus event.
 * Registering in onCreate delivers that event before onResume calls getTime1, which needs the
 * device id. getTime1 refills the shared times list on every resume and on every pull-to-refresh.
 * The switch handler changes a list entry in place and posts it with modifyTime1. Item taps hand
 * the entry to the update screen as a sticky event.
 */
package com.welvetro.mindor.business.irold

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.irold.adapter.IrOldTime1Adapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.IrDevice
import com.welvetro.mindor.entity.IrOldTimeEntity
import com.welvetro.mindor.entity.OldTimeInfoWrapper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.braderio.base.components.BaseAdapter
import com.braderio.base.components.TitleBarActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class IrAddTime1Activity : TitleBarActivity() {
    /**
     * Backing list of the adapter; getTime1 clears and refills it in place, so the adapter built
     * in initRv keeps pointing at current data.
     */
    private val times: MutableList<IrOldTimeEntity> = ArrayList()
    /**
     * Filled by the sticky subscriber device(); getTime1 reads it with !!, so the event must have
     * been delivered before the first resume.
     */
    private var device: IrDevice? = null
    private lateinit var time1Adapter: IrOldTime1Adapter
    /**
     * Timer count from the last non-empty load; 8 or more hides the btnAdd2 add button.
     */
    private var dataSize:Int = 0
    private val createAndUpdateOldRcTiming = "https://cloud.example/api/irc/time/createAndUpdateOldRcTiming"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_irold_add_time1)
        // Must come before onResume, because a pending sticky IrDevice is delivered during
        // registration and getTime1 depends on it.
        EventBus.getDefault().register(this)
        title = "定时设置"
        initRv()
        setListen()
    }

    private fun initRv(){
        time1Adapter = IrOldTime1Adapter(times)
        findViewById<RecyclerView>(R.id.rvRelate).adapter = time1Adapter
        findViewById<RecyclerView>(R.id.rvRelate).layoutManager = LinearLayoutManager(this)

        // The tapped entry is the list's own object, posted sticky so the next screen can still
        // receive it after it starts.
        time1Adapter.setOnItemClickListener { _, position ->
            val entity = times[position]
            EventBus.getDefault().postSticky(entity)
            startActivity(Intent(this,IrUpdateTime1DetailActivity::class.java))
        }

        time1Adapter.bindViewListener(R.id.swState,object : BaseAdapter.OnViewClickListener{
            override fun onViewClick(view: View?, position: Int) {
                val entity = times[position]

                // Toggle the timer on (1) / off (2) and keep the open/close flags in step
                entity.state = if (entity.state == null || entity.state != 1) {
                    1
                } else {
                    2
                }

                // State is never null after the toggle, so this branches on the new value: 1 sets
                // both flags to 1, and 2 sets both to 2.
                if (entity.state == null || entity.state != 1) {
                    entity.closeIf = 2
                    entity.openIf = 2
                } else {
                    entity.closeIf = 1
                    entity.openIf = 1
                }

                // Empty or null start and end times are replaced with the "--:--" placeholder
                // before the entity is serialized.
                if (TextUtils.isEmpty(entity.startTime)){
                    entity.startTime = "--:--"
                }
                if (TextUtils.isEmpty(entity.endTime)){
                    entity.endTime = "--:--"
                }
                // The list entry has already been changed when the request goes out; onSuccess
                // redraws the list, while onError only closes the dialog.
                modifyTime1(entity)
            }
        })

    }

    /**
     * Serializes the whole entity to JSON and posts it while a loading dialog is shown; a parsed
     * reply whose code is not 200 shows its message as a toast.
     */
    private fun modifyTime1(entity: IrOldTimeEntity){
        loadingWithDialog("修改中...")

        val json = Gson().toJson(entity)
        LogUtils.d("请求 $json")

        OkGo.post<String>("https://cloud.example/api/irc/remote/operationManualRemoteControlTiming")
            .upJson(json)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val wrapper = Gson().fromJson(response?.body(), BaseWrapper::class.java)
                        if (wrapper.code != 200){
                            ToastUtils.showShort(wrapper.message)
                        }
                    }catch (e: Exception){

                    }
                    // Runs whether or not the reply parsed, so the dialog always closes and the
                    // switch redraws with the entity's current state.
                    dismissLoadingDialog()
                    time1Adapter.notifyDataSetChanged()
                }
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoadingDialog()
                }
            })
    }
    private fun setListen(){
        // Pull-to-refresh reloads the list through the same path that onResume uses.
        findViewById<SmartRefreshLayout>(R.id.sm_time1).setOnRefreshListener { getTime1() }
        findViewById<Button>(R.id.btnAdd2).setOnClickListener { addTime1() }
        findViewById<Button>(R.id.btn_add1).setOnClickListener { addTime1() }
    }

    private fun addTime1() {
        openActivity(IrAddTime1DetailActivity::class.java)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume also picks up changes made in the add and update screens once
        // they close.
        getTime1()
    }

    private fun getTime1() {
        OkGo.get<String>("https://cloud.example/api/irc/remote/getRemoteControlTimeInfo")
            .params("rcId",device!!.id)
            .params("userId",UserZone.getUserId(this))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // Called first so the spinner stops even if parsing below throws.
                        findViewById<SmartRefreshLayout>(R.id.sm_time1).finishRefresh()

                        val wrapper = Gson().fromJson(response?.body(), OldTimeInfoWrapper::class.java)

                        times.clear()
                        // A missing body, data or timingList leaves the list empty rather than
                        // failing.
                        times.addAll(wrapper?.data?.timingList ?: mutableListOf())

                        if (times.isEmpty()){
                            findViewById<LinearLayout>(R.id.ll_no_device).visibility = View.VISIBLE
                        }else{
                            dataSize = times.size
                            // For example, 8 timers hide btnAdd2 and 7 show it.
                            findViewById<Button>(R.id.btnAdd2).visibility = if (dataSize >= 8) View.GONE else View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_no_device).visibility = View.GONE
                        }

                        time1Adapter.notifyDataSetChanged()

                    }catch (e: Exception){
                        // A reply that cannot be parsed is treated like an empty list and shows
                        // the no-device placeholder.
                        findViewById<LinearLayout>(R.id.ll_no_device).visibility = View.VISIBLE
                    }
                }
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    findViewById<LinearLayout>(R.id.ll_no_device).visibility = View.VISIBLE
                    findViewById<SmartRefreshLayout>(R.id.sm_time1).finishRefresh()
                }
            })
    }

    /**
     * Sticky, so an IrDevice posted before this screen registered is still delivered.
     */
    @Subscribe(sticky = true)
    fun device(device: IrDevice){
        this.device = device
    }

    override fun onDestroy() {
        // Unregistering pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
