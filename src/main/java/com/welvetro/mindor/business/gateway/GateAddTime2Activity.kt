/*
 * Shows a gateway device's single delay timer and lets the user create, edit, switch or clear it.
 * getTime2 runs on every resume and stores the server's entry in time2. initTimeView redraws the
 * screen from time2, so each path that changes time2 ends by calling it. The title bar's right
 * text acts as add when time2 is null and as delete otherwise. The delay row opens the edit
 * screen, passing the entry as a sticky event, and rl_exc flips its status through modifyTime2.
 */
package com.welvetro.mindor.business.gateway

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.plug.PlugVideModel
import com.welvetro.mindor.entity.GateTime2Entity
import com.welvetro.mindor.entity.GateTime2Wraper
import com.welvetro.mindor.entity.GateWayDevice
import com.braderio.base.components.TitleBarActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GateAddTime2Activity : TitleBarActivity() {
    private val times: MutableList<GateTime2Entity> = mutableListOf()
    /**
     * Holds the current delay entry, or null when there is none. It decides what the title-bar
     * action does and what the views show.
     */
    private var time2: GateTime2Entity? = null
    private lateinit var viewModel: PlugVideModel
    private var unicast: String? = null
    private var timerLeft: Long = 0
    private var device: GateWayDevice? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_gate_time2)
        EventBus.getDefault().register(this)
        viewModel = ViewModelProviders.of(this).get(PlugVideModel::class.java)
        unicast = intent.getStringExtra("unicast")
        title = "延时设置"
        setListen()
        // time2 is still null here, so the add state shows until getTime2 answers.
        initTimeView()
    }

    override fun onResume() {
        super.onResume()
        getTime2()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private val delete_time_2 = "https://api.vendor.example/api/vendor/time/deleteGatewayDeviceDelayTiming"
    private fun delete() {
        // With no entry there is nothing to delete.
        time2 ?: return
        OkGo.delete<String>(delete_time_2).params("uuid", time2?.uuid).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                try {
                    // time2 is cleared only after the server reports success. The reset and redraw
                    // are posted to a view so they run on the UI thread.
                    findViewById<RelativeLayout>(R.id.rl_exc).post {
                        time2 = null
                        initTimeView()
                    }
                } catch (e: Exception) {

                }

            }

        })

    }

    private fun initTimeView() {
        // The colour and size are applied again on every redraw.
        titleBar.rightTextView?.setTextColor(Color.BLACK)
        titleBar.rightTextView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        if (time2 == null) {
            // INVISIBLE hides the row but keeps its space in the layout. The label switches to the
            // add-delay text.
            findViewById<LinearLayout>(R.id.rlDelay).visibility = View.INVISIBLE
            titleBar.rightTextView?.text = "新增延时"
        } else {
            time2?.also { time2 ->
                findViewById<LinearLayout>(R.id.rlDelay).visibility = View.VISIBLE
                titleBar.rightTextView?.text = "清除延时"
                timerLeft = 0
                findViewById<TextView>(R.id.tvOpenTime).text = time2.startFinishTime
                findViewById<TextView>(R.id.tvCloseTime).text = time2.endFinishTime
                // Status 1 shows the on image, and any other value shows off.
                findViewById<TextView>(R.id.tvExc).setBackgroundResource(if (time2.status == 1) R.mipmap.btn_on else R.mipmap.btn_off)
            }

        }
    }

    private fun setListen() {
        titleBar.rightTextView?.setOnClickListener {
            // The same text view either opens the add screen or deletes, depending on whether
            // time2 is set.
            if (time2 == null) {
                startActivity(Intent(this, GateAddTime2DetailActivity::class.java).apply {
                    putExtra("unicast", unicast)
                })
            } else {
                delete()
            }

        }
        findViewById<LinearLayout>(R.id.rlDelay).setOnClickListener {
            if (time2 == null) {
                ToastUtils.showShort("请先添加延时任务")
            } else {
                // Posting sticky lets the update screen read the entry after it starts.
                EventBus.getDefault().postSticky(time2)
                startActivity(Intent(this, GateUpdateTime2DetailActivity::class.java).apply {
                    putExtra("unicast", unicast)
                })
            }
        }

        findViewById<RelativeLayout>(R.id.rl_exc).setOnClickListener {
            time2 ?: run {
                ToastUtils.showShort("请先添加延时任务")
                return@setOnClickListener
            }
            // The status flips locally before the request: 1 becomes 0, and any other value
            // becomes 1.
            time2?.also { t1 ->
                if (t1.status == 1) {
                    t1.status = 0
                } else {
                    t1.status = 1
                }
                modifyTime2()
            }

        }
    }

    private val update_time_2 = "https://api.vendor.example/api/vendor/time/updateGatewayDeviceDelayTimingState"
    private fun modifyTime2() {
        time2 ?: return
        // The loading dialog is dismissed in onSuccess and in onError.
        loadingWithDialog()
        // The !! relies on the null check at the top of this method.
        OkGo.put<String>(update_time_2).params("uuid", time2!!.uuid).params("status", time2!!.status).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                println("updateGatewayDeviceDelayTimingState${response?.body()}")
                dismissLoadingDialog()
                // The redraw updates the switch image to the flipped status.
                initTimeView()
            }

            override fun onError(response: Response<String>?) {
                super.onError(response)
                dismissLoadingDialog()
            }

        })
    }

    private val get_time_2 = "https://api.vendor.example/api/vendor/time/getGatewayDelayTiming"
    private fun getTime2() {
        OkGo.get<String>(get_time_2)
                .params("unicast", unicast)
                .params("gateway", device?.gateway)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            response?.body()?.also { json ->
                                println("getGatewayDelayTiming $json")
                                // fromJson can return null, for example for an empty body, so the
                                // wrapper is read with ?..
                                Gson().fromJson<GateTime2Wraper>(json, GateTime2Wraper::class.java).also {
                                    it?.data?.also { item ->
                                        time2 = item
                                    }
                                    // Missing data clears time2, so a delay that was removed
                                    // elsewhere disappears here too.
                                    if (it?.data == null) {
                                        time2 = null
                                    }
                                    initTimeView()
                                }
                            }
                        } catch (e: Exception) {

                        }
                        // Runs even when the body is null or parsing threw, so the view always
                        // follows the current time2.
                        initTimeView()
                    }

                })
    }

    /**
     * Being sticky lets a device posted before this screen existed still set the gateway for
     * getTime2.
     */
    @Subscribe(sticky = true)
    fun device(device: GateWayDevice) {
        this.device = device
    }
}
