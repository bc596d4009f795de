/*
 * Shows a full-screen notice with an optional icon, a title and one button, set up through chained
 * setters and closed by that button. The setters only store values. onViewCreated first applies
 * them to the view_btn layout in initView and then wires the button in initListen. A tap calls the
 * optional callback and dismisses; closing any other way does not call it.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.welvetro.mindor.R

class TipBtnDialog : DialogFragment() {
    /**
     * 0 means keep the layout's own icon, because Android never issues a resource id of 0.
     */
    private var src = 0
    private var title = ""
    private var btn = ""
    /**
     * Must be set before the button is tapped, or the tap only closes the dialog.
     */
    private lateinit var listen: () -> Unit
    fun setListen(listen: () -> Unit): TipBtnDialog {
        this.listen = listen
        return this
    }

    fun setTitle(title: String): TipBtnDialog {
        this.title = title
        return this
    }

    fun setBtn(btn: String): TipBtnDialog {
        this.btn = btn
        return this
    }

    /**
     * Takes a drawable resource id, which initView applies with setImageResource.
     */
    fun setIcon(src: Int): TipBtnDialog {
        this.src = src
        return this
    }

    companion object {
        fun newInstance() = TipBtnDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_btn, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListen()
    }

    private fun initView() {
        // Each value is applied only when it is set, so unset ones keep the layout's defaults;
        // e.g. setBtn("") leaves the button label as the layout has it.
        if (src != 0) requireView().findViewById<ImageView>(R.id.iv_tip_view_btn)
            .setImageResource(src)
        if (title.isNotEmpty()) requireView().findViewById<TextView>(R.id.tv_tip_view_btn).text =
            title
        if (btn.isNotEmpty()) requireView().findViewById<Button>(R.id.btn_done_tip_view_btn).text =
            btn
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
        // A transparent, MATCH_PARENT window with zero decor padding lets the layout fill the
        // screen from edge to edge.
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
        val button = requireView().findViewById<Button>(R.id.btn_done_tip_view_btn)
        button.setOnClickListener {
            // The callback runs before the dialog is dismissed; the state-loss variant avoids the
            // exception dismiss would throw after the host has saved its state.
            if (::listen.isInitialized) listen()
            dismissAllowingStateLoss()

        }
    }
}
