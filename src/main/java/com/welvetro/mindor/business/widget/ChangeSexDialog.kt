/*
 * Shows a full-screen gender picker that preselects the saved user's value and reports a new
 * choice as a string code. Callers chain newInstance and setListen before showing it.
 * onViewCreated reads sex from UserZone.getUser, checks the matching radio button and then
 * attaches the listeners. Any change of selection reports "0" or "1" and closes the dialog, and
 * tapping the rlBg background closes it without reporting.
 */
package com.welvetro.mindor.business.widget

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.welvetro.mindor.R
import com.welvetro.mindor.common.UserZone

/**
 * 性别修改
 */
class ChangeSexDialog : DialogFragment() {
    companion object {
        fun newInstance(): ChangeSexDialog {
            return ChangeSexDialog()
        }
    }


    /**
     * Must be set before show, otherwise selections are not reported.
     */
    private lateinit var listen: ((String) -> Unit)

    fun setListen(listen: ((String) -> Unit)): ChangeSexDialog {
        this.listen = listen
        return this
    }

    /**
     * Holds "1" for the woman button or "0" for the man button. It stays null if no user or no sex
     * value was read.
     */
    private var sex: String? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_change_sex, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sex = UserZone.getUser(context)?.sex
        // Only "1" selects the woman button; "0", any other value, and a null or missing user all
        // preselect the man button.
        if ("1" == sex) {
            requireView().findViewById<RadioGroup>(R.id.rg_activity_sex).check(
                requireView().findViewById<RadioButton>(
                    R.id.rb_woman_activity_sex
                ).id
            )
        } else {
            requireView().findViewById<RadioGroup>(R.id.rg_activity_sex).check(
                requireView().findViewById<RadioButton>(
                    R.id.rb_man_activity_sex
                ).id
            )
        }
        // The listeners are attached after the initial check, so preselecting a button does not
        // fire the change listener, which would report and dismiss at once.
        initListen()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = RelativeLayout(activity)
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        val window: Window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(0x00000000))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.decorView.setPadding(0, 0, 0, 0)
        return dialog
    }

    private fun initListen() {
        requireView().findViewById<RelativeLayout>(R.id.rlBg)
            .setOnClickListener {
                dismissAllowingStateLoss()
            }
        // RadioGroup fires this only when the checked button changes, so tapping the already
        // selected button does nothing, and the user keeps the old value by tapping the
        // background. For example, with "1" saved, tapping the man button sets sex to "0" and the
        // listener receives "0".
        requireView().findViewById<RadioGroup>(R.id.rg_activity_sex)
            .setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
                if (checkedId == requireView().findViewById<RadioButton>(
                        R.id.rb_man_activity_sex
                    ).id
                ) {
                    sex = "0"
                }
                if (checkedId == requireView().findViewById<RadioButton>(
                        R.id.rb_woman_activity_sex
                    ).id
                ) {
                    sex = "1"
                }
                if (::listen.isInitialized) listen.invoke(sex!!)
                dismissAllowingStateLoss()
            })
    }
}
