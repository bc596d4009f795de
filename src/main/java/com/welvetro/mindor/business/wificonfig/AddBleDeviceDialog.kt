/*
 * Shows a full-screen, transparent-background dialog that lists Bluetooth devices and reports
 * which one the user taps. Callers create it with newInstance and chain setListen, setDismiss and
 * setDevices, in any order. The devices list is created once and refilled in place by setDevices.
 * A row tap looks the device up in that list by position, passes it to listen and closes the
 * dialog. Every way of closing, including a row tap or a tap on rlOut, ends in onDismiss, which
 * runs the dismiss callback.
 */
package com.welvetro.mindor.business.wificonfig

import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvetro.mindor.R

class AddBleDeviceDialog : DialogFragment() {
    companion object {
        fun newInstance(): AddBleDeviceDialog {
            return AddBleDeviceDialog()
        }
    }

    /**
     * Should be set before the dialog is dismissed; onDismiss invokes it only when it is set.
     */
    private lateinit var disMissListen: () -> Unit
    /**
     * Returns the dialog itself so the setters can be chained after newInstance.
     */
    fun setDismiss(listen: () -> Unit): AddBleDeviceDialog {
        this.disMissListen = listen
        return this
    }

    /**
     * Receives the tapped device; it may stay unset, and the row click handler checks that before
     * calling it.
     */
    private lateinit var listen: (BluetoothDevice) -> Unit
    fun setListen(listen: (BluetoothDevice) -> Unit): AddBleDeviceDialog {
        this.listen = listen
        return this
    }

    /**
     * Assigned once in init, so setDevices can fill it even before the view, and so the adapter,
     * exists.
     */
    private lateinit var devices: MutableList<BluetoothDevice>

    /**
     * Replaces the contents rather than the list object, keeping iteration order of the given set;
     * e.g. setDevices({A,B}) then setDevices({B,C}) leaves [B,C]. Before onViewCreated the adapter
     * is null, so only the list changes.
     */
    fun setDevices(devices: LinkedHashSet<BluetoothDevice>): AddBleDeviceDialog {
        this.devices.clear()
        this.devices.addAll(devices)
        modeDeviceChooseAdapter?.notifyDataSetChanged()
        return this
    }

    init {
        devices = mutableListOf()
    }

    private var modeDeviceChooseAdapter: EspBleHomeAdapter? = null

    /**
     * Builds a bare, untitled dialog whose window fills the screen with no background of its own;
     * the visible content is the layout returned by onCreateView.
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
        // Clearing the decor view's padding lets the layout reach the screen edges despite
        // MATCH_PARENT.
        dialog.window!!.decorView.setPadding(0, 0, 0, 0)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pop_ble, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        modeDeviceChooseAdapter = EspBleHomeAdapter(
            devices = devices
        )
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = modeDeviceChooseAdapter
        // The adapter position is used as an index into devices, so the adapter's row order must
        // match this list.
        modeDeviceChooseAdapter?.setOnItemClickListener { _, itemPosition ->
            val device = devices[itemPosition]
            if (::listen.isInitialized) listen(device)
            // Allows state loss so a tap arriving after the activity saved its state does not
            // throw.
            dismissAllowingStateLoss()
        }

        // Closes without a selection: listen is not called, but onDismiss still runs.
        requireView().findViewById<RelativeLayout>(R.id.rlOut).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Runs for every dismissal, whether or not a device was chosen.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (::disMissListen.isInitialized) disMissListen.invoke()
    }
}
