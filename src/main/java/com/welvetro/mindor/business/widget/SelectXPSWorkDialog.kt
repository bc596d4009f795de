/*
 * Shows a full-screen confirm/cancel prompt and reports the answer as a Boolean. Done sends true
 * and cancel sends false, each only when a listener has been set, and both then close the dialog.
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
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.welvetro.mindor.R

class SelectXPSWorkDialog : DialogFragment() {

    private lateinit var listen: (Boolean) -> Unit

    /**
     * Returns this so it can be chained after newInstance.
     */
    fun setListen(listen: (Boolean) -> Unit): SelectXPSWorkDialog {
        this.listen = listen
        return this
    }

    companion object {
        fun newInstance(): SelectXPSWorkDialog {
            return SelectXPSWorkDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_xps_workmode_tip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListen()
    }

    /**
     * Title-less, transparent, full-screen window with no decor padding, so the inflated layout
     * and its rlOut area cover the screen.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mLayout = RelativeLayout(activity)
        val params =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        mLayout.layoutParams = params

        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(mLayout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.window!!.decorView.setPadding(0, 0, 0, 0)
        return dialog
    }

    private fun initListen() {

        view!!.findViewById<Button>(R.id.tvCancel).setOnClickListener {
            // Cancel reports false before closing, while a tap on the outer area closes without
            // reporting anything.
            if (::listen.isInitialized) listen(false)
            dismissAllowingStateLoss()
        }
        view!!.findViewById<Button>(R.id.tvDone).setOnClickListener {
            if (::listen.isInitialized) listen(true)
            dismissAllowingStateLoss()
        }
        view!!.findViewById<RelativeLayout>(R.id.rlOut).setOnClickListener { dismissAllowingStateLoss() }
    }
}
