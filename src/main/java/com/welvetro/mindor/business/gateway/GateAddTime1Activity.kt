/*
 * Lists a gateway device's scheduled timers, fetched from the server, and lets the user add, edit,
 * switch and delete them. onResume and pull-to-refresh both call getTime1, which refills the
 * shared times list in place and then updates the adapter and the empty-state views. delete
 * removes one entry by uuid, and the checkbox handler flips a status and sends it with a PUT. The
 * gateway value comes from a sticky GateWayDevice event, and the unicast extra is passed on to the
 * add and edit screens.
 */
package com.welvetro.mindor.business.gateway

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.GateTime1Adapter
import com.welvetro.mindor.entity.GateTime1Entity
import com.welvetro.mindor.entity.GateTime1Wrap
import com.welvetro.mindor.entity.GateWayDevice
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.braderio.base.components.BaseAdapter
import com.braderio.base.components.TitleBarActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateAddTime1Activity : TitleBarActivity() {

    /**
     * The adapter is built over this same list, so it is only changed in place and then followed
     * by notifyDataSetChanged.
     */
    private val times: MutableList<GateTime1Entity> = mutableListOf()
    private lateinit var time1Adapter: GateTime1Adapter
    private var unicast: String? = null
    private var device: GateWayDevice? = null
    /**
     * Set to the list size after a fetch or delete leaves entries; it keeps its old value when the
     * list becomes empty.
     */
    private var dataSize: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_add_time1)
        // If a GateWayDevice was already posted sticky, EventBus delivers it to device() during
        // registration, before onResume starts the first fetch.
        EventBus.getDefault().register(this)
        unicast = intent.getStringExtra("unicast")
        // A missing or empty unicast finishes the screen, because the fetch and the add and edit
        // screens are keyed by it.
        if (TextUtils.isEmpty(unicast)) {
            finish()
        }
        title = "定时设置"
        intRv()
        setListen()

    }


    private fun intRv() {
        time1Adapter = GateTime1Adapter(times)
        findViewById<RecyclerView>(R.id.rvRelate).adapter = time1Adapter
        findViewById<RecyclerView>(R.id.rvRelate).layoutManager = LinearLayoutManager(this)
        time1Adapter.setOnItemClickListener ({ view, position->
            EventBus.getDefault().postSticky(times[position])
            startActivity(Intent(this, GateUpdateTime1DetailActivity::class.java).apply {
                putExtra("unicast", unicast)
            })
        })
        // The adapter hands over the whole entity to delete, even though the lambda names it
        // status.
        time1Adapter.setDeleteListen { status -> delete(status) }
        // Toggles the timer's on/off state and pushes it to the server
        time1Adapter.bindViewListener(R.id.checkbox, object : BaseAdapter.OnViewClickListener {
            override fun onViewClick(view: View?, position: Int) {
                // Example: status 1 becomes 0, and 0 or any other value becomes 1. The change is
                // made to the list entry before the request is sent.
                times[position].status = if (times[position].status == 1) 0 else 1
                // autoRefresh shows the refresh indicator and fires the refresh listener, which
                // runs getTime1. modifyTime1 finishes the refresh when its response has a body.
                findViewById<SmartRefreshLayout>(R.id.sm_time1).autoRefresh()
                modifyTime1(times[position])
            }

        })
    }

    private val delete_time_1 = "https://api.vendor.example/api/vendor/time/deleteGatewayDeviceTiming"
    private fun delete(timing: GateTime1Entity) {
        OkGo.delete<String>(delete_time_1).params("uuid", timing.uuid).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                try {
                    // The callback can run off the main thread, so view changes are posted to the
                    // RecyclerView. The deleted entry is removed from times inside the post.
                    findViewById<RecyclerView>(R.id.rvRelate).post {
                        // Matching by uuid drops every entry with that uuid, and does nothing if
                        // the entry is already gone.
                        times.removeAll { it.uuid == timing.uuid }
                        time1Adapter.notifyDataSetChanged()
                        // An empty list shows the no-device placeholder. btnAdd2 is left as it
                        // was.
                        if (times.isEmpty()) {
                            findViewById<LinearLayout>(R.id.ll_no_device).visibility = View.VISIBLE
                        } else {
                            dataSize = times.size
                            findViewById<Button>(R.id.btnAdd2).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_no_device).visibility = View.GONE
                        }

                    }
                    // The body is only logged. The local removal depends on onSuccess alone, not
                    // on the body's content.
                    response?.body()?.let { println("task size $it") }
                } catch (e: Exception) {

                }

            }

        })

    }

    private fun modifyTime1(timing: GateTime1Entity) {
        // Sends the status that was already flipped in the list.
        OkGo.put<String>("https://api.vendor.example/api/vendor/time/updateGatewayDeviceTimingState").params("uuid", timing.uuid).params("status", timing.status).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                try {
                    // Redraws the checkboxes from the local status. finishRefresh is called only
                    // when the body is non-null.
                    time1Adapter.notifyDataSetChanged()
                    response?.body()?.let {
                        println("task size $it")
                        findViewById<SmartRefreshLayout>(R.id.sm_time1).finishRefresh()
                    }
                } catch (e: Exception) {

                }

            }

        })
    }

    private fun setListen() {
        findViewById<Button>(R.id.btnAdd2).setOnClickListener {
            startActivity(Intent(this, GateAddTime1DetailActivity::class.java).apply {
                putExtra("unicast", unicast)
            })
        }
        findViewById<Button>(R.id.btn_add1).setOnClickListener {
            startActivity(Intent(this, GateAddTime1DetailActivity::class.java).apply {
                putExtra("unicast", unicast)
            })
        }

        // Pull-to-refresh runs the same fetch as onResume.
        findViewById<SmartRefreshLayout>(R.id.sm_time1).setOnRefreshListener {
            getTime1()
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetches again on every resume, so entries added or edited on the detail screens appear
        // when the user returns.
        getTime1()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private val get_time_task = "https://api.vendor.example/api/vendor/time/getGatewayTiming"
    private fun getTime1() {
        // device?.gateway is null until the sticky device event has arrived.
        OkGo.get<String>(get_time_task)
                .params("unicast", unicast)
                .params("gateway", device?.gateway)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            // If the body, the parsed wrapper or its data is null, the list and
                            // views stay unchanged and finishRefresh is never reached.
                            response?.body()?.also { json ->
                                Gson().fromJson(json, GateTime1Wrap::class.java)?.also {
                                    it.data?.also {
                                        // Clearing and refilling keeps the adapter's reference to
                                        // the same list.
                                        times.clear()
                                        times.addAll(it)
                                        println("task size ${times.size} $json")
                                        // View changes are posted to the RecyclerView, because the
                                        // list is already changed by this point.
                                        findViewById<RecyclerView>(R.id.rvRelate).post {
                                            findViewById<SmartRefreshLayout>(R.id.sm_time1).finishRefresh()
                                            if (times.isEmpty()) {
                                                findViewById<LinearLayout>(R.id.ll_no_device).visibility = View.VISIBLE
                                            } else {
                                                dataSize = times.size
                                                findViewById<Button>(R.id.btnAdd2).visibility = View.VISIBLE
                                                findViewById<LinearLayout>(R.id.ll_no_device).visibility = View.GONE
                                            }
                                            time1Adapter.notifyDataSetChanged()
                                        }
                                    }
                                }

                            }
                        } catch (e: Exception) {

                        }

                    }
                })
    }

    /**
     * Being sticky lets a device posted before this screen existed still reach it.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.device = device
    }
}
