/*
 * Lists the user's devices with their version info and sends one PUT request to update the devices
 * the user picks. Devices are picked one by one through the adapter's switch, or all at once with
 * the title-bar toggle. The devices list is shared with the adapter, so each fetch clears and
 * refills it in place, then calls notifyDataSetChanged. Whether the PUT succeeds or fails, the
 * list is fetched again. A full-screen popup held in pop covers the update, while loadingAniDialog
 * covers the list fetch.
 */
package com.welvetro.mindor.business.mine

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.example.zhouwei.library.CustomPopWindow
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.WifiPlugUpdateAdapter
import com.welvetro.mindor.business.widget.UpdateSuccessDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.PlugUpdateWrapper
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.wifi_plug_update.*

class WifiPlugCheckActivity : TitleBarActivity() {

    // Assigned in onCreate before any listener that uses it is set.
    private lateinit var wifiPlugUpdateAdapter: WifiPlugUpdateAdapter

    // The adapter holds this same instance, so it must be changed in place and never reassigned.
    private val devices = mutableListOf<Device>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wifi_plug_update)

        setTitle(getString(R.string.mine_update))
        title_bar.rightCustomView.setOnClickListener {
            title_bar.rightCustomView.findViewById<TextView>(R.id.tvRight).let {
                // Each tap flips isSelected: the first selects every device and switches the
                // background to ota_uncheck_all, and the next tap clears them all.
                it.isSelected = !it.isSelected
                if (it.isSelected) {
                    it.setBackgroundResource(R.drawable.ota_uncheck_all)
                    checkAll(true)
                } else {
                    it.setBackgroundResource(R.drawable.ota_check_all)
                    checkAll(false)
                }
            }
        }

        wifiPlugUpdateAdapter = WifiPlugUpdateAdapter(devices)

        rvDevices.layoutManager = LinearLayoutManager(this)
        rvDevices.adapter = wifiPlugUpdateAdapter


        // The adapter calls this when a row's check changes, so the button tracks how many devices
        // are picked.
        wifiPlugUpdateAdapter.setSwitch {
            freshUpdateBtn()
        }

        btnUpdate.setOnClickListener {
            updateDevice()
        }

        getWifiList()

    }

    private fun freshUpdateBtn() {
        // With one or more devices checked, the button is clickable and dark blue; with none, it
        // is not clickable and pale blue.
        val selectNum = devices.filter { it.isCheck }.size
        val btnColor: Int
        btnColor = if (selectNum > 0) {
            btnUpdate.isClickable = true
            Color.parseColor("#0091ff")
        } else {
            btnUpdate.isClickable = false
            Color.parseColor("#99d3ff")
        }
        btnUpdate.shapeDrawableBuilder.setSolidColor(btnColor).intoBackground()
    }

    private fun updateDevice() {
        // Builds the ids of the checked devices, each followed by a comma. For example, checked
        // devices 12 and 15 give "12,15,", which is sent as the equipments query value.
        var devIds = ""
        for (d in devices) {
            if (d.isCheck) {
                devIds += "${d.equipmentId},"
            }
        }
        // An empty string means nothing is checked, so only a toast is shown and no request is
        // sent.
        if (TextUtils.isEmpty(devIds)) {
            ToastUtils.showShort("请选择要更新的设备")
            return
        }
        val msg = getString(R.string.update_ing)
        showLoadingView(R.drawable.wifi_update_ani, msg)

        OkGo.put<String>("https://api.smarthome.example/api/app/dc/updateMoreDeviceEquipmentVersion?equipments=${devIds}")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        hideLoadingView()
                        UpdateSuccessDialog.newInstance()
                            .show(supportFragmentManager, "")
                        // Fetching again shows the versions as they are after the update.
                        getWifiList()
                    } catch (e: Exception) {
                    }

                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    try {
                        hideLoadingView()
                        ToastUtils.showShort("升级失败")
                        // The list is reloaded on failure too, so it shows the devices' state as
                        // the server reports it.
                        getWifiList()
                    } catch (e: Exception) {

                    }
                }
            })

    }

    private fun checkAll(all: Boolean) {
        for (device in devices) {
            // Only the flags change here; the button and the list are then refreshed to match.
            device.isCheck = all
        }
        freshUpdateBtn()
        wifiPlugUpdateAdapter.notifyDataSetChanged()
    }

    private fun getWifiList() {
        // The dialog opened here is closed in both the success and the error callback.
        loadingAniDialog()
        OkGo.get<String>("https://api.smarthome.example/api/app/dc/getAllDeviceVersionInfos?userId=" + UserZone.getUserId(this))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val res = response?.body()
                    print("升级" + res)
                    dismissAniDialog()
                    // Cleared before parsing, so an unreadable body or missing data leaves the
                    // list empty, which then shows the no-device view.
                    devices.clear()
                    val wrapper = try {
                        Gson().fromJson(res, PlugUpdateWrapper::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    wrapper?.data?.let {
                        devices.addAll(it)
                        wifiPlugUpdateAdapter.notifyDataSetChanged()
                    }
                    if (devices.size == 0) {
                        noDeviceView()
                    } else {
                        updateView()
                    }
                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    // Failure closes the animation dialog opened by loadingAniDialog and the
                    // popup overlay, and shows the empty view.
                    dismissAniDialog()
                    hideLoadingView()
                    noDeviceView()
                }
            })
    }


    // Holds the popup now on screen; it stays null until showLoadingView first runs.
    private var pop: CustomPopWindow? = null


    private fun hideLoadingView() {
        pop?.dissmiss()
    }

    private fun showLoadingView(showRes: Int, msg: String) {
        // Runs later on title_bar's message queue. Any earlier popup is closed first, so at most
        // one popup is held in pop.
        title_bar.post {
            pop?.dissmiss()
            val view = LayoutInflater.from(this).inflate(R.layout.loading_view, null, false)
            val scanBg = view.findViewById<ImageView>(R.id.scanBg)
            val tvHintContent = view.findViewById<TextView>(R.id.tvHintContent)
            tvHintContent.text = msg
            Glide.with(this).load(showRes).into(scanBg)
            // The popup fills the screen and is centred on title_bar.
            pop = CustomPopWindow.PopupWindowBuilder(this)
                .setView(view)
                .setClippingEnable(false)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .create()
                .showAtLocation(title_bar, Gravity.CENTER, 0, 0)
        }
    }

    private fun updateView() {
        // Shows the list section and makes the update button visible and clickable, whatever is
        // checked at the time.
        llDevice.visibility = View.VISIBLE
        llNoDevice.visibility = View.GONE
        btnUpdate.setTextColor(Color.parseColor("#ffffff"))
        btnUpdate.setBackgroundResource(R.drawable.btn_login_pressed)
        btnUpdate.isClickable = true
        btnUpdate.visibility = View.VISIBLE
    }

    private fun noDeviceView() {
        // Hides the list section and the update button, and shows the empty view.
        llDevice.visibility = View.GONE
        llNoDevice.visibility = View.VISIBLE
        btnUpdate.setTextColor(Color.parseColor("#000000"))
        btnUpdate.setBackgroundResource(R.drawable.btn_login_unpressed)
        btnUpdate.isClickable = false
        btnUpdate.visibility = View.GONE
    }
}
