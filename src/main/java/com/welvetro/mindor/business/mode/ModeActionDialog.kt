/*
 * Asks the user to confirm running a named mode and calls a caller-supplied callback only on
 * confirmation. The caller chains newInstance, setModeName and setListen before showing it.
 * onCreateDialog builds a titleless, full-screen, transparent window. onViewCreated fills in the
 * prompt and wires two taps: rlOut closes without the callback, and tvConfirm closes and then
 * calls it.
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
import com.welvetro.mindor.R

class ModeActionDialog : DialogFragment() {
    companion object{
        fun newInstance() = ModeActionDialog()
    }
    /**
     * Defaults to empty, so without setModeName the prompt shows an empty pair of quotes.
     */
    private var modeName : String = ""
    /**
     * Returns the dialog for chaining; it must be called before the view is created to appear in
     * the prompt.
     */
    fun setModeName(name:String):ModeActionDialog{
        this.modeName = name
        return this
    }
    /**
     * This must be set before the dialog is shown; a recreated dialog without it is dismissed.
     */
    private lateinit var listen : (Unit)->Unit

    /**
     * The callback carries no data and is always invoked with Unit.
     */
    fun setListen(listen:(Unit)->Unit):ModeActionDialog{
        this.listen = listen
        return this
    }

    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_new_mode_action, container, false)
    }

    // Full-screen dialog with a transparent background and no title
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A placeholder root; DialogFragment replaces it with the view from onCreateView.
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check runs before any click handlers are set, so a dismissed dialog never wires its
        // buttons.
        if (!::listen.isInitialized) {
            dismissAllowingStateLoss()
            return
        }
        requireView().findViewById<RelativeLayout>(R.id.rlOut).setOnClickListener { dismissAllowingStateLoss() }
        // The name is read once here, so a later setModeName does not change the text.
        requireView().findViewById<TextView>(R.id.tvMode).text = "确定运行“${this.modeName}”模式？"
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // Dismissal is requested before the callback runs, so the callback works while the
            // dialog is already closing.
            dismissAllowingStateLoss()
            listen.invoke(Unit)
        }
    }

}
