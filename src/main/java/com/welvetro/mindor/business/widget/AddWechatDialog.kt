/*
 * Shows a full-screen dialog built from the view_ke_wechat layout, whose tvContent text is copied
 * through UserZone when tapped. A caller creates it with newInstance and sets the text with
 * setContent before showing it, and onViewCreated puts that text into tvContent. Tapping the text
 * copies it and dismisses the dialog; tapping rlBg only dismisses it. Nothing is written to the
 * arguments, so an instance the framework recreates has an empty text.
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
import com.welvetro.mindor.common.UserZone

class AddWechatDialog : DialogFragment() {
    companion object {
        fun newInstance(): AddWechatDialog {
            return AddWechatDialog()
        }
    }

    private var tips = ""


    fun setContent(tips: String = ""): AddWechatDialog {
        this.tips = tips
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_ke_wechat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvContent).text =
            tips
        requireView().findViewById<TextView>(R.id.tvContent).setOnClickListener {
            UserZone.copyTextToClipboard(
                view.context,
                tips
            )
            dismissAllowingStateLoss()
        }
        requireView().findViewById<RelativeLayout>(R.id.rlBg).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * The empty RelativeLayout is only a placeholder content view, which DialogFragment replaces
     * with the view returned by onCreateView. The transparent background and MATCH_PARENT window
     * let that layout's own root cover the whole screen as the backdrop.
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
}
