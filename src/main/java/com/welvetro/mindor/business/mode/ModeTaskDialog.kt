/*
 * Full-screen transparent dialog offering two choices: tapping llDevice reports 0 and tapping llIr
 * reports 1 to the listener set through setListen, and either tap also closes the dialog. Tapping
 * rlOut only closes it.
 */
package com.welvetro.mindor.business.mode

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.DialogFragment

import com.welvetro.mindor.R

class ModeTaskDialog : DialogFragment(){

    companion object {
        fun newInstance(): ModeTaskDialog {
            return ModeTaskDialog()
        }
    }
    /**
     * A title-less, transparent, full-screen dialog with no decor padding, so the layout that
     * onCreateView inflates, which DialogFragment sets as its content, covers the whole screen.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = RelativeLayout(activity)
        root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window!!.decorView.setPadding(0, 0, 0, 0)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_mode_task, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LinearLayout>(R.id.llDevice).setOnClickListener {
            // The device choice calls the listener before dismissing, while the IR choice
            // dismisses first; either way the listener is invoked once per tap.
            if (::listen.isInitialized) listen.invoke(0)
            dismissAllowingStateLoss()
        }
        view.findViewById<RelativeLayout>(R.id.llIr).setOnClickListener {
            dismissAllowingStateLoss()
            if (::listen.isInitialized) listen.invoke(1)
        }
        view.findViewById<RelativeLayout>(R.id.rlOut).setOnClickListener { dismissAllowingStateLoss() }
    }

    /**
     * setListen must be called before the dialog is shown; otherwise tapping either choice only
     * closes the dialog because this is never set.
     */
    private lateinit var listen : (Int) -> Unit

    /**
     * Returns this so it can be chained between newInstance and show.
     */
    fun setListen(listen : (Int) -> Unit) : ModeTaskDialog {
        this.listen = listen
        return this
    }
}
