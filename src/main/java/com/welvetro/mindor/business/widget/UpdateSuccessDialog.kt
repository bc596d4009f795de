/*
 * Shows a full-screen confirmation that carries no data and reports nothing back: both its close
 * area and its button only dismiss it.
 */
package com.welvetro.mindor.business.widget

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.welvetro.mindor.R

/**
 * With no setters or callbacks, creating it through newInstance and calling show is the whole
 * usage, and the caller cannot tell which control closed it.
 */
class UpdateSuccessDialog : DialogFragment() {

    companion object {
        fun newInstance(): UpdateSuccessDialog {
            return UpdateSuccessDialog()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_update_plug_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // rlClose and tvUpdate behave the same way. Either tap ends the dialog without a callback,
        // even after the host has saved its state.
        requireView().findViewById<RelativeLayout>(R.id.rlClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvUpdate).setOnClickListener {
            dismissAllowingStateLoss()
        }

    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The placeholder root gives the Dialog content until DialogFragment installs the view
        // from onCreateView. The transparent background, MATCH_PARENT size and zero decor padding
        // then let that layout fill the screen.
        val rootView = RelativeLayout(activity)
        rootView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(rootView)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window!!.decorView.setPadding(0, 0, 0, 0)
        return dialog

    }
}
