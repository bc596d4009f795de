/*
 * Shows a full-screen confirm dialog with a title, a message and confirm and cancel buttons, and
 * reports the user's choice through one callback. The setters only store strings. onViewCreated
 * then copies each non-empty string into the view_no_ble_sui layout and wires the taps, so every
 * setter must run before the dialog's view is created. onCreateDialog makes a transparent,
 * untitled, full-window dialog so the layout's backdrop fills the screen. Confirm reports true,
 * cancel and the backdrop report false, and each one then dismisses.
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.welvetro.mindor.R

class SuiConfirmDialog : DialogFragment() {
    /**
     * An empty value keeps the text already in the layout; the same holds for title, ok and
     * cancel.
     */
    private var tips = ""
    private var title = ""
    private var ok = ""
    private var cancel = ""
    /**
     * Must be set via setListen before any button or backdrop tap, or the tap only closes the
     * dialog.
     */
    private lateinit var listen: (isOk: Boolean) -> Unit
    /**
     * Returns this so calls chain, e.g. newInstance().setTitle(t).setListen { isOk -> ... }; a
     * later call replaces the earlier callback.
     */
    fun setListen(listen: (isOk: Boolean) -> Unit): SuiConfirmDialog {
        this.listen = listen
        return this
    }
    fun setTitle(title:String):SuiConfirmDialog{
        this.title = title
        return this
    }
    fun setOk(ok:String):SuiConfirmDialog{
        this.ok =  ok
        return this
    }
    fun setCancel(cancel:String):SuiConfirmDialog{
        this.cancel = cancel
        return this
    }
    fun setContent(tips: String): SuiConfirmDialog {
        this.tips = tips
        return this
    }

    companion object {
        /**
         * Settings live in plain fields, not in arguments, so an instance the system recreates
         * starts with blank values and no listener.
         */
        fun newInstance() = SuiConfirmDialog()
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_no_ble_sui, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // TextUtils.isEmpty skips empty strings, so setOk("") leaves the layout's confirm label
        // unchanged.
        if (!TextUtils.isEmpty(tips)) {
            requireView().findViewById<TextView>(R.id.tvContent).text = tips
        }
        if (!TextUtils.isEmpty(title)) {
            requireView().findViewById<TextView>(R.id.tvTitle).text = title
        }
        if (!TextUtils.isEmpty(ok)) {
            requireView().findViewById<TextView>(R.id.tvConfirm).text = ok
        }
        if (!TextUtils.isEmpty(cancel)) {
            requireView().findViewById<TextView>(R.id.tvCancel).text = cancel
        }
        // dismissAllowingStateLoss lets the tap close the dialog even after the host has saved its
        // state, where dismiss would throw.
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            if (::listen.isInitialized) listen(true)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            if (::listen.isInitialized) listen(false)
            dismissAllowingStateLoss()
        }
        // Tapping the backdrop counts as cancel
        requireView().findViewById<LinearLayout>(R.id.llView).setOnClickListener {
            if (::listen.isInitialized) listen(false)
            dismissAllowingStateLoss()
        }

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
        // A Dialog gets its window in its constructor; MATCH_PARENT sizing plus zero decor padding
        // let the content reach every screen edge.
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
