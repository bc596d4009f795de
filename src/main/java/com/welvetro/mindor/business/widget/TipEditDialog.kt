/*
 * Shows a full-screen text-entry dialog whose title, hint and starting text come from chained
 * setters called before it is shown. The setters only store values in fields. onViewCreated copies
 * them into the inflated layout through initView, then wires the buttons through initListen, so a
 * setter called after the view exists changes nothing on screen. The done button passes the
 * current text to the stored lambda. The cancel button, the background and the clear control never
 * call it. The values live only in fields, so a fragment the framework recreates from its no-arg
 * constructor starts with the defaults.
 */
package com.welvetro.mindor.business.widget

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.welvetro.mindor.R

/**
 * Full-screen edit dialog built through chained setters; setListen must be called before the done
 * button is tapped, or the tap only closes the dialog and the text is not reported.
 */
class TipEditDialog : DialogFragment() {
    private var title: String = ""
    private var hintText: String? = null
    private var contentText: String? = null
    private var isRoomEdit = false
    private var src = 0
    /**
     * Holds no default; tapping done without a prior setListen call only closes the dialog.
     */
    private lateinit var listen: (String) -> Unit

    companion object {
        fun newInstance(): TipEditDialog {
            return TipEditDialog()
        }
    }

    fun setListen(listen: (String) -> Unit): TipEditDialog {
        this.listen = listen
        return this
    }

    fun setIsRoomEdit(isRoomEdit: Boolean): TipEditDialog {
        this.isRoomEdit = isRoomEdit
        return this
    }

    fun setTitle(title: String): TipEditDialog {
        this.title = title
        return this
    }

    fun setHint(hintText: String?): TipEditDialog {
        this.hintText = hintText
        return this
    }

    fun setContentText(contentText: String?): TipEditDialog {
        this.contentText = contentText
        return this
    }

    fun setIcon(src: Int): TipEditDialog {
        this.src = src
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching. DialogFragment then sets this view as the dialog's content
        // in place of the empty placeholder root built in onCreateDialog.
        return inflater.inflate(R.layout.view_edit_btn, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListen()
    }

    private fun initView() {
        // The watcher is attached before setText applies contentText below, so prefilled text also
        // fires onTextChanged; for example, a contentText of "Bedroom" makes the clear control
        // visible at once.
        requireView().findViewById<EditText>(R.id.et_tip_view_edit_btn)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // TextUtils.isEmpty is true for null and for a zero-length sequence, so
                    // emptying the field hides the clear control, including when the clear control
                    // itself calls setText(null).
                    if (TextUtils.isEmpty(s)) {
                        requireView().findViewById<TextView>(R.id.tvClear).visibility = View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.tvClear).visibility = View.VISIBLE
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
        // Each value is applied only when non-empty, so an empty title, hint or content keeps
        // whatever the layout defines.
        if (!TextUtils.isEmpty(title)) {
            requireView().findViewById<TextView>(R.id.tv_title_view_edit_btn).text = title
        }
        if (!TextUtils.isEmpty(hintText)) {
            requireView().findViewById<EditText>(R.id.et_tip_view_edit_btn).hint = hintText
        }
        if (!TextUtils.isEmpty(contentText)) {
            requireView().findViewById<EditText>(R.id.et_tip_view_edit_btn).setText(contentText)
        }
        if (isRoomEdit) {
            requireView().findViewById<LinearLayout>(R.id.llWarmTip).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llWarmTip).visibility = View.VISIBLE
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rootView = RelativeLayout(activity)
        rootView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(rootView)
        dialog.setCancelable(true)
        // A ColorDrawable of 0 is fully transparent. Together with the MATCH_PARENT window size
        // and zero decor padding, this lets the inflated layout cover the screen edge to edge.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window!!.decorView.setPadding(0, 0, 0, 0)
        return dialog
    }

    private fun initListen() {
        requireView().findViewById<Button>(R.id.tvDone).setOnClickListener {
            // The text is read at tap time with no emptiness check, so an empty field is passed on
            // as an empty string rather than skipped.
            val textStr = requireView().findViewById<EditText>(R.id.et_tip_view_edit_btn).text.toString()
            if (::listen.isInitialized) listen.invoke(textStr)
            // dismissAllowingStateLoss still closes the dialog when the host's state is already
            // saved, where a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvClear).setOnClickListener {
            // Setting null empties the field, which fires onTextChanged and hides the clear
            // control again.
            requireView().findViewById<EditText>(R.id.et_tip_view_edit_btn).setText(null)
        }
        requireView().findViewById<Button>(R.id.tvCancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Tapping the background container closes the dialog without reporting the text, the same
        // as the cancel button.
        requireView().findViewById<RelativeLayout>(R.id.rl_bg).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
