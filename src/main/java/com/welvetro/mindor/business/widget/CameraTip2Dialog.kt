/*
 * Shows a tip over a transparent, title-less window that fills the screen, with one button that
 * calls an optional callback and then closes the dialog. onCreateDialog shapes the window,
 * onCreateView supplies the layout and onViewCreated wires up the button. Callers chain
 * newInstance() with setListen before they show it.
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
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.welvetro.mindor.R

/**
 * Full-screen tip dialog; if setListen has not been called, for example after recreation, the
 * button only dismisses the dialog.
 */
class CameraTip2Dialog : DialogFragment() {

    /**
     * Held only in memory as a lateinit property, so it can be unset; the click handler checks
     * isInitialized before calling it.
     */
    private lateinit var listen: (isLocked: Boolean) -> Boolean

    /**
     * Returns this so it can be chained after newInstance().
     */
    fun setListen(listen: (isLocked: Boolean) -> Boolean): CameraTip2Dialog {
        this.listen = listen
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_camera_tip_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RelativeLayout>(R.id.btn_tip).setOnClickListener {
            // The callback always gets false, and its Boolean result is ignored.
            if (::listen.isInitialized) listen.invoke(false)
            // Allowing state loss stops dismissal from throwing if the host's state has already
            // been saved.
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Only placeholder content; the window settings below give the dialog its full-screen,
        // transparent look.
        val layout = RelativeLayout(activity)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dialog = Dialog(requireActivity())
        // FEATURE_NO_TITLE must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)

        with(dialog.window!!) {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // With the transparent background and zero decor padding, the layout fills the whole
            // screen.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            decorView.setPadding(0, 0, 0, 0)
        }
        return dialog
    }

    companion object {
        fun newInstance(): CameraTip2Dialog {
            return CameraTip2Dialog()
        }
    }
}
