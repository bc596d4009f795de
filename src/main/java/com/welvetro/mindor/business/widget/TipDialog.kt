/*
 * Shows a full-screen tip with a title, an optional message and one OK button, set up through
 * chained setters. The setters only store values. onViewCreated then fills the view_tip layout in
 * initView and wires the taps in initListen. OK calls the optional callback and dismisses, while a
 * backdrop tap or a back press dismisses without calling it.
 */
package com.welvetro.mindor.business.widget

import android.app.Dialog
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

class TipDialog : DialogFragment() {
    private var src = 0
    private var title = ""
    /**
     * ok and content stay null until they are set; a null value, like an empty one, leaves the
     * layout's text in place.
     */
    private var ok: String? = null
    private var content: String? = null
    private lateinit var listen: () -> Unit
    fun setListen(listen: () -> Unit): TipDialog {
        this.listen = listen
        return this
    }

    fun setTitle(title: String): TipDialog {
        this.title = title
        return this
    }
    fun setContent(content: String?): TipDialog {
        this.content = content
        return this
    }
    fun setOk(ok: String): TipDialog {
        this.ok = ok
        return this
    }
    fun setIcon(src: Int): TipDialog {
        this.src = src
        return this
    }

    companion object {
        /**
         * Settings live in fields, not in arguments, so an instance the system recreates shows the
         * layout defaults and has no callback.
         */
        fun newInstance() = TipDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_tip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListen()
    }

    private fun initView() {
       if (!TextUtils.isEmpty(title)) requireView().findViewById<TextView>(R.id.tvTitle).text =
            title
        // content is nullable, and TextUtils.isEmpty returns true for null, so setContent(null)
        // skips this assignment.
        if (!TextUtils.isEmpty(content)) requireView().findViewById<TextView>(R.id.tvContent).text =
            content
        if (!TextUtils.isEmpty(ok)) requireView().findViewById<TextView>(R.id.btnOk).text =
            ok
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
        // Being cancelable lets a back press close the tip; that path skips the OK callback.
        dialog.setCancelable(true)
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

    private fun initListen() {
        // btnOk is looked up as a TextView, which also matches a Button because Button extends
        // TextView.
        val button = requireView().findViewById<TextView>(R.id.btnOk)
        button.setOnClickListener {
            // The callback runs first, then dismissAllowingStateLoss, which unlike dismiss does
            // not throw if the host has already saved its state.
            if (::listen.isInitialized) listen()
            dismissAllowingStateLoss()

        }
        // Tapping the backdrop just closes the dialog
        val root =requireView().findViewById<RelativeLayout>(R.id.rl_bg)
        root.setOnClickListener{
            dismissAllowingStateLoss()
        }
    }
}
