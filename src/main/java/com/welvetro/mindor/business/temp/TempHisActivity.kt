/*
 * Lists a device's temperature history with pull-to-refresh and links to the chart screen. The
 * adapter is bound once to the view model's own list, which loadTempHis refills in place, so a
 * refresh only has to notify the adapter. The device comes from a sticky EventBus event, delivered
 * on register, and must be there before the first refresh reads its equipmentId.
 */
package com.welvetro.mindor.business.temp

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.TempHisAdapter
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.Device
import com.braderio.base.components.BaseActivity

import kotlinx.android.synthetic.main.activity_temp_his.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TempHisActivity : BaseActivity() {
    private lateinit var tempViewModel: TempViewModel
    private var device: Device? = null
    private lateinit var tempHisAdapter: TempHisAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_temp_his)

        title_bar.centerTextView.text = getString(R.string.his_data)
        title_bar.rightImageButton.setImageResource(R.mipmap.thermometer_btn_history_n)
        title_bar.leftImageButton.setOnClickListener {
            finish()
        }
        title_bar.rightImageButton.setOnClickListener {
            openActivity(TempChartActivity::class.java)
        }
        // Registered before autoRefresh below, so the sticky device is set when the refresh
        // listener runs.
        EventBus.getDefault().register(this)
        tempViewModel = ViewModelProviders.of(this).get(TempViewModel::class.java)
        initRv()
        sm_activity_temp_his.isEnableLoadMore = false
        sm_activity_temp_his.setOnRefreshListener {
            // humOrThings is passed as null; both outcomes end the refresh animation, and an error
            // shows nothing else.
            tempViewModel.loadTempHis(device!!.equipmentId, null).autoDispose(this).sub(

                {
                    tempHisAdapter.notifyDataSetChanged()
                    sm_activity_temp_his.finishRefresh()
                },
                {
                    sm_activity_temp_his.finishRefresh()
                })
        }
        // Starts the first load without a user pull, which runs the listener above.
        sm_activity_temp_his.autoRefresh(200)
    }

    private fun initRv() {
        // getTemp returns the view model's live list, not a copy, so later loads appear here after
        // notifyDataSetChanged.
        tempHisAdapter = TempHisAdapter(tempViewModel.getTemp())
        rv_temp_his.layoutManager = LinearLayoutManager(this)
        rv_temp_his.adapter = tempHisAdapter
    }

    @Subscribe(sticky = true)
    fun device(device: Device) {
        this.device = device
        println("plugdevice$device")
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
