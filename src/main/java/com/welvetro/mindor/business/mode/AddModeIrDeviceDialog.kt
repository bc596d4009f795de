/*
 * Shows a full-screen dialog listing the user's infrared remotes and hands the tapped one to a
 * caller-supplied callback before closing. The caller chains newInstance, then setListen, then
 * shows it. onCreateDialog builds a titleless, transparent window. onCreateView inflates the
 * layout, and onViewCreated wires the adapter to the shared devices list and starts loadDevice.
 * When the response arrives, freshView either shows the list or, with nothing to show, toasts and
 * closes the dialog.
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
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.ModeIrDialogChooseAdapter
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.ModeIrDeviceWrapper

class AddModeIrDeviceDialog : DialogFragment() {

    companion object{
        /**
         * Takes no arguments, so the mode and callback all come from setters chained after
         * creation.
         */
        fun newInstance() = AddModeIrDeviceDialog()
    }

    private lateinit var modeDeviceChooseAdapter : ModeIrDialogChooseAdapter
    private val devices: MutableList<ModeIrDeviceWrapper.ModeIrDevice> = mutableListOf()

    /**
     * This must be set before an item is tapped, or the tap only closes the dialog.
     */
    private lateinit var listen : (item:ModeIrDeviceWrapper.ModeIrDevice)->Unit

    /**
     * Returns the same dialog so the call can be chained before show.
     */
    fun setListen(listen:(item:ModeIrDeviceWrapper.ModeIrDevice)->Unit):AddModeIrDeviceDialog{
        this.listen = listen
        return this
    }


    // Full-screen dialog with a transparent background and no title
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A placeholder content view; DialogFragment puts the view from onCreateView into this
        // dialog.
        val root = RelativeLayout(activity)
        root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        // The transparent background and zero decor padding let the inflated layout draw over the
        // whole screen with no frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // setLayout comes after setContentView so the window takes the full width and height.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window!!.decorView.setPadding(0, 0, 0, 0)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_mode_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        modeDeviceChooseAdapter = ModeIrDialogChooseAdapter(devices);
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(context);
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = modeDeviceChooseAdapter
        // listen runs before dismissal, and devices[position] relies on the adapter showing rows
        // in list order.
        modeDeviceChooseAdapter.setOnItemClickListener { _, position ->
            if (::listen.isInitialized) listen.invoke(devices[position])
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the host's
            // state has been saved.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvTitle).text = "更换遥控"
        loadDevice()
    }

    /**
     * Sends the same request and parsing as the activity version, appending the parsed data to
     * devices.
     */
    private fun loadDevice(){
        val userId = UserZone.getUserId(requireContext())
        OkGo.get<String>("https://api.example/api/mode/getRcList")
            .params("userId",userId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    try {
                        // A null body or malformed JSON throws here; the catch still calls
                        // freshView.
                        val modeDevice = Gson().fromJson(response?.body(), ModeIrDeviceWrapper::class.java)
                        devices.addAll(modeDevice.data)
                        freshView()
                    }catch (e : Exception){
                        freshView()
                    }
                }
                // After a failed request devices is still empty, so freshView closes the dialog
                // with the toast.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    freshView()
                }
            })
    }

    private fun freshView(){
        // The response can arrive after the view is destroyed; returning here keeps requireView
        // from throwing.
        if (view == null) return
        if (devices.size > 0){
            requireView().findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
            // No empty panel exists here; the list is only made visible and refreshed.
            modeDeviceChooseAdapter.notifyDataSetChanged()
        }else{
            // Nothing to choose from: tell the user and close
            ToastUtils.showShort("暂未添加设备")
            // Errors and parse failures also reach this branch, since both leave devices empty.
            dismissAllowingStateLoss()
        }
    }

}
