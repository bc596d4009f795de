/*
 * Shows a full-screen dialog asking the user to turn on Bluetooth and the location service, with
 * one row per missing prerequisite. Each row opens the matching system settings screen. Every
 * onResume, including returning from settings, rechecks both, hides rows already satisfied and
 * closes the dialog once both are on. onDismiss then tells the listener whether both were on at
 * the last check.
 */
package com.welvetro.mindor.business.wificonfig

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone

class BlePerDialog : DialogFragment() {
    companion object {
        fun newInstance(): BlePerDialog {
            return BlePerDialog()
        }
    }

    /**
     * Receives true only when both prerequisites were on at the last check; if unset, nothing is
     * reported.
     */
    private lateinit var listen: (Boolean) -> Unit
    fun setListen(listen: (Boolean) -> Unit): BlePerDialog {
        this.listen = listen
        return this
    }

    /**
     * Same bare, untitled, transparent, full-screen window setup as the device list dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = RelativeLayout(activity)
        val windowParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        root.layoutParams = windowParams
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog.window!!.decorView.setPadding(0, 0, 0, 0)
        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_ble_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // startActivity throws if no activity handles the intent; the catch turns that into a
        // short toast instead of a crash.
        requireView().findViewById<LinearLayout>(R.id.llBle).setOnClickListener {
            try {
                val enableBtIntent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                startActivity(enableBtIntent)
            } catch (e: Exception) {
                ToastUtils.showShort("请前往系统设置手动打开")
            }
        }
        // Same handling as the Bluetooth row, for the location source settings screen.
        requireView().findViewById<LinearLayout>(R.id.llLocation).setOnClickListener {
            try {
                val enableBtIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(enableBtIntent)
            } catch (e: Exception) {
                ToastUtils.showShort("请前往系统设置手动打开")
            }
        }
        // Closing by the icon still goes through onDismiss, so the listener gets false unless both
        // checks had passed.
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    // Number of satisfied prerequisites (Bluetooth on, location service on)
    var perCount = 0

    /**
     * Rechecking here picks up changes the user made in the settings screens opened from the rows.
     */
    override fun onResume() {
        super.onResume()
        checkPermissions()
    }

    /**
     * perCount is reset first so counts do not pile up across resumes. Example: Bluetooth on and
     * location off give 1, hide llBle, show llLocation and keep the dialog open.
     */
    private fun checkPermissions() {
        perCount = 0
        if (BleManager.getInstance().isBlueEnable) {
            requireView().findViewById<LinearLayout>(R.id.llBle).visibility = View.GONE
            perCount++
        } else requireView().findViewById<LinearLayout>(R.id.llBle).visibility = View.VISIBLE
        if (UserZone.isLocServiceEnable(requireContext())) {
            perCount++
            requireView().findViewById<LinearLayout>(R.id.llLocation).visibility = View.GONE
        } else requireView().findViewById<LinearLayout>(R.id.llLocation).visibility = View.VISIBLE
        // Both prerequisites are on, so the dialog closes itself and onDismiss reports true.
        if (perCount == 2) dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reports perCount == 2 from the last check.
        if (::listen.isInitialized) listen.invoke(perCount == 2)
    }
}
