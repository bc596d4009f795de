/*
 * Shows a full-screen message dialog with one agree button and reports its outcome through a
 * single callback. setContent only stores the text. onViewCreated copies that text into the
 * view_system_msg layout when it is non-empty and wires the button. Agree calls the callback with
 * true and dismisses, and onDismiss then calls it with false. One agree tap therefore gives true
 * followed by false, while any other close gives only false.
 */
package com.welvetro.mindor.business.widget

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.welvetro.mindor.R

class SystemDialog : DialogFragment() {
    private var tips = ""
    /**
     * Optional: each use checks isInitialized, so with no listener set, taps and closes report
     * nothing.
     */
    private lateinit var listen: (isOk: Boolean) -> Unit
    fun setListen(listen: (isOk: Boolean) -> Unit): SystemDialog {
        this.listen = listen
        return this
    }

    fun setContent(tips: String): SystemDialog {
        this.tips = tips
        return this
    }

    companion object {
        fun newInstance() = SystemDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_system_msg, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!TextUtils.isEmpty(tips)) {
            requireView().findViewById<TextView>(R.id.tv_content).text = tips
        }
        requireView().findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            if (::listen.isInitialized) listen(true)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Runs on every dismissal, whether from the agree tap, a back press or a close from code, so
     * this is where false is reported.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (::listen.isInitialized) listen(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val container = RelativeLayout(activity)
        container.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(container)
        // A transparent background and a full-window size leave the layout to draw its own
        // backdrop and card.
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val decorView = window.decorView
        decorView.setPadding(0, 0, 0, 0)
        return dialog
    }
}
