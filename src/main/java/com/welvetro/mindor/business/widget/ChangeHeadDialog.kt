/*
 * Shows a full-screen chooser with camera, picture and cancel buttons and reports the choice as an
 * integer code. Callers chain newInstance and setListen before showing it, and onViewCreated then
 * wires the buttons through initListen. The camera and picture buttons pass fromCamera or fromPic
 * to the listener and close the dialog. Cancel closes it without calling the listener. The
 * listener lives only in a field, so an instance the framework recreates reports nothing.
 */
package com.welvetro.mindor.business.widget

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.welvetro.mindor.R

/**
 * 选择头像
 */
class ChangeHeadDialog : DialogFragment() {
    companion object {
        fun newInstance(): ChangeHeadDialog {
            return ChangeHeadDialog()
        }

        /**
         * These are the codes handed to the listener: 1 for the picture button and 2 for the
         * camera button.
         */
        val fromPic = 1
        val fromCamera = 2
    }

    /**
     * Must be set before show; a tap without it only dismisses the dialog.
     */
    private lateinit var listen: ((Int) -> Unit)


    fun setListen(listen: ((Int) -> Unit)): ChangeHeadDialog {
        this.listen = listen
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_head, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListen()
    }

    /**
     * DialogFragment swaps the placeholder RelativeLayout for the onCreateView layout. The clear
     * background and the full-size window with no decor padding let that layout fill the screen.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = RelativeLayout(activity)
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dialog: Dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        val window: Window = dialog.window!!
        //用来设置dialog的背景颜色
        window.setBackgroundDrawable(ColorDrawable(0x00000000))
        //用来设置window的宽和高
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        //用来设置window的padding
        window.decorView.setPadding(0, 0, 0, 0)
        return dialog
    }

    /**
     * Must run after onCreateView, because requireView throws when the fragment has no view yet.
     */
    private fun initListen() {
        requireView().findViewById<TextView>(R.id.btn_cancel_view_head)
            .setOnClickListener {
                dismissAllowingStateLoss()
            }
        requireView().findViewById<TextView>(R.id.btn_cam_view_head)
            .setOnClickListener {
                if (::listen.isInitialized) listen.invoke(fromCamera)
                dismissAllowingStateLoss()
            }
        requireView().findViewById<TextView>(R.id.btn_pic_view_head)
            .setOnClickListener {
                if (::listen.isInitialized) listen.invoke(fromPic)
                dismissAllowingStateLoss()
            }
    }
}
