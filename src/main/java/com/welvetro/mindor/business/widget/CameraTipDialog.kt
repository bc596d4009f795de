/*
 * Shows a tip over a transparent, title-less window that fills the screen, with one button; a tap
 * calls an optional callback with false and closes the dialog. onCreateDialog shapes the window,
 * onCreateView supplies the layout and onViewCreated wires up the button. The callback is set only
 * through setListen and is not saved, so after the system recreates the dialog the button only
 * dismisses it.
 */
package com.welvetro.mindor.business.widget

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.welvetro.mindor.R

class CameraTipDialog : DialogFragment() {

    /**
     * Can stay uninitialised, for example after recreation, which is why the click handler checks
     * isInitialized.
     */
    private lateinit var listen: (isLocked: Boolean) -> Boolean

    /**
     * Returns this for chaining after newInstance().
     */
    fun setListen(listen: (isLocked: Boolean) -> Boolean): CameraTipDialog {
        this.listen = listen
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_camera_tip_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btn_tip).setOnClickListener {
            // The callback's Boolean result is not used.
            if (::listen.isInitialized) listen.invoke(false)
            // dismissAllowingStateLoss avoids an exception when the tap arrives after the host has
            // saved its state.
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = RelativeLayout(activity)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dialog = Dialog(requireActivity())
        // FEATURE_NO_TITLE must come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)

        with(dialog.window!!) {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // MATCH_PARENT for both sides, so with no padding the window covers the screen.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            decorView.setPadding(0, 0, 0, 0)
        }
        return dialog
    }

    companion object {
        fun newInstance(): CameraTipDialog {
            return CameraTipDialog()
        }
    }
}
