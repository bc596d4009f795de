/*
 * Shows a full-screen dialog holding a single text that is copied to the clipboard when tapped.
 * Callers create it with newInstance and chain setContent before showing it, and onViewCreated
 * then binds that text into the inflated layout. Tapping the text copies it and closes the dialog,
 * while tapping the background layout only closes it. The text is kept only in a field, never in
 * the fragment arguments, so an instance the framework recreates shows an empty text.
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

class AddWechatComDialog : DialogFragment() {
    companion object {
        fun newInstance(): AddWechatComDialog {
            return AddWechatComDialog()
        }
    }

    private var tips = ""


    /**
     * Returns this so it can be chained after newInstance. It must run before the view is created,
     * because the text is read only once, in onViewCreated.
     */
    fun setContent(tips: String = ""): AddWechatComDialog {
        this.tips = tips
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_ke_wechat_com, container, false)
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
            // dismissAllowingStateLoss closes the dialog even after the host has saved its state,
            // where dismiss would throw.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<RelativeLayout>(R.id.rlBg).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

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
