/*
 * A caller sets name and registers a listener before the dialog is shown. The click closes the
 * dialog first and then calls the listener, if one is set.
 */
package com.welvetro.mindor.business.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.welvetro.mindor.R
import kotlinx.android.synthetic.main.dialog_about.view.*

/**
 * Shows [name] with a confirm button; the button hands the view and the name to the listener.
 */
class AboutDialogFragment : DialogFragment() {
    var name: String = ""
    private var listener: ((View, String) -> Unit)? = null

    fun onSetClickDialogListener(listener: (View, String) -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.dialog_about, container, false)
        // name is read only here, so changing it after the view is built does not update the
        // label.
        v.tvName.text = name
        v.btnOk.setOnClickListener {
            dismiss()
            listener?.invoke(it, name)
        }
        return v
    }
}
