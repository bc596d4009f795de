/*
 * Shows a full-screen prompt with an optional icon, a title and two buttons, each tied to its own
 * no-argument lambda. The chained setters only store values. initView copies them into the layout
 * once the view exists, and initListen wires each button to dismiss the dialog and then run its
 * lambda. Nothing is passed back, so the caller learns the choice only from which lambda runs.
 */
package com.welvetro.mindor.business.widget

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.welvetro.mindor.R

/**
 * Two-button prompt; both setBtn1Listen and setBtn2Listen should be called, since a button whose
 * listener is unset only closes the dialog.
 */
class TipTowBtnDialog : DialogFragment() {
    private var title: String = ""
    private var btn1Str: String = ""
    private var btn2Str: String = ""
    private var src = 0
    private lateinit var listen1: () -> Unit
    private lateinit var listen2: () -> Unit

    companion object {
        fun newInstance(): TipTowBtnDialog {
            return TipTowBtnDialog()
        }
    }

    fun setBtn1Listen(listen: () -> Unit): TipTowBtnDialog {
        this.listen1 = listen
        return this
    }

    fun setBtn2Listen(listen: () -> Unit): TipTowBtnDialog {
        this.listen2 = listen
        return this
    }

    fun setTitle(title: String): TipTowBtnDialog {
        this.title = title
        return this
    }

    fun setBtn1(btn: String): TipTowBtnDialog {
        this.btn1Str = btn
        return this
    }
    fun setBtn2(btn: String): TipTowBtnDialog {
        this.btn2Str = btn
        return this
    }

    fun setIcon(src: Int): TipTowBtnDialog {
        this.src = src
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_ap_failed2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListen()
    }

    private fun initView() {
        // Zero means no icon and keeps the layout's image, since 0 is never a valid resource ID.
        // Any other value is passed to setImageResource as a drawable ID.
        if (src != 0) {
            requireView().findViewById<ImageView>(R.id.iv_tip_view_btn).setImageResource(src)
        }
        // The strings default to empty, so the title and button labels change only when a setter
        // supplied non-empty text.
        if (!TextUtils.isEmpty(title)) {
            requireView().findViewById<TextView>(R.id.tv_tip_view_btn).text = title
        }
        if (!TextUtils.isEmpty(btn1Str)) {
            requireView().findViewById<Button>(R.id.btn1).text = btn1Str
        }

        if (!TextUtils.isEmpty(btn2Str)) {
            // btn2 is looked up as a TextView while btn1 is looked up as a Button. Because Button
            // extends TextView, setting text and click listeners works either way.
            requireView().findViewById<TextView>(R.id.btn2).text = btn2Str
        }
    }


    /**
     * The empty root only gives the Dialog content until the view from onCreateView replaces it.
     * The transparent background, MATCH_PARENT window and zero decor padding then make that layout
     * full-screen.
     */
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

    private fun initListen() {
        requireView().findViewById<Button>(R.id.btn1).setOnClickListener {
            // Dismissal is requested before the lambda runs, the reverse of the edit dialog's done
            // button. The lambda still runs within the same click.
            dismissAllowingStateLoss()
            if (::listen1.isInitialized) listen1.invoke()
        }
        requireView().findViewById<TextView>(R.id.btn2).setOnClickListener {
            dismissAllowingStateLoss()
            if (::listen2.isInitialized) listen2.invoke()
        }
    }
}
