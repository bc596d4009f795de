/*
 * Base for the app's dialogs: a subclass passes a layout and wires it in onViewCreated or later,
 * since setText and onClick both use requireView.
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
import android.widget.TextView
import androidx.fragment.app.DialogFragment

/**
 * Full-screen dialog on a transparent window showing [layoutId], which draws its own backdrop.
 */
abstract class WidgetDialog(private val layoutId: Int) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A plain untitled Dialog whose window is made transparent, full screen and unpadded, so
        // the layout's own backdrop covers the screen edge to edge.
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.decorView.setPadding(0, 0, 0, 0)
        return dialog
    }

    /** Empty text keeps the layout's own. */
    protected fun setText(id: Int, text: String) {
        if (text.isNotEmpty()) requireView().requireViewById<TextView>(id).text = text
    }

    /** The dialog closes after [action] runs. */
    protected fun onClick(id: Int, action: () -> Unit) {
        requireView().requireViewById<View>(id).setOnClickListener {
            action()
            // Allowing state loss avoids an exception when the click comes after the activity has
            // saved its state.
            dismissAllowingStateLoss()
        }
    }
}
