/*
 * Shows a full-screen update prompt with a supplied log text and reports the user's choice as a
 * boolean. setContent and setListen only store values. onViewCreated writes the text into etLog
 * and wires the two buttons, each of which calls the lambda and then dismisses.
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
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.welvetro.mindor.R

/**
 * The lambda receives true from the update button and false from the close button. Closing by any
 * other route, such as the back key, calls nothing, since onCancel is not overridden.
 */
class UpdateDialog : DialogFragment() {
    private lateinit var listen: (Boolean) -> Unit
    private var version = ""
    private var tips=""
    companion object {
        fun newInstance(): UpdateDialog {
            return UpdateDialog()
        }
    }

    fun setListen(listen: (Boolean) -> Unit): UpdateDialog {
        this.listen = listen
        return this
    }

    /**
     * The default argument lets setContent() be called with no text, which leaves the log empty;
     * the same happens if setContent is never called.
     */
    fun setContent(tips: String = ""): UpdateDialog {
        this.tips = tips
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Unlike the other dialogs, the text is written unconditionally, so an empty tips replaces
        // whatever the layout holds.
        requireView().findViewById<EditText>(R.id.etLog).setText(tips)
        requireView().findViewById<TextView>(R.id.tvUpdate).setOnClickListener {
            if (::listen.isInitialized) listen.invoke(true)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvClose).setOnClickListener {
            if (::listen.isInitialized) listen.invoke(false)
            dismissAllowingStateLoss()
        }

    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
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
