/*
 * Shows a full-screen prompt for one Bluetooth device and picks a picture and a label from the
 * prefix of the device name. Callers chain newInstance, setContent and, if needed, setImg and
 * setListen before showing it. These calls only fill fields, and onViewCreated applies them to the
 * inflated view_check layout once. The agree and disagree buttons report true or false to the
 * listener and then close the dialog. Nothing is stored in the arguments, so a recreated instance
 * shows the layout's defaults and has no listener.
 */
package com.welvetro.mindor.business.widget

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.welvetro.mindor.R

/**
 * 蓝牙连接
 */
class BleDialog : DialogFragment() {
    /**
     * Asks the user to accept or reject a Bluetooth device; setListen should be called before show,
     * otherwise a button tap only closes the dialog.
     */
    companion object {
        fun newInstance(): BleDialog {
            return BleDialog()
        }
    }

    private var tips = ""
    private lateinit var listen: ((Boolean) -> Unit)
    private var ivImg = 0
    fun setListen(listen: ((Boolean) -> Unit)): BleDialog {
        this.listen = listen
        return this
    }


    /**
     * Prefix checks are case-sensitive and run in order: the picture first defaults from the HUM
     * test, then the SIG and BAT branches may replace it. For example, SIG002-A1 gives
     * mindor_dev_sig002_big and the SIG002 label. SIG009 keeps the thermometer picture and gets
     * the unknown-device label.
     */
    fun setContent(context: Context, bleDevice: String): BleDialog {
        val devName = context.getString(R.string.device_ble_name)
        ivImg = if (bleDevice.startsWith("HUM")) R.mipmap.cover_hum
        else R.mipmap.thermometer_lanya
        val dec = if (bleDevice.startsWith("mtm"))
            "测温仪"
        else if (bleDevice.startsWith("SIG")) {
            if (bleDevice.startsWith("SIG001")) {
                ivImg =
                    R.drawable.mindor_dev_sig001_big
                "单火线单开开关"
            } else if (bleDevice.startsWith("SIG002")) {
                ivImg =
                    R.drawable.mindor_dev_sig002_big
                "单火线双开开关"
            } else if (bleDevice.startsWith("SIG003")) {
                ivImg =
                    R.drawable.mindor_dev_sig003_big
                "单火线三开开关"
            } else "未知设备"
        } else if (bleDevice.startsWith("HUM")) context.getString(R.string.device_hum)
        else if (bleDevice.startsWith("BAT")) {
            ivImg = R.drawable.mindor_dev_bat
            context.getString(R.string.device_bat)
        } else {
            "未知设备"
        }
        tips = dec
        return this
    }

    /**
     * Overrides the picture chosen by setContent only when called after it; a later setContent
     * call replaces it again.
     */
    fun setImg(ivTip: Int): BleDialog {
        ivImg = ivTip
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_check, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Zero means no picture was chosen, so the layout's own image stays. In the same way, an
        // empty label keeps the layout's own text.
        if (ivImg != 0)
            requireView().findViewById<ImageView>(R.id.ivTip).setImageResource(ivImg)
        if (!TextUtils.isEmpty(tips)) requireView().findViewById<TextView>(R.id.tvName).text =
            tips
        requireView().findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            if (::listen.isInitialized) listen.invoke(true)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            if (::listen.isInitialized) listen.invoke(false)
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = RelativeLayout(activity)
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dialog: Dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        val window: Window = dialog.window!!
        //用来设置dialog的背景颜色
        window.setBackgroundDrawable(ColorDrawable(0x00000000))
        //用来设置window的宽和高
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        //用来设置window的padding
        window.decorView.setPadding(0, 0, 0, 0)
        return dialog
    }
}
