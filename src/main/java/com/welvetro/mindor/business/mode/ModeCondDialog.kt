/*
 * Shows a full-screen, transparent picker that lets the user add either a one-tap ("once")
 * condition or a timed condition to a mode, judged against the conditions the mode already has.
 * Callers create it with newInstance, then chain setCondition and setListen before showing it.
 * onViewCreated reads the stored list once, both to mark which options are blocked and to decide
 * what each tap does. A permitted tap reports 0 for the one-tap option or 1 for the timed option;
 * a blocked tap shows a toast instead.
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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.ToastUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.entity.ModeCond

class ModeCondDialog : DialogFragment() {
    companion object {
        fun newInstance(): ModeCondDialog {
            return ModeCondDialog()
        }
    }

    /**
     * Starts empty, so a dialog shown without setCondition treats the mode as having no conditions
     * and enables both options.
     */
    private var conds: List<ModeCond> = ArrayList()
    /**
     * lateinit: setListen must run before an enabled option is tapped, or the tap only closes the
     * dialog.
     */
    private lateinit var listen: (type: Int) -> Unit

    fun setListen(listen: (type: Int) -> Unit): ModeCondDialog {
        this.listen = listen
        return this
    }

    /**
     * Keeps the given list and returns this for chaining. It must run before the view is created,
     * since onViewCreated reads the list only once.
     */
    fun setCondition(conds: List<ModeCond>): ModeCondDialog {
        this.conds = conds
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_mode_cond, container, false)
    }

    /**
     * The empty RelativeLayout is only a placeholder, because DialogFragment puts the view from
     * onCreateView into this dialog afterwards. The transparent background, match-parent window
     * and zero decor padding let that layout fill the screen edge to edge.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = RelativeLayout(activity)
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        return Dialog(requireActivity()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(root)

            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window!!.decorView.setPadding(0, 0, 0, 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // A recreated instance has neither the listener nor the conditions, so it closes.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
            return
        }

        // "once" conditions (one-tap execution) cannot be combined with timed ones
        val ones = mutableListOf<ModeCond>()

        // Example: conditions [once, timed] give ones = [once]; conditions [timed, timed] leave
        // ones empty.
        conds.forEach {
            if (it.type == "once") {
                ones.add(it)
            }
        }

        // Three cases. With no conditions, both disabled labels are hidden. With only timed
        // conditions, only the one-tap option is marked disabled. With any once condition, both
        // options are marked disabled.
        if (ones.isEmpty()) {
            if (conds.size > 0) {
                requireView().findViewById<TextView>(R.id.tvOnceDisable).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvTimeDisable).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvOnceDisable).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvTimeDisable).visibility = View.GONE
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvOnceDisable).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvTimeDisable).visibility = View.VISIBLE
        }

        // Every handler dismisses first, so the dialog closes whether or not the choice is
        // accepted.
        requireView().findViewById<RelativeLayout>(R.id.llOnce).setOnClickListener {
            dismissAllowingStateLoss()
            // Blocked when the mode already has timed conditions, meaning a non-empty list with no
            // once entries.
            if (ones.isEmpty() && conds.size > 0) {
                ToastUtils.showShort("\u5b9a\u65f6\u8bbe\u7f6e\u548c\u4e00\u952e\u6267\u884c\u53ea\u80fd\u4e8c\u9009\u4e00")
                return@setOnClickListener
            }
            // Blocked when a once condition already exists, so this option passes only when the
            // list is empty.
            if (ones.isNotEmpty()) {
                ToastUtils.showShort("\u4e00\u952e\u6267\u884c\u6761\u4ef6\u53ea\u80fd\u6709\u4e00\u4e2a")
                return@setOnClickListener
            }
            // Without a listener, the tap has only closed the dialog.
            if (::listen.isInitialized) listen(0)
        }

        requireView().findViewById<RelativeLayout>(R.id.llTimeSet).setOnClickListener {
            dismissAllowingStateLoss()
            // Only an existing once condition blocks this option, so timed conditions can be added
            // one after another.
            if (ones.isNotEmpty()) {
                ToastUtils.showShort("\u5b9a\u65f6\u8bbe\u7f6e\u548c\u4e00\u952e\u6267\u884c\u53ea\u80fd\u4e8c\u9009\u4e00")
                return@setOnClickListener
            }
            if (::listen.isInitialized) listen(1)
        }

        // Closes without a toast or a listener call.
        requireView().findViewById<RelativeLayout>(R.id.rlOut).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

}
