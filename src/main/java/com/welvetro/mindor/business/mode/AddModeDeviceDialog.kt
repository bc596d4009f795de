/*
 * Opens a full-screen dialog that lists the user's devices so that one can be picked as a
 * replacement. The picked device goes to the callback set through setListen, and the dialog then
 * closes. onCreateDialog builds a transparent, untitled window that fills the screen, and
 * onCreateView supplies the content layout. onViewCreated binds the adapter and starts loadDevice,
 * and every outcome of the request ends in freshView. freshView either reveals the list or, when
 * there are no devices, shows a toast and dismisses the dialog. Callers chain
 * newInstance().setListen(...) before showing it.
 */
package com.welvetro.mindor.business.mode

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.ModeDeviceDialogChooseAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DeviceDataBean
import com.welvetro.mindor.entity.ModeTask
import kotlinx.android.synthetic.main.dialog_mode_device.*

class AddModeDeviceDialog : DialogFragment() {
    companion object {
        fun newInstance(): AddModeDeviceDialog {
            val fragment = AddModeDeviceDialog()
            return fragment
        }
    }
    // Must be called before a row is clicked: with listen unset, a click only closes the dialog.
    fun setListen(listen: (Device) -> Unit): AddModeDeviceDialog {
        this.listen = listen
        return this
    }
    // Left uninitialized when setListen is never called, which is why the click handler checks
    // isInitialized first.
    private lateinit var listen: (Device) -> Unit
    private val devices = ArrayList<Device>()
    private lateinit var modeDeviceChooseAdapter: ModeDeviceDialogChooseAdapter
    private var modeTask : ModeTask?=null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dialogRootView = RelativeLayout(activity)
        dialogRootView.layoutParams = layoutParams
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogRootView)
        // The transparent background, the full-screen layout and the zero decor padding let the
        // content fill the whole screen without the default dialog frame or inset.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window!!.decorView.setPadding(0, 0, 0, 0)
        return dialog
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_mode_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        modeDeviceChooseAdapter = ModeDeviceDialogChooseAdapter(devices)
        rvList.layoutManager = LinearLayoutManager(context)
        rvList.adapter = modeDeviceChooseAdapter
        modeDeviceChooseAdapter.setOnItemClickListener { adapter, position ->
            val device = devices[position]
            // Without a listener, a tap only dismisses the dialog.
            if (::listen.isInitialized) listen(device)
            // dismissAllowingStateLoss closes the dialog even after the host's state has been
            // saved.
            dismissAllowingStateLoss()

        }
        tvTitle.text = "更换设备"
        loadDevice()
    }

    private fun loadDevice() {
        OkGo.get<String>("https://api.backend.example/api/mode/getDeviceList")
            .params("userId", UserZone.getUserId(requireContext()))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // The list is cleared before parsing, so a parse failure reaches freshView
                        // with an empty list and the dialog closes.
                        devices.clear()
                        val gson = Gson()
                        val deviceDataBean = gson.fromJson(response?.body(), DeviceDataBean::class.java)
                        deviceDataBean.data.forEach {
                            devices.add(it)
                        }
                        freshView()
                    } catch (e: Exception) {
                        freshView()
                    }

                }

                // On an error the list stays as it was, which is empty on this dialog's first
                // load, so freshView toasts and dismisses.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    freshView()
                }
            })
    }

    private fun freshView() {
        // The response can arrive after the view is destroyed; returning here avoids touching
        // rvList, which would no longer exist.
        if (view == null) return
        if (devices.size > 0) {
            rvList.visibility = View.VISIBLE
            // The adapter is notified only when there is something to show, since the other branch
            // closes the dialog.
            modeDeviceChooseAdapter.notifyDataSetChanged()
        } else {
            // With no devices, the dialog shows a toast and closes instead of showing an empty
            // list.
            ToastUtils.showShort("暂未添加设备")
            dismissAllowingStateLoss()
        }
    }
}
