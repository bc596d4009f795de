/*
 * Lists the timers of one plug switch, lets the user toggle each one on or off, and opens one
 * detail screen for adding a timer and another for a tapped entry. The Device arrives as a sticky
 * EventBus event on registration in onCreate, and the switch index swtBut comes from the intent;
 * both go into the requests. The list lives in the view model's time1s, which the adapter shows
 * directly, so the network callbacks change that list and then call notifyDataSetChanged. The list
 * is reloaded on every onResume, which also picks up changes made on the detail screens.
 */
package com.welvetro.mindor.business.plug

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.PlugTime1Adapter
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.Time1Entity
import com.welvetro.mindor.entity.TimmingWrapper
import com.braderio.base.components.BaseAdapter
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_plug_add_time1.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PlugAddTime1Activity : TitleBarActivity() {

    private lateinit var time1Adapter: PlugTime1Adapter
    private lateinit var viewModel: PlugVideModel
    private var dataSize = 0
    private var device: Device? = null
    /**
     * Switch index from the intent, 0 if absent. It is forwarded to both detail screens and sent
     * with every timer request.
     */
    private var swtBut = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug_add_time1)
        // Registering here, before onResume, lets a previously posted sticky Device reach device()
        // before getTime1 first needs it.
        EventBus.getDefault().register(this)
        setTitle("定时设置")
        viewModel = ViewModelProviders.of(this)[PlugVideModel::class.java]

        swtBut = intent.getIntExtra("swtBut", 0)

        intRv()
        setListen()
    }

    private fun intRv() {
        time1Adapter = PlugTime1Adapter(viewModel.time1s)
        rvRelate.adapter = time1Adapter
        rvRelate.layoutManager = LinearLayoutManager(this)
        time1Adapter.setOnItemClickListener { _, position ->
            val time1 = viewModel.time1s[position]
            // Posting the tapped entry as sticky keeps it available to a subscriber that registers
            // later, such as one on the screen started next.
            EventBus.getDefault().postSticky(time1)
            val intent = Intent(this, PlugUpdateTime1DetailActivity::class.java)
            intent.putExtra("swtBut", swtBut)
            startActivity(intent)
        }
        time1Adapter.bindViewListener(R.id.swc_switch, object : BaseAdapter.OnViewClickListener {
            override fun onViewClick(view: View?, position: Int) {

                val time1 = viewModel.time1s[position]
                // Flips between "1" and "2"; any other value, null included, becomes "1".
                time1.state = if (time1.state == "1") "2" else "1"

                // colseIf and openIf are kept equal to the new state, so both are "1" when enabled
                // and "2" when disabled.
                if (time1.state == "1") {
                    time1.colseIf = "1"
                    time1.openIf = "1"
                } else {
                    time1.colseIf = "2"
                    time1.openIf = "2"
                }

                // Empty times are filled with the "--:--" placeholder before the entry is sent.
                if (TextUtils.isEmpty(time1.beginTime)) {
                    time1.beginTime = "--:--"
                }
                if (TextUtils.isEmpty(time1.endTime)) {
                    time1.endTime = "--:--"
                }
                modifyTime1(viewModel.time1s[position])
            }

        })
    }

    private fun modifyTime1(time1: Time1Entity) {
        loadingWithDialog("修改中...")

        // The entry is stamped with this screen's swtBut because it is serialized whole as the
        // request body.
        time1.swtBut = swtBut
        val toJson = Gson().toJson(time1)
        LogUtils.d("请求 $toJson")
        OkGo.post<String>("https://api.plugapp.example/api/time/operateTiming")
                .upJson(toJson)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            val wrapper = Gson().fromJson(response?.body(), BaseWrapper::class.java)
                            if (wrapper.code != 200) {
                                ToastUtils.showShort(wrapper.message)
                            }
                        } catch (e: Exception) {

                        }
                        dismissLoadingDialog()
                        time1Adapter.notifyDataSetChanged()
                    }

                    // On a transport error only the dialog is closed, and the list is not redrawn.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        dismissLoadingDialog()
                    }
                })

    }

    private fun setListen() {
        sm_time1.setOnRefreshListener {
            getTime1()
        }
        btnAdd2.setOnClickListener { addTime1() }
        btn_add1.setOnClickListener { addTime1() }
    }

    private fun addTime1() {
        val intent = Intent(this, PlugAddTime1DetailActivity::class.java)
        intent.putExtra("swtBut", swtBut)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        getTime1()
    }

    private fun getTime1() {

        // Needs device to have been set by the sticky event; otherwise device!! throws here.
        OkGo.get<String>("https://api.plugapp.example/api/time/getTiming")
                .params("equipmentId", device!!.equipmentId)
                .params("productId", device!!.productId)
                .params("swtBut", swtBut)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            val wrapper = Gson().fromJson(response?.body(), TimmingWrapper::class.java)
                            sm_time1.finishRefresh()
                            // The list is replaced, not merged, so entries no longer returned by
                            // the server disappear.
                            viewModel.time1s.clear()
                            viewModel.time1s.addAll(wrapper.data)
                            if (wrapper.data.isEmpty()) {
                                ll_no_device.visibility = View.VISIBLE

                            } else {
                                dataSize = wrapper.data.size
                                // The add button shows only below 8 timers: 7 keeps it visible and
                                // 8 hides it. With an empty list this branch is skipped and the
                                // button's visibility is left as it was.
                                btnAdd2.visibility = if (dataSize >= 8) View.GONE else View.VISIBLE

                                ll_no_device.visibility = View.GONE
                            }
                            time1Adapter.notifyDataSetChanged()

                        } catch (e: Exception) {
                            LogUtils.e(e)
                            sm_time1.finishRefresh()
                            time1Adapter.notifyDataSetChanged()
                        }

                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        sm_time1.finishRefresh()
                    }
                })
    }

    override fun onDestroy() {
        // Unregistering stops EventBus from delivering further Device events to this activity once
        // it is destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
    }

}
