/*
 * Shows the timing entries of one device, fetched by a GET that uses the ids of a device received
 * as a sticky EventBus event. The list reloads on every onResume and on pull-to-refresh. Tapping
 * an entry posts it as a sticky event and opens the edit screen, and the two add buttons open the
 * add screen. Tapping an entry's switch flips its on/off state locally and sends the whole entry
 * to the create/update endpoint. The add button inside the list is hidden once eight or more
 * entries exist.
 */
package com.welvetro.mindor.business.plug.xps004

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
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.XPS004AcDataWrapper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.braderio.base.components.BaseAdapter
import com.braderio.base.components.TitleBarActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class IrXPSAddTime1Activity : TitleBarActivity() {

    /**
     * Shared with the adapter; getTime1 refills it and the switch handler edits its entries in
     * place.
     */
    private val times: MutableList<XPS004AcDataWrapper.DataDTO.TimingListDTO> = ArrayList()
    private lateinit var time1Adapter: XPSIrTime1Adapter
    private val createAndUpdateOldRcTiming = "https://api.vendor.example/api/irc/device/operationTiming"
    private val getAllOldRcTiming = "https://api.vendor.example/api/irc/device/getTimingList"
    /**
     * Only updated when the fetched list is non-empty.
     */
    private var dataSize = 0
    private var device: XPS004AcDataWrapper.DataDTO.EntityDTO? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_irold_add_time1)
        // Must come before onResume: getTime1 dereferences device with !!, so it throws if no
        // sticky entity has been delivered by then.
        EventBus.getDefault().register(this)
        setTitle("定时设置")
        intRv()
        setListen()
    }


    private fun intRv() {
        time1Adapter = XPSIrTime1Adapter(times)
        findViewById<RecyclerView>(R.id.rvRelate).adapter = time1Adapter
        findViewById<RecyclerView>(R.id.rvRelate).layoutManager = LinearLayoutManager(this)
        // The edit screen takes the entry from the sticky post, so it is posted before the
        // activity starts.
        time1Adapter.setOnItemClickListener { _, position ->
            val time = times[position]
            EventBus.getDefault().postSticky(time)
            startActivity(Intent(this, IrXPSUpdateTime1DetailActivity::class.java))
        }
        time1Adapter.bindViewListener(R.id.ivSwitch, object: BaseAdapter.OnViewClickListener{
            override fun onViewClick(view: View?, position: Int) {
                val time = times[position]
                // Example: state 0 becomes 1 and startState and endState become 1; state 1 becomes
                // 0 with both set to 0.
                time.state = if (time.state == 1) 0 else 1
                if (time.state == 1) {
                    time.startState = 1
                    time.endState = 1
                } else {
                    time.startState = 0
                    time.endState = 0
                }
                // Empty times are replaced by the placeholder before the entry is serialised and
                // sent.
                if (TextUtils.isEmpty(time.startTime)) time.startTime = "--:--"
                if (TextUtils.isEmpty(time.endTime)) time.endTime = "--:--"
                modifyTime1(time)
            }
        })
    }

    /**
     * The entry is already changed locally, so the row is redrawn with the new state whatever code
     * the server returns; a non-200 reply only shows a toast.
     */
    private fun modifyTime1(timing: XPS004AcDataWrapper.DataDTO.TimingListDTO) {
        loadingWithDialog("修改中...")
        val s = Gson().toJson(timing)
        LogUtils.d("请求 $s")
        OkGo.post<String>(createAndUpdateOldRcTiming).upJson(s)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val wrapper =
                            Gson().fromJson(response?.body(), BaseWrapper::class.java)
                        if (wrapper.code != 200) {
                            ToastUtils.showShort(wrapper.message)
                        }
                    } catch (e: Exception) {
                    }
                    dismissLoadingDialog()
                    time1Adapter.notifyDataSetChanged()
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoadingDialog()
                }
            })
    }


    private fun setListen() {
        // Pull-to-refresh uses the same fetch as onResume; finishRefresh is called in its
        // callbacks.
        findViewById<SmartRefreshLayout>(R.id.sm_time1).setOnRefreshListener { v -> getTime1() }
        findViewById<Button>(R.id.btnAdd2).setOnClickListener { addTime1() }
        findViewById<Button>(R.id.btn_add1).setOnClickListener { addTime1() }
    }


    private fun addTime1() {
        openActivity(IrXPSAddTime1DetailActivity::class.java)
    }


    /**
     * Runs after the add and edit screens close, so their changes show up without a manual
     * refresh.
     */
    override fun onResume() {
        super.onResume()
        getTime1()
    }

    private fun getTime1() {
        OkGo.get<String>(getAllOldRcTiming)
            .params("airPartnerId", device!!.id)
            .params("equipmentId", device!!.equipmentId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        val gson = Gson()
                        val wrapper = gson.fromJson(response?.body(), IrXPSTimmingWrapper::class.java)
                        findViewById<SmartRefreshLayout>(R.id.sm_time1).finishRefresh()
                        times.clear()
                        // A missing data field leaves the list empty, which then shows the empty
                        // view.
                        if(wrapper?.data != null) {
                            times.addAll(wrapper.data)
                        }
                        // In the empty branch btnAdd2 keeps whatever visibility it had before.
                        if (times.isEmpty()) {
                            findViewById<View>(R.id.ll_no_device).visibility = View.VISIBLE
                        } else {
                            dataSize = times.size
                            // Example: 8 entries hide btnAdd2; 7 show it.
                            findViewById<View>(R.id.btnAdd2).visibility = if (dataSize >= 8) View.GONE else View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_no_device).visibility = View.GONE
                        }
                        time1Adapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                        // A parse failure shows the empty view; if it happens before
                        // finishRefresh, the refresh indicator is not stopped here.
                        findViewById<View>(R.id.ll_no_device).visibility = View.VISIBLE
                    }
                }

                // On a network error the previous entries stay in times, while the empty view is
                // shown over them.
                override fun onError(response: Response<String>) {
                    super.onError(response)
                    findViewById<LinearLayout>(R.id.ll_no_device).visibility = View.VISIBLE
                    findViewById<SmartRefreshLayout>(R.id.sm_time1).finishRefresh()
                }
            })
    }

    @Subscribe(sticky = true)
    fun device(device: XPS004AcDataWrapper.DataDTO.EntityDTO) {
        this.device = device
    }

    /**
     * Unregisters before super.onDestroy so no sticky event reaches the finished activity.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
