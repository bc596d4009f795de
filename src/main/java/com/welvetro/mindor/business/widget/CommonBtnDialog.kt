package com.welvetro.mindor.business.widget

import android.os.Bundle
import android.view.View
import com.welvetro.mindor.R

/**
 * User agreement and privacy policy: the listener gets true for agree, false for disagree.
 */
class CommonBtnDialog : WidgetDialog(R.layout.dialog_common_btn) {
    private var listen: ((Boolean) -> Unit)? = null

    companion object {
        fun newInstance() = CommonBtnDialog()
    }

    /**
     * Returns the dialog itself so the call can be chained after newInstance.
     */
    fun setListen(listen: (Boolean) -> Unit) = apply { this.listen = listen }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each button reports its choice; with no listener set, nothing is reported.
        onClick(R.id.tvOk) { listen?.invoke(true) }
        onClick(R.id.tvCancel) { listen?.invoke(false) }
    }
}
