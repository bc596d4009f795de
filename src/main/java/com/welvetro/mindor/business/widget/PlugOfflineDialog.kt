package com.welvetro.mindor.business.widget

import android.os.Bundle
import android.view.View
import com.welvetro.mindor.R

/**
 * Tells the user the plug is offline and how to bring it back; the button only closes it.
 */
class PlugOfflineDialog : WidgetDialog(R.layout.dialog_plug_offline) {

    companion object {
        fun newInstance() = PlugOfflineDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty action still closes the dialog, because onClick dismisses after running any
        // action.
        onClick(R.id.tvOk) {}
    }
}
