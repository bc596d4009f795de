package com.welvetro.mindor.business.widget

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.welvetro.mindor.R

/**
 * Explains why a permission is needed. Allowing calls the listener; unless setNeedOpen(false),
 * it first opens the app's system settings page, for permissions the user already refused.
 */
class PermissionDialog : WidgetDialog(R.layout.dialog_permission) {
    private var title = ""
    /**
     * True suits a permission that was already refused; false only runs the listener.
     */
    private var needOpen = true
    private var listen: (() -> Unit)? = null

    companion object {
        fun newInstance() = PermissionDialog()
    }

    fun setTitle(title: String) = apply { this.title = title }

    fun setNeedOpen(needOpen: Boolean) = apply { this.needOpen = needOpen }

    fun setListen(listen: () -> Unit) = apply { this.listen = listen }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setText(R.id.tvTitle, title)
        onClick(R.id.tvOk) {
            if (needOpen) {
                // Settings opens on top, and the listener runs at once, not when the user returns.
                startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", requireContext().packageName, null))
                )
            }
            listen?.invoke()
        }
        // Cancel calls no listener.
        onClick(R.id.tvCancel) {}
    }
}
