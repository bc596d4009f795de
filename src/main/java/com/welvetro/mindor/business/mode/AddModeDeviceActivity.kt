/*
 * Lets the user pick one of their devices plus an on or off action, and returns the choice to the
 * caller as a ModeTask activity result. onCreate binds the adapter to the devices list and starts
 * loadDevice. After a success, a parse failure or a network error, loadDevice calls freshView to
 * choose between the list and the empty view. Tapping a device opens a single-choice dialog with
 * two options whose values are "1" and "0". The picked value and the device's ids form the
 * ModeTask, which is put under the "task" extra with RESULT_OK before the activity finishes.
 */
package com.welvetro.mindor.business.mode

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.ModeDeviceChooseAdapter
import com.welvetro.mindor.business.widget.SelectOldCommonDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.CommonCheck
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DeviceDataBean
import com.welvetro.mindor.entity.ModeTask
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_add_mode_device.*

class AddModeDeviceActivity : TitleBarActivity() {
    // The adapter shares this list object, and loadDevice refills it in place.
    private val devices = ArrayList<Device>()
    private lateinit var modeDeviceChooseAdapter: ModeDeviceChooseAdapter
    // Stays null until an action is picked in the dialog.
    var modeTask : ModeTask?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_mode_device)
        setTitle("智能设备")
        modeDeviceChooseAdapter = ModeDeviceChooseAdapter(devices)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = modeDeviceChooseAdapter
        modeDeviceChooseAdapter.setOnItemClickListener { adapter, position ->
            val device = devices[position]
            // The listener looks options up by position, so this list order maps position 0 to
            // value "1" and position 1 to value "0".
            val commonChecks = java.util.ArrayList<CommonCheck>()
            val commonCheck = CommonCheck()
            commonCheck.name = "执行设备开启"
            commonCheck.check = false
            commonCheck.value = "1"
            val commonCheck1 = CommonCheck()
            commonCheck1.name = "执行设备关闭"
            commonCheck1.check = false
            commonCheck1.value = "0"
            commonChecks.add(commonCheck)
            commonChecks.add(commonCheck1)
            SelectOldCommonDialog.newInstance()
                .setTitle("设置任务动作")
                .setNeedBnt(false)
                .setMultiMode(false)
                .setSourceData(commonChecks)
                .setListen {
                    // it holds the selected positions, and with multi mode off it[0] is the single
                    // pick; picking position 1 gives value "0".
                    val value = commonChecks[it[0]].value
                    modeTask = ModeTask().apply {
                        this.execute = value as String
                        this.equipmentId = device.equipmentId
                        this.productId = device.productId
                        this.equipmentName = device.deviceName
                        // The task is tagged with type "device" alongside the device's equipment
                        // id, product id and name.
                        type ="device"
                    }
                    val intent = Intent()
                    // Passing ModeTask to putExtra requires it to be Serializable or Parcelable;
                    // the caller reads it back under the key "task".
                    intent.putExtra("task", modeTask)
                    setResult(RESULT_OK, intent)
                    finish()

                }.show(supportFragmentManager, "")

        }
        loadDevice()
    }
    private fun loadDevice() {
        OkGo.get<String>("https://api.backend.example/api/mode/getDeviceList")
            .params("userId", UserZone.getUserId(this))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // The list is cleared before parsing, so if parsing throws, freshView
                        // finds it empty and shows the empty view.
                        devices.clear()
                        val gson = Gson()
                        val deviceDataBean =
                            gson.fromJson(response?.body(), DeviceDataBean::class.java)
                        // Devices are appended in the order the server returns them.
                        deviceDataBean.data.forEach {
                            devices.add(it)
                        }
                        modeDeviceChooseAdapter.notifyDataSetChanged()
                        freshView()
                    } catch (e: Exception) {
                        freshView()
                    }

                }

                // On a network error the list keeps its earlier contents; on the first load that
                // is empty, so rlNoDevice shows.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    freshView()
                }
            })
    }
    private fun freshView() {
        // The list shows when at least one device is present; otherwise rlNoDevice shows instead.
        if (devices.size > 0) {
            rvList.visibility = View.VISIBLE
            rlNoDevice.visibility = View.GONE
        } else {
            rvList.visibility = View.GONE
            rlNoDevice.visibility = View.VISIBLE
        }
    }
}
